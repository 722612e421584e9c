/*
 * Filled through setters and then serialized. There are no getters, so only Jackson reads the
 * fields through their JsonProperty names, and any field not set stays null.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A feedback message from the user, posted to SendFeedback.
 */
public class FeedbackWrapper {
	@JsonProperty("subject")
	private String subject;
	@JsonProperty("message")
	private String message;
	@JsonProperty("email")
	private String email;
	@JsonProperty("additionalInformation")
	private String additionalInformation;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
}
