/*
 * Extends the base starting data with an app id and a previously-displayed flag. Every constructor
 * chains to the no-argument one, which sets the relation source to UNKNOWN, and then fills in the
 * fields its own arguments cover. The UserApp forms take the id and the delivery source from the
 * app.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;

public class GameDetailsInitialData extends GameInfoInitialData {
	@JsonProperty("appId")
	private long appId = 0;
	@JsonProperty("previouslyDisplayed")
	private boolean previouslyDisplayed;

	public GameDetailsInitialData() {
		super();

		this.relationSource = UserAppRelationSource.UNKNOWN;
	}
	
	public GameDetailsInitialData(long appId) {
		this();
	
		this.appId = appId;
	}

	public GameDetailsInitialData(UserApp userApp) {
		// A null app gives an id of 0 instead of calling getAppId on null.
		this((userApp == null) ? 0 : userApp.getAppId());

		// Set the user app
		this.userApp = userApp;
		if (this.userApp != null) {
			this.deliverySourceType = this.userApp.getDeliverySourceType();
		}
	}

	public GameDetailsInitialData(long appId, UserAppRelationSource relationSource) {
		this(appId);

		this.relationSource = relationSource;
	}

	public GameDetailsInitialData(UserApp userApp, UserAppRelationSource relationSource) {
		// this(userApp) has already set the id, the user app and its delivery source, so only the
		// relation source is added here.
		this(userApp);

		this.relationSource = relationSource;
	}
	
	public long getAppId() {
		return appId;
	}
	
	public void setAppId(long appId) {
		this.appId = appId;
	}

	public boolean getPreviouslyDisplayed() {
		return this.previouslyDisplayed;
	}

	public void setPreviouslyDisplayed(boolean previouslyDisplayed) {
		this.previouslyDisplayed = previouslyDisplayed;
	}

	@Override
	public UserAppRelationSource getRelationSource() {
		return relationSource;
	}

	@Override
	public void setRelationSource(UserAppRelationSource relationSource) {
		this.relationSource = relationSource;
	}
}
