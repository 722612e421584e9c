package syvino.services.events;

import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventType;

/**
 * Definition for the event raised on changes to the recommendation queue contents
 */
public final class RecommendationQueueEvent
	extends FrameworkEvent
{
	/**
	 * Instance constructor
	 * @param eventType The event type
	 */
	public RecommendationQueueEvent(IFrameworkEventType eventType)
	{
		// The type is passed through unchanged; the event carries no queue data of its own.
		super(eventType);
	}
}
