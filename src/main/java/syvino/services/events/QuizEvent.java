/*
 * Carries a null event type; CacheInvalidationListener invalidates caches for any QuizEvent by
 * class alone.
 */
package syvino.services.events;

import syvino.framework.events.FrameworkEvent;

public final class QuizEvent
	extends FrameworkEvent
{
	protected QuizEvent()
	{
		super(null);
	}
}
