/*
 * Defines the user preference keys; each constant carries the exact string under which that
 * setting is stored or exchanged. getValue returns that string, and isMatch compares an object
 * with it and treats two nulls as a match.
 */
package syvino.entities.users;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;

public enum UserSettings
	implements AbstractBaseEnum<String> {

	ALLOW_FRIEND_REQUEST("allowFriendRequests"),
	ALLOW_FRIENDS_TOSEETITLE("allowFriendsToSeeTitle"),
	
	ALLOW_NOTIFICATIONS_PUSH("allowPushNotifications"),
	ALLOW_NOTIFICATIONS_FRIEND("allowFriendNotifications"),
	ALLOW_NOTIFICATIONS_RECOMMENDATION("allowRecommendationNotifications"),
	ALLOW_WEEKLY("allowWeekly"),
	
	ALLOW_OTHERS_TOSEETITLE("allowOthersToSeeTitle"),
	ALLOW_OTHERS_TODISCOVER("allowOthersToDiscover"),
	ALLOW_OTHERS_TOSEERATINGS("allowOthersToSeeRatings"),
	ALLOW_TEXT_MESSAGING("allowTextMessaging"),
	
	ENABLE_ADS("enableAds"),

	HIDE_GAME_ACTIVITY_FROM_FACEBOOK("hideGameActivityFromFacebook"),
	;

	@JsonCreator
	UserSettings(String value)
	{
		mValue = value;
	}

	@Override public final String getValue() { return mValue; };
	/**
	 * The comparison uses String.equals, so only a String with the same text matches. For example,
	 * ALLOW_WEEKLY.isMatch("allowWeekly") is true, while ALLOW_WEEKLY.isMatch("ALLOW_WEEKLY") and
	 * any non-String argument give false.
	 */
	@Override public final boolean isMatch(Object o) { return (mValue == null && o == null) || (mValue != null && mValue.equals(o)); }
	
	private final String mValue;	
}
