package syvino.services.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import syvino.framework.diagnostics.LogManager;
import syvino.services.app.GameApplication;
import syvino.services.app.GameStartupActivity;
import syvino.services.content.XPreferencesDatabaseWrapper;

/**
 * Starts the background game service, and sends the installed apps to the server, when it receives
 * the start message that the startup sequence posts once it has completed.
 */
public final class GameServiceStartupHandler extends Handler {

	/**
	 * The application context, so the handler does not hold on to the startup activity.
	 */
	private final Context mContext;

	/**
	 * Instantiates a new instance of GameServiceStartupHandler on the main thread.
	 * @param startupActivity The startup activity that completed startup.
	 */
	public GameServiceStartupHandler(GameStartupActivity startupActivity) {
		super(startupActivity.getMainLooper());
		mContext = startupActivity.getApplicationContext();
	}

	/**
	 * Any message starts the service (starting a running service does nothing more) and sends the
	 * installed apps to the server.
	 */
	@Override
	public final void handleMessage(Message msg) {
		try {
			// The service is declared for this action; the package makes the intent explicit.
			Intent serviceIntent = new Intent("syvino.services.customintents.SERVICE_START");
			serviceIntent.setPackage(mContext.getPackageName());
			mContext.startService(serviceIntent);
			((GameApplication) mContext).getServiceManager().getAppService()
					.sendInstalledAppsToServer(new XPreferencesDatabaseWrapper(mContext), mContext, null);
		} catch (Throwable t) {
			LogManager.logWarning(t, "Failed to start the game service or to send the installed apps to the server.");
		}
	}
}
