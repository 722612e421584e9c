/*
 * Wraps a single short rating for JSON.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's own rating of an app; 0 means not rated.
 */
public class AppRating
{
	@JsonProperty("rating")
	private short rating;

	/**
	 * Leaves rating at 0, the not-rated value.
	 */
	public AppRating()
	{
	}

	public AppRating(short rating)
	{
		this.rating = rating;
	}

	public short getRating()
	{
		return rating;
	}
}
