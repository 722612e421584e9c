/*
 * Turns success broadcasts into application events. If the application and its event dispatcher
 * both exist, it reads the optional packageName extra and dispatches a UserAppEvent. The event is
 * USER_INSTALLED_APP or USER_UNINSTALLED_APP, depending on which substring the action contains.
 * Errors are logged, not thrown.
 */
package syvino.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syvino.framework.diagnostics.LogManager;
import syvino.services.app.GameApplication;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;

public class PackageChangeSuccessReceiver extends BroadcastReceiver
{
	// region Fields
	
	private GameApplication mApplication;
	
	// end region Fields
	

	// region Constructors
	
	public PackageChangeSuccessReceiver(GameApplication application)
	{
		// May be null; onReceive then ignores every broadcast.
		mApplication = application;
	}
	
	// end region Constructors
	
	
	// region Helpers

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// The dispatcher is fetched again for each dispatch below.
			if (mApplication != null && mApplication.getEventDispatcher() != null)
			{
				// Read the package name from the intent if it exists.
				String pkg = null;
				// If reading the extra fails, the failure is logged only under verbose logging,
				// and the event is still dispatched with a null package.
				try
				{
					if (intent.hasExtra("packageName"))
					{
						pkg = intent.getStringExtra("packageName");
					}
				}
				catch (Throwable thr)
				{
					if (LogManager.getVerboseLogging())
					{
						LogManager.logVerbose(thr, "Exception while getting package name from intent");
					}
				}

				// Check the action against the appropriate action type to determine which event to dispatch.
				if (intent.getAction().contains("PACKAGE_ADDED"))
				{
					// Dispatch the event for user installed app.
					mApplication.getEventDispatcher().dispatchEvent(new UserAppEvent(UserAppEventType.USER_INSTALLED_APP, pkg));
				}
				else if (intent.getAction().contains("PACKAGE_REMOVED"))
				{
					// Dispatch the event for user uninstalled app.
					mApplication.getEventDispatcher().dispatchEvent(new UserAppEvent(UserAppEventType.USER_UNINSTALLED_APP, pkg));
				}
			}
		}
		catch (Throwable thr)
		{
			// Uncaught exception for tracking the fact that the service successfully responded to the request.
			LogManager.logError(thr, "Failed to track package change success.");
		}
	}
	
	// end region Helpers
}
