/*
 * Handles install-referral broadcasts. When the referrer extra starts with _pkgref_, it builds a
 * context provider and ServiceManager for this game and reports the referring package and this
 * app's package to the app service. The intent is then passed on to the framework base receiver in
 * every case.
 */
package syvino.services.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;

import syvino.framework.app.FrameworkApplication;
import syvino.framework.content.FrameworkBroadcastReceiver;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceManager;
import syvino.services.app.GameApplication;
import syvino.services.content.VolatileContextProvider;

public class InstallReferralReceiver extends FrameworkBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String referrer = intent.getExtras().getString("referrer");
			if (!Strings.isNullOrEmpty(referrer) && referrer.startsWith("_pkgref_"))
			{
				// The marker holds no regex metacharacters, and startsWith guarantees its first
				// match is the prefix, so "_pkgref_com.a.b" becomes "com.a.b".
				final String referringPkg = referrer.replaceFirst("_pkgref_", "");
				
				int gameId = GameApplication.getProductIdFromConfig();

				VolatileContextProvider contextProvider = new VolatileContextProvider(FrameworkApplication.SYVINO_CONFIG, gameId);
				contextProvider.setAndroidContext(context);
				
				ServiceManager serviceManager = new ServiceManager(contextProvider);
				// The receiver keeps no manager, so one is created and initialized for each
				// broadcast before its app service is used.
				serviceManager.initialize();
				
				final String packageName = context.getPackageName();
				serviceManager.getAppService().trackReferredInstall(referringPkg, packageName, new HttpRequestCallback<Boolean>()
				{
					// Only failure is handled; a successful result is not examined.
					@Override
					public final void onFailure(Throwable thr)
					{
						LogManager.logWarning(thr, "Failed to track referred install from package: %s for package: %s.", referringPkg, packageName);
					}
				});
			}
		}
		catch (Throwable thr)
		{
			LogManager.logError(thr, "Exception while attempting to track referral internally.");
		}

		// Runs even when tracking throws, because the catch above takes every Throwable.
		super.onReceive(context, intent);
	}
}
