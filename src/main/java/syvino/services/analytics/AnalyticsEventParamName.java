/*
 * Defines the parameter keys that callers use in the event parameter maps passed to
 * AnalyticsService.trackEvent, and each constant stores a string key. GoogleAnalyticsWrapper reads
 * one of these keys per event type, such as DURATION, RATING_VALUE or GENERIC_EVENT_DATA, to
 * choose the event label.
 */
package syvino.services.analytics;

public enum AnalyticsEventParamName
{
	APP_ID("appId"),
	APP_USER_ACTION_TYPE("appUserActionType"),
	APP_SELECTION_TYPE("appSelectionType"),
	APP_VERSION_CODE("appVersionCode"),
	APP_VERSION_NAME("appVersionName"),
	AUTH_PROVIDER("authProvider"),
	AUTH_SESSION_CREATION_STATUS("authSessionCreationStatus"),
	CACHE_MANAGEMENT_TYPE("cacheManagementType"),
	CACHE_STORAGE_TYPE("cacheStorageType"),
	DEVICE_ID("deviceId"),
	DURATION("duration"),
	FILE_NUM("numberOfFiles"),
	FILE_SIZE("fileSize"),
	GENERIC_EVENT_DATA("generic_event_data"),
	MESSAGE_TYPE("messageType"),
	MENU_TYPE("menuType"),
	RATING_SOURCE("ratingSource"),
	RATING_VALUE("ratingValue"),
	RECOMMENDATION_SOURCE("recommendationSource"),
	TIMEOUT_LOCATION("timeoutLocation"),
	TIMEOUT_TYPE("timeoutType");
	
	/**
	 * The string key given to each constant, set once by the constructor.
	 */
	private final String value;
	
	private AnalyticsEventParamName(String value)
	{
		this.value = value;
	}
}
