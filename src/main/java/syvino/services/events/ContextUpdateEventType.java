package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

/**
 * Specification for the different types of context update that can happen
 */
public enum ContextUpdateEventType
	implements IFrameworkEventType
{
	/**
	 * Each value maps to the UserAuthenticationEventType of the same meaning when the context
	 * listener re-dispatches.
	 */
	CONTEXT_UPDATE_LOGGED_IN,
	CONTEXT_UPDATE_LOGGED_OUT,
	CONTEXT_UPDATE_RESTORE
}
