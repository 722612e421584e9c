package syvino.framework.caching;

/**
 * Interface for objects managing a generic cache.
 */
public interface ICacheHandler<T>
{
	/**
	 * Sets up the cache management subsystem.
	 */
	void setupCacheManagement();

	/**
	 * Terminates any outstanding operation of the cache management subsystem.
	 */
	void stopCacheManagement();

	/**
	 * Retrieves cache handler directory.
	 * @return Cache handler directory.
	 */
	String getCacheDir();
}
