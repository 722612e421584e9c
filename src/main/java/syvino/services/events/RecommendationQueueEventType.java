/*
 * Types for RecommendationQueueEvent, telling whether queue contents changed or were cleared.
 */
package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

public enum RecommendationQueueEventType
	implements IFrameworkEventType
{
	QUEUE_CONTENTS_CHANGED,
	QUEUE_CONTENTS_CLEARED
}
