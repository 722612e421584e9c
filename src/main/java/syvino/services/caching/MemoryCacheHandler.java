package syvino.services.caching;

import com.google.common.base.Strings;

import syvino.framework.caching.ICacheHandler;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Memory cache implementation of a cache that utilizes devices RAM for storage. */
public final class MemoryCacheHandler<T>
implements ICacheHandler<T>
{
	/** Whether the memory cache is managed on a schedule. */
	private final boolean manageCache;
	/** The reference to the collection in memory containing the original object. */
	private ConcurrentHashMap<String, SoftReference<T>> softCache;
	/** Reference to a queue of keys to soft reference list by access time. */
	private ConcurrentLinkedQueue<String> softCacheKeys;
	/** Reference to a ScheduledExecutorService instance used for managing the memory cache. */
	private ScheduledExecutorService cacheManager;
	/** Tracks the number of times the cache management worker has been executed. */
	private int countManageWorkerExecutions = 0;
	
	
	//****************************************************************
	//	Constructors
	//****************************************************************
	/** Creates a new memory cache handler. */
	public MemoryCacheHandler()
	{
		// default constructor
		this(true);
	}
	/**
	 * The flag is fixed at construction. The public constructor always passes true, so setup and
	 * stop both act.
	 */
	private MemoryCacheHandler(final boolean manageCache)
	{
		this.manageCache = manageCache;
		// Values are soft references, so the collector may clear entries under memory pressure
		// before this manager removes them.
		this.softCache = new ConcurrentHashMap<String, SoftReference<T>>();
		this.softCacheKeys = new ConcurrentLinkedQueue<String>();
	}
    
	//****************************************************************
	//	Overrides/Implementations
	//****************************************************************
	/** {@inheritDoc} */
	public final void setupCacheManagement()
	{
		// only manage the cache if it stored in memory
		if (this.manageCache)
		{
			try
			{
				if (null == this.cacheManager)
				{
					this.cacheManager = ExecutorUtil.newSingleThreadScheduledBackgroundExecutor("Memory Cache Manager");
					// Runs every minute (60000 ms) after a one-minute initial delay. Every third
					// run clears everything, so entries last roughly three minutes at most.
					this.cacheManager.scheduleWithFixedDelay(new Runnable()
					{
						@Override
						public void run()
						{
							// only manage the cache if it stored in memory
							if (manageCache)
							{
								// increment the number of executions
								countManageWorkerExecutions++;
								
								try
								{
									// purge the cache on every third execution
									final CacheManagementType managementType = 
										countManageWorkerExecutions % 3 == 0
										? CacheManagementType.PURGE : CacheManagementType.MANAGE;
									switch (managementType)
									{
										case MANAGE:
											try
											{
												// Polls (size - 100) keys from the head. For
												// example, 130 keys removes the 30 oldest, leaving
												// 100. Fewer than 101 keys removes nothing.
												int countSoftCacheRemovals = softCacheKeys.size();
												while (100 < countSoftCacheRemovals--)
												{
													// attempt to get the key of the least used cached image in the soft cache and remove it
													final String leastUsedKey = softCacheKeys.poll();
													
													// check if the key was available 
													if (false == Strings.isNullOrEmpty(leastUsedKey))
													{
														// remove the least used cached image
														softCache.remove(leastUsedKey);
													}
												}
											}
											catch (final Throwable t)
											{
												// log that removing an item from the memory cache failed
												if (LogManager.getVerboseLogging())
													LogManager.logVerbose(t, "Failed to manage the memory cache.");
											}
											break;
										case PURGE:
											try
											{
												// clear the keys and all the items held in the memory cache
												synchronized (softCacheKeys)
												{
													// Both collections are cleared under the key queue's
													// lock. Only code that also synchronizes on
													// softCacheKeys is held off; the concurrent
													// collections do not take this lock themselves.
													softCacheKeys.clear();
													softCache.clear();
												}
											}
											catch (final Throwable t)
											{
												// log that purging items from the memory cache failed
												if (LogManager.getVerboseLogging())
													LogManager.logVerbose(t, "Failed to purge items from the memory cache.");
											}
											break;
										default:
											break;
									}
								}
								catch (final Throwable t)
								{
									// Catching here keeps the periodic task scheduled; an escaping
									// exception would cancel later runs.
									LogManager.logWarning(t, "Cache management worker failed.");
								}
							}
						}
					}, (1 * 60 * 1000), (1 * 60 * 1000), TimeUnit.MILLISECONDS);
				}
			}
			catch (final Throwable t)
			{
				if (LogManager.getVerboseLogging())
					LogManager.logVerbose(t, "Failed to start cache management.");
			}
		}
	}
	
	/** {@inheritDoc} */
	public final void stopCacheManagement()
	{
		// only manage the cache if it stored in memory
		if (this.manageCache)
		{
			try
			{
				if (null != this.cacheManager)
				{
					this.cacheManager.shutdown();
					this.cacheManager = null;
				}
			}
			catch (final Throwable t)
			{
				if (LogManager.getVerboseLogging())
					LogManager.logVerbose(t, "Failed to stop the cache managers for external storage.");
			}
		}
	}

	/** {@inheritDoc} */
	public final String getCacheDir()
	{
		// There is no backing directory, so an empty string is returned rather than null.
		return "";
	}
}
