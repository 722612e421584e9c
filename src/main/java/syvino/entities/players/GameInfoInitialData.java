/*
 * Carries a user app, its delivery source and the source of the user-app relation, named for JSON
 * by Jackson. Building it from a UserApp copies that app's delivery source at creation, but later
 * setters change each field on its own.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.delivery.DeliverySourceType;

public class GameInfoInitialData {
	@JsonProperty("deliverySourceType")
	protected DeliverySourceType deliverySourceType;
	@JsonProperty("userApp")
	protected UserApp userApp;
	/**
	 * Identifies the source of the UserApp relationship
	 */
	@JsonProperty("relationSource")
	protected UserAppRelationSource relationSource = UserAppRelationSource.UNKNOWN;

	public GameInfoInitialData() {
		super();
	}

	/**
	 * A null app leaves the delivery source null, while the relation source keeps its UNKNOWN
	 * default.
	 */
	public GameInfoInitialData(UserApp userApp) {
		// Set the user app
		this.userApp = userApp;
		if (this.userApp != null) {
			this.deliverySourceType = this.userApp.getDeliverySourceType();
		}
	}

	/**
	 * Runs the single-app constructor first, so the delivery source is copied before the relation
	 * source is set.
	 */
	public GameInfoInitialData(UserApp userApp, UserAppRelationSource relationSource) {
		this(userApp);

		this.relationSource = relationSource;
	}

	/**
	 * Gets the delivery source.
	 */
	public DeliverySourceType getDeliverySourceType() {
		return deliverySourceType;
	}

	public void setDeliverySourceType(DeliverySourceType deliverySourceType) {
		this.deliverySourceType = deliverySourceType;
	}

	/**
	 * Gets the user app.
	 */
	public UserApp getUserApp() {
		return userApp;
	}

	public void setUserApp(UserApp userApp) {
		this.userApp = userApp;
	}

	public UserAppRelationSource getRelationSource() {
		return relationSource;
	}

	public void setRelationSource(UserAppRelationSource relationSource) {
		this.relationSource = relationSource;
	}
}
