package syvino.framework.collections;

import java.util.Date;

/**
 * Interface for objects implementing a string name - typed value association.
 */
public interface ITypedNameValueStore<TKey, TValue>
{
	/**
	 * Checks if the specified key exists in the current map.
	 * @param key The key.
	 * @return True: The key exists in the current map; false otherwise.
	 */
	boolean containsKey(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to Boolean cast target data type.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	Boolean getBoolean(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to <b>string</b> datatype.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	String getString(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to Date cast target data type.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	Date getDate(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to Float cast target data type.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	Float getFloat(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to Integer cast target data type.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	Integer getInt(TKey key);
	
    /**
     * Retrieves an object with the specified name, and casts the value to nullable Short cast target data type.
     * @param key Value key.
     * @return Value corresponding to the specified key; null reference if key was not found.
     */
	Short getShort(TKey key);
}
