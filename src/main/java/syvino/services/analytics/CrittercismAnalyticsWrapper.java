/*
 * Sends analytics calls to the Crittercism SDK, enabled by the "APM.Crittercism.Key" setting.
 * Activity starts and dialog shows are left as breadcrumbs named by page path, while user, age and
 * gender go into metadata as JSON objects. Each SDK call is wrapped so that a failure is logged at
 * info level and not thrown. Dialog dismissal and generic events use the base class's empty
 * methods.
 */
package syvino.services.analytics;

import android.app.Activity;

import com.crittercism.app.Crittercism;
import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;
import syvino.services.content.IContextProvider;

import org.json.JSONObject;

public final class CrittercismAnalyticsWrapper extends AnalyticsWrapper
{
	protected CrittercismAnalyticsWrapper(final IContextProvider contextProvider)
	{
		//noinspection HardcodedFileSeparator
		super(contextProvider, "APM.Crittercism.Key", "Crittercism");
	}
	
	@Override final void onStartActivity(final Activity activity, final int countRunningActivities)
	{
		// A breadcrumb is left on every activity start, whatever the running count.
		trackPageView(AnalyticsWrapper.getPageName(activity));
	}
	
	@Override final void trackUserAge(int age)
	{
		try
		{
			// Each call builds a new JSONObject holding only this one key before passing it to
			// setMetadata.
			JSONObject metadata = new JSONObject();
			metadata.put("age", age);
			Crittercism.setMetadata(metadata);
		}
		catch (Throwable thr)
		{
			LogManager.logInfo(thr, "CrittercismAnalyticsWrapper: Failed to track user age.");
		}
	}
	
	@Override final void trackUserGender(boolean isMale)
	{
		try
		{
			JSONObject metadata = new JSONObject();
			metadata.put("gender", isMale ? "male" : "female");
			Crittercism.setMetadata(metadata);
		}
		catch (Throwable thr)
		{
			LogManager.logInfo(thr, "CrittercismAnalyticsWrapper: Failed to track user gender.");
		}
	}
	
	final void trackDialogShow(final String pageName)
	{
		trackPageView(pageName);
	}
	
	final void trackUser(String uId, long userId, String externalId)
	{
		try
		{
			// Set user metadata.
			Crittercism.setUsername(uId);
			// Sends the numeric user id, the external key under "xid", and the rooted flag from
			// SystemUtil together in one metadata object.
			JSONObject metadata = new JSONObject();
			metadata.put("userId", userId);
			metadata.put("xid", externalId);
			metadata.put("isRooted", SystemUtil.isDeviceRooted());
			Crittercism.setMetadata(metadata);
		}
		catch (Throwable thr)
		{
			LogManager.logInfo(thr, "CrittercismAnalyticsWrapper: Failed to track user.");
		}
	}
	
	private static void trackPageView(final String pageName)
	{
		// Skips the empty names that getPageName returns when it fails.
		if (!Strings.isNullOrEmpty(pageName))
		{
			try
			{
				Crittercism.leaveBreadcrumb(pageName);
			}
			catch (Throwable thr)
			{
				LogManager.logInfo(thr, "CrittercismAnalyticsWrapper: Failed to track page view.");
			}
		}
	}
}
