package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

/**
 * Specification for different types of user authentication events
 */
public enum UserAuthenticationEventType
	implements IFrameworkEventType
{
	/**
	 * Only USER_LOGGED_IN and USER_LOGGED_OUT clear caches in the authentication listener; all
	 * three trigger an unrated app reload.
	 */
	USER_LOGGED_IN,
	USER_LOGGED_OUT,
	USER_RESTORE
}
