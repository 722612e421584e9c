package syvino.apps.sashimi.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fasterxml.jackson.core.type.TypeReference;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.AmazingAppSummaryAdapter;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapterHelper;
import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.StandardAppSummaryView;
import syvino.apps.toro.R;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.AmazingGridView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.AppActivity;
import syvino.services.loaders.LoaderTypes;
import syvino.services.loaders.SearchLoader;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Shows search results page by page in a grid. Each loaded page is appended to the adapter, and
 * lastDisplayedPage keeps a late or repeated page from being added twice.
 */
public class SearchResultsFragment extends SashimiFragment
        implements LoaderManager.LoaderCallbacks<AppsWrapper>,
        AdapterView.OnItemClickListener,
        AppSummaryAdapterHelper
{
    /**
     * Loads the given zero-based page of results and asks for the next page as the adapter needs
     * it.
     */
    @Override
    public final void onNextPageRequested(int pageParam)
    {
        try
        {
            // Activate the loader
            LoaderManager m = getLoaderManager();
            Bundle b = new Bundle();
            b.putInt("page", pageParam);
            // restartLoader passes this bundle to onCreateLoader, which copies "page" into
            // searchCriteria before building the SearchLoader. Every page uses the same loader id,
            // so any earlier loader under that id is replaced.
            Loader<?> loader = m.restartLoader(LoaderTypes.SEARCH.getValue(), b, this);
            loader.forceLoad();
            // If forceLoad did not leave the loader started, start it explicitly so the request
            // still runs.
            if (!loader.isStarted())
            {
                loader.startLoading();
            }
        }
        catch (Throwable thr)
        {
            // Any failure is swallowed and only logged, and only when verbose logging is on.
            // Nothing is loaded and the caller is not told.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "SearchResultsFragment: [onNextPageRequested] Exception.");
            }
        }
    }

    /**
     * @return a new instance of the SearchResultsFragment, which is a fragment providing
     * searching and display of search results
     * @param searchCriteria
     */
    public static SearchResultsFragment newInstance(AppSearchCriteria searchCriteria)
    {
        // Create the instance
        SearchResultsFragment result = new SearchResultsFragment();
        
        // Set the initialized parameters (passed in as arguments)
        Bundle args = new Bundle();
        
        // The criteria also go into the arguments as JSON, so a fragment the framework recreates
        // from its arguments reads them back in init.
        args.putString("searchCriteria", JsonSerializer.getInstance().toJson(searchCriteria));
        result.setArguments(args);

        // Set the search criteria
        result.searchCriteria = searchCriteria;
        
        // Return the result
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null)
            {
                // The title is set only when criteria exist. A null search term is shown as an
                // empty title.
                AppSearchCriteria criteria = getSearchCriteria();
                if (criteria != null)
                {
                    String searchTerm = criteria.getSearchTerm();
                    if (searchTerm == null)
                    {
                        searchTerm = "";
                    }

                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                    // HTML entities in the term are decoded for display, so "Tom &amp; Jerry"
                    // shows as "Tom & Jerry".
                    actionBar.setTitle(StringEscapeUtils.unescapeHtml(searchTerm));
                }
            }
        }
    }

    /*
     * Initialize the fragment.
     */
    @Override
    public final void init()
    {
        try
        {
            // A fragment the framework recreated has no criteria in its field, so they are read
            // back from its arguments.
            if (searchCriteria == null)
            {
                searchCriteria = JsonSerializer.parseJson(getArguments().getString("searchCriteria"),
                        new TypeReference<AppSearchCriteria>() { }, JsonSerializer.EXTERNAL_SERIALIZATION_MANAGER);
            }

            // A default criteria keeps onCreateLoader from dereferencing null when no criteria
            // were passed in.
            if (searchCriteria == null)
            {
                searchCriteria = new AppSearchCriteria();
            }

            grid = (AmazingGridView) ViewUtil.getView(this, R.id.search_results_fragment_gridview);
            // Without the grid, no page is requested and no loading indicator is shown. Otherwise
            // lastDisplayedPage is reset to -1, so page 0 is requested and accepted when it
            // arrives.
            if (grid != null)
            {
                // Display the loading indicator
                getSashimiFragmentManager().showLoadingIndicator();
                
                // Nothing has been displayed yet
                lastDisplayedPage = -1;
                adapter = null;
            
                // Request the first page
                this.onNextPageRequested(lastDisplayedPage + 1);
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "SearchResultsFragment: [init] Exception.");
            }
        }
    }

    /**
     * @return the SearchCriteria
     */
    public final AppSearchCriteria getSearchCriteria()
    {
        return searchCriteria;
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     *
     * When the loading is complete, we send the result to the display adapter, which
     * populates the display
     *
     * @param instance the loader that finished
     * @param data object holding the result (a page of UserApp items)
     */
    @Override
    public void onLoadFinished(Loader<AppsWrapper> instance, AppsWrapper data)
    {
        try
        {
            // Hide the loading indicator
            SashimiFragmentManager sashimiFragmentManager = getSashimiFragmentManager();
            if (sashimiFragmentManager != null)
            {
                sashimiFragmentManager.hideLoadingIndicator();
            }

            // With data, we populate the grid. We do check our page value first, as we may get
            // a call back out of order.
            if (data != null && grid != null && lastDisplayedPage < data.getPageIndex())
            {
                // Remember the latest page that we have displayed
                lastDisplayedPage = data.getPageIndex();

                // If there is no adapter yet, then we need to construct the adapter.
                if (adapter == null)
                {
                    // The adapter does the actual work, we just let it know what grid
                    // view to populate
                    adapter = new AmazingAppSummaryAdapter<UserApp>((AppActivity) getActivity(), this);
                    // The adapter is created and attached once per grid view. Later pages are
                    // appended to it rather than replacing it.
                    grid.setAdapter(adapter);
                }

                // Add the newly acquired items to the end of the adapter items
                adapter.addAppProviders(data.getUserApps(), data.getHasNextPage());

                // Handle clicks
                grid.setOnItemClickListener(this);
                
                // If there are no results, we put a "no results" message in place
                // of the grid's listing.
                TextView noResults = (TextView) ViewUtil.getView(this, R.id.search_results_fragment_no_results);
                // The count covers every page appended so far, so the empty message can only
                // appear when the first accepted page has no items.
                if (adapter.getCount() == 0)
                {
                    ViewUtil.gone(grid);
                
                    ViewUtil.visible(noResults);
                    ViewUtil.setText(noResults, "Sorry, no games found.");
                }
                else
                {
                    ViewUtil.visible(grid);

                    ViewUtil.gone(noResults);
                }
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "SearchResultsFragment: [onLoadFinished] Exception.");
            }
        }
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     * 
     * @return a loader for the requested page of search results
     */
    @Override
    public Loader<AppsWrapper> onCreateLoader(int id, Bundle args)
    {
        // Page 0 is used when there are no args or no "page" key.
        int pageIndex = 0;
        if (args != null)
        {
            pageIndex = args.getInt("page", 0);
        }
        
        // Set the page index to the criteria that we pass down
        searchCriteria.setPageIndex(pageIndex);
        
        // Returns a new search loader
        return new SearchLoader((AppActivity) getActivity(), searchCriteria);
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     * 
     * @param loader the caller
     */
    @Override
    public void onLoaderReset(Loader<AppsWrapper> loader)
    {
    }

    /**
     * Event handler called when user selects an item in the grid.
     * @param parent the adapter view on which the click occurred (we expect only one) 
     * @param v the view within the adapter view
     * @param position the position of the selected item within the list
     * @param id an ID for the position in the list (we use the position)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        try
        {
            // The click listener is only registered after the adapter exists, so the adapter is
            // set here. The range check ignores positions outside the current items.
            if (position >= 0 && position < adapter.getCount())
            {
                UserApp userApp = (UserApp) adapter.getItem(position);
                if (userApp != null)
                {
                    // Track the click and display the app information.
                    trackClickEvent("selected_app");

                    // Opens game details for the app, marked as coming from search.
                    getSashimiFragmentManager().startAction(ActionType.GAME_DETAILS, null, userApp, UserAppRelationSource.SEARCH);
                }
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "SearchResultsFragment: [onItemClick] Exception.");
            }
        }
    }

    /**
     * Called back through AppSummaryAdapterHelper to build each cell. It must match the class
     * returned by getViewType.
     */
    @Override
    public final AppSummaryView newViewInstance()
    {
        // This app returns the basic view
        return StandardAppSummaryView.newInstance((AppActivity) getActivity());
    }

    @Override
    public final Class<?> getViewType()
    {
        // The basic view
        return StandardAppSummaryView.class;
    }

    @Override
    protected final int getFragmentLayout()
    {
        // The search results layout
        return R.layout.search_results_fragment_layout;
    }

    /**
     * Index of the highest page shown, -1 when none. A page is accepted only if its index is
     * greater, so out-of-order or repeated results are dropped.
     */
    private int lastDisplayedPage;
    /**
     * Shared criteria. onCreateLoader overwrites its page index before each load.
     */
    private AppSearchCriteria searchCriteria;
    private AmazingAppSummaryAdapter<UserApp> adapter;
    private AmazingGridView grid;
}
