/*
 * Plain holder for the result: success is false and userId null until the setters or Jackson set
 * them.
 */
package syvino.entities.social;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Outcome of a Facebook dialog or post: whether it succeeded and the id of the user it targeted.
 */
public class FacebookResult {
	@JsonProperty("success")
	private boolean success;
	@JsonProperty("userId")
	private String userId;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
