/*
 * Kinds of user app event; PRE_ values are the before-response forms that getInstance picks when
 * preResponse is true.
 */
package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

public enum UserAppEventType
	implements IFrameworkEventType
{
	/**
	 * getInstance falls back to this for unmapped actions, and CacheInvalidationListener skips it
	 * before its switch.
	 */
	UNKNOWN,
	PRE_USER_RATED_APP,
	PRE_USER_SAVED_APP,
	PRE_USER_DELETED_APP,
	PRE_USER_SKIPPED_APP,
	USER_INSTALLED_APP,
	USER_UNINSTALLED_APP,
	USER_RATED_APP,
	USER_SAVED_APP,
	USER_DELETED_APP,
	USER_SKIPPED_APP,
	USER_SUBMITTED_PREFERENCES
}
