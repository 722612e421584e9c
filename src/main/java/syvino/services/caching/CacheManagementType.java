package syvino.services.caching;

/** Defines the types of cache managements. */
enum CacheManagementType
{
	/** Unknown cache management type. */
	UNKNOWN,
	/** Normal management executed on a schedule. */
	MANAGE,
	/** More aggressive purge taking place after several managements executed. */
	PURGE
}
