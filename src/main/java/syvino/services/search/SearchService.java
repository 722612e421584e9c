package syvino.services.search;

import android.database.Cursor;

import syvino.entities.search.SearchableAppItem;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.SearchServiceProxy;

import java.util.List;

/**
 * Contains methods for interacting with the search functionality.
 */
public final class SearchService
    extends BaseService
{
    /**
     * List of searchable application items.
     */
    private List<SearchableAppItem> mSearchData = null;

    /**
     * Instance of the store handler.
     */
    private final SearchDatabaseWrapper mDatabaseWrapper;

    /**
     * Initializes a new instance of the SearchService class.
     *
     * @param contextProvider      Instance of the context provider
     * @param errorHandlerProvider Instance of the error handler provider
     */
    public SearchService(IContextProvider contextProvider,
                         INetworkErrorHandlerProvider errorHandlerProvider) {
        super(contextProvider, errorHandlerProvider);
        mDatabaseWrapper = new SearchDatabaseWrapper(contextProvider.getAndroidContext());
    }

    /**
     * Gets the matching cursor list for the given filter text.
     *
     * @param filterText Filter text
     * @return Cursor list
     */
    public final Cursor readAppListCursor(String filterText) {

        Cursor cursor = null;
        try {
            // Null comes back while initialization is still in progress or when no cursor could be
            // obtained.
            cursor = mDatabaseWrapper.getAutoCompleteCursor(filterText);
        } catch (Throwable ex) {
            LogManager.logError(ex, "Exception while getting autoComplete cursor");
        }
        return cursor;
    }

    /**
     * Refreshes application data that has been modified within a specified time window.
     */
    public final void refreshApps() {

        // Fixed at 10 and sent as the timeWindow request parameter.
        long timeWindow = 10;

        if (timeWindow <= 0) {
            LogManager.logWarning("Will not refresh applications, time window provided is invalid.");
        } else {
            try {
                NetworkRequest networkRequest = getDefaultAjaxRequest(null, SearchServiceProxy.GET_MODIFIED_APPS);
                networkRequest.addParam("timeWindow", timeWindow);

                final HttpRequestCallback<List<SearchableAppItem>> requestHandler = new HttpRequestCallback<List<SearchableAppItem>>() {
                    @Override
                    public void onResponse(List<SearchableAppItem> response) {
                        // A null or empty response leaves both mSearchData and the database
                        // unchanged. Inactive items in a non-empty response are purged by
                        // putObjects.
                        if ((response != null) && (response.size() > 0)) {
                            try {
                                // Holds only the latest non-empty response. It is assigned from
                                // the request callback.
                                mSearchData = response;
                                storeApps(response);
                            } catch (FrameworkException ex) {
                                LogManager.logError(ex, "Failed to store applications.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogManager.logError(error, "Failed to refresh applications.");
                    }
                };

                // Results arrive through requestHandler. The catch below covers only errors thrown
                // while building or issuing the request.
                performGetRequest(networkRequest, requestHandler);

            } catch (Throwable ex) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(ex, "Failed to refresh apps.");
                }
            }
        }
    }

    /**
     * Asynchronously stores application items.
     *
     * @param dataList List of items to store
     */
    public final void storeApps(List<SearchableAppItem> dataList)
        throws FrameworkException
    {
        try {
            // Returns once the write is queued. Storing finishes later on the async writer.
            mDatabaseWrapper.putObjects(dataList);
        } catch (Throwable ex) {
            LogManager.logError(ex, "Failed to store applications.");
        }
    }
}
