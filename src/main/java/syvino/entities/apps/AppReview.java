/*
 * Maps a review text from JSON; it has no accessor.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The review of an app carried inside AppDetail.
 */
public class AppReview
{
	@JsonProperty("reviewText")
	private String reviewText;
}
