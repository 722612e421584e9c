package syvino.entities.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Links a recommended app to the source app it came from, along with the selector type that chose
 * it. The JSON names match the field names.
 */
public class AppRecommendationReason
{
	// Properties.
	@JsonProperty("appId")
	private long appId;

	@JsonProperty("sourceAppId")
	private long sourceAppId;

	@JsonProperty("sourceAppName")
	private String sourceAppName;

	@JsonProperty("sourceAppPackageName")
	private String sourceAppPackageName;

	@JsonProperty("sourceImageUrl")
	private String sourceImageUrl;

	/**
	 * Defaults to UNKNOWN so that an omitted property never leaves this null.
	 */
	@JsonProperty("selectorType")
	private NeighborhoodSelectorType selectorType = NeighborhoodSelectorType.UNKNOWN;

	public long getAppId()
	{
		return appId;
	}

	/**
	 * Set App ID.
	 * 
	 * @param id
	 *            App ID.
	 */
	public void setAppId(long id)
	{
		appId = id;
	}

	public long getSourceAppId()
	{
		return sourceAppId;
	}

	/**
	 * Set Source App ID.
	 * 
	 * @param sourceAppId
	 *            Source App ID.
	 */
	public void setSourceAppId(long sourceAppId)
	{
		this.sourceAppId = sourceAppId;
	}

	public String getSourceAppName()
	{
		return sourceAppName;
	}

	/**
	 * Set Source App Name.
	 * 
	 * @param sourceAppName
	 *            Source App Name.
	 */
	public void setSourceAppName(String sourceAppName)
	{
		this.sourceAppName = sourceAppName;
	}

	/**
	 * Get Source App Package Name.
	 * 
	 * @return Source App Package Name.
	 */
	public String getSourceAppPackageName()
	{
		return sourceAppPackageName;
	}

	/**
	 * Set Source App Package Name.
	 * 
	 * @param sourceAppPackageName
	 *            Source App Package Name.
	 */
	public void setSourceAppPackageName(String sourceAppPackageName)
	{
		this.sourceAppPackageName = sourceAppPackageName;
	}

	/**
	 * Get Source Image URL.
	 * 
	 * @return Source Image URL.
	 */
	public String getSourceImageUrl()
	{
		return sourceImageUrl;
	}

	/**
	 * Set Source Image URL.
	 * 
	 * @param sourceImageUrl
	 *            Source Image URL.
	 */
	public void setSourceImageUrl(String sourceImageUrl)
	{
		this.sourceImageUrl = sourceImageUrl;
	}

	/**
	 * Get Selector Type.
	 * 
	 * @return Selector Type.
	 */
	public NeighborhoodSelectorType getSelectorType()
	{
		return selectorType;
	}

	/**
	 * Accepts null and stores it as given, which overrides the UNKNOWN default.
	 */
	public void setSelectorType(NeighborhoodSelectorType selectorType)
	{
		this.selectorType = selectorType;
	}
}
