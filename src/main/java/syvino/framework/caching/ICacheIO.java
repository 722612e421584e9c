package syvino.framework.caching;

/**
 * Interface for objects containing IO logic for items retrieval from cache to client app.
 */
public interface ICacheIO<T>
{
	/**
	 * @return Path from the top-level cache directory to the sub-folder handled by the current cache IO handler.
	 */
	String getPathSubDir();
}
