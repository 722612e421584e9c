package syvino.framework.events;

/**
 * An interface to be implemented by objects that listen to events.
 */
public interface IFrameworkEventListener {
	
	/**
	 * Exceptions thrown here are logged by EventDispatcher and do not stop the other listeners.
	 */
	public void handleEvent(FrameworkEvent event);
	
}
