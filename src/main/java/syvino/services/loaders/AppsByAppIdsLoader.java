package syvino.services.loaders;

import syvino.entities.apps.App;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.StringUtil;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Loads applications by their application ids.
 */
public class AppsByAppIdsLoader extends ServiceLoader<List<App>>
{
    /**
     * Set by the constructor; getLoaderName and the failure log call toString on it.
     */
    private List<Long> mAppIds;

    /**
     * Instantiate a new instance of the AppsByAppIdsLoader class.
     *
     * @param context The Application Context.
     *
     * @param appIds The application ids of the retrieved applications.
     */
    public AppsByAppIdsLoader(final AppActivity context, final List<Long> appIds)
    {
        super(context);

        mAppIds = appIds;
    }

    /**
     * Gets the name of this ApplicationService loader.
     *
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        return StringUtil.format("AppsByAppIdsLoader[AppIds: %s ]", mAppIds.toString());
    }

    /**
     * Starts the asynchronous downloading of data for this AppService loader.
     *
     * @return The task of the asynchronous download, or null if the download was not initiated.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        Future<?> loadPlayerDetailPageDataTask = null;

        try
        {
            HttpRequestCallback<List<App>> callback = new HttpRequestCallback<List<App>>()
            {
                @Override
                public final void onResponse(final List<App> response)
                {
                    // The list is delivered as returned, whether null, empty or filled.
                    loadComplete(getRequestId(), response);
                }

                @Override
                public final void onFailure(final Throwable thr)
                {
                    // Failure is always logged as an error and completes the load with null.
                    LogManager.logError(thr, "Exception retrieving applications for application ids %s.", mAppIds.toString());
                    loadComplete(getRequestId(), null);
                }
            };

            loadPlayerDetailPageDataTask = mServiceManager.getAppService().getAppsByAppIds(mAppIds, callback);
        }
        catch (Throwable thr)
        {
            // A failure to start the request is logged only under verbose logging and makes the
            // method return null.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to start load to get applications by application ids.");
            }
        }

        return loadPlayerDetailPageDataTask;
    }
}
