package syvino.framework.events;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;

import syvino.framework.diagnostics.LogManager;

import java.util.Iterator;

/**
 * A class for dispatching events.
 */
public final class EventDispatcher {
	
	// Maps event types to their registered listeners.
	private final HashMultimap<IFrameworkEventType, IFrameworkEventListener> listeners = HashMultimap.create();
	
	/**
     * Registers an event listener for an event type.
     */
    public final void addEventListener(IFrameworkEventType type, IFrameworkEventListener listener) {
        // HashMultimap holds each type and listener pair once, so adding a listener twice has no
        // further effect. The order across listeners is not defined.
        listeners.put(type, listener);
    }
	
    /**
     * Dispatches an event.
     */
	public final void dispatchEvent(FrameworkEvent event) { 
		
		// The event type must not be null.
		Preconditions.checkNotNull(event);
		// A null type throws NullPointerException before any listener runs.
		Preconditions.checkNotNull(event.eventType);
		
		// This iterates a live view of the multimap, so listeners must not add or remove listeners
		// for this type during dispatch.
		for (IFrameworkEventListener listener : listeners.get(event.getEventType())) {
			// A failing listener is logged, and the remaining listeners still get the event.
			try {
				if (listener != null)
					listener.handleEvent(event);
			} catch (Throwable ex) {
				LogManager.logError(ex, "Failed to handle event for type: %s", event.getEventType());
			}
		}
    }
    
    /**
     * Removes an event listener for an event type.
     */
	public final void removeEventListener(IFrameworkEventType type, IFrameworkEventListener listener) { 
		// Removing a pair that was never added does nothing.
		listeners.remove(type, listener);
	}
	
}
