package syvino.services.loaders;

import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.IAppProvider;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.R;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;
import syvino.services.utils.ToastExtended;
import syvino.services.utils.UserAppUtil;

import java.util.concurrent.Future;

/**
 * Loads details for an application.
 */
public class AppDetailLoader extends ServiceLoader<AppDetail>
{
    private final IAppProvider mAppProvider;

    /**
     * Instantiate a new instance of the AppDetailLoader class.
     *
     * @param context The Application Context.
     *
     * @param appProvider The IAppProvider object that provides the application ID of the retrieved object.
     */
    public AppDetailLoader(final AppActivity context, final IAppProvider appProvider)
    {
        super(context);

        mAppProvider = appProvider;
    }

    /**
     * Gets the name of this ApplicationService loader.
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        return "AppDetailLoader[" + UserAppUtil.getAppName(mAppProvider, "N/A") + "]";
    }

    /**
     * Starts the asynchronous downloading of data for this AppService loader.
     * @return The task of the asynchronous download, or null if the download was not initiated.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        Future<?> loadAppDetailsTask = null;

        try
        {
            // Reading the ID inside the try means a failing provider lands in the catch below and
            // the method returns null.
            long appId = UserAppUtil.getAppId(mAppProvider);
            HttpRequestCallback<App> callback = new HttpRequestCallback<App>()
            {
                @Override
                public final void onResponse(final App response)
                {
                    App appWithDetail = response;

                    // A null response is logged only under verbose logging; like the failure
                    // path, the load completes with null.
                    if (appWithDetail == null)
                    {
                        if (LogManager.getVerboseLogging())
                        {
                            LogManager.logVerbose("The response for getAppWithDetail returned no data.");
                        }
                        loadComplete(getRequestId(), null);
                    }
                    else
                    {
                        // The request returns a whole App, but only its AppDetail is delivered as
                        // the loader result.
                        loadComplete(getRequestId(), appWithDetail.getAppDetail());
                    }
                }

                @Override
                public final void onFailure(final Throwable thr)
                {
                    // On failure the user sees a network error toast, the error is always logged,
                    // and the load completes with null.
                    ToastExtended.makeText(getContext(), R.string.network_error);
                    LogManager.logError(thr, "Failed to get details for application %s.", UserAppUtil.getAppName(mAppProvider, "N/A"));
                    loadComplete(getRequestId(), null);
                }
            };

            loadAppDetailsTask = mServiceManager.getAppService().getAppWithDetail(appId, callback);
        }
        catch (Throwable thr)
        {
            // Exceptions while starting the request are logged only when verbose logging is on;
            // the method then returns null.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to get details for application %s.", UserAppUtil.getAppName(mAppProvider, "N/A"));
            }
        }

        return loadAppDetailsTask;
    }
}
