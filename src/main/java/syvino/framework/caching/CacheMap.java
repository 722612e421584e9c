package syvino.framework.caching;

import syvino.framework.diagnostics.LogManager;

import java.util.HashMap;

/**
 * Object implementing a distinct cache map management logic.
 */
public final class CacheMap<K, V>
{
	private String mCacheName;
	/**
	 * Mirrors mCacheItems.size() after each put, removal or clear.
	 */
	private int mCountItems;
	private int mMaxItems;
	private int mExpirationDuration;
	private HashMap<K, CacheItem<V>> mCacheItems;
	
	/**
	 * Initializes a new instance of <code>CacheMap</code>.
	 * @param cacheName Cache map name.
	 * @param maxItems Max items which can be contained in the cache map.
	 * @param expirationDuration Number of milliseconds after which an item is considered to have expired.
	 */
	public CacheMap(String cacheName, int maxItems, int expirationDuration)
	{
		mCacheName = cacheName;
		mMaxItems = maxItems;
		mExpirationDuration = expirationDuration;
		
		// HashMap and these methods are unsynchronized, so concurrent use needs external locking.
		mCacheItems = new HashMap<K, CacheItem<V>>();
	}	
	
	/**
	 * Sets the number of milliseconds after which items cached by this handler are considered to have expired.
	 * @param expirationDuration Number of milliseconds; set to zero to remove expiration constraint.
	 */
	public final void setExpirationDuration(int expirationDuration)
	{
		// Applies to items already cached, since the duration is passed in at each expiry check.
		mExpirationDuration = expirationDuration;
	}
	
	/**
	 * Evicts an item from the current cache map.
	 * @param key Item key.
	 * @return False: The key was not found in the cache map; true otherwise.
	 */
	private boolean evictItem(K key)
	{
		try
		{
			// An absent key reports false without touching the count.
			if(!mCacheItems.containsKey(key))
			{
				return false;
			}
			
			mCacheItems.remove(key);
			mCountItems = mCacheItems.size();
		}
		catch(Throwable thr)
		{
			if(LogManager.getVerboseLogging())
			{
				LogManager.logVerbose(thr, "CacheMap %s: Failed to evict item. Key: %s", mCacheName, key.toString());
			}
		}
		
		return true;
	}
	
	/**
	 * Clears the current cache map.
	 */
	public final void clear()
	{
		try
		{
			mCacheItems.clear();
			mCountItems = 0;
		}
		catch(Throwable thr)
		{
			LogManager.logError(thr, "CacheMap %s: Failed to clear cache.", mCacheName);
		}		
	}
	
	/**
	 * Removes an item from the current cache map.
	 * @param key The item key.
	 */
	public final void removeItem(K key)
	{
		evictItem(key);
	}
	
	/**
	 * Retrieves a value from the current map cache.
	 * @param key Item key.
	 * @return Item value, if available in the cache map and not expired; null value otherwise.
	 */
	public final V getValue(K key)
	{
		// Null means missing, expired, or a stored null value, and callers cannot tell these
		// apart.
		V value = null;
		CacheItem<V> cacheItem = mCacheItems.get(key);
		
		if(cacheItem != null)
		{
			// Expiry is lazy: an expired item stays in the map until it is read here or removed.
			if(cacheItem.hasExpired(mExpirationDuration))
			{
				// remove the item
				evictItem(key);				
			}
			else
			{
				value = cacheItem.getValue();
			}
		}
		
		return value;
	}
	
	/**
	 * Adds an item to the current cache map.
	 * @param key The item key.
	 * @param value The item value.
	 */
	public final void putValue(K key, V value)
	{
		CacheItem<V> cacheItem = new CacheItem<V>(value);
		
		int mCountItems = this.mCountItems;
		int mMaxItems = this.mMaxItems;
		
		// A new key in a full map first evicts one existing item to stay within the maximum.
		if(mMaxItems > 0 && mCountItems >= mMaxItems && !mCacheItems.containsKey(key))
		{
			evictItem(mCacheItems.keySet().iterator().next());
		}
		
		// A put on an existing key replaces its CacheItem, so that key's lifetime restarts.
		mCacheItems.put(key, cacheItem);		
		this.mCountItems = mCacheItems.size();
	}
}
