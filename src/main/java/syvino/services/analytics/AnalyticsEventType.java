/*
 * Names the kinds of analytics events, and each constant carries a string that providers send as
 * the event's action. GoogleAnalyticsWrapper switches on the constant to decide which parameter
 * becomes the label.
 */
package syvino.services.analytics;

public enum AnalyticsEventType
{
	APP_SELECTION("AppSelection"),
	AUTH_SUCCESS("authSuccess"),
	AUTH_FAILURE("authFailure"),
	APP_VERSION("AppVersion"),
	CACHE_MANAGEMENT("CacheManagement"),
	CLICK("click"),
	DEVICE("Device"),
	DISMISS("Dismiss"),
	GAME_DISCOVERY_EMPTY("gameDiscoveryEmptyList"),
	IN_APP_NOTIFICATION("inAppNotification"),
	ITEMCLICK("itemClick"),
	KEY("key"),
	LONGCLICK("longClick"),
	NOTIFICATION_CLICK("notificationClick"),
	MENU_CLICK("menuClick"),
	RATE("Rate"),
	STARTUP_TIME("startupTime"),
	TOUCH("touch"),
	USER_APP_ACTION("userAppAction"),
	USER_TIME_OUT("userTimeOut");
	
	private final String value;
	
	private AnalyticsEventType(String value)
	{
		this.value = value;
	}
	
	/**
	 * GoogleAnalyticsWrapper sends this string as the event action, for example "startupTime" for
	 * STARTUP_TIME.
	 */
	public final String getValue()
	{
		return this.value;
	}
}
