package syvino.services.caching;

import android.os.Environment;

import com.google.common.base.Strings;

import syvino.framework.caching.ICacheHandler;
import syvino.framework.caching.ICacheIO;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.FileUtil;
import syvino.services.content.IContextProvider;

/** Provides information and insight on the cache storage of the platform. */
public final class CacheProvider
{
    /** Default storage type of the cache. */
    private CacheStorageType mStorageType = CacheStorageType.MEMORY;
    /** The root path to cache, specifically the base disk directory path containing cached files. */
    private String mCacheRootPath = null;
	/** Reference to an object that can provide our application's context in a thread-safe manner. */
	private final IContextProvider mContextProvider;
	
    //****************************************************************
    //  Constructors
    //****************************************************************
	/** Creates a new object that provides information and insight on the cache storage of the platform.
	 * @param contextProvider - Reference to an {@link IContextProvider} instance that can provide our application's context in a thread-safe manner. */
    public CacheProvider(final IContextProvider contextProvider)
    {
    	// save properties
    	this.mContextProvider = contextProvider;
    	
    	// determine the cache storage type and path
    	prepareCachePossiblities();
    }
    
    //****************************************************************
    //  Properties
    //****************************************************************
    /** Determines what type of cache this cache provider contains. */
    public final CacheStorageType getCacheStorageType()
    {
    	// Reflects the last prepareCachePossiblities run; MEMORY until a disk location is found. A
    	// later run that finds neither location leaves the previous type while the root path
    	// becomes null.
    	return this.mStorageType;
    }

    //****************************************************************
    //  Public Methods
    //****************************************************************
    /** Determines if we should project the cache and return it.
     * @param cacheIO - An instance of an interface through which to read and write cachable objects.
     * @return The cache handler, or null if no cache IO was given. */
    public final <T> ICacheHandler<T> getCacheHandler(final ICacheIO<T> cacheIO)
    {
        // Null is returned only when cacheIO is null. Otherwise the finally guarantees a handler,
        // falling back to memory when no disk handler was made.
        ICacheHandler<T> result = null;
        
        // check if the cache IO is given
        if (null != cacheIO)
        {
        	// log the default storage type to prevent classes from checking separately when reading/writing
            if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Using %s cache storage.", this.mStorageType);
			
            // Root and sub dir are joined without adding a separator, so getPathSubDir must supply
            // any leading separator. Any exception here ends in the memory handler.
            try
            {
	            // get the cache path including the sub dir
	            final String cacheDir = this.mCacheRootPath + cacheIO.getPathSubDir();
	            
	            // check if the default storage type allows cache
	            if (FileUtil.ensureDirExists(cacheDir))
	            {
	            	// MEMORY hits the default and leaves result null, so the finally supplies the
	            	// memory handler.
	            	switch (this.mStorageType)
	            	{
	            		case EXTERNAL:
	            			// attempt to create a disk cache for image loading
	            			result = new ExternalStorageCacheHandler<T>(cacheIO, cacheDir, this.mContextProvider);
	            			break;
	            		case INTERNAL:
	            			// attempt to create a disk cache for image loading
	            			result = new InternalStorageCacheHandler<T>(cacheIO, cacheDir, this.mContextProvider);
	            			break;
	            		default:
	            			break;
	            	}
	            }
            }
            catch (final Throwable t)
            {
            	if (LogManager.getVerboseLogging())
            		LogManager.logVerbose(t, "Failed to get cache handler, will use memory cache handler.");
            }
            finally
            {
                // check if we were able to get a cache handler
                if (null == result)
                {
                	// no disk cache could be created so fall back to the memory cache
        			result = new MemoryCacheHandler<T>();
                }
            }
        }
        
        return result;
    }

    /** Determines again if we should project the cache and return it.
     * @param cacheIO - An instance of an interface through which to read and write cachable objects. */
    public final <T> ICacheHandler<T> getUpdatedCacheHandler(final ICacheIO<T> cacheIO)
    {
    	// prepare the current cache paths
    	prepareCachePossiblities();
    	
    	// Storage is re-detected first, so a mount or unmount since construction is reflected in
    	// the handler returned.
    	return getCacheHandler(cacheIO);
    }
    
    //****************************************************************
    //  Private Methods
    //****************************************************************
    /** Prepares the current cache being used. */
    private void prepareCachePossiblities()
    {
        // External storage wins when usable; internal is tried only when external gives no path.
        // If this throws, the fields keep whatever was last assigned.
        try
        {
        	// get the cache path
        	this.mCacheRootPath = checkExternalStorage();
        	
        	// check the path that was returned
        	if (false == Strings.isNullOrEmpty(this.mCacheRootPath))
    		{
    			// external storage should be used
    			this.mStorageType = CacheStorageType.EXTERNAL;
    		}
    		else
    		{
    			// attempt to setup internal storage cache
            	this.mCacheRootPath = checkInternalStorage();
            	
            	// check the path that was returned
            	if (false == Strings.isNullOrEmpty(this.mCacheRootPath))
        		{
        			// internal storage should be used
        			this.mStorageType = CacheStorageType.INTERNAL;
        		}
    		}
        }
        catch (final Throwable t)
        {
        	if (LogManager.getVerboseLogging())
        		LogManager.logVerbose(t, "Failed to prepare cache possibilities.");
        }
    }
    
    /** Checks if external storage caching is possible. */
    private static String checkExternalStorage()
    {
    	String cachePath = null;
    	
    	// The directory is created when absent. If it cannot be created, null is returned and
    	// internal storage is tried.
    	try
    	{
    		// check if the external storage is mounted
	        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	        {
	            // point to the external cache dir
	        	cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplegames";
	            
	            // check if the cache directory doesn't exist and it cannot be created
	            if (false == FileUtil.ensureDirExists(cachePath))
	            {
	            	// we don't have a cache dir to use to save images
                    cachePath = null;
	            }
	        }
    	}
        catch (Throwable t)
        {
        	cachePath = null;
        	// Logged as a warning even when verbose logging is off.
        	LogManager.logWarning(t, "Failed to setup external storage cache. Will not use external storage cache for session.");
        }
    	
    	return cachePath;
    }
    
    /** Checks if internal storage caching is possible. */
    private String checkInternalStorage()
    {
    	String cachePath = null;
		
		// Any exception from the context provider yields null, so internal storage is skipped.
		try
		{
	    	// point to the cache dir
			cachePath = this.mContextProvider.getAndroidContext().getCacheDir().getAbsolutePath();
            
            // check if the cache directory doesn't exist and it cannot be created
            if (false == FileUtil.ensureDirExists(cachePath))
            {
            	// clear the storage
            	cachePath = null;
            }
		}
		catch (Throwable t)
		{
        	cachePath = null;
        	LogManager.logWarning(t, "Failed to setup disk cache. Will not use disk cache for session.");
		}
		
    	return cachePath;
    }
}
