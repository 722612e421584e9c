/*
 * Enumerates app categories, each pairing a numeric code with a display name. The codes run from 0
 * to 35 in declaration order, with no gaps or repeats. AppCategoryFactory keys its lookup on these
 * codes. getCategoryType exposes the code as an int and getValue as a boxed Short.
 */
package syvino.entities.apps;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum AppCategory implements AbstractBaseEnum<Short>
{
	UNKNOWN((short) 0, ""),
	APP_WALLPAPER((short) 1, "Wallpaper"),
	APP_WIDGETS((short) 2, "Widgets"),
	ARCADE((short) 3, "Arcade"),
	BOOKS_AND_REFERENCE((short) 4, "Books and Reference"),
	/**
	 * The display name need not match the constant's name: BRAIN is shown as "Puzzle".
	 */
	BRAIN((short) 5, "Puzzle"),
	BUSINESS((short) 6, "Business"),
	CARDS((short) 7, "Cards"),
	CASUAL((short) 8, "Casual"),
	COMICS((short) 9, "Comics"),
	COMMUNICATION((short) 10, "Communication"),
	EDUCATION((short) 11, "Education"),
	GAME_WALLPAPER((short) 12, "Game Wallpaper"),
	GAME_WIDGETS((short) 13, "Game Widgets"),
	ENTERTAINMENT((short) 14, "Entertainment"),
	FINANCE((short) 15, "Finance"),
	HEALTH_AND_FITNESS((short) 16, "Health and Fitness"),
	LIBRARIES_AND_DEMO((short) 17, "Libraries"),
	LIFESTYLE((short) 18, "Lifestyle"), 
	MEDIA_AND_VIDEO((short) 19, "Media and Video"),
	MEDICAL((short) 20, "Medical"),
	MUSIC_AND_AUDIO((short) 21, "Music and Audio"),
	NEWS_AND_MAGAZINES((short) 22, "News and Magazines"),
	PERSONALIZATION((short) 23, "Personalization"),
	PHOTOGRAPHY((short) 24, "Photography"),
	PRODUCTIVITY((short) 25, "Productivity"),
	RACING((short) 26, "Racing"),
	REFERENCE((short) 27, "Reference"),
	SHOPPING((short) 28, "Shopping"),
	SOCIAL((short) 29, "Social"),
	SPORTS((short) 30, "Sports"),
	/**
	 * Shares the display name "Sports" with SPORTS, so names are not unique and the two are told
	 * apart only by code, 30 versus 31.
	 */
	SPORTS_GAMES((short) 31, "Sports"),
	TOOLS((short) 32, "Tools"),
	TRANSPORTATION((short) 33, "Transportation"),
	TRAVEL_AND_LOCAL((short) 34, "Travel and Local"),
	WEATHER((short) 35, "Weather");
	
	/** The category type. */
	private short categoryType;
	
	/** The name. */
	private String name;
	
	/**
	 * Instantiates a new app category.
	 *
	 * @param categoryType the category type
	 * @param name the name
	 */
	private AppCategory(short categoryType, String name)
	{
		this.categoryType = categoryType;
		this.name = name;
	}

	/**
	 * Gets the category type.
	 *
	 * @return the category type
	 */
	public final int getCategoryType()
	{
		// Widens the stored short to an int, for example 35 for WEATHER, which is the key type
		// that AppCategoryFactory stores and AppActivitySummary keeps.
		return this.categoryType;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}
	
	@Override
	public final Short getValue() 
	{
		return this.categoryType;
	}
	
	@Override
	public final boolean isMatch(Object value) 
	{
		// Compares the code with the value after TypeUtil.toShort converts it, so what counts as a
		// match depends on that conversion.
		return this.categoryType == TypeUtil.toShort(value);
	}
}
