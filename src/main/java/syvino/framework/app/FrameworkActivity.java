package syvino.framework.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.SystemUtil;

/**
 * Base activity that logs lifecycle calls, re-registers itself via setCurrentActivity, and cancels
 * background tasks on the cleanup executor instead of the main thread.
 */
public abstract class FrameworkActivity extends SherlockFragmentActivity {

	/*** ---------------------------------------------------------- LIFE CYCLE METHODS ---------------------------------------------------------- ***/
	/**
	 * Called whenever this activity becomes the current one (start, restart, resume, new intent).
	 */
	protected abstract void setCurrentActivity();

	/**
	 * Override the getContentView() method to provide the id of the parent view of the current activity.
	 * In onDestroy() of the activity this view is unbound recursively on the main thread.
	 * 
	 * @see #unbindDrawablesRecursively(View) for the recursive function that does the unbinding.
	 */
	public int getContentView() {
		return 0;
	}

	/**
	 * Override the getNetworkErrorHandler() method and provide the instance of the current error handler.
	 */
	public NetworkErrorHandler getNetworkErrorHandler() {
		return null;
	}

	@Override
	protected void onRestart() {
		logVerbose("onRestart");
		setCurrentActivity();
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		logVerbose("onRestoreInstance");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		logVerbose("onResume");
		setCurrentActivity();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			logVerbose("onSaveInstance");
			super.onSaveInstanceState(outState);
		}
		catch (Throwable e) {
			LogManager.logWarning(e, "Failed to handle save instance state.");
		}
	}

	@Override
	protected void onStart() {
		logVerbose("onStart");
		// Stops the shared image loader's running tasks each time an activity starts.
		ImageLoader.getInstance().stop();
		super.onStart();
		// Here setCurrentActivity runs after super.onStart. In onRestart and onResume it runs
		// before the super call.
		setCurrentActivity();
	}

	/**
	 * Cancels background tasks on the cleanup executor.
	 */
	@Override
	protected void onStop() {
		logVerbose("onStop");
		super.onStop();
		// Cancellation runs on the cleanup executor so onStop does not wait for it. Failures are
		// logged only with verbose logging on.
		ExecutorUtil.getCleanupTaskExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					cancelBackgroundTasks();
				}
				catch (Throwable t) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to cancel background tasks.");
					}
				}
			}
		});
	}

	/**
	 * Handles the instance where a new intent has taken control of the Activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		logVerbose("onNewIntent");
		setCurrentActivity();
		// Later getIntent calls see the new intent. super.onNewIntent is not called.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		logVerbose("onPause");
		super.onPause();
	}

	/**
	 * Safe overriding of pending transition
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		try {
			// overridePendingTransition exists from ECLAIR on. Older devices skip the animation,
			// and any exception is logged, not thrown.
			if (SystemUtil.getAndroidSdkVersion() >= android.os.Build.VERSION_CODES.ECLAIR) {
				super.overridePendingTransition(enterAnim, exitAnim);
			}
		}
		catch (Throwable t) {
			LogManager.logError(t, "Failed to override pending transition.");
		}
	}

	/**
	 * Cleanup only
	 */
	@Override
	protected void onDestroy() {
		logVerbose("onDestroy");
		super.onDestroy();

		// The root view is found after super.onDestroy. Unbinding changes the view tree, so it runs
		// on the main thread, and its exceptions are ignored.
		final View view = findViewById(getContentView());
		if (view != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (view != null) {
							unbindDrawablesRecursively(view);
						}
					}
					catch (Throwable t) {

					}
				}
			});
		}
	}

	/*** ---------------------------------------------------------- UTILITY METHODS ---------------------------------------------------------- ***/

	public final Context getContext() {
		// Returns the application context, not this activity.
		return FrameworkApplication.getContext();
	}

	public final EventDispatcher getEventDispatcher() {
		return this.getFrameworkApplication().getEventDispatcher();
	}

	public final void cancelBackgroundTasks() {
		cancelNetworkRequests();
	}

	public void cancelNetworkRequests() {

	}

	public final void logVerbose(String method, Object... args) {
		if (LogManager.getVerboseLogging()) {
			LogManager.logVerbose(getClass().getSimpleName() + " - " + method, args);
		}
	}

	/*** UTIL - RELEASES DRAWABLE CALLBACKS AND CHILD VIEWS TO CLEAR MEMORY ***/
	final void unbindDrawablesRecursively(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawablesRecursively(((ViewGroup) view).getChildAt(i));
				}
				try {
					((ViewGroup) view).removeAllViews();
				}
				catch (UnsupportedOperationException e) {
					// Some views do not support the removeAllViews.
				}
			}
		}
	}

	/*
	 * Helper method so that concrete subclasses of the base framework activity can get to the base framework application for this app.
	 */
	public FrameworkApplication getFrameworkApplication() {
		// Throws ClassCastException unless the app's Application class extends
		// FrameworkApplication.
		return (FrameworkApplication) getApplication();
	}
}
