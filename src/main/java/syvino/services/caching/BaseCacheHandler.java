package syvino.services.caching;

import com.google.common.base.Strings;

import syvino.framework.caching.ICacheHandler;
import syvino.framework.caching.ICacheIO;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Base implementation of a cache that utilizes either external or internal disk storage. */
public abstract class BaseCacheHandler<T>
implements ICacheHandler<T>
{
	/** An instance of an interface through which to read and write cachable objects. */
	private final ICacheIO<T> cacheIO;
	/** Reference string to the disk directory path containing cached image files. */
	private final String cacheDir;
	/** Reference to an object that can provide our application context in a thread-safe manner. */
	private final IContextProvider contextProvider;
	/** A queue of keys for cached objects, oldest modified first. */
	private final ConcurrentLinkedQueue<String> fileKeys;
	/** Reference to a ScheduledExecutorService instance used for managing the disk cache. */
	private ScheduledExecutorService cacheManager;
	/** Tracks the number of times the cache management worker has been executed. */
	private int countManageWorkerExecutions = 0;
	/** Tracks metrics for cache operations for the cache handler. */
	private final CacheOperationMetrics cacheOpMetrics = new CacheOperationMetrics();
	/** Tracks whether the obsolete items in the cache have been purged yet. */
	private boolean obsoleteItemsPurged = false;
	/** Maximum size of the cache in number of items. */
	protected int maxCacheSize;
	
	
	//****************************************************************
	//	Constructors
	//****************************************************************
	/** Creates a new disk cache default image handler.
	 * @param cacheIO - an instance of an interface through which to read and write cachable objects.
	 * @param cacheDir - disk directory path containing cached image files. */
	public BaseCacheHandler(final ICacheIO<T> cacheIO, final String cacheDir, final int maxCacheSize, final IContextProvider contextProvider)
	{
		// Construction only stores state; no management runs until setupCacheManagement is called.
		this.cacheIO = cacheIO;
		this.cacheDir = cacheDir;
		this.contextProvider = contextProvider;
		this.maxCacheSize = maxCacheSize;
		
		this.obsoleteItemsPurged = false;
		// manageCache refills the keys oldest modified first and polls from the head,
		// so the head key's file is deleted first when trimming.
		this.fileKeys = new ConcurrentLinkedQueue<String>();
	}
    
	//****************************************************************
	//	Overrides/Implementations
	//****************************************************************
	/** @inheritDoc */
	public final void setupCacheManagement()
	{
		try
		{
			// Repeat calls do nothing while an executor exists. After stopCacheManagement clears
			// the field, a call starts a new one, but the execution count and purged flag are not
			// reset, so the purge cycle continues where it left off.
			if (null == this.cacheManager)
			{
				this.cacheManager = ExecutorUtil.newSingleThreadScheduledBackgroundExecutor("Storage Cache Manager");
				// First run after five minutes, then five minutes after each run ends (5 * 60 *
				// 1000 = 300000 ms). Fixed delay means a slow run pushes the next one back.
				this.cacheManager.scheduleWithFixedDelay(new Runnable()
				{
					@Override
					public void run()
					{
						// increment the number of executions
						countManageWorkerExecutions++;
						
						// Every n-th run purges instead of managing, with n from
						// getManagementAttemptsBeforePurge. For example, n = 36 purges on runs 36,
						// 72 and so on. A zero n throws in the modulo, which the outer catch logs.
						try
						{
							// check if the purging of obsolete items needs to run
							if (!obsoleteItemsPurged)
							{
								// One-time sweep on the first run. The finally sets the flag even
								// when the sweep throws, so it is never retried.
								try
								{
									// check if there is a valid cache dir path
									if (false == Strings.isNullOrEmpty(cacheDir))
									{
										// get the directory
										final File cacheDirFolder = new File(cacheDir);
										if (isValidCacheFolder(cacheDirFolder))
										{
											// find all png's that could be cached
											final File[] cachedPngs = cacheDirFolder.listFiles(new FilenameFilter()
											{
												@Override
												public boolean accept(File dir, String filename)
												{
													// Null or empty names are rejected before the suffix
													// test. The match is case-sensitive, so ".PNG" files
													// are kept.
													return Strings.isNullOrEmpty(filename) ? false : filename.endsWith(".png");
												}
											});
											
											// delete them
											for (final File png : cachedPngs)
											{
												// The delete result is ignored; a file that cannot
												// be deleted stays on disk.
												png.delete();
											}
										}
									}
								}
								catch (final Throwable t)
								{
									// log that purging the obsolete items failed
									if (LogManager.getVerboseLogging())
										LogManager.logVerbose(t, "Failed to purge the external storage cache.");
								}
								finally
								{
									// make sure this doesn't run again
									obsoleteItemsPurged = true;
								}
							}
							
							// purge the cache on every n-th execution, otherwise manage it
							final CacheManagementType managementType =
								0 == (countManageWorkerExecutions % getManagementAttemptsBeforePurge())
								? CacheManagementType.PURGE : CacheManagementType.MANAGE;
							
							// run based on the management type
							switch (managementType)
							{
								case MANAGE:
									// The limit is read from the protected field on every run, so
									// a change to it applies from the next run.
									manageCache(maxCacheSize);
									break;
								case PURGE:
									purgeCache();
									break;
								default:
									break;
							}
						}
						catch (final Throwable t)
						{
							// Catching here keeps the periodic task alive; an exception escaping
							// run() would stop all later executions.
							LogManager.logWarning(t, "Cache management worker failed.");
						}
					}
				}, (5 * 60 * 1000), (5 * 60 * 1000), TimeUnit.MILLISECONDS);
			}
		}
		catch (final Throwable t)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Failed to start cache management.");
		}
	}
	
	/** {@inheritDoc} */
	public final void stopCacheManagement()
	{
		try
		{
			if (null != this.cacheManager)
			{
				this.cacheManager.shutdown();
				// Clearing the field lets a later setupCacheManagement create a new executor.
				this.cacheManager = null;
			}
		}
		catch (final Throwable t)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Failed to stop the cache managers for external storage.");
		}
	}

	//****************************************************************
	//	Private methods
	//****************************************************************
	/** Manages the storage cache. */
	private void manageCache(final int DEFAULT_MAX_CACHE_SIZE)
	{
		if (LogManager.getVerboseLogging())
			LogManager.logVerbose("Managing cache, directory: %s.", this.cacheDir);
		
		try
		{
			// check if there is a valid cache dir path
			if (false == Strings.isNullOrEmpty(this.cacheDir))
			{
				// get the directory
				final File cacheDirFolder = new File(this.cacheDir);
				
				try
				{
					// Metrics and analytics need a current activity. Without one this block is
					// skipped, but the trimming below still runs. A failed cast is caught and only
					// logged.
					AppActivity activity =
						(AppActivity) contextProvider.getCurrentActivity();
					
					if (null != activity && isValidCacheFolder(cacheDirFolder))
					{
						final File[] files = cacheDirFolder.listFiles();
						this.cacheOpMetrics.trackOperation(
							CacheManagementType.MANAGE,
							(null == files ? 0 : files.length),
							getSizeOfFolderInBytes(cacheDirFolder));
						
						// only send analytics event after 6 times of managing the cache
						if (6 <= this.cacheOpMetrics.getTimesManaged())
						{
							// Managements are reported in batches: one event averaged over six
							// operations, then the counters start over.
							sendToAnalytics(activity);
							this.cacheOpMetrics.reset();
						}
					}
				}
				catch (final Throwable t)
				{
					if (LogManager.getVerboseLogging())
						LogManager.logVerbose(t, "Failed to track cache management.");
				}
				
				// This first holds the on-disk file count for the threshold test. It is then
				// replaced by the length of the key queue, refilled from the folder below.
				int numOfFilesToRemove = 0;
				// check if the current number of files is more than the default cache size and that this is a valid cache dir
				if (isValidCacheFolder(cacheDirFolder) && DEFAULT_MAX_CACHE_SIZE < (numOfFilesToRemove = cacheDirFolder.listFiles().length))
				{
					// refill the key queue from the folder, oldest modified file first
					synchronized (this.fileKeys)
					{
						final File[] cachedFiles = cacheDirFolder.listFiles();
						Arrays.sort(cachedFiles, new Comparator<File>()
						{
							@Override
							public int compare(File a, File b)
							{
								return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() > b.lastModified() ? 1 : 0);
							}
						});
						this.fileKeys.clear();
						for (final File cachedFile : cachedFiles)
						{
							this.fileKeys.add(cachedFile.getAbsolutePath());
						}
					}
					// loop until the saved number of items is met
					numOfFilesToRemove = this.fileKeys.size();
					// Post-decrement polls (queue size - max) keys. For example, 320 keys with max
					// 300 polls 20. Nothing is polled when the queue holds max keys or fewer.
					while (DEFAULT_MAX_CACHE_SIZE < numOfFilesToRemove--)
					{
						try
						{
							// get the key to the file first in the file keys queue
							final String leastUsedFileKey = this.fileKeys.poll();
							// poll returns null on an empty queue; null or empty keys are skipped.
							if (false == Strings.isNullOrEmpty(leastUsedFileKey))
							{
								// if the file key was retrieved then attempt to delete the file
								final File leastUsedFile = new File(leastUsedFileKey); 
								// The key itself is used as the file path.
								leastUsedFile.delete();
							}
						}
						catch (final Throwable t)
						{
							// log that removing an item failed
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose(t, "Failed to remove item as part of cache management.");
						}
					}
				}
			}
		}
		catch (final Throwable t)
		{
			// log that removing old items from the cache dir failed
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Failed to manage the external storage cache.");
		}
	}
	
	/** Purges the storage cache. */
	private void purgeCache()
	{
		if (LogManager.getVerboseLogging())
			LogManager.logVerbose("Purging cache, directory: %s.", this.cacheDir);
		
		try
		{
			// check if there is a valid cache dir path
			if (false == Strings.isNullOrEmpty(this.cacheDir))
			{
				// get the directory
				final File cacheDirFolder = new File(this.cacheDir);
				if (isValidCacheFolder(cacheDirFolder))
				{
					try
					{
						AppActivity activity =
							(AppActivity) contextProvider.getCurrentActivity();
						if (null != activity && isValidCacheFolder(cacheDirFolder))
						{
							final File[] files = cacheDirFolder.listFiles();
							this.cacheOpMetrics.trackOperation(
								CacheManagementType.PURGE,
								(null == files ? 0 : files.length),
								getSizeOfFolderInBytes(cacheDirFolder));
							
							// Purges send their event at once rather than after six operations,
							// and the metrics are not reset here.
							sendToAnalytics(activity);
						}
					}
					catch (final Throwable t)
					{
						if (LogManager.getVerboseLogging())
							LogManager.logVerbose(t, "Failed to track cache purge.");
					}
					
					// clear the file keys and find all the files in the cache that could be removed
					synchronized (this.fileKeys)
					{
						// Keys are cleared before the files go, so no queued key outlives its
						// file. Every file in the folder is deleted, whatever its extension.
						this.fileKeys.clear();
						final File[] cachedPngs = cacheDirFolder.listFiles();
						
						// delete them
						for (final File png : cachedPngs)
						{
							png.delete();
						}
					}
				}
			}
		}
		catch (final Throwable t)
		{
			// log that removing old items from the cache dir failed
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Failed to purge the external storage cache.");
		}
	}
	
	/** @inheritDoc */
	public final String getCacheDir()
	{
		return cacheDir;
	}
	
	private static int getSizeOfFolderInBytes(final File folder)
	{
		// Only regular files directly in the folder are counted; subdirectories are not descended.
		int totalBytes = 0;
		
		if (isValidCacheFolder(folder))
		{
			for (final File file : folder.listFiles())
			{
				totalBytes += (file.exists() && file.isFile()) ? file.length() : 0;
			}
		}
		
		return totalBytes;
	}
	
	private void sendToAnalytics(final AppActivity activity)
	{
		if (null != this.cacheOpMetrics
			&& null != activity)
		{
			try
			{
				// No event is sent when the activity has no cache provider. The storage type
				// reported comes from that provider.
				final CacheProvider cacheProvider = activity.getCacheProvider();
				
				if (null != cacheProvider)
				{
					Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
					// add the parameters to the tracking event
					params.put(
						AnalyticsEventParamName.CACHE_MANAGEMENT_TYPE,
						this.cacheOpMetrics.getManagementType().toString()); 
					params.put(
						AnalyticsEventParamName.CACHE_STORAGE_TYPE,
						cacheProvider.getCacheStorageType().toString());
					params.put(
						AnalyticsEventParamName.FILE_NUM,
						Integer.toString(this.cacheOpMetrics.getAverageNumberOfFiles()));
					params.put(
						AnalyticsEventParamName.FILE_SIZE,
						Integer.toString(this.cacheOpMetrics.getAverageFileSizeInMb()));
					
					// track the analytics event
					activity.getServiceManager().getAnalyticsService().trackEvent(
						activity, AnalyticsEventType.CACHE_MANAGEMENT, params);
				}
			}
			catch (final Throwable t)
			{
                if (LogManager.getVerboseLogging())
                    LogManager.logVerbose(t, "Failed to send cache management event to analytics service.");
			}
		}
	}
	
	private static boolean isValidCacheFolder(final File folder)
	{
		// A missing path and a plain file both fail, so callers skip listing.
		return folder.exists() && folder.isDirectory();
	}
	
	//****************************************************************
	//	Abstract methods
	//****************************************************************
	protected abstract int getManagementAttemptsBeforePurge();
}
