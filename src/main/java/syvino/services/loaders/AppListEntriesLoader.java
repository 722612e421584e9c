/*
 * Loads the app list for one integer id. startLoad builds a callback and passes it, with that id,
 * to the app service's getAppList, then returns the Future from that call. Both callback paths
 * call loadComplete with the current request id: the list on success, null on failure.
 */
package syvino.services.loaders;

import syvino.entities.players.AppList;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;

import java.util.concurrent.Future;

public class AppListEntriesLoader extends ServiceLoader<AppList>
{
    private final int appListId;


    public AppListEntriesLoader(AppActivity context, final int appListType)
    {

        super(context);
        // The constructor's appListType value is kept as the id sent to getAppList and shown in
        // the loader name.
        appListId = appListType;


    }

    /**
     * Gets the name of this loader.
     *
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        return "AppListEntriesLoader[mAppListType: " + appListId+ "]";
    }



    /**
     * Starts the asynchronous downloading of data for this loader.
     *
     * @return The task of the asynchronous download.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        HttpRequestCallback<AppList> callback = new HttpRequestCallback<AppList>()
        {
            @Override
            public final void onResponse(AppList appListEntries)
            {
                loadComplete(getRequestId(), appListEntries);
            }

            @Override
            public final void onFailure(final Throwable thr)
            {
                // A failure reaches callers as a null result.
                loadComplete(getRequestId(), null);
            }
        };

        return mServiceManager.getAppService().getAppList(appListId, callback);
    }

}
