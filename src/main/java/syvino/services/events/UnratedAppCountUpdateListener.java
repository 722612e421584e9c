package syvino.services.events;

import syvino.entities.apps.UnratedAppsWrapper;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.app.AppService;
import syvino.services.app.GameApplication;

/**
 * Keeps the unrated app cache up to date and announces unrated app count changes
 */
public final class UnratedAppCountUpdateListener
	implements IFrameworkEventListener
{
	// Local storage
	private final short mNumUnratedApps = 100;
	/**
	 * Passed as the first argument of every reload request below.
	 */
	private final GameApplication mApplication;
	private final AppService mAppService;

	/**
	 * Instance parameterized constructor
	 * @param application Instance of the game application (framework)
	 */
	public UnratedAppCountUpdateListener(GameApplication application)
	{
		// Save context
		mApplication = application;
		// Resolved once at construction; later changes to the service manager's app service are
		// not picked up.
		mAppService = mApplication.getServiceManager().getAppService();
	}
	
	/**
	 * Fully implement the interface event handler result with straight through logic
	 * that should be shared by all derivations
	 * @param event Instance of the event to handle
	 */
	@Override
	public final void handleEvent(FrameworkEvent event)
	{
		// Was there an event?
		if (null == event)
		{
			// Do not process null events
			LogManager.logWarning("Failed to handle user app event. Event is null.");
		}
		else 
		{
			// Instance of user app events
			if (event instanceof UserAppEvent)
			{
				// Get the inner type
				UserAppEvent userAppEvent = (UserAppEvent)event;
				// A rated app leaves the cached unrated set in place. Only the cache entry
				// changes, with no reload from the server.
				UserAppEventType eventType = (UserAppEventType)userAppEvent.getEventType();
				switch (eventType)
				{
					// A rated app is no longer unrated
					case USER_RATED_APP:
						// Try to update the cache for unrated apps
						try
						{
							// Get from cache
							UnratedAppsWrapper unratedIds = mAppService.getUnratedAppCacheResult();
							if (unratedIds != null)
							{
								// The removal will return true when the id was correctly found and removed
								if (unratedIds.remove(userAppEvent.getAppId()))
								{
									// Save the changes to cache
									mAppService.updateUnratedAppCache(unratedIds);
									
									// Let any applicable listeners know that the app user actions changed
									AppCountUpdateEvent countEvent = new AppCountUpdateEvent(AppCountUpdateEventType.UNRATED_APP_COUNT_SET);
									mApplication.getEventDispatcher().dispatchEvent(countEvent);
								}
							}
						}
						catch (Throwable thr)
						{
							// Display error message
							if (LogManager.getVerboseLogging())
								LogManager.logVerbose(thr, "Failed to handle USER_RATED_APP event in UserAppEventListener.");
						}
						break;
					// An install can change the unrated set in ways not known locally, so the
					// whole list is reloaded.
					case USER_INSTALLED_APP:
						updateUnratedAppIds();
						break;
					default:
						break;
				}
			}
			// Not an else-if, though the two event classes are distinct. Login, logout and restore
			// all trigger a reload.
			if (event instanceof UserAuthenticationEvent)
			{
				updateUnratedAppIds();
			}
		}
	}
	
	/**
	 * Clears the cache first, then requests a fresh list. The count event fires asynchronously,
	 * only when a non-null response arrives.
	 */
	private void updateUnratedAppIds()
	{
		// Reload the unrated apps and announce the new count once they arrive
		HttpRequestCallback<UnratedAppsWrapper> callback = new HttpRequestCallback<UnratedAppsWrapper>()
		{
			@Override
			public final void onResponse(UnratedAppsWrapper response)
			{
				// Got a response
				UnratedAppsWrapper unratedBasicApps = response;
				if (null != unratedBasicApps)
				{
					// Let any applicable listeners know that the app user actions changed
					AppCountUpdateEvent countEvent = new AppCountUpdateEvent(AppCountUpdateEventType.UNRATED_APP_COUNT_SET);
					mApplication.getEventDispatcher().dispatchEvent(countEvent);
				}
			}
		};
		try
		{
			// Get the result
			mAppService.clearUnratedAppsCache();
			mAppService.getUnratedBasicApps(mNumUnratedApps, callback);
		}
		catch (Throwable thr)
		{
			// Display error message
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to handle updating unrated app ids in UserAppEventListener.");
		}
	}
}
