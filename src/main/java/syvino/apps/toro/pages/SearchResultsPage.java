/*
 * Shows a list of app search results for one AppSearchCriteria, switches between that list and a
 * no-results panel when the adapter reports back, and offers a filter menu that passes the same
 * criteria on. getInitialData must store the criteria before initialDisplay builds the adapter
 * from them. display then sets the action bar title from the criteria's search term. The
 * searchCriteria field is the state shared by the adapter, the title logic and the filter action.
 */
package syvino.apps.toro.pages;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.SearchAmazingAdapter;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.AmazingListView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;

import org.apache.commons.lang.StringEscapeUtils;

public class SearchResultsPage
        extends ToroActivity
        implements IGamesAdapterSubscriber {
    /**
     * Set in getInitialData and stays null if that step throws; display then skips the title,
     * while the adapter and the filter action receive null.
     */
    private AppSearchCriteria searchCriteria;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final AppActivity getActivity() {
		return this;
	}

	@Override
	protected final TabType getTabType() {
		return TabType.SEARCH;
	}

	@Override
	public final int getContentView() {
		return R.layout.search_results_layout;
	}

	@Override
	protected final void getInitialData(final Object startupData) {

        try {
            AppSearchCriteria appSearchCriteria;
            // With no startup data, the defaults are relevance ordering, medium maturity, a null
            // third argument and every cost type.
            if (startupData == null) {
                appSearchCriteria = new AppSearchCriteria(AppSearchType.RELEVANT, AppContentRating.MEDIUM_MATURITY, null);
                appSearchCriteria.setAppCostType(AppCostType.ALL);
            } else {
                // Startup data of another type throws ClassCastException here, which is only
                // logged, and the field keeps its earlier value.
                appSearchCriteria = (AppSearchCriteria) startupData;
            }

            searchCriteria = appSearchCriteria;
        } catch (final Throwable thr) {
            LogManager.logError(thr, "Exception handling prereqs for SearchResultsFriends");
        }

        // Sits outside the try, so the base class still runs when setting up the criteria failed.
        super.getInitialData(startupData);
	}

	@Override
	protected final void initialDisplay() {
        super.initialDisplay();

        final AmazingListView listView = (AmazingListView) ViewUtil.getView(this, R.id.searchResults_list);
        if (listView == null) {
            if (LogManager.getVerboseLogging()) LogManager.logVerbose("listView is null");
        } else {
			// The page is passed twice: once as the activity, and once as the
			// IGamesAdapterSubscriber that receives handleNoResults and handleResultsExist.
			final SearchAmazingAdapter adapter = new SearchAmazingAdapter(this, this, searchCriteria);
			listView.setAdapter(adapter);
            // Called only after the adapter is attached to the list view.
            adapter.reset();
        }
	}

	@Override
	protected final void display() {
        super.display();

        if (searchCriteria != null) {
            try {
                final String searchTerm = searchCriteria.getSearchTerm();

                String title;
                // A null or empty term falls back to the string resource for the search results
                // tab, so the title is never blank.
                if (Strings.isNullOrEmpty(searchTerm)) {
                    title = getResources().getString(R.string.tab_name_SearchResults);
                } else {
                    title = searchTerm;
                }

                // Search terms can carry HTML entities, so "&amp;" is shown as "&". A failure here
                // is only logged verbosely.
                getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml(title));
            } catch (final Throwable thr) {
                if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to set title for search results");
            }
        }
	}

    @Override // GENERAL OPTIONS MENU
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.toro_filter_menu, menu);
        return true;
    }

    @Override // GENERAL OPTIONS MENU
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handAction;

        switch (item.getItemId()) {
            case R.id.menu_filter:
                // Hands the page's current criteria to the filter action; every other menu item
                // goes to the base class, whose answer is returned.
                ActivityManager.Instance.startAction(this, ActionType.SEARCH_FILTER, searchCriteria);
                handAction = true;
                break;
            default:
                handAction = super.onOptionsItemSelected(item);
                break;
        }

        return handAction;
    }

    @Override // IGAMESADAPTERSUBSCRIBER
    public final void handleNoResults() {
        // Hide the list and show the no results panel
        ViewUtil.visible(this, R.id.searchResults_noResults);
        ViewUtil.gone(this, R.id.searchResults_list);
    }

    @Override // IGAMESADAPTERSUBSCRIBER
    public final void handleResultsExist() {
        // Hide the no results panel and show the list
        ViewUtil.gone(this, R.id.searchResults_noResults);
        ViewUtil.visible(this, R.id.searchResults_list);
    }

    /**
     * Any error while hiding the header indicator is swallowed, so it never reaches the caller.
     */
    public final void stopHeaderLoadingIndicator() {
        try {
            ViewUtil.gone(this, R.id.header_loading);
        } catch (final Throwable pEx) {
            // Ignore any errors
        }
    }

    /**
     * Does the opposite of stopHeaderLoadingIndicator on the same view and swallows errors the
     * same way.
     */
    public final void startHeaderLoadingIndicator() {
        try {
            ViewUtil.visible(this, R.id.header_loading);
        } catch (final Throwable pEx) {
            // Ignore any errors
        }
    }
}
