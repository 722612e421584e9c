package syvino.framework.events;

/**
 * Marker interface for event types.
 */
public interface IFrameworkEventType {
	//remember - use enums!
}
