/*
 * Dialog base that holds its calling AppActivity weakly, reports its creation to analytics, and
 * reports its dismissal once. Both constructors run init, which installs cancel and dismiss
 * listeners sharing trackedDismissal, so whichever fires first records the dismissal and the other
 * does nothing. show displays the dialog only while the calling activity is still the context
 * provider's current activity.
 */
package syvino.services.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.google.common.base.Preconditions;

import syvino.framework.app.FrameworkDialog;
import syvino.framework.diagnostics.LogManager;

import java.lang.ref.WeakReference;

public class AppDialog extends FrameworkDialog
{
	/**
	 * Weak so the dialog does not keep a finished activity alive; read through getCallingActivity,
	 * which yields null once it is collected.
	 */
	protected WeakReference<AppActivity> callingActivity;
	/**
	 * Set by the first of the cancel or dismiss listeners to run, limiting tracking to one
	 * dismissal per dialog.
	 */
	private boolean trackedDismissal = false;

	public AppDialog(AppActivity callingActivity)
	{
		super(callingActivity);
		this.init(callingActivity);
	}

	public AppDialog(AppActivity callingActivity, int themeResourceId)
	{
		super(callingActivity, themeResourceId);
		this.init(callingActivity);
	}

	/**
	 * Returns null when the activity has been collected or the lookup throws (logged as an error).
	 */
	public GameApplication getFrameworkApplication()
	{
		try
		{
			AppActivity activity = this.getCallingActivity();

			if (activity != null)
			{
				return activity.getFrameworkApplication();
			}
		}
		catch (Throwable e)
		{
			LogManager.logError(e, "Exception while getting framework application");
		}

		return null;
	}

	@Override
	public void show()
	{
		AppActivity callingActivity = this.getCallingActivity();

		// Silently skipped when the caller is gone or another activity has become current, e.g.
		// after navigating away before show.
		if (callingActivity != null && callingActivity.getContextProvider().getCurrentActivity() == callingActivity)
		{
			super.show();
		}
	}

	public final void setDimming()
	{
		Window window = this.getWindow();

		if (window != null)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.getAttributes().dimAmount = 0.8F;
		}
	}

	public final AppActivity getCallingActivity()
	{
		return (this.callingActivity == null ? null : this.callingActivity.get());
	}

	private void init(AppActivity callingActivity)
	{
		Preconditions.checkNotNull(callingActivity);
		this.callingActivity = new WeakReference<AppActivity>(callingActivity);
		// Reported at construction, so a dialog whose show is skipped still counts as shown.
		callingActivity.getServiceManager().getAnalyticsService().trackDialogShow(this);

		// Setup dimissal tracking
		this.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				if (!trackedDismissal)
				{
					trackedDismissal = true;

					try
					{
						AppActivity callingActivity = getCallingActivity();

						if (callingActivity != null)
						{
							callingActivity.getServiceManager().getAnalyticsService().trackDialogDismiss(callingActivity);
						}
						else
						{
							if (LogManager.getVerboseLogging())
							{
								LogManager.logVerbose("Dialog's callingActivity reference was null, using context provider");
							}

							GameApplication application = getFrameworkApplication();

							if (application == null)
							{
								if (LogManager.getVerboseLogging())
								{
									LogManager.logVerbose("Unable to get game application, cannot track");
								}
							}
							else
							{
								Activity activity = application.getContextProvider().getCurrentActivity();

								if (activity != null)
								{
									// If the current activity is not an AppActivity this cast
									// throws ClassCastException, which is caught below and logged.
									AppActivity appActivity = (AppActivity)activity;

									if (appActivity == null)
									{
										LogManager.logWarning("Current activity doesnot implement IAppActivityImpl. Class: %s", activity.getClass().getSimpleName());
									}
									else
									{
										appActivity.getServiceManager().getAnalyticsService().trackDialogDismiss(appActivity);
									}
								}
							}
						}
					}
					catch (Throwable t)
					{
						LogManager.logError(t, "Failed to track dialog dismissal.");
					}
				}
			}
		});

		// Android's cancel also dismisses the dialog, so both listeners can fire for one close;
		// the shared flag keeps the count to one.
		this.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public final void onDismiss(DialogInterface dialog)
			{
				if (!trackedDismissal)
				{
					trackedDismissal = true;

					try
					{
						AppActivity callingActivity = getCallingActivity();

						if (callingActivity != null)
						{
							callingActivity.getServiceManager().getAnalyticsService().trackDialogDismiss(callingActivity);
						}
						else
						{
							if (LogManager.getVerboseLogging())
							{
								LogManager.logVerbose("Dialog's callingActivity reference was null, using context provider");
							}

							GameApplication application = getFrameworkApplication();

							if (application == null)
							{
								if (LogManager.getVerboseLogging())
								{
									LogManager.logVerbose("Unable to get game application, cannot track");
								}
							}
							else
							{
								Activity activity = application.getContextProvider().getCurrentActivity();

								if (activity != null)
								{
									AppActivity appActivity = (AppActivity)activity;

									if (appActivity == null)
									{
										LogManager.logWarning("Current activity doesnot implement IAppActivityImpl. Class: %s", activity.getClass().getSimpleName());
									}
									else
									{
										appActivity.getServiceManager().getAnalyticsService().trackDialogDismiss(appActivity);
									}
								}
							}
						}

					}
					catch (Throwable t)
					{
						LogManager.logError(t, "Failed to track dialog dismissal.");
					}
				}
			}
		});
	}
}
