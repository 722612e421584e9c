package syvino.services.events;

import android.content.Intent;

import com.google.common.base.Preconditions;

import syvino.entities.contexts.SyvinoContext;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.events.IFrameworkEventType;
import syvino.services.app.GameApplication;

/**
 * Handles all types of context update events.
 * Updates the SyvinoContext in response to changes in the application state.
 */
public final class ContextUpdateEventListener
	implements IFrameworkEventListener
{
	// Local storage
	private GameApplication mApplication = null;
	
	/**
	 * Instance parameterized constructor
	 * @param application Instance of the game application (framework)
	 */
	public ContextUpdateEventListener(GameApplication application)
	{
		// Save context
		mApplication = application;
	}
	
	/**
	 * Fully implement the interface event handler result with straight through logic
	 * that should be shared by all derivations
	 * @param event Instance of the event to handle
	 */
	@Override
	public final void handleEvent(FrameworkEvent event)
	{
		// Handle if instance of the change context event
		if (event instanceof ContextUpdateEvent)
		{
			// Get the inner type
			ContextUpdateEvent contextEvent = (ContextUpdateEvent)event;
			
			// We are doing different things based on the event type
			IFrameworkEventType eventType = contextEvent.getEventType();
			
			// User has logged in or restored the user context
			if ((ContextUpdateEventType.CONTEXT_UPDATE_LOGGED_IN == eventType) ||
				(ContextUpdateEventType.CONTEXT_UPDATE_RESTORE == eventType))
			{
				// For both operations we assume that the user details will be available
				Preconditions.checkNotNull(contextEvent.getUser());
				
				// Get the context object
				SyvinoContext syvinoContext = mApplication.getContextProvider().getSyvinoContext();
				
				// Set the user context from the event user
				syvinoContext.setCurrentUser(contextEvent.getUser());
				// The context is updated in place and set back before dispatch, so it already
				// holds the new user, state and provider when the authentication event goes out.
				syvinoContext.setUserState(contextEvent.getUserState());
				syvinoContext.setAuthProviderType(contextEvent.getAuthProviderType());
				
				// Set the context provider on the application for future use
				mApplication.getContextProvider().setSyvinoContext(syvinoContext);
				
				// Dispatch a user authentication login or restore event
				UserAuthenticationEventType authType = (ContextUpdateEventType.CONTEXT_UPDATE_LOGGED_IN == eventType ?
						UserAuthenticationEventType.USER_LOGGED_IN : UserAuthenticationEventType.USER_RESTORE);
				// The new event copies provider, result, user and state from this one.
				mApplication.getEventDispatcher().dispatchEvent(new UserAuthenticationEvent(authType, contextEvent));
				
				// Done with logged in event context update
			}
			
			// This is a logout event
			else if (ContextUpdateEventType.CONTEXT_UPDATE_LOGGED_OUT == eventType)
			{
				// Get the context object
				SyvinoContext syvinoContext = mApplication.getContextProvider().getSyvinoContext();
				
				// Clear context as needed
				syvinoContext.becomeUnauthenticated();
				
				// Set the context provider on the application for future use
				mApplication.getContextProvider().setSyvinoContext(syvinoContext);
				
				// Dispatch an authentication logged out event
				mApplication.getEventDispatcher().dispatchEvent(new UserAuthenticationEvent(UserAuthenticationEventType.USER_LOGGED_OUT, contextEvent));				
				
				// Done with logged out context update
			}
			// Dispatch a user auth changed intent to tell view controllers to check auth for themselves
			mApplication.sendBroadcast(new Intent("syvino.services.customintents.AUTHENTICATION_CHANGED"));
			
			// Done in all cases
		}
	}
}
