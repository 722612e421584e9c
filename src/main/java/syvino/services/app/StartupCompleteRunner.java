package syvino.services.app;

import android.app.Activity;

import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;

/**
 * Invokes when long running startup tasks are complete.
 */
final class StartupCompleteRunner implements Runnable {
	private GameStartupActivity mStartupActivity;

	/**
	 * Instantiates a new instance of StartupCompleteRunner.
	 * @param startupActivity The GameStartupActivity class that owns this instance.
	 */
	StartupCompleteRunner(GameStartupActivity startupActivity) {
		mStartupActivity = startupActivity;
	}

	/**
	 * Runs the task.
	 */
	@Override
	public final void run() {
		try {
			// Runs on the executor thread created in GameStartupActivity.startupComplete, not on
			// the UI thread.
			final GameApplication gameApplication = mStartupActivity.getFrameworkApplication();
			// sessionInitialized is called before the version check, whichever branch follows.
			gameApplication.sessionInitialized();

			// Has the device's installed version been determined to be too old?
			if (gameApplication.isInstalledVersionTooOld()) {
				// Display the update dialog.
				mStartupActivity.runOnUiThread(new Runnable() {
		             @Override
		             public void run() {
		            	 // The dialog goes to whichever activity is current when this runs, which
		            	 // may no longer be the startup activity.
		            	 Activity activity = gameApplication.getContextProvider().getCurrentActivity();
		            	 AppActivity appActivity = (AppActivity)activity;

		                 if (appActivity != null)
		                	 appActivity.displayUpdateDialog();
		             }
		        });
			} else {
				// Post Startup
				AppDiagnostics.startTimer("StartupCompleteRunner:postStartup");
				try {
					// sessionInitiated is skipped when initialization did not succeed.
					boolean initializationSuccess = gameApplication.isInitializationSuccess();
					if (!initializationSuccess)
						return;
					mStartupActivity.sessionInitiated();
				} catch (Throwable t) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to perform post startup operations.");
					}
				}
				AppDiagnostics.stopTimer("StartupCompleteRunner:postStartup");
			}
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to handle startup completion.");
			}
		}
	}
}
