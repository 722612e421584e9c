/*
 * Runs an app search. startLoad passes this loader, the stored search criteria and a callback to
 * the app service's getApps, then returns that call's Future. The callback calls loadComplete with
 * the current request id, passing the AppsWrapper on success or null on failure.
 */
package syvino.services.loaders;

import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppsWrapper;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;

import java.util.concurrent.Future;

public class SearchLoader extends ServiceLoader<AppsWrapper>
{
    private final AppSearchCriteria searchCriteria;

    public SearchLoader(AppActivity context, AppSearchCriteria searchCriteria)
    {
        super(context);
        this.searchCriteria = searchCriteria;
    }

    /**
     * Gets the name of this loader.
     *
     * @return The loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        // Joins search type, filter type, sort order and page index with underscores, so criteria
        // with page index 2 give a name ending in _2]. Null criteria give SearchLoader[].
        return "SearchLoader[" + ((searchCriteria == null) ? "" : "" + searchCriteria.getSearchType() + "_" + searchCriteria.getFilterType() + "_" + searchCriteria.getSortOrder() + "_" + searchCriteria.getPageIndex()) + "]";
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

        HttpRequestCallback<AppsWrapper> callback = new HttpRequestCallback<AppsWrapper>()
        {
            @Override
            public final void onResponse(final AppsWrapper response)
            {
                loadComplete(getRequestId(), response);
            }

            @Override
            public final void onFailure(final Throwable thr)
            {
                loadComplete(getRequestId(), null);
            }
        };

        return mServiceManager.getAppService().getApps(this, searchCriteria, callback);
    }
}
