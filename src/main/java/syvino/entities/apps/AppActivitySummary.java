package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class AppActivitySummary.
 */
public class AppActivitySummary 
{
	/** The apps played. */
	@JsonProperty("appsPlayed")
	private long appsPlayed;
	
	/** The apps rated up. */
	@JsonProperty("appsRatedUp")
	private long appsRatedUp;
	
	/** The apps rated down. */
	@JsonProperty("appsRatedDown")
	private long appsRatedDown;
		
	/** The saved apps. */
	@JsonProperty("savedApps")
	private int savedApps;
	
	/** The installed apps. */
	@JsonProperty("installedApps")
	private int installedApps;
	
	/** The most played category. */
	@JsonProperty("mostPlayedCategory")
	private int mostPlayedCategory;
	
	/** The most played app id. */
	@JsonProperty("mostPlayedAppId")
	private long mostPlayedAppId;
	
	/** The most played app package. */
	@JsonProperty("mostPlayedAppPackage")
	private String mostPlayedAppPackage;
	
	/** The most played app image url. */
	@JsonProperty("mostPlayedAppImageUrl")
	private String mostPlayedAppImageUrl;
		
	/** The total session duration. */
	@JsonProperty("totalSessionDuration")
	private long totalSessionDuration;
	

	

	/**
	 * Gets the apps played.
	 *
	 * @return the apps played
	 */
	public long getAppsPlayed()
	{
		return appsPlayed;
	}

	/**
	 * Sets the apps played.
	 *
	 * @param appsPlayed the new apps played
	 */
	public void setAppsPlayed(long appsPlayed)
	{
		this.appsPlayed = appsPlayed;
	}

	/**
	 * Gets the apps rated up.
	 *
	 * @return the apps rated up
	 */
	public long getAppsRatedUp()
	{
		return appsRatedUp;
	}

	/**
	 * Sets the apps rated up.
	 *
	 * @param appsRatedUp the new apps rated up
	 */
	public void setAppsRatedUp(long appsRatedUp)
	{
		this.appsRatedUp = appsRatedUp;
	}
	
	/**
	 * Changes the apps rated up.
	 *
	 * @param delta the change by the given delta.
	 */
	public void changeAppsRatedUp(long delta)
	{
		// The delta may be negative. There is no lower bound, so the count can drop below zero,
		// and long addition wraps on overflow.
		this.appsRatedUp += delta;
	}
	
	/**
	 * Gets the apps rated down.
	 *
	 * @return the apps rated down
	 */
	public long getAppsRatedDown()
	{
		return appsRatedDown;
	}

	/**
	 * Sets the apps rated down.
	 *
	 * @param appsRatedDown the new apps rated down
	 */
	public void setAppsRatedDown(long appsRatedDown)
	{
		this.appsRatedDown = appsRatedDown;
	}

	/**
	 * Changes the apps rated down.
	 *
	 * @param delta the change by the given delta.
	 */
	public void changeAppsRatedDown(long delta)
	{
		// Same rules as changeAppsRatedUp: no floor at zero, and it wraps on overflow.
		this.appsRatedDown += delta;
	}
	
	/**
	 * @return the savedApps
	 */
	public int getSavedApps() {
		// savedApps and installedApps are int while the other counters are long.
		return savedApps;
	}

	/**
	 * @param savedApps the savedApps to set
	 */
	public void setSavedApps(int savedApps) {
		this.savedApps = savedApps;
	}

	/**
	 * Gets the installed apps.
	 *
	 * @return the installed apps
	 */
	public int getInstalledApps()
	{
		return installedApps;
	}

	/**
	 * Sets the installed apps.
	 *
	 * @param installedApps the new installed apps
	 */
	public void setInstalledApps(int installedApps)
	{
		this.installedApps = installedApps;
	}

	/**
	 * Gets the most played category.
	 *
	 * @return the most played category
	 */
	public int getMostPlayedCategory()
	{
		return mostPlayedCategory;
	}
	
	/**
	 * Gets the most played category.
	 *
	 * @return the most played category
	 */
	@JsonIgnore
	public AppCategory getMostPlayedAppCategory()
	{
		// Returns null when the stored number has no registered category, for example 36. The
		// value 0 gives UNKNOWN.
		return AppCategoryFactory.getAppCategory(mostPlayedCategory);
	}

	/**
	 * Sets the most played category.
	 *
	 * @param mostPlayedCategory the new most played category
	 */
	public void setMostPlayedCategory(int mostPlayedCategory)
	{
		// Accepts any int, including numbers with no AppCategory, and only this int is serialized
		// as mostPlayedCategory.
		this.mostPlayedCategory = mostPlayedCategory;		
	}
	
	/**
	 * Sets the most played category.
	 *
	 * @param mostPlayedCategory the new most played category
	 */
	@JsonIgnore
	public void setMostPlayedCategory(AppCategory mostPlayedCategory)
	{
		// Stores the category's number. A null argument throws NullPointerException.
		this.mostPlayedCategory = mostPlayedCategory.getCategoryType();
	}
	
	/**
	 * Gets the most played app.
	 *
	 * @return the most played app
	 */
	public long getMostPlayedAppId() 
	{
		// The most-played id, package and image URL are set independently, and nothing keeps them
		// describing the same app.
		return mostPlayedAppId;
	}

	/**
	 * Sets the most played app id.
	 *
	 * @param mostPlayedAppId the new most played app id
	 */
	public void setMostPlayedAppId(long mostPlayedAppId) 
	{
		this.mostPlayedAppId = mostPlayedAppId;
	}
	
	/**
	 * Gets the most played app package.
	 *
	 * @return the most played app package
	 */
	public String getMostPlayedAppPackage() 
	{
		return mostPlayedAppPackage;
	}

	/**
	 * Sets the most played app package.
	 *
	 * @param mostPlayedAppPackage the most played app package
	 */
	public void setMostPlayedAppPackage(String mostPlayedAppPackage) 
	{
		this.mostPlayedAppPackage = mostPlayedAppPackage;
	}

	/**
	 * Gets the most played app image url.
	 *
	 * @return the most played app image url
	 */
	public String getMostPlayedAppImageUrl() 
	{
		return mostPlayedAppImageUrl;
	}

	/**
	 * Sets the most played app image url.
	 *
	 * @param mostPlayedAppImageUrl the new most played app image url
	 */
	public void setMostPlayedAppImageUrl(String mostPlayedAppImageUrl) 
	{
		this.mostPlayedAppImageUrl = mostPlayedAppImageUrl;
	}
	
	/**
	 * Gets the total session duration.
	 *
	 * @return the total session duration
	 */
	public long getTotalSessionDuration()
	{
		// No unit is fixed here. The value is stored and serialized as given.
		return totalSessionDuration;
	}

	/**
	 * Sets the total session duration.
	 *
	 * @param totalSessionDuration the new total session duration
	 */
	public void setTotalSessionDuration(long totalSessionDuration)
	{
		this.totalSessionDuration = totalSessionDuration;
	}
	
}
