/*
 * Builds a lookup from code to category once, in a static initializer that registers each
 * AppCategory under its code in a SparseArray. getAppCategory answers from that map. The class
 * cannot be instantiated and holds no other state. AppActivitySummary uses it to turn its stored
 * int category back into the enum.
 */
package syvino.entities.apps;

import android.util.SparseArray;

public final class AppCategoryFactory
{
	/**
	 * Filled only by the static block, because addAppCategory is private and called nowhere else.
	 */
	private static SparseArray<AppCategory> categoryMap = new SparseArray<AppCategory>();

	private AppCategoryFactory()
	{

	}

	/**
	 * Each constant is listed by hand, so a new AppCategory must also be added here or lookups of
	 * its code return null.
	 */
	static
	{		
		addAppCategory(AppCategory.UNKNOWN);
		addAppCategory(AppCategory.APP_WALLPAPER);
		addAppCategory(AppCategory.APP_WIDGETS);
		addAppCategory(AppCategory.ARCADE);
		addAppCategory(AppCategory.BOOKS_AND_REFERENCE);
		addAppCategory(AppCategory.BRAIN);
		addAppCategory(AppCategory.BUSINESS);
		addAppCategory(AppCategory.CARDS);
		addAppCategory(AppCategory.CASUAL);
		addAppCategory(AppCategory.COMICS);
		addAppCategory(AppCategory.COMMUNICATION);
		addAppCategory(AppCategory.EDUCATION);
		addAppCategory(AppCategory.GAME_WALLPAPER);
		addAppCategory(AppCategory.GAME_WIDGETS);
		addAppCategory(AppCategory.ENTERTAINMENT);
		addAppCategory(AppCategory.FINANCE);
		addAppCategory(AppCategory.HEALTH_AND_FITNESS);
		addAppCategory(AppCategory.LIBRARIES_AND_DEMO);
		addAppCategory(AppCategory.LIFESTYLE);
		addAppCategory(AppCategory.MEDIA_AND_VIDEO);
		addAppCategory(AppCategory.MEDICAL);
		addAppCategory(AppCategory.MUSIC_AND_AUDIO);
		addAppCategory(AppCategory.NEWS_AND_MAGAZINES);
		addAppCategory(AppCategory.PERSONALIZATION);
		addAppCategory(AppCategory.PHOTOGRAPHY);
		addAppCategory(AppCategory.PRODUCTIVITY);
		addAppCategory(AppCategory.RACING);
		addAppCategory(AppCategory.REFERENCE);
		addAppCategory(AppCategory.SHOPPING);
		addAppCategory(AppCategory.SOCIAL);
		addAppCategory(AppCategory.SPORTS);
		addAppCategory(AppCategory.SPORTS_GAMES);
		addAppCategory(AppCategory.TOOLS);
		addAppCategory(AppCategory.TRANSPORTATION);
		addAppCategory(AppCategory.TRAVEL_AND_LOCAL);
		addAppCategory(AppCategory.WEATHER);
	}

	/**
	 * Gets the app category.
	 *
	 * @param categoryType the category type
	 * @return the app category
	 */
	public static AppCategory getAppCategory(int categoryType)
	{
		// SparseArray.get returns null for a code that was never registered, such as 36 or -1, so
		// callers must handle null; 0 maps to UNKNOWN.
		return categoryMap.get(categoryType);
	}

	/**
	 * Adds the app category.
	 *
	 * @param appCategory the app category
	 */
	private static void addAppCategory(AppCategory appCategory)
	{
		// put replaces any entry under the same key, so two constants sharing a code would leave
		// only the one registered later.
		categoryMap.put(appCategory.getCategoryType(), appCategory);
	}
}
