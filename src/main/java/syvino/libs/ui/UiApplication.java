/*
 * Application base that, on creation, turns on verbose logging if the stored preference asks for
 * it and then increments a persisted launch counter. Subclasses supply the startup flow manager
 * for a startup activity. The static getLaunchCount reads the same stored counter, so once
 * onCreate has written it, the current launch's number is returned.
 */
package syvino.libs.ui;

import android.util.Log;

import syvino.framework.app.FrameworkApplication;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.startup.StartupFlowManager;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.GameApplication;

public abstract class UiApplication extends GameApplication {
	// Diagnostics Settings
	private final UiSharedPreferences uiPrefs;
	
	// App lifecycle - public no-arg constructor used by Android
	public UiApplication() {
		// Created before onCreate runs, with this application as its context. getUiPrefs returns
		// this instance.
		uiPrefs = new UiSharedPreferences(this);
	}
	
	// App lifecycle
	@Override
	public void onCreate() {
		super.onCreate();
		
		// initialize
		try {
			// set logging options from prefs
			boolean backupVerboseLogging = uiPrefs.getVerboseLoggingEnabled();
			// This can only switch verbose logging on. A stored false leaves LogManager's current
			// setting unchanged.
			if (backupVerboseLogging)
				LogManager.setVerboseLogging(backupVerboseLogging);
		} catch (Throwable t) {
			Log.d(LogManager.logTag, "Failed to configure verbose logging. Exception: " + t);
		}
		
		// Create a UiSharedPreferences object and increment the launch count
		UiSharedPreferences uiPrefs = new UiSharedPreferences(FrameworkApplication.getContext());
		// Starts at 0 so a failed read counts this launch as the first. A stored 4 becomes 5,
		// while a failed read stores 1.
		int launchCount = 0;
		try { 
			launchCount = uiPrefs.getLaunchCount();
		} catch (Throwable t) {
			// Ignore, defaults to 0
		}
		launchCount++;
		try {
			uiPrefs.setLaunchCount(launchCount);
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("App launch #: " + launchCount);
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Exception when updating launch count.");
		}
	}
	
	public final UiSharedPreferences getUiPrefs() {
		return uiPrefs;
	}
	
	public abstract StartupFlowManager getStartupFlowManager(StartupActivity activity);
	
	public static int getLaunchCount() {
		int launchCount = 0;
		try {
			// A new preferences object is built on each call. The method returns 0 if building or
			// reading fails.
			UiSharedPreferences uiPrefs = new UiSharedPreferences(FrameworkApplication.getContext());
			launchCount = uiPrefs.getLaunchCount();
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(t, "Exception when getting launch count.");
		}
		
		return launchCount;
	}
}
