/*
 * Sends each analytics call to a list of provider wrappers that is filled once in the constructor,
 * keeping only the providers whose configuration key is present. Each public method checks its
 * input on the caller's thread, computes any derived value such as a page name, and then posts a
 * Runnable to the logger service executor. That Runnable loops over every wrapper and catches each
 * wrapper's Throwable, so one failing provider does not stop the rest. A shared atomic counter of
 * running activities goes up on each start and down on each stop, and the value read at start time
 * is passed to the wrappers.
 */
package syvino.services.analytics;

import com.google.common.base.Strings;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.services.app.AppActivity;
import syvino.services.app.AppDialog;
import syvino.services.content.IContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AnalyticsService
{
	/**
	 * Runs the task on the executor from ExecutorUtil, so provider calls happen off the caller's
	 * thread and the public methods return before tracking is done.
	 */
	private static void postToWrappers(Runnable runnable)
	{
		ExecutorUtil.getLoggerServiceExecutor().execute(runnable);
	}
	
	//region Data Members
	
	private final List<AnalyticsWrapper> analyticsWrappers = new ArrayList<AnalyticsWrapper>();
	/**
	 * Shared by the start and stop paths, so it must stay atomic. For example, the first start
	 * after none are running reads 1, which GoogleAnalyticsWrapper treats as the start of a
	 * session.
	 */
	private final AtomicInteger countRunningActivities = new AtomicInteger(0);
	
	//endregion
	
	//region CTOR
	
	public AnalyticsService(IContextProvider contextProvider)
	{
		// Each wrapper is built in its own try block, so a provider SDK that throws still leaves
		// the other provider able to register.
		try
		{
			GoogleAnalyticsWrapper googleWrapper = new GoogleAnalyticsWrapper(contextProvider);
			if (googleWrapper.getIsEnabled())
				this.analyticsWrappers.add(googleWrapper);
		}
		catch (Throwable thr)
		{
			LogManager.logWarning(thr, "Failed to add Google Analytics wrapper.");
		}
		
		try
		{
			CrittercismAnalyticsWrapper crittercismWrapper = new CrittercismAnalyticsWrapper(contextProvider);
			if (crittercismWrapper.getIsEnabled())
				this.analyticsWrappers.add(crittercismWrapper);
		}
		catch (Throwable thr)
		{
			LogManager.logWarning(thr, "Failed to add Crittercism Analytics wrapper.");
		}
	}
	
	//endregion
	
	//region Public Methods
	
	public final void onStartActivity(final AppActivity activity)
	{
		if (null == activity)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Activity is null.");
		}
		else
		{
			// The count is read here rather than inside the Runnable, so a later start or stop
			// cannot change the value that this start reports.
			final int localCountRunningActivities = this.countRunningActivities.incrementAndGet();
			
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.onStartActivity(activity, localCountRunningActivities);
						}
						catch (Throwable thr)
						{
							LogManager.logWarning(thr, "Failed to track start activity. Provider: ", analyticsWrapper.getProviderName());
						}
					}
				}
			});
		}
	}
	
	public final void onStopActivity(final AppActivity activity)
	{
		if (null == activity)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Activity is null.");
		}
		else
		{
			// The decrement keeps the counter matched to starts, so the next onStartActivity reads
			// 1 only once every started activity has stopped. Only the local copy is clamped at
			// zero.
			final int localCountRunningActivities = Math.max(0, this.countRunningActivities.decrementAndGet());
			
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							// No provider tracks activity stops.
						}
						catch (Throwable thr)
						{
							LogManager.logWarning(thr, "Failed to track stop activity. Provider: ", analyticsWrapper.getProviderName());
						}
					}
				}
			});
		}
	}
	
	public final void trackAppVersion(final String appVersionName)
	{
		//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
		postToWrappers(new Runnable()
		{
			@Override public final void run()
			{
				for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
				{
					// No provider tracks the app version.
				}
			}
		});
	}
	
	/**
	 * Shortcut that sends targetName as GENERIC_EVENT_DATA under the CLICK type.
	 */
	public final void trackClickEvent(AppActivity activity, String targetName)
	{
		trackEvent(activity, AnalyticsEventType.CLICK, targetName);
	}
	
	public final void trackDialogDismiss(AppActivity activity)
	{
		if (null == activity)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Activity is null.");
		}
		else
		{
			// The page name is built from the activity, not from a dialog, and is computed before
			// posting so the Runnable keeps only the string.
			final String pageName = AnalyticsWrapper.getPageName(activity);
			
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.trackDialogDismiss(pageName);
						}
						catch (Throwable ignored)
						{
						}
					}
				}
			});
		}
	}
	
	public final void trackDialogShow(AppDialog dialog)
	{
		// A null dialog is ignored without the verbose log that the activity methods write.
		if (null != dialog)
		{
			final String pageName = AnalyticsWrapper.getPageName(dialog);
			
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.trackDialogShow(pageName);
						}
						catch (Throwable ignored)
						{
						}
					}
				}
			});
		}
	}
	
	public final void trackDismissEvent(AppActivity activity, String targetName)
	{
		trackEvent(activity, AnalyticsEventType.DISMISS, targetName);
	}
	
	public final void trackEvent(AppActivity activity, AnalyticsEventType eventType, String eventData)
	{
		// Builds a one-entry map. For example, trackEvent(a, CLICK, "ok") gives
		// {GENERIC_EVENT_DATA="ok"}, the key that GoogleAnalyticsWrapper's default branch reads.
		Map<AnalyticsEventParamName, String> eventParams = new HashMap<AnalyticsEventParamName, String>();
		eventParams.put(AnalyticsEventParamName.GENERIC_EVENT_DATA, eventData);
		trackEvent(activity, eventType, eventParams);
	}
	
	public final void trackEvent(AppActivity activity, AnalyticsEventType eventType, Map<AnalyticsEventParamName, String> eventParams)
	{
		if (null == activity)
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Activity is null.");
		}
		else
		{
			// The view name is the bare simple class name, without the "/view/activity/" prefix
			// that page views use.
			final String activityName = activity.getClass().getSimpleName();
			trackEvent(activityName, eventType, eventParams);
		}
	}
	
	public final void trackEvent(final String viewName, final AnalyticsEventType eventType, final Map<AnalyticsEventParamName, String> eventParams)
	{
		// Null or empty view names are dropped before anything is posted.
		if (Strings.isNullOrEmpty(viewName))
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("ViewName is null.");
		}
		else
		{
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose("Sending event to analytics service: %s %s [%s].", viewName, eventType, eventParams == null ? "" : eventParams.toString());
			
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.trackEvent(viewName, eventType, eventParams);
						}
						catch (Throwable thr)
						{
							LogManager.logWarning(thr, "Failed to track stop activity. Provider: ", analyticsWrapper.getProviderName());
						}
					}
				}
			});
		}
	}
	
	public final void trackUser(final String uId, final long userId, final String externalNotifyKey)
	{
		// Zero or negative user ids are ignored, while uId and externalNotifyKey are passed on as
		// given.
		if (0 < userId)
		{
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.trackUser(uId, userId, externalNotifyKey);
						}
						catch (Throwable ignored)
						{
						}
					}
				}
			});
		}
	}
	
	public final void trackUserAge(final int age)
	{
		// Ages of zero or below are not sent to any provider.
		if (age > 0)
		{
			//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
			postToWrappers(new Runnable()
			{
				@Override public final void run()
				{
					for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
					{
						try
						{
							analyticsWrapper.trackUserAge(age);
						}
						catch (Throwable ignored)
						{
						}
					}
				}
			});
		}
	}
	
	/**
	 * Unlike age and user, gender has no guard and is always posted.
	 */
	public final void trackUserGender(final boolean isMale)
	{
		//noinspection AnonymousClassVariableHidesContextVariable, Duplicates
		postToWrappers(new Runnable()
		{
			@Override public final void run()
			{
				for (final AnalyticsWrapper analyticsWrapper : AnalyticsService.this.analyticsWrappers)
				{
					try
					{
						analyticsWrapper.trackUserGender(isMale);
					}
					catch (Throwable ignored)
					{
					}
				}
			}
		});
	}
	
	//endregion
}
