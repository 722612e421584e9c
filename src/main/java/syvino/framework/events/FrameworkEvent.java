package syvino.framework.events;

/**
 * A class that holds information about a dispatched event.
 */
public class FrameworkEvent {
	
	protected final IFrameworkEventType eventType;
	
	public final IFrameworkEventType getEventType() { return this.eventType; }
	
	/**
	 * The type may be null here, but dispatchEvent rejects such events.
	 */
	public FrameworkEvent(IFrameworkEventType eventType) {
		this.eventType = eventType;
	}
	
}
