package syvino.entities.players;

import android.util.SparseArray;

/**
 * Holds the available types of app lists and provides a mechanism to retrieve said types by value.
 */
public final class AppListTypeFactory {
	/**
	 * Keyed by the short code widened to int. Only types registered below are found;
	 * CURRENTLY_PLAYING, NEW_GAMES and FLEXIBLE are not.
	 */
	private static SparseArray<AppListType> appListTypeMap = new SparseArray<AppListType>();
	
	private AppListTypeFactory() { }

	/**
	 * Returns null for a code that was not registered.
	 */
	public static AppListType getAppListType(short listType) {
		return appListTypeMap.get((int)listType);
	}
	
	// Static constructor
	static
	{
		addAppListType(AppListType.UNKNOWN);

		// TODO: Eliminate these hard coded values and replace with dynamic, server-side values
		addAppListType(AppListType.BEST_REVIEWED);

		addAppListType(AppListType.FRIENDS_MOST_LIKED);
		addAppListType(AppListType.FRIENDS_MOST_PLAYED);
		addAppListType(AppListType.FRIENDS_RECENTLY_PLAYED);
		addAppListType(AppListType.FRIENDS_RECENTLY_RECOMMENDED);

		addAppListType(AppListType.MOST_LIKED);
		addAppListType(AppListType.MOST_PLAYED);
		addAppListType(AppListType.RECENTLY_PLAYED);
		addAppListType(AppListType.RECENTLY_RECOMMENDED);
	}
	
	private static void addAppListType(AppListType listType) {
		appListTypeMap.put((int) listType.getValue(), listType);
	}
}
