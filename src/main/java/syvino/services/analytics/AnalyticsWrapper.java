/*
 * Base class for each analytics provider. The constructor reads the provider's API key from the
 * context provider under a given config key, and the wrapper counts as enabled only when that key
 * is non-empty. AnalyticsService keeps only enabled wrappers. Subclasses must implement activity
 * start, age and gender, while dialog, event and user tracking default to doing nothing unless
 * overridden. The static getPageName methods build the page paths that the providers record.
 */
package syvino.services.analytics;

import android.app.Activity;
import android.app.Dialog;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.services.content.IContextProvider;

import java.util.Map;

abstract class AnalyticsWrapper
{
	protected int activityCount = 0;
	protected String providerName = null;
	protected String apiKey = null;
	
	private boolean isEnabled = false;
	
	protected AnalyticsWrapper(final IContextProvider contextProvider, final String configKey, final String providerName)
	{
		this.providerName = providerName;
		
		// With a null contextProvider the key stays null and isEnabled stays false, so
		// AnalyticsService leaves the wrapper out.
		if (null != contextProvider)
		{
			this.apiKey = contextProvider.getString(configKey, null);
			this.isEnabled = !Strings.isNullOrEmpty(this.apiKey);
		}
	}
	
	abstract void onStartActivity(Activity activity, int countRunningActivities);
	
	abstract void trackUserAge(int age);
	
	abstract void trackUserGender(boolean isMale);
	
	void trackDialogShow(String pageName)
	{
	}
	
	void trackDialogDismiss(String pageName)
	{
	}
	
	void trackEvent(String viewName, AnalyticsEventType eventType, Map<AnalyticsEventParamName, String> eventParams)
	{
	}
	
	void trackUser(String uId, long userId, String externalId)
	{
	}
	
	final String getProviderName()
	{
		return this.providerName;
	}
	
	protected final boolean getIsEnabled()
	{
		return isEnabled;
	}
	
	/**
	 * Returns "/view/activity/" plus the simple class name, for example
	 * "/view/activity/MainActivity". If this throws, as a null activity would, it returns ""
	 * instead, and the page-view methods skip empty names.
	 */
	static String getPageName(Activity activity)
	{
		String pageName = "";
		try
		{
			pageName = "/view/activity/" + activity.getClass().getSimpleName() + (Strings.isNullOrEmpty(null) ? "" : "_" + null);
		}
		catch (Throwable thr)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to get page name.");
		}
		return pageName;
	}
	
	/**
	 * Same as the activity version but with the "/view/dialog/" prefix, and it also returns ""
	 * when it fails.
	 */
	static String getPageName(Dialog dialog)
	{
		String pageName = "";
		try
		{
			pageName = "/view/dialog/" + dialog.getClass().getSimpleName() + (Strings.isNullOrEmpty(null) ? "" : "_" + null);
		}
		catch (Throwable thr)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to get page name.");
		}
		return pageName;
	}
}
