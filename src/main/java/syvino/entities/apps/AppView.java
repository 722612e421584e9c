/*
 * The caller builds each record with setters and then serializes it; there are no getters.
 * relationSrc starts as UNKNOWN, while appId stays 0 and the date and tracking id stay null until
 * they are set.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * One record of an app shown to the user, uploaded in batches to TrackAppView.
 */
public class AppView
{
	@JsonProperty("appId")
	private long appId;

	@JsonProperty("relationSrc")
	private UserAppRelationSource relationSrc = UserAppRelationSource.UNKNOWN;

	@JsonProperty("createdDt")
	private Date createdDt;

	@JsonProperty("recommendationTrackingId")
	private String recommendationTrackingId;

	public void setAppId(long appId)
	{
		this.appId = appId;
	}

	public void setRelationSrc(UserAppRelationSource relationSrc)
	{
		this.relationSrc = relationSrc;
	}

	public void setCreatedDt(Date createdDt)
	{
		this.createdDt = createdDt;
	}

	public void setRecommendationTrackingId(String recommendationTrackingId)
	{
		this.recommendationTrackingId = recommendationTrackingId;
	}
}
