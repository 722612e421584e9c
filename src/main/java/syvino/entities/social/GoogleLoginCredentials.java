/*
 * Collects the sign-in values through setters and is then serialized. It has no getters, so only
 * Jackson reads the fields, and unset fields stay null.
 */
package syvino.entities.social;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Google+ sign-in data posted to GoogleLoginPost.
 */
public class GoogleLoginCredentials {
	@JsonProperty("accessToken")
	private String accessToken;
	@JsonProperty("accountName")
	private String accountName;
	@JsonProperty("displayName")
	private String displayName;
	@JsonProperty("email")
	private String email;
	@JsonProperty("pictureUrl")
	private String pictureUrl;
	@JsonProperty("genderName")
	private String genderName;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setGenderName(String genderName) {
		this.genderName = genderName;
	}
}
