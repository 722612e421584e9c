package syvino.framework.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.framework.utils.TypeUtil;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Date;

/**
 * Data structure holding a key and a typed value.
 */
public class TypedNameValue<TKey>
{
	/**
	 * Only key and data are serialized. The typed getters are JsonIgnore so they add no JSON
	 * properties.
	 */
	@JsonProperty("key")
	protected TKey key;
	
	@JsonProperty("data")
	protected Object data;
	
	/**
	 * Initializes a new instance of <code>TypedNameValue</code>.
	 * @param key The key.
	 * @param data The data.
	 */
	public TypedNameValue(TKey key, Object data)
	{
		this.key = key;
		// Data is stored as given, and each getter converts it on every call.
		this.data = data;
	}

	/**
	 * Initializes a new instance of <code>TypedNameValue</code>.
	 */
	public TypedNameValue()
	{
	}

	/**
	 * Retrieves the key.
	 * @return The key.
	 */
	public TKey getKey()
	{
		return key;
	}
	
	/**
	 * Sets the key.
	 * @param key The key.
	 */
	public void setKey(TKey key)
	{
		this.key = key;
	}
	
	/**
	 * Retrieves the data.
	 * @return The data.
	 */
	public Object getData()
	{
		return data;
	}
	
	/**
	 * Sets the data.
	 * @param data The data.
	 */
	public void setData(Object data)
	{
		this.data = data;
	}
	
	/**
     * @returns the value of this instance as a nullable Boolean object.
	 * @throws TypedNameValueException. Set value is not a Boolean object.
     */
	@JsonIgnore
	public Boolean getBoolean() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toBoolean(data);
		}
		catch(Throwable thr)
		{
			// Any conversion failure is rethrown with the key, keeping the original as its cause.
			throw new TypedNameValueException(key, thr);
		}
	}	
	
    /**
     * @returns the value of this instance as a String object.
	 * @throws TypedNameValueException. Set value is not a String object.
     */
	@JsonIgnore
	public String getString() throws TypedNameValueException
	{
		try
		{
			// This is a cast only, with no conversion. Integer 5 fails with ClassCastException,
			// while null data returns null.
			return (String)data;
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance as a nullable Byte object.
	 * @throws TypedNameValueException. Set value is not a Byte object.
     */
	@JsonIgnore
	public Byte getByte() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toByte(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance as a nullable Short object.
	 * @throws TypedNameValueException. Set value is not a Short object.
     */
	@JsonIgnore
	public Short getShort() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toShort(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}

    /**
     * @returns the value of this instance as a nullable Integer object.
	 * @throws TypedNameValueException. Set value is not an Integer object.
     */
	@JsonIgnore
	public Integer getInt() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toInt(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}

    /**
     * @returns the value of this instance as a nullable Long object.
     */
	@JsonIgnore
	public Long getLong() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toLong(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}

    /**
     * @returns the value of this instance as a nullable Float object.
	 * @throws TypedNameValueException. Set value is not a Float object.
     */
	@JsonIgnore
	public Float getFloat() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toFloat(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance as a nullable Double object.
	 * @throws TypedNameValueException. Set value is not a Double object.
     */
	@JsonIgnore
	public Double getDouble() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toDouble(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}

    /**
     * @returns the value of this instance as a nullable Decimal object.
     */
	@JsonIgnore
	public BigDecimal getDecimal() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toDecimal(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance as a nullable Date object.
	 * @throws TypedNameValueException. Set value is not a Date object.
     */
	@JsonIgnore
	public Date getDate() throws TypedNameValueException
	{
		Date date;
		
		try
		{
			// The failure from toDate is discarded; only a toWebUTCDate failure reaches the
			// caller.
			date = TypeUtil.toDate(data);
		}
		catch(Throwable firstThrowable)
		{
			try
			{
				// Fallback parser, used only when toDate throws.
				date = TypeUtil.toWebUTCDate(data);
			}
			catch(Throwable thr)
			{
				throw new TypedNameValueException(key, thr);
			}
		}
		
		return date;
	}
	
    /**
     * @returns the value of this instance at an array of Int32 objects.
     */
	@JsonIgnore
	public Object getArrayOfInt() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toArrayOfInt(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance at an array of Int64 objects.
     */
	@JsonIgnore
	public Object getArrayOfLong() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toArrayOfLong(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
	
    /**
     * @returns the value of this instance at an array of string objects.
     */
	@JsonIgnore
	public Object getArrayOfString() throws TypedNameValueException
	{
		try
		{
			return TypeUtil.toArrayOfString(data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}	
	
    /**
     * HTML decoding is not supported.
     * @return always null.
     */
	@JsonIgnore
	public String getHtmlDecodedString() throws TypedNameValueException
	{
		try
		{
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
		
		return null;
	}
	
    /**
     * @return the value of this instance, URL-decoded once.
     */
	@JsonIgnore
	public String getUrlDecodedString() throws TypedNameValueException
	{
		try
		{
			// Single-argument decode uses the platform default charset and turns '+' into a space.
			// "a%20b+c" gives "a b c", and "%2520" only becomes "%20". Non-String data fails the
			// cast.
			return URLDecoder.decode((String)data);
		}
		catch(Throwable thr)
		{
			throw new TypedNameValueException(key, thr);
		}
	}
}
