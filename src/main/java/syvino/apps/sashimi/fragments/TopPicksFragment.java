package syvino.apps.sashimi.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapter;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapterHelper;
import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.StandardAppSummaryView;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.RecommendationCustomizeDialog;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.users.UserPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.entities.ActionType;
import syvino.services.ServiceManager;
import syvino.services.app.AppActivity;
import syvino.services.loaders.LoaderTypes;
import syvino.services.recommendations.GetRecommendationsLoader;
import syvino.services.recommendations.RecommendationQueueItem;
import syvino.services.recommendations.RecommendationService;

import java.util.List;

/**
 * Shows the recommendation queue in a grid without paging. Each completed load replaces the whole
 * list.
 */
public class TopPicksFragment extends SashimiFragment
        implements LoaderManager.LoaderCallbacks<List<RecommendationQueueItem>>,
            AdapterView.OnItemClickListener,
            AppSummaryAdapterHelper
{
    /**
     * Intentionally empty, because the whole list arrives in one load.
     */
    @Override
    public final void onNextPageRequested(int pageParam)
    {
        // Paging unrequired
    }
    
    /**
     * @return a new instance of the TopPicksFragment, which is a fragment providing
     * a list of top picks for the user.
     */
    public static TopPicksFragment newInstance()
    {
        // Create the instance
        TopPicksFragment result = new TopPicksFragment();

        // Set the initialized parameters (passed in as arguments)
        Bundle args = new Bundle();

        // This empty bundle is what display passes to initLoader.
        result.setArguments(args);

        // Return the result
        return result;
    }

    /*
     * Initialize the fragment.
     */
    @Override
    public final void init()
    {
        // Force a reload of user preferences the next time that the user clicks the menu option
        this.userPreferences = null;
        
        // Setting userPreferences to null above makes the next filter click fetch preferences
        // again.
        try
        {
            grid = (GridView) ViewUtil.getView(this, R.id.app_summary_grid_gridview);
            if (grid != null)
            {
                // Touches on the grid are routed to the main activity's gesture listener.
                grid.setOnTouchListener(getMainActivity().gestureListener);
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [init] Exception.");
            }
        }
    }

    /*
     * Show the loading indicator and (re)load the recommendations.
     */
    @Override
    public final void display()
    {
        try
        {
            SashimiFragmentManager sashimiFragmentManager = getSashimiFragmentManager();
            if (sashimiFragmentManager != null)
            {
                sashimiFragmentManager.showLoadingIndicator();
            }
            
            // Activate the loader
            LoaderManager m = getLoaderManager();
            // initLoader returns the existing loader when one with this id already exists and
            // onCreateLoader is not called again. forceLoad is what makes every display fetch
            // fresh data, including the refresh after preferences change.
            Loader<?> loader = m.initLoader(LoaderTypes.RECOMMENDED.getValue(), getArguments(), this);
            if (loader != null)
            {
                loader.forceLoad();
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [display] Exception.");
            }
        }
    }

    /**
     * Initialize the contents of the options menu.
     *
     * @param menu The options menu in which you place your items.
     * @param inflater the support menu inflater, used for actual inflation of the menu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The base class call after this block runs even if inflating the menu throws.
        try
        {
            // Inflate the menu
            inflater.inflate(R.menu.sashimi_toppicks_menu, menu);
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [onCreateOptionsMenu] Exception.");
            }
        }
        
        // Let the base class do its thing as well
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
                // Preferences are fetched only when not cached. In that case the dialog is opened
                // from the fetch callback instead of here.
                case R.id.menu_filter:
                {
                    trackClickEvent("selected_action_filter");

                    // Ensure that we have the user preferences
                    if (userPreferences == null)
                    {
                        // Load the preferences - they may not be cached.
                        loadUserPreferencesFirst();
                    }
                    else
                    {
                        showCustomizeDialog();
                    }

                    // We've handled the click
                    return true;
                }
            }
        }
        catch (Throwable thr)
        {
            // Unhandled items and failures fall through to the base class.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [onOptionsItemSelected] Exception.");
            }
        }
        
        // Let the base class handle the click
        return super.onOptionsItemSelected(item);
    }

    /*
     * Inner class defining an enclosing function called when a user preferences operation is
     * complete.
     */
    private class UserPreferenceResponse extends HttpRequestCallback
    {
        /**
         * The response must be a UserPreferences. It is cached, so later filter clicks open the
         * dialog without fetching.
         */
        @Override
        public final void onResponse(Object response)
        {
            // Hide the loading indicator
            getSashimiFragmentManager().hideLoadingIndicator();
            
            // Save the value returned when we call the web service. This value is expected
            // to be a UserPreferences object
            userPreferences = (UserPreferences) response;

            // Show the customize dialog now
            showCustomizeDialog();
        }

        /**
         * userPreferences stays null here, so the dialog opens with defaults and the next filter
         * click tries the fetch again.
         */
        @Override
        public final void onFailure(Throwable error)
        {
            // Hide the loading indicator
            getSashimiFragmentManager().hideLoadingIndicator();

            // Show the customize dialog (it falls back to default preferences)
            showCustomizeDialog();
        }
    }

    /*
     * Load the user's preferences so that we can set them in the UI
     */
    final void loadUserPreferencesFirst()
    {
        // The loading indicator stays up until one of the UserPreferenceResponse callbacks hides
        // it.
        try
        {
            // Display the loading indicator
            SashimiFragmentManager sashimiFragmentManager = getSashimiFragmentManager();
            if (sashimiFragmentManager != null)
            {
                sashimiFragmentManager.showLoadingIndicator();
            }
                        
            // This is the callback defining the function that we call when the "get user preferences"
            // operation is complete.
            HttpRequestCallback userPreferenceResponse = new UserPreferenceResponse();

            // The service manager will handle the actual calling of the web service
            ServiceManager serviceManager = getServiceManager();
            if (serviceManager != null)
            {
                RecommendationService recommendationService = serviceManager.getRecommendationService();
                if (recommendationService != null)
                {
                    // Call the web service - it will fill in our member variable via the callback
                    recommendationService.getUserPreferences(this, userPreferenceResponse);
                }
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [loadUserPreferencesFirst] Exception.");
            }
        }
    }

    /*
     * Inner class used as a function callback, passed to the recommendation customize dialog
     */
    private class UpdatePreferenceResponse extends HttpRequestCallback<Boolean>
    {
        /**
         * The Boolean value is not checked. Any response clears the recommendation queue and calls
         * display, which forces the loader to fetch a fresh list.
         */
        @Override
        public final void onResponse(Boolean response)
        {
            // The queue of recommendations must be refreshed.
            getServiceManager().getRecommendationQueue().clearQueue();

            // Trigger a refresh of the view
            display();
        }
    }

    /*
     * Show the customize dialog box
     */
    final void showCustomizeDialog()
    {
        try
        {
            // This is the callback defining the function that we call when the dialog box closes. We
            // use it to refresh our view.
            HttpRequestCallback<Boolean> updatePreferenceResponse = new UpdatePreferenceResponse();

            // Display the recommendation customization dialog box.
            if (userPreferences == null)
            {
                // Defaults are stored in the field, so later clicks reuse the same object instead
                // of fetching.
                userPreferences = new UserPreferences();
            }
            
            // The dialog works with userPreferences and reports completion through
            // UpdatePreferenceResponse.
            RecommendationCustomizeDialog dialog = new RecommendationCustomizeDialog((AppActivity) getActivity(), userPreferences, updatePreferenceResponse);
            dialog.setDimming();
            // The animation is set on the window before show so it applies when the dialog opens.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_CustomizeScreen;
            dialog.show();
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [showCustomizeDialog] Exception.");
            }
        }
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     *
     * When the loading is complete, we send the result to the display adapter, which
     * populates the display
     *
     * @param instance the loader that finished
     * @param data object holding the result (a List of RecommendationQueueItem items)
     */
    @Override
    public void onLoadFinished(Loader<List<RecommendationQueueItem>> instance, List<RecommendationQueueItem> data)
    {
        try
        {
            // Hide the loading indicator
            SashimiFragmentManager sashimiFragmentManager = getSashimiFragmentManager();
            if (sashimiFragmentManager != null)
            {
                sashimiFragmentManager.hideLoadingIndicator();
            }
            
            // With data, we populate the grid
            if (grid != null)
            {
                // The first load builds the adapter from data. Later loads clear it and add the
                // new data, replacing the list.
                if (adapter == null)
                {
                    adapter = new AppSummaryAdapter<RecommendationQueueItem>((AppActivity) getActivity(), this, data);

                    // The adapter does the actual work, we just let it know what grid
                    // view to populate
                    if (adapter != null)
                    {
                        grid.setAdapter(adapter);
                        // The click listener is registered only together with the first adapter.
                        grid.setOnItemClickListener(this);
                    }
                }
                else
                {
                    adapter.clear();
                    adapter.addAll(data);
                }
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [onLoadFinished] Exception.");
            }
        }
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     *
     * @return a loader for the recommendations
     */
    @Override
    public Loader<List<RecommendationQueueItem>> onCreateLoader(int id, Bundle args)
    {
        // Returns a new loader
        return new GetRecommendationsLoader((AppActivity) getActivity());
    }

    /**
     * Loader callback (required for the LoaderCallbacks interface), which we implement
     * to allow LoaderManger to call us when it starts an asynchronous task
     *
     * @param loader the caller
     */
    @Override
    public void onLoaderReset(Loader<List<RecommendationQueueItem>> loader)
    {
    }

    /**
     * Event handler called when user selects an item in the grid.
     *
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
            // The adapter is null until the first load completes.
            if (adapter != null)
            {
                if (position >= 0 && position < adapter.getCount())
                {
                    RecommendationQueueItem item = adapter.getItem(position);
                    if (item != null)
                    {
                        // Track the click and display the app information.
                        trackClickEvent("selected_app");

                        // Opens game details for the item's user app, marked as coming from a
                        // recommendation.
                        getSashimiFragmentManager().startAction(ActionType.GAME_DETAILS, null, item.getUserApp(), UserAppRelationSource.RECOMMENDATION);
                    }
                }
            }
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "TopPicksFragment: [onItemClick] Exception.");
            }
        }
    }

    /**
     * Called back through AppSummaryAdapterHelper to build each cell. It must match getViewType.
     */
    @Override
    public final AppSummaryView newViewInstance()
    {
        // This adapter returns the basic view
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
        // The app summary grid
        return R.layout.app_summary_grid;
    }

    /**
     * The view containing the grid
     */
    private GridView grid;

    /**
     * The adapter that displays the recommended items in the grid
     */
    AppSummaryAdapter<RecommendationQueueItem> adapter;

    /**
     * The user preferences. This is a nullable value - it will be null until the user clicks
     * the filter menu option and the preferences have been loaded.
     */
    UserPreferences userPreferences;
}
