/*
 * Base activity that ties each screen to GameApplication's services. onCreate registers the
 * activity as the context provider's current activity before the framework's onCreate, then points
 * the network error handler at it. onDestroy clears that registration only if this activity still
 * holds it. onStart and onStop report to the analytics service, and validateAppVersion shows an
 * update dialog when the installed version is too old.
 */
package syvino.services.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import syvino.entities.attributes.IAttributeSchemaValues;
import syvino.entities.contexts.SyvinoContext;
import syvino.framework.app.FrameworkActivity;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.services.ServiceManager;
import syvino.services.caching.CacheProvider;
import syvino.services.content.IContextProvider;

public abstract class AppActivity extends FrameworkActivity
{
	/**
	 * Cancellation failures are swallowed and only logged when verbose logging is on.
	 */
	@Override
	public final void cancelNetworkRequests()
	{
		try
		{
			this.getFrameworkApplication().getServiceManager().cancelNetworkRequests(this, false);
		}
		catch (Throwable e)
		{
			if (LogManager.getVerboseLogging())
			{
				LogManager.logVerbose(e, "Failed to cancel network requests.");
			}
		}
	}

	/**
	 * Update Now opens the store page; Exit and back-cancel both finish the activity with no
	 * transition animation. Exceptions from these handlers are ignored.
	 */
	final void displayUpdateDialog()
	{
		final AppActivity current = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Application update required")
			.setCancelable(true)
			.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						AppUtil.goToAppStoreForHooked(current, true);
					}
					catch (Throwable t)
					{
					}
				}
			})
			.setNegativeButton("Exit", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						current.finish();
						current.overridePendingTransition(0, 0);
					}
					catch (Throwable t)
					{
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					try
					{
						current.finish();
						current.overridePendingTransition(0, 0);
					}
					catch (Throwable t)
					{
					}
				}
			});
		builder.show();
	}

	/**
	 * Returns false and shows the update dialog when the installed version is too old, true
	 * otherwise.
	 */
	protected boolean validateAppVersion()
	{
		boolean result = true;

		if (this.getFrameworkApplication().isInstalledVersionTooOld())
		{
			this.displayUpdateDialog();
			result = false;
		}

		return result;
	}

	// App framework integration
	public final CacheProvider getCacheProvider()
	{
		return this.getFrameworkApplication().getCacheProvider();
	}

	public final IContextProvider getContextProvider()
	{
		return this.getFrameworkApplication().getContextProvider();
	}

	@Override
	public GameApplication getFrameworkApplication()
	{
		// Assumes the application object is a GameApplication; any other type makes this cast
		// throw ClassCastException.
		return (GameApplication) super.getFrameworkApplication();
	}

	public final IAttributeSchemaValues getSyvinoAttributes()
	{
		return this.getFrameworkApplication().getContextProvider().getSyvinoAttributes();
	}

	public final SyvinoContext getSyvinoContext()
	{
		return this.getFrameworkApplication().getContextProvider().getSyvinoContext();
	}

	public final ServiceManager getServiceManager()
	{
		return this.getFrameworkApplication().getServiceManager();
	}

	// Activity overrides
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.logVerbose("onCreate");
		// Registered before super.onCreate so code running in the framework's onCreate already
		// sees this as the current activity.
		this.setCurrentActivity();
		super.onCreate(savedInstanceState);
		this.getFrameworkApplication().getServiceManager().configureNetworkErrorHandler(this.getNetworkErrorHandler());
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Clears only when this is still current, so a newer activity that has registered
			// itself is not unset; errors are ignored so super.onDestroy still runs.
			if (this == this.getFrameworkApplication().getContextProvider().getCurrentActivity())
			{
				this.getFrameworkApplication().getContextProvider().setCurrentActivity(null);
			}
		}
		catch (Throwable t)
		{
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		try
		{
			// Analytics errors are logged as warnings so the lifecycle continues.
			this.getFrameworkApplication().getServiceManager().getAnalyticsService().onStartActivity(this);
		}
		catch (Throwable t)
		{
			LogManager.logWarning(t, "Error logging start activity to analytics service");
		}		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		try
		{
			this.getFrameworkApplication().getServiceManager().getAnalyticsService().onStopActivity(this);
		}
		catch (Throwable t)
		{
			LogManager.logWarning(t, "Error logging stop activity to analytics service");
		}		
	}	

	@Override
	protected final void setCurrentActivity()
	{
		this.getFrameworkApplication().getContextProvider().setCurrentActivity(this);
	}
}
