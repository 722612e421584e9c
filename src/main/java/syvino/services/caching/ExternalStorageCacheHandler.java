package syvino.services.caching;

import syvino.framework.caching.ICacheIO;
import syvino.services.content.IContextProvider;

/** Disk cache implementation of a cache that utilizes external disk storage. */
public final class ExternalStorageCacheHandler<T>
extends BaseCacheHandler<T>
{
	/** The default file limit to keep in the cache before trimming. */
	private static final int DEFAULT_MAX_CACHE_SIZE = 300; // files
	
	//****************************************************************
	//	Constructors
	//****************************************************************
	/** Creates a new disk cache default image handler.
	 * @param cacheIO - an instance of an interface through which to read and write cachable objects.
	 * @param cacheDir - disk directory path containing cached image files. */
	public ExternalStorageCacheHandler(final ICacheIO<T> cacheIO, final String cacheDir, final IContextProvider contextProvider)
	{
		// External storage keeps at most 300 files between purges.
		super(cacheIO, cacheDir, DEFAULT_MAX_CACHE_SIZE, contextProvider);
	}
    
	//****************************************************************
	//	Abstract Implementations
	//****************************************************************
	/** @inheritDoc */
	@Override
	protected final int getManagementAttemptsBeforePurge()
	{
		// At the five-minute delay, 288 runs is 24 hours, so external storage is fully purged
		// about once a day.
		return 288;
	}
}
