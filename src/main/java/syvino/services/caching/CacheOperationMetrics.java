package syvino.services.caching;

/** Class that tracks metrics for cache operations. */
final class CacheOperationMetrics
{
	//****************************************************************
	//	Models
	//****************************************************************
	/** The type of cache management that was executed. */
	private CacheManagementType managementType;
	/** Total number of times the cache was managed. */
	private int timesManaged;
	/** Total file size of the items managed. */
	private int totalFileSize;
	/** Total number of files that were managed. */
	private int totalNumberOfFiles;
	
	//****************************************************************
	//	Constructor
	//****************************************************************
	CacheOperationMetrics()
	{
		// reset the object
		reset();
	}
	
	//****************************************************************
	//	Getters
	//****************************************************************
	/** Gets the type of cache management that was executed. */
	final CacheManagementType getManagementType()
	{
		return this.managementType;
	}
	/** Gets the total times managed since this class was initialized. */
	final int getTimesManaged()
	{
		return this.timesManaged;
	}
	/** Gets the average number of files managed. */
	final int getAverageNumberOfFiles()
	{
		// Truncating integer average, zero when nothing was tracked, which avoids dividing by
		// zero. For example, 650 files over 6 operations gives 108.
		return 0 >= this.timesManaged ? 0 : this.totalNumberOfFiles / this.timesManaged;
	}
	/** Gets the average total file size managed in megabytes. */
	final int getAverageFileSizeInMb()
	{
		// Computed as (totalFileSize / (1024 * 1024)) / timesManaged, the total being in bytes,
		// truncating at each step; zero when nothing was tracked.
		return 0 >= this.timesManaged ? 0 : (this.totalFileSize / (1024 * 1024)) / this.timesManaged;
	}
	
	//****************************************************************
	//	Public methods
	//****************************************************************
	/** Resets the analytics object back to default values. */
	final void reset()
	{
		// reset properties
		this.managementType = CacheManagementType.UNKNOWN;
		this.timesManaged = 0;
		this.totalFileSize = 0;
		this.totalNumberOfFiles = 0;
	}
	
	/** Tracks a cache operation.
	 * @param managementType - The type of cache management that was executed.
	 * @param numberOfFiles - The number of files this cache operation was managing.
	 * @param fileSize - The total file size the cache was managing.  */
	final void trackOperation(final CacheManagementType managementType, final int numberOfFiles, final int fileSize)
	{
		// UNKNOWN is ignored entirely: totals, type and count stay unchanged.
		if (CacheManagementType.UNKNOWN != managementType)
		{
			// save properties
			this.managementType = managementType;
			this.totalNumberOfFiles += numberOfFiles;
			// Totals accumulate across both types until reset. A purge sets the count to 1 instead
			// of adding to it, while keeping the totals gathered since the last reset.
			this.totalFileSize += fileSize;
			
			// if the management type is purge then the times managed should be 1
			this.timesManaged =
				CacheManagementType.PURGE ==  this.managementType
				? 1 : ++this.timesManaged;
		}
	}
}
