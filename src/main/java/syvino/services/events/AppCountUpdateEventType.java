/*
 * Event types for unrated app count updates; UnratedAppCountUpdateListener dispatches
 * UNRATED_APP_COUNT_SET.
 */
package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

public enum AppCountUpdateEventType
	implements IFrameworkEventType
{
	UNRATED_APP_COUNT_SET,
	UNRATED_APP_COUNT_CHANGE
}
