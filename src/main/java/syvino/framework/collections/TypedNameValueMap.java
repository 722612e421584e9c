package syvino.framework.collections;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Data structure implementing a string name - TypedNameValue map.
 */
public abstract class TypedNameValueMap<TKey> implements ITypedNameValueStore<TKey, TypedNameValue<TKey>>
{
	/**
	 * Checks if the specified key exists in the current map.
	 * @param key The key.
	 * @return True: The key exists in the current map; false otherwise.
	 */
	@Override
	public abstract boolean containsKey(TKey key);
	
	/**
	 * Retrieves the TypedNameValue with the specified key from the store.
	 * @param key The value key.
	 * @return The TypedNameValue data item associated with the specified key, if available within the store; NULL otherwise.
	 */
	protected abstract TypedNameValue<TKey> get(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to Boolean cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override
	public Boolean getBoolean(TKey name)
	{
		// Null covers an absent key, stored null data and a failed conversion alike.
		Boolean value = null;
		
		try
		{
			// Lookup goes through getValue, so a subclass overriding it changes every typed
			// getter.
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getBoolean();
			}	
		}
		catch(Throwable thr)
		{
		}

		// Every Throwable, including TypedNameValueException, is swallowed, so a wrong type reads
		// the same as a missing key.
		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Byte cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	public Byte getByte(TKey name)
	{
		// Not declared in ITypedNameValueStore, so it is reachable only through this class type.
		Byte value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getByte();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}	
	
    /**
     * Retrieves an object with the specified name, and casts the value to Date cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override
	public Date getDate(TKey name)
	{
		Date value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				// Tries toDate, then toWebUTCDate, and yields null only if both fail.
				value = objValue.getDate();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Decimal cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	public BigDecimal getDecimal(TKey name)
	{
		BigDecimal value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getDecimal();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Double cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	public Double getDouble(TKey name)
	{
		Double value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getDouble();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Float cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override
	public Float getFloat(TKey name)
	{
		Float value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getFloat();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Integer cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override
	public Integer getInt(TKey name)
	{
		Integer value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getInt();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Long cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	public Long getLong(TKey name)
	{
		Long value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getLong();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to Short cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override	
	public Short getShort(TKey name)
	{
		Short value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				value = objValue.getShort();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}
	
    /**
     * Retrieves an object with the specified name, and casts the value to String cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	@Override
	public String getString(TKey name)
	{
		String value = null;
		
		try
		{
			TypedNameValue<TKey> objValue = getValue(name);
			
			if(objValue != null)
			{
				// A plain cast, so numeric data yields null here rather than its text form.
				value = objValue.getString();
			}	
		}
		catch(Throwable thr)
		{
		}

		return value;
	}	
	
    /**
     * Retrieves an object with the specified name, cast target data type.
     * @param name Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	public TypedNameValue<TKey> getValue(TKey name)
	{
		// Subclasses implement get and must return null for an absent key, which every typed
		// getter treats as not found.
		return get(name);
	}
}
