/*
 * Answers a broadcast with this device's UUID as result data and RESULT_OK, or with
 * RESULT_CANCELED if any step of the lookup throws.
 */
package syvino.services.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;

public class DeviceQueryReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Get the device uuid
			new DeviceUuidFactory(context);
			// The factory is built with the receiving context before the static getter is read.
			String deviceUuid = DeviceUuidFactory.getDeviceUuid().toString();
			
			// Set the results
			setResultCode(Activity.RESULT_OK);
			setResultData(deviceUuid);
		}
		catch (Throwable thr)
		{
			LogManager.logError(thr, "Failed to get device id.");
			// Only the result code is set on failure; no result data is set here.
			setResultCode(Activity.RESULT_CANCELED);
		}
	}
}
