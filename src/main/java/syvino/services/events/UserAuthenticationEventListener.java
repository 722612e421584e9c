package syvino.services.events;

import syvino.entities.users.MobileUser;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.services.ServiceManager;
import syvino.services.app.GameApplication;
import syvino.services.social.facebook.FacebookService;

/**
 * Triggers invalidation of application caches in response to events using the standard pattern
 */
public final class UserAuthenticationEventListener
	implements IFrameworkEventListener
{
	// Local storage
	private final ServiceManager mServiceManager;
	
	/**
	 * Instance parameterized constructor
	 * @param application Instance of the game application (framework)
	 */
	public UserAuthenticationEventListener(GameApplication application)
	{
		// Save context
		mServiceManager = application.getServiceManager();
	}
	
	/**
	 * Fully implement the interface event handler result with straight through logic
	 * that should be shared by all derivations
	 * @param event Instance of the event to handle
	 */
	@Override
	public final void handleEvent(FrameworkEvent event)
	{
		// Handle events based on services passed in from caller
		if (null == mServiceManager)
		{
			// Log if needed
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Failed to handle user authentication event. Service Manager is null.");
		}
		// Was there an event?
		else if (null == event)
		{
			// Do not process null events
			LogManager.logWarning("Failed to handle user authentication event. Event is null.");
		}
		// Instance of user authentication events
		else if (event instanceof UserAuthenticationEvent)
		{
			// Get the inner type
			UserAuthenticationEvent userAuthEvent = (UserAuthenticationEvent)event;
			
			// We are doing different things based on the event type
			UserAuthenticationEventType eventType = (UserAuthenticationEventType)userAuthEvent.getEventType();
			// USER_RESTORE falls to default: a restored session keeps its caches.
			switch (eventType)
			{					
				case USER_LOGGED_IN:
				{
					// Clear all user authentication based caches which would need to be reset for a re-login.
					clearCaches();
					
					// Additional User Tracking related processing
					MobileUser user = userAuthEvent.getUser();
					if (null != user)
					{
						try
						{
							// Get the game application associated with this service
							GameApplication application = mServiceManager.getFrameworkApplication();
							if (null != application)
							{
								// Tracking failures are caught and logged, so they never stop the
								// event from completing.
								mServiceManager.getAnalyticsService().trackUser(application.getSessionData().getUId(), user.getUserId(), GameApplication.getExternalNotifyKey());
							}
						}
						catch (Throwable thr)
						{
							// Log the failure
							LogManager.logWarning(thr, "AnalyticsService failed to handle user authentication.");
						}
					}
					
					// Done with authentication
					break;
				}
				
				case USER_LOGGED_OUT:
				{
					// Clear all user authentication based caches which would need to be reset.
					clearCaches();
					break;
				}
				
				default:
				{
					// Nothing to do for other event types
					break;
				}
			}
		}
	}
	
	/**
	 * Perform a reset of the caches
	 */
	private void clearCaches()
	{
		// Now go through the cache clearing operation
		try
		{
			mServiceManager.getAppService().clearCaches();			
			// FacebookService caches are cleared through a static call.
			FacebookService.clearCaches();
			mServiceManager.getPlayerService().clearCaches();
			mServiceManager.getRecommendationQueue().clearQueue();
		}
		catch (Throwable thr)
		{
			// Log the failure
			LogManager.logWarning(thr, "Failed to reset the caches.");
		}
	}
}
