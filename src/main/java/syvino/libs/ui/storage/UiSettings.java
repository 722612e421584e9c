/*
 * Lists the keys under which UI preferences are stored; each constant carries the exact string
 * used in the preference store. Changing a string makes any value saved under the old key
 * unreachable through UiSharedPreferences.
 */
package syvino.libs.ui.storage;

public enum UiSettings {
	AUTHENTICATION_PROMOTION_LAUNCH_COUNT( "authenticationPromotionLaunchCount" ),
	AUTHENTICATION_PROMOTION_NOREMINDER( "authenticationPromotionNoReminder" ),
	AUTHENTICATION_PROMOTION_SESSION_CHECKED( "authenticationPromotionSessionChecked" ),
	GAME_DISCOVERY_TUTORIAL_DISPLAYED( "tutorialDisplayed" ),
	LAUNCH_COUNT( "launchCount" ),
	MARKET_RATEAPP_LAUNCH_COUNT( "mra_LaunchCount" ),
	MARKET_RATEAPP_LASTDISPLAYDT( "mra_LastDisplayDt" ),
	MARKET_RATEAPP_NOREMINDER( "mra_NoReminder" ),
	RECOMMENDED_RATING_DIALOG_DISPLAYED( "recommendedDialogDisplayed" ),
	RECOMMENDATION_USER_PREF( "recommendationUserPreferences" ),
	SIDE_MENU_DISPLAYED( "sideMenuDisplayed" ),
	UPDATE_APP_VERSION_NOREMINDER( "ua_Version_NoReminder" ),
	VERBOSE_LOGGING_ENABLED("verboseLoggingEnabled"),
	ENABLE_ADS("enableAds");

	/**
	 * Set once by the constructor and read through getValue.
	 */
	private String value;

	UiSettings(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
