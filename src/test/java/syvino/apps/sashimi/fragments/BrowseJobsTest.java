package syvino.apps.sashimi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AdapterView;

import org.junit.Test;

import syvino.apps.sashimi.TabletTestBase;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.RecommendationCustomizeDialog;
import syvino.entities.players.AppList;
import syvino.entities.users.UserPreferences;
import syvino.services.recommendations.RecommendationQueueItem;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 2-5 and 9: top picks and their filter, hot trends, a curated list, search results. */
public class BrowseJobsTest extends TabletTestBase {

    // 2
    @Test
    @SuppressWarnings("unchecked")
    public void topPicksShowTheGamesTheServerRecommended() throws Exception {
        launchTablet();
        tap("Top Picks");
        untilFragment(TopPicksFragment.class);
        List<String> shown = names(R.id.app_summary_grid_gridview);
        AdapterView<?> grid = (AdapterView<?>) view(R.id.app_summary_grid_gridview);
        Set<Long> recommended = (Set<Long>) serverUserField("recommended");
        // The grid has a slot for each pick the queue may hold; slots it has no pick for stay empty.
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i) != null)
                assertTrue(recommended.contains(((RecommendationQueueItem) grid.getItemAtPosition(i)).getUserApp().getAppId()));
        assertEquals(((RecommendationQueueItem) grid.getItemAtPosition(0)).getUserApp().getName(), shown.get(0));
    }

    // 3
    @Test
    public void theTopPicksFilterSavesFreeOnlyAndReloadsThePicks() throws Exception {
        launchTablet();
        tap("Top Picks");
        untilFragment(TopPicksFragment.class);
        untilCells(R.id.app_summary_grid_gridview);
        menu(R.id.menu_filter);
        Dialog customize = untilDialog(RecommendationCustomizeDialog.class);
        customize.findViewById(R.id.ss_toggleBtn_Free).performClick();
        customize.findViewById(R.id.rex_customize_submit).performClick();

        until(() -> !((UserPreferences) serverUserField("preferences")).getIncludePaidApps());
        until(() -> view(R.id.app_summary_grid_gridview) != null && ((AdapterView<?>) view(R.id.app_summary_grid_gridview)).getCount() > 0
                && free(R.id.app_summary_grid_gridview));
    }

    // 4
    @Test
    public void hotTrendsShowTheServersListsGroupOneFirst() throws Exception {
        launchTablet();
        AdapterView<?> grid = untilCells(R.id.whats_hot_fragment_gridview);
        List<String> lists = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++)
            lists.add(((AppList) grid.getItemAtPosition(i)).getName());
        assertEquals(Arrays.asList("Most liked", "New games", "Most played", "Best reviewed", "Retro corner", "Unwind", "Play together"), lists);
        assertEquals(7, grid.getChildCount());
    }

    // 5
    @Test
    public void aCuratedListShowsItsGamesUnderItsNameAndHomeGoesBack() throws Exception {
        launchTablet();
        tapCell(R.id.whats_hot_fragment_gridview, 4);
        untilFragment(AppListFragment.class);
        assertEquals(Arrays.asList("Comet Dash", "Brick Breaker Deluxe", "Retro Kart 64"), names(R.id.app_list_fragment_gridview));
        assertEquals("Retro corner", main().getSupportActionBar().getTitle().toString());

        menu(android.R.id.home);
        untilFragment(HotTrendsFragment.class);
        assertTrue(view(R.id.syvino_action_bar_tab_1).isSelected());
    }

    // 9
    @Test
    public void searchResultsAreTitledWithTheTermAndOpenAGame() throws Exception {
        launchTablet();
        search("retro");

        untilFragment(SearchResultsFragment.class);
        List<String> found = names(R.id.search_results_fragment_gridview);
        assertEquals(new HashSet<String>(Arrays.asList("Comet Dash", "Brick Breaker Deluxe", "Retro Kart 64")), new HashSet<String>(found));
        assertEquals("retro", main().getSupportActionBar().getTitle().toString());

        tapCell(R.id.search_results_fragment_gridview, 0);
        untilFragment(GameDetailsFragment.class);
        until(() -> showsText(found.get(0)));
        assertFalse(showsText(found.get(1)));
    }

    // 9
    @Test
    public void searchResultsKeepTheirTermWhenTheScreenIsRecreated() throws Exception {
        launchTablet();
        search("retro");
        untilFragment(SearchResultsFragment.class);
        untilCells(R.id.search_results_fragment_gridview);

        // Restored, the main screen opens on its default tab; Back goes to the search results.
        recreate();
        untilFragment(HotTrendsFragment.class);
        main().onBackPressed();
        untilFragment(SearchResultsFragment.class);
        assertEquals(new HashSet<String>(Arrays.asList("Comet Dash", "Brick Breaker Deluxe", "Retro Kart 64")),
                new HashSet<String>(names(R.id.search_results_fragment_gridview)));
        assertEquals("retro", main().getSupportActionBar().getTitle().toString());
    }

    /** Whether every game the grid lists is free. */
    private boolean free(int gridId) {
        AdapterView<?> grid = (AdapterView<?>) view(gridId);
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i) != null && ((RecommendationQueueItem) grid.getItemAtPosition(i)).getUserApp().getAppDetail().getCostInCoins() != 0)
                return false;
        return true;
    }
}
