/*
 * Loads app search results page by page and shows them in a paging list. The constructor starts
 * with an empty list. Each onNextPageRequested call writes the page number into the shared search
 * criteria and asks the app service for that page. Its callback appends the valid apps, tells the
 * subscriber whether any results exist, and refreshes the paging state. Rows are drawn by an
 * ExtendedGamesAdapterHelper tied to the search relation source. reset clears everything and asks
 * for the initial page again, so the criteria object is changed on every request.
 */
package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;

import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.apps.toro.pages.SearchResultsPage;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.libs.ui.adapters.AmazingAdapter;
import syvino.services.utils.UserAppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Amazing adapter for app search results.
 */
@SuppressWarnings("synthetic-access")
public final class SearchAmazingAdapter extends AmazingAdapter {
    
    /**
     * The search results page hosting this adapter.
     */
    private final SearchResultsPage activity;
    
    /**
     * This will hold the subscriber for the adapter.
     */
    private final IGamesAdapterSubscriber adapterSubscriber;
    
    /**
     * This will hold the helper for the list.
     */
    protected ExtendedGamesAdapterHelper<UserApp> helper;
    
    /**
     * This holds the requested search criteria.
     */
    private final AppSearchCriteria searchCriteria;
    
    /**
     * This is the response received from server.
     */
    private AppsWrapper appsWrapper;
    
    /**
     * This is the content provider used
     * in this adapter.
     */
    private List<UserApp> userApps;
    

    /**
     * Constructor for the adapter.
     * 
     * @param theActivity
     * @param theGamesAdapterSubscriber
     * @param theSearchCriteria
     */
    public SearchAmazingAdapter(final SearchResultsPage theActivity, final IGamesAdapterSubscriber theGamesAdapterSubscriber, final AppSearchCriteria theSearchCriteria) {
        
        // The base adapter must be built before setupUserApps runs below, because paging calls may
        // come from it.
        super();
        
        // The activity is kept so the response callback can start and stop its header loading
        // indicator.
        this.activity = theActivity;
        this.adapterSubscriber = theGamesAdapterSubscriber;
        this.searchCriteria = theSearchCriteria;
        
        // Setup the helper.
        this.helper = new ExtendedGamesAdapterHelper<UserApp>(theActivity, UserAppRelationSource.SEARCH);

        // Process by app.
        this.setupUserApps(null, false);
        
    }
    
    /**
     * userApps is set to an empty list in the constructor and is only ever replaced, never set to
     * null, so the null check is a guard that yields 0.
     */
    @Override
    public final int getCount() { return this.userApps == null ? 0 : this.userApps.size(); }

    /**
     * There is no bounds check here, so a position outside 0..getCount()-1 makes the list throw.
     * getAmazingView checks the range before calling this.
     */
    @Override
    public final Object getItem(final int position) {
        return (userApps == null ? null : userApps.get(position));
    }

    /**
     * The id is the app id, so it stays the same for an app when pages are appended. It is 0 for
     * an out-of-range position, for an app that fails UserAppUtil.isValidApp, or when any
     * exception is thrown.
     */
    @Override
    public final long getItemId(int i) {
        
        long appId = 0L;
        
        try {
            
            if (i >= 0 && this.userApps != null && i < this.userApps.size()) {
                
                final UserApp userApp = this.userApps.get(i);
                if (UserAppUtil.isValidApp(userApp)) {
                    
                    appId = userApp.getAppId();
                }
            }
        } catch (Throwable t) {
            // Do nothing.
        }
        
        return appId;
        
    }
    
    /**
     * The results have no sections: every position maps to section 0 and section 0 starts at
     * position 0.
     */
    @Override
    public final int getPositionForSection(final int section) {
        
        return 0;
        
    }

    @Override
    public final int getSectionForPosition(final int position) {
        
        return 0;
        
    }

    /**
     * Returning null tells the section indexer that there are no section labels.
     */
    @Override
    public final Object[] getSections() { return null; }

    /**
     * No pinned header is drawn for search results, so this does nothing.
     */
    @Override
    public final void configurePinnedHeader() { }
    
    @Override
    protected final void onNextPageRequested(final int argPageNumber) {
        
        try {
            
            // The page number is stored in the shared criteria before the request, so that this
            // request reads it. A later call overwrites it.
            this.searchCriteria.setPageIndex(argPageNumber);
            
            final HttpRequestCallback<AppsWrapper> appCallback = new HttpRequestCallback<AppsWrapper>() {
                
                // Runs when the service answers. It appends the results, notifies the subscriber,
                // refreshes the paging state, and may move on to the next page.
                @Override
                public void onResponse(final AppsWrapper argApps) {
                    
                    // Stop the header indicator.
                    activity.stopHeaderLoadingIndicator();
                    
                    // The response is saved in the field because updateAdapter reads the same
                    // appsWrapper to decide whether more pages exist.
                    appsWrapper = argApps;
                    
                    // With a null response, updateAdapter sees a null appsWrapper and calls
                    // notifyNoMorePages, so paging stops.
                    if (appsWrapper == null) {
                        
                        updateAdapter();
                        
                    } else {
                        
                        // Passing true appends to the current list. Apps that fail isValidApp are
                        // dropped, so a page of five apps with one invalid adds four.
                        setupUserApps(appsWrapper, true);
                        
                        // The check covers the whole list gathered so far, not just this page, so
                        // a later empty page does not report "no results" once earlier pages had
                        // apps.
                        if (userApps == null || userApps.size() == 0) {
                            
                            adapterSubscriber.handleNoResults();
                            
                        } else {
                            
                            adapterSubscriber.handleResultsExist();
                            
                        }
                        
                        updateAdapter();
                        
                        // When the page index the server returned is above initialPage, the base
                        // adapter's nextPage is called right after the update.
                        if (initialPage < appsWrapper.getPageIndex()) {
                            
                            nextPage();
                            
                        }
                    }
                }

                // A failed request stops the indicator, logs the error and stops further paging.
                @Override
                public void onFailure(final Throwable argFailure) {
                    
                    activity.stopHeaderLoadingIndicator();
                    LogManager.logError(argFailure, "Failure getting applications.");
                    notifyNoMorePages();
                }
            };
            
            // Start the header indicator.
            if (argPageNumber > 0) {
               // Page 0 does not start the header indicator, but both callback paths still stop
               // it.
               activity.startHeaderLoadingIndicator();
            }
            
            // Make the service call.
            this.adapterSubscriber.getServiceManager().getAppService().getApps(
                    this.adapterSubscriber.getActivity(),
                    this.searchCriteria, 
                    appCallback);
            
        } catch (Throwable t) {
            
            // An exception while building or sending the request also stops paging, so the list
            // does not keep waiting for a page that will never come.
            LogManager.logError(t, "Failed to get next page.");
            this.notifyNoMorePages();
        }
    }

    /**
     * If the position is out of range or holds no app, convertView is returned unchanged;
     * otherwise the helper fills or builds the row.
     */
    @Override
    public final View getAmazingView(int position, View convertView, ViewGroup parent) {
                
        if ((position >= 0 ) && 
            (getCount() > position)){
            
            final UserApp userApp = (UserApp) getItem(position);
    
            if (userApp != null) {
                                
                convertView = this.helper.getView(position, convertView, userApp, parent);
                
            }
        }
        
        return convertView;
        
    }
    
    /**
     * This will reset the adapter.
     */
    public final void reset() {
        
        // The steps run in this order: empty the list, reset the base adapter's page counter, tell
        // the view so it clears, then request initialPage with the criteria's page index
        // rewritten.
        this.setupUserApps(null, false);
        this.resetPage();
        this.notifyDataSetChanged();
        this.onNextPageRequested(this.initialPage);
        
    }
    
    /**
     * Update the adapter with current data from web service call.
     */
    private void updateAdapter() {
        
        // The data change is announced before the paging state changes.
        this.notifyDataSetChanged();
        
        // Let adapter know if it may have more 
        if (appsWrapper == null) {
            this.notifyNoMorePages();
        } else  
            if (appsWrapper.getHasNextPage() && appsWrapper.getUserApps().size() > 0) {
            // Paging continues only when the server reports a next page and the latest page had at
            // least one app. A page with hasNextPage true but zero apps ends paging. Its apps are
            // counted before the validity filter.
            this.notifyMayHaveMorePages();
        } else {
            this.notifyNoMorePages();
        }        
    }
    
    /**
     * Process the raw appsWrapper data and places 
     * it in a format that can be used directly
     * by the list view.
     */
    private void setupUserApps(final AppsWrapper rawAppWrapper, final boolean addedToExisting) {
        
        // When false, a new list replaces the old one. When true, the current list is appended to;
        // the constructor guarantees that list exists.
        if (!addedToExisting) {
            this.userApps = new ArrayList<UserApp>();
        }
        
        // Put it in the format needed about for list processing
        if (rawAppWrapper == null || rawAppWrapper.isEmpty()) {
            // do nothing
        } else {
            // Each app is checked with UserAppUtil.isValidApp, and only apps that pass are added,
            // so getItemId and getAmazingView only see valid apps.
            for (UserApp ua : rawAppWrapper.getUserApps()) {
                if (UserAppUtil.isValidApp(ua)) {
                    this.userApps.add( ua);
                }                    
            }
        }
    } 
}
