/*
 * Phone startup flow that fetches unrated-app data, routes to the first screen, picks a rate or
 * update dialog and posts an update notification. The startup activity given to the constructor is
 * the context for every call. The unrated-app request is asynchronous; its callback fires an event
 * only when the list is non-empty, and failures are logged rather than thrown. launchFlow starts
 * the default action, a custom next activity with startup extras, or the tutorial.
 */
package syvino.apps.toro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import syvino.entities.apps.UnratedAppsWrapper;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.libs.ui.dialogs.MarketRateAppDialog;
import syvino.libs.ui.dialogs.UpdateAppDialog;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.startup.StartupFlowAction;
import syvino.libs.ui.startup.StartupFlowManager;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.entities.StartupInitializationResult;
import syvino.services.events.AppCountUpdateEvent;
import syvino.services.events.AppCountUpdateEventType;

public final class ToroStartupFlowManager extends StartupFlowManager {

	//******************** Methods ********************//
	public ToroStartupFlowManager(StartupActivity startupActivity) {
		super(startupActivity);
	}
	
	@Override
	public final void handleGetUserStartupData() {
		try {
			AppActivity activity = this.getStartupActivity();
			
			// Both callbacks only log or dispatch an event; neither changes this manager's state.
			HttpRequestCallback<UnratedAppsWrapper> unratedAppsCallback = new HttpRequestCallback<UnratedAppsWrapper>() {
				@Override
				public void onFailure(Throwable thr) {
					if (LogManager.getVerboseLogging())
						LogManager.logVerbose(thr, "Failed to get a response for unrated appids list during startup.");
				}
				
				@Override
				public void onResponse(UnratedAppsWrapper response) {
					try {
						if (response != null) {
							// The count event is sent only for a non-null, non-empty id list; a
							// null or empty response sends nothing.
							if (response.getAppIds() != null && !response.isEmpty()) {
								AppCountUpdateEvent countEvent = new AppCountUpdateEvent(AppCountUpdateEventType.UNRATED_APP_COUNT_SET);
								activity.getEventDispatcher().dispatchEvent(countEvent);
							}
						}
					} catch (Throwable thr) {
						if (LogManager.getVerboseLogging())
							LogManager.logVerbose(thr, "Failed to get user startup data.");
					}
				}
			};
			
			activity.getServiceManager().getAppService().getUnratedBasicApps(
					(short)10, (short)10, true, unratedAppsCallback);
		} catch (Throwable thr) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to get unrated app ids during startup.");
		}
	}

	@Override
	protected final void launchFlow(StartupFlowAction tapFlowAction) {
		StartupActivity startupActivity = this.getStartupActivity();
		
		switch (tapFlowAction) {
			case DEFAULT:
				ActivityManager.Instance.startAction(
						startupActivity, startupActivity.getFrameworkApplication().getDefaultAction(), true);
				break;
			case CUSTOM:
				// Either extra may be absent, and both stay null when the activity has no intent;
				// they are passed on unchanged.
				String startupData = null, startupDataType = null;
				Intent intent = startupActivity.getIntent();
				if (intent != null) {
					startupData = intent.getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA");
					startupDataType = intent.getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA_TYPE");
				}
				
				// nextActivityClass is the inherited target of the custom flow.
				ActivityManager.Instance.startActivity(startupActivity, nextActivityClass, startupData, startupDataType);
				break;
			case TUTORIAL:
				UiSharedPreferences prefs = startupActivity.getFrameworkApplication().getUiPrefs();
				// The tutorial is marked as displayed before it is launched, and only when
				// preferences are available.
				if (prefs != null) prefs.setGameDiscoveryTutorialDisplayed();
				ActivityManager.Instance.startAction(startupActivity, ActionType.TUTORIAL, true);
				break;
			// Any other flow action starts nothing here.
			default:
				break;
		}
    }

	@Override
	public final Dialog getInitialDialog(StartupInitializationResult startupResult,
			DialogInterface.OnClickListener platformListener) {
		Dialog initialDialog = null;
		// Rating takes priority: when both rating and an update apply, only the rate dialog is
		// returned; when neither applies, the result is null.
		if (startupResult.getShouldRateApp()) {
			initialDialog = new MarketRateAppDialog(this.getStartupActivity(), platformListener);
		} else if (startupResult.getAppUpdateAvailable()) {
			initialDialog = new UpdateAppDialog(this.getStartupActivity(), platformListener);
		}
		return initialDialog;
	}

	@Override
	public final void handleUpdateAppNotification() {		
		try {
			// First create the notification
			long when = System.currentTimeMillis();
			Intent appStoreIntent = AppUtil.getIntentForHookedAppStore(this.getStartupActivity(), this.getStartupActivity().getPackageName());
			// Tapping the notification opens the app store entry for this package through the
			// hooked-store intent.
			PendingIntent contentIntent = PendingIntent.getActivity(this.getStartupActivity(), 1, appStoreIntent, 0);
			String contentTitle = "Update Available!";
			String contentText = "We have a new version available for you.";
			Notification notification = new NotificationCompat.Builder(this.getStartupActivity()).setSmallIcon(R.drawable.icon_logo)
					.setTicker(contentTitle).setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
					.setContentIntent(contentIntent).getNotification();
			// Auto-cancel removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Then get the notification manager
			Object notificationManagerObj = this.getStartupActivity().
					getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// The notification is posted under the fixed id 1, so a later update notification
			// replaces an earlier one instead of stacking.
			NotificationManager notificationManager = 
					(NotificationManager)notificationManagerObj;
			
			// Finally submit the notification
			notificationManager.notify(1, notification);
		} catch (Throwable thr) {
			LogManager.logVerbose(thr, "Failed to handle update application notification.");
		}
	}
}
