/*
 * Sends analytics to a Google Analytics Tracker, enabled by the "Analytics.Google.Key" setting.
 * When enabled, the constructor gets the GoogleAnalytics instance for the Android context, turns
 * on debug mode and gets a tracker for that key. Activity starts, dialog shows and dismissals
 * become page views. The first running activity also starts a session and sends a device event.
 * Each tracked event is sent with the view name as category, the type's string as action, and one
 * type-specific parameter as label. Age and gender go into custom dimensions 1 and 2.
 */
package syvino.services.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;
import syvino.services.content.IContextProvider;

import java.util.Map;

final class GoogleAnalyticsWrapper extends AnalyticsWrapper
{
	//region CTOR
	
	protected GoogleAnalyticsWrapper(final IContextProvider contextProvider)
	{
		//noinspection HardcodedFileSeparator
		super(contextProvider, "Analytics.Google.Key", "Google Analytics");
		
		if (this.getIsEnabled())
		{
			//noinspection VariableNotUsedInsideIf
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(contextProvider.getAndroidContext());
			//noinspection SpellCheckingInspection
			analytics.setDebug(true);
			// The key is read a second time here. Because isEnabled is true, it is the same
			// non-empty key that the base constructor found.
			this.tracker = analytics.getTracker(contextProvider.getString("Analytics.Google.Key", ""));
		}
	}
	
	//endregion
	
	//region Data Members
	
	private Tracker tracker;
	
	//endregion
	
	//region OVERRIDE Methods
	
	@Override final void onStartActivity(final Activity activity, final int countRunningActivities)
	{
		// A count of 1 means this is the only running activity, so a new session is flagged and
		// the device string is sent as the action under category "Device" with an empty label.
		if (1 == countRunningActivities)
		{
			try
			{
				//noinspection SpellCheckingInspection
				tracker.setStartSession(true);
			}
			catch (Throwable thr)
			{
				LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to start tracker.");
			}
			
			try
			{
				trackEvent("Device", SystemUtil.getPhoneString(activity.getApplicationContext()), "");
			}
			catch (Throwable thr)
			{
				LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to track phone details.");
			}
		}
		// A page view is sent on every start, not only on the first one.
		trackPageView(AnalyticsWrapper.getPageName(activity));
	}
	
	@Override final void trackDialogShow(final String pageName)
	{
		trackPageView(pageName);
	}
	
	@Override final void trackDialogDismiss(final String pageName)
	{
		// AnalyticsService builds this name from the activity, so a dismissal records the
		// activity's page again.
		trackPageView(pageName);
	}
	
	@Override final void trackEvent(final String viewName, final AnalyticsEventType eventType, final Map<AnalyticsEventParamName, String> eventParams)
	{
		try
		{
			// Each case picks which parameter becomes the label. A null eventParams or eventType
			// throws a NullPointerException, which the outer catch swallows, and the event is then
			// dropped.
			switch (eventType)
			{
				case STARTUP_TIME:
					// A missing or non-numeric DURATION makes parseLong throw, and the event is
					// then dropped silently.
					final long longEventData = Long.parseLong(eventParams.get(AnalyticsEventParamName.DURATION));
					//noinspection CastToConcreteClass
					final int intEventData = longEventData > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)longEventData;
					trackEvent(viewName, eventType.getValue(), "", intEventData);
					break;
					
				case RATE:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.RATING_VALUE));
					break;
				
				case MENU_CLICK:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.MENU_TYPE));
					break;
					
				case AUTH_SUCCESS:
				case AUTH_FAILURE:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.AUTH_PROVIDER));
					break;
					
				case APP_SELECTION:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.APP_SELECTION_TYPE));
					break;
					
				case USER_APP_ACTION:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.APP_USER_ACTION_TYPE));
					break;
					
				case APP_VERSION:
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.APP_VERSION_NAME));
					break;
				
				default:
					// Every other type uses GENERIC_EVENT_DATA, and the label is null when that
					// key is absent.
					trackEvent(viewName, eventType.getValue(), eventParams.get(AnalyticsEventParamName.GENERIC_EVENT_DATA));
					break;
			}
		}
		catch (Throwable ignored)
		{
			// Missing or malformed event data is ignored.
		}
	}
	
	@Override final void trackUserAge(final int age)
	{
		try
		{
			//noinspection SpellCheckingInspection
			tracker.setCustomDimension(1, Integer.toString(age));
		}
		catch (Throwable thr)
		{
			LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to set age.");
		}
	}
	
	@Override final void trackUserGender(final boolean isMale)
	{
		try
		{
			//noinspection SpellCheckingInspection
			tracker.setCustomDimension(2, isMale ? "male" : "female");
		}
		catch (Throwable thr)
		{
			LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to set gender.");
		}
	}
	
	//endregion
	
	//region Private Methods
	
	private void trackEvent(final String category, final String action, final String label)
	{
		// Events without a number are sent with value 0.
		trackEvent(category, action, label, 0L);
	}
	
	private void trackEvent(final String category, final String action, final String label, final long value)
	{
		try
		{
			tracker.sendEvent(category, action, label, value);
		}
		catch (Throwable thr)
		{
			LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to track event.");
		}
	}
	
	private void trackPageView(final String pageName)
	{
		// Skips the empty names that getPageName returns when it fails.
		if (!Strings.isNullOrEmpty(pageName))
		{
			try
			{
				tracker.sendView(pageName);
			}
			catch (Throwable thr)
			{
				LogManager.logWarning(thr, "GoogleAnalyticsWrapper: Failed to track page view.");
			}
		}
	}
	
	//endregion
}
