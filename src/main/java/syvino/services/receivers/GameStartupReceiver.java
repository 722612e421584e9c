/*
 * Relays system broadcasts within the app. A missing action, boot completion or the custom
 * service-start action starts this package's service with an explicit SERVICE_START intent.
 * Package added or removed broadcasts are re-sent as custom PACKAGE_ADDED or PACKAGE_REMOVED
 * broadcasts that carry the affected package's data string under "packageName".
 */
package syvino.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

public class GameStartupReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String intentAction = intent.getAction();
		// Matching uses contains, so any action holding these substrings qualifies, e.g.
		// android.intent.action.BOOT_COMPLETED.
		if (Strings.isNullOrEmpty(intentAction) || intentAction.contains("BOOT_COMPLETED") || intentAction.contains("syvino.services.customintents.SERVICE_START"))
		{
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("syvino.services.customintents.SERVICE_START");
			// Setting the package limits the service intent to this app.
			serviceIntent.setPackage(context.getPackageName());
			
			context.startService(serviceIntent);
		}
		else
		{
			String action = null;
			if (intent.getAction().contains("PACKAGE_ADDED"))
			{
				action = "syvino.services.customintents.PACKAGE_ADDED";				
			}
			// Checked separately from the added case, so an action containing both substrings ends
			// up as REMOVED.
			if (intent.getAction().contains("PACKAGE_REMOVED"))
			{
				action = "syvino.services.customintents.PACKAGE_REMOVED";
			}

			// Only interested if the Package Added or Removed event fired.
			if (!Strings.isNullOrEmpty(action))
			{
				Intent packageChangeIntent = new Intent();
				try
				{
					// Build an intent of our own to fire that includes the package name that was affected.
					String packageName = intent.getData().toString().trim();
					if (!Strings.isNullOrEmpty(packageName))
					{
						packageChangeIntent.setAction(action);						
						packageChangeIntent.putExtra("packageName", packageName);
						
						// send the broadcast with the relayed action
						context.sendBroadcast(packageChangeIntent);
					}
				}
				catch (Exception exception)
				{
					// A missing data Uri throws above and lands here, so nothing is relayed.
					LogManager.logError(exception, "Exception while relaying intent: %s", action);
				}
			}
		}
	}	
}
