package syvino.services.social.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One device of a Facebook friend, as listed in the "devices" field of a friend query row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FacebookDevice
{
	@JsonProperty("os")
	private String os;

	public final String getOS()
	{
		return this.os;
	}
}
