/*
 * Runs the phone What's Hot page and the recommendation pages against the test server's catalogue.
 * firstHotGame reads the first hot row's name so waits can follow list changes. starterGames
 * launches and opens the starter page once the app's unrated cache is filled. recommendations goes
 * on from there by skipping the starters and waiting for more than two recommended rows. Jobs 17,
 * 20, 21 and 22 all pass through these helpers, so a change to the starter flow touches all of
 * them.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import syvino.apps.toro.controls.dialogs.RecommendationCustomizeDialog;
import syvino.apps.toro.pages.FlexibleAppListPage;
import syvino.apps.toro.pages.RecommendedPage;
import syvino.apps.toro.pages.RecommendedUnratedPage;
import syvino.entities.users.UserPreferences;
import syvino.services.app.GameApplication;

import java.time.Duration;

/** Jobs 8, 11, 17 and 20-22: What's Hot, its app lists, the starter ratings and the recommendations. */
public class BrowseJobsTest extends PhoneTestBase {

    private String firstHotGame() {
        ViewGroup games = (ViewGroup) view(R.id.whats_hot_main_apps);
        // An empty list gives null instead of an exception, so an until wait keeps polling while
        // rows load.
        return games.getChildCount() == 0 ? null : ((TextView) games.getChildAt(0).findViewById(R.id.extended_games_name)).getText().toString();
    }

    // 8
    @Test
    public void whatsHotListsTheHotGamesAndSwitchesToAnotherList() throws Exception {
        launch();
        assertEquals("Word Lattice", firstHotGame());
        Spinner lists = (Spinner) view(R.id.whats_hot_main_spinner);
        // Four list choices in the spinner and three lists in the gallery, as the test server's
        // data provides.
        assertEquals(4, lists.getCount());
        assertEquals(3, ((Gallery) view(R.id.whats_hot_flex_lists)).getCount());

        // New games: by update date. The spinner reports the choice on its next layout pass.
        lists.setSelection(1);
        // Advancing the main looper clock by 100 ms runs the pending layout, so the selection
        // reaches the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        until(() -> "Penalty Hero".equals(firstHotGame()));
        click(R.id.whats_hot_first_time_rarely);
        // Clicking whats_hot_first_time_rarely leaves the recommendation announcement hidden.
        assertFalse(shown(R.id.whats_hot_first_time_recommendation_announcement));
    }

    // 11
    @Test
    public void aListInTheGalleryOpensWithItsGames() throws Exception {
        launch();
        Gallery gallery = (Gallery) view(R.id.whats_hot_flex_lists);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        untilShown(FlexibleAppListPage.class);
        ListView games = (ListView) view(R.id.flexible_app_list_app);
        until(() -> games.getCount() == 3);
        // Gallery item 0 opens the list titled Retro corner, which holds three games.
        assertEquals("Retro corner", ((FlexibleAppListPage) run.screen).getSupportActionBar().getTitle().toString());
    }

    /** Top Picks from the side menu: the two starter games to rate. */
    private RecommendedUnratedPage starterGames() throws Exception {
        launch();
        // The page shows the unrated games the app fetched after its start (without them it goes on to the recommendations).
        until(() -> ((GameApplication) run.app).getServiceManager().getAppService().getUnratedAppCacheResult() != null);
        click(R.id.tabs_recommended);
        RecommendedUnratedPage page = untilShown(RecommendedUnratedPage.class);
        ListView starters = (ListView) view(R.id.recommended_unrated_appList);
        // Both starter rows must exist before a test reads or clicks child 0 and child 1.
        until(() -> starters.getChildCount() == 2);
        return page;
    }

    // 20
    @Test
    public void rateTheTwoStarterGamesThenTheRecommendationsShow() throws Exception {
        starterGames();
        ListView starters = (ListView) view(R.id.recommended_unrated_appList);
        // The first starter's name is taken before rating, so its absence can be checked on the
        // recommendations.
        String first = ((TextView) starters.getChildAt(0).findViewById(R.id.ratePopupName)).getText().toString();
        starters.getChildAt(0).findViewById(syvino.libs.ui.R.id.rating_buttons_linear_double_positive).performClick();
        starters.getChildAt(1).findViewById(syvino.libs.ui.R.id.rating_buttons_linear_negative).performClick();
        // Rating both starters moves on to the recommendations page on its own.
        untilShown(RecommendedPage.class);
        ListView recommended = (ListView) view(R.id.recommended_appList);
        until(() -> recommended.getChildCount() > 0);
        assertFalse(showsText(first));
    }

    /** The recommendations, after skipping the starter games. */
    private ListView recommendations() throws Exception {
        starterGames();
        click(R.id.recommended_unrated_continue);
        untilShown(RecommendedPage.class);
        ListView recommended = (ListView) view(R.id.recommended_appList);
        // More than two rows are awaited, so callers can use row 0 knowing the list has filled.
        until(() -> recommended.getChildCount() > 2);
        return recommended;
    }

    // 21
    @Test
    public void theRecommendationsShowPredictedRatingsAndOpenAGame() throws Exception {
        ListView recommended = recommendations();
        View row = recommended.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.extended_games_name)).getText().toString();
        // A row shows either a predicted percentage or a star rating, so one of the two must have
        // text.
        assertTrue(((TextView) row.findViewById(R.id.extended_games_rating_predicted_percentage)).getText().length() > 0
                || ((TextView) row.findViewById(R.id.extended_games_rating_star)).getText().length() > 0);
        row.performClick();
        untilShown(syvino.apps.toro.pages.GamePage.class);
        // The game page has opened for the tapped row once it shows that row's name.
        until(() -> showsText(name));
    }

    // 17
    @Test
    public void skippingARecommendationTellsTheServerAndDropsTheRow() throws Exception {
        ListView recommended = recommendations();
        View row = recommended.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.extended_games_name)).getText().toString();
        row.findViewById(R.id.extended_games_close).performClick();
        // The wait needs the row gone and a skip stored on the server.
        until(() -> !showsText(name) && serverSkippedAny());
    }

    private boolean serverSkippedAny() {
        // Which game is first is not fixed, so ids 1001 to 1012 inclusive are all checked, and any
        // skipped one is enough.
        for (long appId = 1001; appId <= 1012; appId++)
            if (Boolean.TRUE.equals(serverHolds(appId, "skipped")))
                return true;
        return false;
    }

    // 22
    @Test
    public void customizingToFreeGamesIsStoredAndTheFeedRegenerates() throws Exception {
        recommendations();
        menu(R.id.menu_filter);
        Dialog customize = untilDialog(RecommendationCustomizeDialog.class);
        customize.findViewById(R.id.ss_toggleBtn_Free).performClick();
        customize.findViewById(R.id.rex_customize_submit).performClick();
        // The Free toggle is stored as preferences with paid apps excluded.
        until(() -> !((UserPreferences) serverUserField("preferences")).getIncludePaidApps());
        // The regenerated feed drops the paid Court Kings while still listing other games.
        until(() -> !showsText("Court Kings") && ((ListView) view(R.id.recommended_appList)).getChildCount() > 0);
    }
}
