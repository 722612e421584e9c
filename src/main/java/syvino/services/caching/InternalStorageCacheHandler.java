package syvino.services.caching;

import syvino.framework.caching.ICacheIO;
import syvino.services.content.IContextProvider;

/** Disk cache implementation of a cache that utilizes internal disk storage. */
public final class InternalStorageCacheHandler<T>
extends BaseCacheHandler<T>
{
	/** The default file limit to keep in the cache before trimming. */
	private static final int DEFAULT_MAX_CACHE_SIZE = 100; // files
	
	//****************************************************************
	//	Constructors
	//****************************************************************
	/** Creates a new disk cache default image handler.
	 * @param cacheIO - an instance of an interface through which to read and write cachable objects.
	 * @param cacheDir - disk directory path containing cached image files. */
	public InternalStorageCacheHandler(final ICacheIO<T> cacheIO, final String cacheDir, final IContextProvider contextProvider)
	{
		// Internal storage keeps at most 100 files, a third of the external limit.
		super(cacheIO, cacheDir, DEFAULT_MAX_CACHE_SIZE, contextProvider);
	}
    
	//****************************************************************
	//	Abstract Implementations
	//****************************************************************
	/** @inheritDoc */
	@Override
	protected final int getManagementAttemptsBeforePurge()
	{
		// At the five-minute delay, 36 runs is 3 hours, so the smaller internal cache is purged
		// eight times as often as external.
		return 36;
	}
}
