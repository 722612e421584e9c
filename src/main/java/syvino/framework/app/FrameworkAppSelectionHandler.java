/*
 * Holds the context, target package and referrer data for sending the user to another app, either
 * by launching it or by opening its market listing. launchApp adds any stored extras to the intent
 * and starts it, then reports LAUNCH. getSendToMarketResponseHandler returns a callback whose
 * success and failure paths both start the market intent when it resolves, fall back to a store
 * URL otherwise, and report SEND_TO_MARKET. Analytics go through sendToAnalyticsProvider, which
 * does nothing here, and errors are logged through onError and never rethrown.
 */
package syvino.framework.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.AppCustomReferrerType;
import syvino.framework.entities.AppSelectionType;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.UrlUtil;
import syvino.framework.utils.WidgetUtil;

public abstract class FrameworkAppSelectionHandler {

	protected Context context;
	/**
	 * Set to Integer.MIN_VALUE, so every API level meets it unless a subclass raises it.
	 */
	protected int minAPILevel;
	protected AppCustomReferrerType customReferrerType;
	protected String customReferrer;
	protected String targetPackageName;
	protected String referrerPackageName;
	/**
	 * Market hand-off is reported as supported unless a subclass changes this.
	 */
	protected boolean isSendToMarketSupported = true;;

	public abstract void trackSendToMarket(Intent intent);

	private Bundle extras;

	public FrameworkAppSelectionHandler(Context context, String targetPackageName, AppCustomReferrerType customReferrerType, String customReferrer) {
		this.context = context;
		// A null referrer type is replaced by NONE, so getCustomReferrerType never returns null.
		this.customReferrerType = customReferrerType == null ? AppCustomReferrerType.NONE : customReferrerType;
		this.customReferrer = customReferrer;
		this.minAPILevel = Integer.MIN_VALUE;
		this.targetPackageName = targetPackageName;
		this.extras = null;

		String referrer = null;
		// Because referrer is null here, the referrer package is always this context's own package
		// name.
		referrerPackageName = Strings.isNullOrEmpty(referrer) ? context.getPackageName() : referrer;
	}

	/**
	 * Returns the constant 1; subclasses may override it.
	 */
	public short getRelationSource() {
		return 1;
	}

	public final void deviceNotCompatible() {
		sendToAnalyticsProvider(AppSelectionType.NOT_COMPATIBLE);
	}

	public final Context getContext() {
		return this.context;
	}

	public final int getMinimumAPILevel() {
		return this.minAPILevel;
	}

	public final String getTargetPackageName() {
		return this.targetPackageName;
	}

	public final String getReferrerPackageName() {
		return this.referrerPackageName;
	}

	public final boolean isSendToMarketSupported() {
		return this.isSendToMarketSupported;
	}

	public final AppCustomReferrerType getCustomReferrerType() {
		return this.customReferrerType;
	}

	public final String getCustomReferrer() {
		return this.customReferrer;
	}

	/**
	 * LAUNCH is reported only after startActivity returns; if it throws, the error is logged and
	 * nothing is reported.
	 */
	public final void launchApp(Intent intent) {
		try {
			if (extras != null) {
				intent.putExtras(extras);
			}
			context.startActivity(intent);
			sendToAnalyticsProvider(AppSelectionType.LAUNCH);
		}
		catch (final Throwable t) {
			onError(t, "Failed to launch application for package " + targetPackageName);
		}
	}

	/**
	 * Logs at info level only.
	 */
	public static void onError(final Throwable t, final String message) {
		LogManager.logInfo(t, message);
	}

	/**
	 * Both outcomes of the request run the same steps, so the market is opened whatever the HTTP
	 * result.
	 */
	protected final HttpRequestCallback<Boolean> getSendToMarketResponseHandler(final Intent intent) {
		HttpRequestCallback<Boolean> requestCallback = new HttpRequestCallback() {

			@Override
			public void onFailure(Throwable error) {
				try {
					// NEW_TASK is needed when the context is not an Activity; the other two flags
					// keep the market screen out of recents and clear it when the task is reset.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					// When AppUtil reports nothing to handle the intent, a store web page is
					// opened with the target package as its id, which is empty if the name is null
					// or empty.
					if (AppUtil.isIntentAvailable(context, intent)) {
						context.startActivity(intent);
					}
					else {
						UrlUtil.goToUrl(context, "http://play.google.com/store/apps/details?id=" + (Strings.isNullOrEmpty(targetPackageName) ? "" : targetPackageName));
					}
					sendToAnalyticsProvider(AppSelectionType.SEND_TO_MARKET);
				}
				catch (final Throwable t) {
					// On any error the user sees a short toast and the failure is logged.
					WidgetUtil.makeToast(context, "Sorry, cannot display application", Toast.LENGTH_SHORT);
					onError(t, "Failed to start Market application for package " + targetPackageName);
				}
			}

			@Override
			public void onResponse(Object response) {
				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					if (AppUtil.isIntentAvailable(context, intent)) {
						context.startActivity(intent);
					}
					else {
						UrlUtil.goToUrl(context, "http://play.google.com/store/apps/details?id=" + (Strings.isNullOrEmpty(targetPackageName) ? "" : targetPackageName));
					}
					sendToAnalyticsProvider(AppSelectionType.SEND_TO_MARKET);
				}
				catch (final Throwable t) {
					WidgetUtil.makeToast(context, "Sorry, cannot display application", Toast.LENGTH_SHORT);
					onError(t, "Failed to start Market application for package " + targetPackageName);
				}
			}
		};

		return requestCallback;
	}

	/**
	 * Hook for analytics events; it does nothing here.
	 */
	protected void sendToAnalyticsProvider(AppSelectionType appSelectionType) {

	}
}
