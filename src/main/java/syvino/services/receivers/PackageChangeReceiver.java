/*
 * Receives relayed package added or removed broadcasts, reads the packageName extra and reports
 * the install or uninstall to the app service through the ServiceManager given at construction.
 * When the service answers with a non-null status, it broadcasts PACKAGE_ADDED_SUCCESSFUL or
 * PACKAGE_REMOVED_SUCCESSFUL with the cleaned package name. Those actions still contain the
 * substrings that PackageChangeSuccessReceiver matches. Any exception thrown on the receiving
 * thread is logged and dropped.
 */
package syvino.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;

import syvino.entities.apps.App;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceManager;

public class PackageChangeReceiver extends BroadcastReceiver
{
    // region Fields
	
    private ServiceManager serviceManager;
    
    // endregion Fields
    
    // region Constructor

    public PackageChangeReceiver(ServiceManager serviceManager)
    {
    	// A null manager is accepted and only logged; onReceive then skips the service call.
    	if (serviceManager == null)
    	{
    		LogManager.logWarning("PackageChangeReceiver constructed with null serviceManager");
    	}
    	
    	this.serviceManager = serviceManager;
    }
    
    // endregion Constructor

    // region Helpers

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Declared before the try so that the catch can log whatever name was read.
		String intentPackageName = "";
		try
		{
			// Get the package name
			intentPackageName = intent.getStringExtra("packageName");
			if (!Strings.isNullOrEmpty(intentPackageName))
			{
				// Trims the value and strips the Uri prefix, e.g. " package:com.a.b" becomes
				// "com.a.b"; a value that holds only the prefix becomes empty and is skipped.
				final String packageName = intentPackageName.trim().replace("package:", "");
				if (!Strings.isNullOrEmpty(packageName))
				{
					final AppUserActionType actionType;
					final Intent packageChangeSuccessIntent = new Intent();

					// Determine what action should be set
					if (intent.getAction().contains("PACKAGE_ADDED"))
					{
						// The extra repeats the cleaned name so that listeners do not need to
						// strip the prefix.
						packageChangeSuccessIntent.setAction("syvino.services.customintents.PACKAGE_ADDED_SUCCESSFUL");
						packageChangeSuccessIntent.putExtra("packageName", packageName);

						actionType = AppUserActionType.INSTALLED;
					}
					else if (intent.getAction().contains("PACKAGE_REMOVED"))
					{
						packageChangeSuccessIntent.setAction("syvino.services.customintents.PACKAGE_REMOVED_SUCCESSFUL");
						packageChangeSuccessIntent.putExtra("packageName", packageName);

						actionType = AppUserActionType.UNINSTALLED;
					}
					else
					{
						// With neither substring, the success intent keeps no action.
						actionType = AppUserActionType.UNKNOWN;
					}

					// An unknown type is only logged, and only when verbose logging is on; the
					// service call below still runs with UNKNOWN.
					if (AppUserActionType.UNKNOWN == actionType)
					{
						if (LogManager.getVerboseLogging())
						{
							LogManager.logVerbose("Package Change Manager received intent for unsupported action type");
						}
					}

					if (serviceManager == null)
					{
						LogManager.logWarning("Unable to set action status, null serviceManager in PackageChangeReceiver");
					}
					else
					{
						// The app is identified only by its package name here, with 0 passed as
						// its id.
						serviceManager.getAppService().setAppActionStatus(new App(0, packageName), actionType, UserAppRelationSource.UNKNOWN, new HttpRequestCallback<Boolean>()
						{
							@Override
							public final void onResponse(Boolean status)
							{
								// Send a successful broadcast only when the service succeeds
								if (status != null)
								{
									// Any non-null status counts, so Boolean false also triggers
									// the broadcast; this runs later in the callback, not in
									// onReceive.
									context.sendBroadcast(packageChangeSuccessIntent);
								}
							}

							@Override
							public final void onFailure(Throwable thr)
							{
								LogManager.logError(thr, "Failed to track package change in the service. Package: %s", packageName);
							}
						});
					}
				}
			}
		}
		catch (Throwable thr)
		{
			// Uncaught exception for tracking package changes
			LogManager.logError(thr, "Failed to track package install. Intent Package: %s", intentPackageName);
		}
	}
    
    // endregion Helpers
}
