package syvino.services.caching;

/** Defines the supported types of caching storage. */
public enum CacheStorageType
{
	/** Disk cache handler utilizes external storage of the device. */
	EXTERNAL,
	/** Disk cache handler utilizes internal storage of the device. */
	INTERNAL,
	/** Memory cache handler utilizes RAM memory limits of the device. */
	MEMORY;
}
