package syvino.services.events;

import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventType;

/**
 * Carries only its event type; no count value is exposed to listeners.
 */
public final class AppCountUpdateEvent
	extends FrameworkEvent
{
	// Local storage
	@SuppressWarnings("unused")
	private int	count = 0;
	
	/**
	 * Create an instance of the class
	 * @param eventType The event type
	 */
	public AppCountUpdateEvent(IFrameworkEventType eventType)
	{
		super(eventType);
	}
}
