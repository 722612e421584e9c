package syvino.services.app;

import android.os.Bundle;
import android.widget.Toast;

import syvino.entities.sessions.MobileSessionData;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.SystemUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.services.handlers.GameServiceStartupHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Performs application startup by running the startup sequence and handling its result.
 */
public abstract class GameStartupActivity extends AppActivity implements IStartupSequenceCaller {

	/**
	 * Created only when startup reports SUCCESS; it stays null after any other result.
	 */
	protected GameServiceStartupHandler mServiceStartupHandler;

	/**
	 * Instantiates a new instance of GameStartupActivity.
	 */
	public GameStartupActivity() {
		super();
	}

	/**
	 * Called when the activity is starting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// terminateApp only schedules the exit five seconds ahead and returns, so the startup
		// sequence below is still created and started in this case.
		if (!AppUtil.startAllowed(FrameworkApplication.getContext())) {
			LogManager.logInfo("Startup not allowed for: %s", AppUtil.getCurrentPackageName(FrameworkApplication.getContext()));
			terminateApp();
		}

		StartupSequence startupSequence = new StartupSequence(this, getFrameworkApplication().getServiceManager());
		startupSequence.start();
	}

	/**
	 * Returns the default mobile session data.
	 * @return The default mobile session data.
	 */
	@Override
	public final MobileSessionData getDefaultSessionData() {
		return getFrameworkApplication().getDefaultSessionData();
	}

	/**
	 * Sets the mobile session data.
	 * @param sessionData Mobile session data to use for startup
	 */
	@Override
	public final void setSessionData(MobileSessionData sessionData) {
		getFrameworkApplication().setSessionData(sessionData);
	}

	/**
	 * Invoked to signal that startup has been completed.
	 * @param result StartupSequenceResult object indicating the result of the startup sequence.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public final void startupComplete(StartupSequenceResult result) {
		if (LogManager.getVerboseLogging()) {
			LogManager.logVerbose("Startup sequence complete:  %s", result.name());
		}

		// Only SUCCESS and NO_CONNECTIVITY are handled. AUTHENTICATION_FAILURE takes no action
		// here, which the incomplete-switch suppression allows.
		switch(result) {
			case SUCCESS:
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose("Initialization complete.");
				}

				mServiceStartupHandler = new GameServiceStartupHandler(this);

				// Run the completion logic on a separate thread.
				StartupCompleteRunner completionRunner = new StartupCompleteRunner(this);
				// Stays null until creation succeeds, so the catch block shuts down only an
				// executor that exists.
				ExecutorService executor = null;

				try
				{
					// Completion work runs off the calling thread. StartupCompleteRunner posts its
					// UI work back with runOnUiThread.
					executor = Executors.newSingleThreadExecutor(ExecutorUtil.newThreadFactory(false, Thread.NORM_PRIORITY, "StartupActivity.StartupCompletionRunner"));
					executor.submit(completionRunner);
				}
				catch (Throwable t)
				{
					// If submit fails, the runner never runs, and the failure shows only with
					// verbose logging on.
					if (executor != null)
						executor.shutdown();

					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to execute startup completion runner.");
					}
				}

				break;

			case NO_CONNECTIVITY:
				handleNoConnectivity();
				break;
		}
	}

	/**
	 * Method to run callback to signal when the session has been started.
	 */
	protected abstract void sessionInitiated();

	/**
	 * Gets the no connectivity message to display to the user.
	 * @return The no connectivity message to display to the user.
	 */
	protected String getNoConnectivityMessage() {
		return "";
	}

	/**
	 * Display the no connectivity warning to the user and terminate the app.
	 */
	protected void handleNoConnectivity() {
		// Notify the user that they have no connectivity and the app cannot start.
		WidgetUtil.makeToast(this, getNoConnectivityMessage(), Toast.LENGTH_LONG);

		// Since there is no network connectivity, terminate the app.
		terminateApp();
	}

	/**
	 * Schedules the app to exit after five seconds.
	 */
	private void terminateApp() {
		try {
			// The five-second delay outlasts Toast.LENGTH_LONG, so the no-connectivity toast can
			// be seen before SystemUtil.terminate runs on the background thread.
			ExecutorUtil.newSingleThreadScheduledBackgroundExecutor("StartupActivity.WaitToExit").schedule(new Runnable() {
				@Override
				public final void run() {
					SystemUtil.terminate();
				}
			}, 5, TimeUnit.SECONDS);
		} catch (Throwable t) {
			// A scheduling failure leaves the app running.
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to execute wait to exit task.");
			}
		}
	}
}
