/*
 * Read-only JSON model: Jackson fills every field and the getters expose them. Any field may be
 * null when the payload leaves it out, which is why UserApp.mergeAppUserDetails checks each one
 * before taking it.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.recommendations.RecommendationDetail;

import java.util.Date;

/**
 * The current user's relation to one app as the server returns it (GetAppUserDetailByAppId);
 * UserApp.mergeAppUserDetails takes it over.
 */
public class AppUserDetail
{
	@JsonProperty("rating")
	private AppRating rating;

	@JsonProperty("actionType")
	private AppUserActionType actionType;

	/**
	 * Belongs with actionType; UserApp takes both together whenever actionType is present.
	 */
	@JsonProperty("actionDt")
	private Date actionDt;

	@JsonProperty("lastPlayedDt")
	private Date lastPlayedDt;

	@JsonProperty("recommendationDetail")
	private RecommendationDetail recommendationDetail;

	public AppRating getRating()
	{
		return rating;
	}

	public AppUserActionType getActionType()
	{
		return actionType;
	}

	public Date getActionDt()
	{
		return actionDt;
	}

	public Date getLastPlayedDt()
	{
		return lastPlayedDt;
	}

	public RecommendationDetail getRecommendationDetail()
	{
		return recommendationDetail;
	}
}
