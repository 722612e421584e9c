package syvino.services.events;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.services.app.AppService;
import syvino.services.player.PlayerService;
import syvino.services.recommendations.RecommendationService;

/**
 * Triggers invalidation of application caches in response to events using the standard pattern
 */
public final class CacheInvalidationListener
	implements IFrameworkEventListener
{
	// Local storage
	private PlayerService mPlayerService = null;
	private AppService mAppService = null;
	private RecommendationService mRecommendationService = null;

	/**
	 * Instance with init ctor
	 * @param playerService
	 */
	public CacheInvalidationListener(PlayerService playerService, AppService appService, RecommendationService recommendationService)
	{
		// Save context
		mPlayerService = playerService;
		mAppService = appService;
		mRecommendationService = recommendationService;
	}
	
	/**
	 * Fully implement the interface event handler result with straight through logic
	 * that should be shared by all derivations
	 * @param event Instance of the event to handle
	 */
	@Override
	public final void handleEvent(FrameworkEvent event)
	{
		// Was the event passed in?
		if (null == event)
		{
			// Do not process null events
			LogManager.logWarning("Failed to handle event. Event is null.");
		}
		else
		{
			// Handle events of the type specified
			if (event instanceof UserAppEvent)
			{
				// Get the inner type
				UserAppEvent userAppEvent = (UserAppEvent)event;
				
				// We are doing different things based on the event type
				UserAppEventType eventType = (UserAppEventType)userAppEvent.getEventType();
				// UNKNOWN events are dropped here before the switch, so they never reach the
				// default branch's "Skipping" log.
				if (UserAppEventType.UNKNOWN != eventType)
				{
					// Based on the type of action
					switch (eventType)
					{
						// Updates to an existing app rating
						case USER_RATED_APP:
						{
							// Log here when we are in diagnostic mode
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose("Invalidating all caches for event type %s", eventType);
							
							// Invalidate all related caches
							invalidateCaches();
							
							// Done with the action
							break;
						}
						
						// Updates to user preference attributes
						case USER_SUBMITTED_PREFERENCES:
						{
							// Log here when we are in diagnostic mode
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose("Invalidating all caches for event type %s", eventType);
							
							// Invalidate all related caches
							invalidateCaches();
							
							// Done with the action
							break;
						}
						
						// Generic context update events
						case USER_SAVED_APP:
						// These five types share one branch. Beyond the global invalidation, each
						// also drops the single app by id from the per-app caches.
						case USER_DELETED_APP:
						case USER_SKIPPED_APP:
						case USER_INSTALLED_APP:
						case USER_UNINSTALLED_APP:
						{
							// Log here when we are in diagnostic mode
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose("Invalidating all caches for event type %s", eventType);
							
							// Invalidate all related caches
							invalidateCaches();
							
							// Also invalidate any application specific caches
							long appId = userAppEvent.getAppId();
							
							// Invalidate app user action lists
							if (mAppService != null)
								mAppService.removeAppFromAppUserActionTypeCache(appId);
							
							// Invalidate context links
							if (mRecommendationService != null)
								mRecommendationService.removeAppFromRecommendationReasons(appId);
							
							// Done with the action
							break;
						}
						
						// This must be an event that does not trigger cache invalidation
						default:
						{
							// Log here when we are in diagnostic mode
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose("Skipping event type %s", eventType);
							
							// Done with the action
							break;
						}
					}
				}
			}
			else if (event instanceof QuizEvent)
			{
				// Invalidate all related caches
				invalidateCaches();
			}
		}
	}
	
	/**
	 * Instruct the necessary services to invalidate their caches
	 */
	private void invalidateCaches()
	{
		// Check service injection
		if (mPlayerService != null)
		{
			// Now clear the cache using the injected services
			if (mAppService != null)
				mAppService.clearCaches();
			// Runs after the app caches are cleared whenever the player service is set, whether or
			// not the app service is.
			mPlayerService.clearGetHomeCache();
		}
	}
}
