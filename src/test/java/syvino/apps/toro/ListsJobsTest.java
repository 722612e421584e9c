/*
 * Runs the phone My Games lists and the search flows. myGames launches, installs each package on
 * the device and hands GameStartupReceiver a package-added intent, then opens My Games from the
 * tabs. Tests change lists with the spinner, narrow by category through the filter dialog, or rate
 * from the list. Search runs through the side menu box, the search page with its suggestions, and
 * the results page with its filter overlay. Outcomes are read from shown text and relations held
 * on the test server.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import syvino.apps.toro.controls.dialogs.MyGamesCustomizeDialog;
import syvino.apps.toro.pages.GamePage;
import syvino.apps.toro.pages.MyGames;
import syvino.apps.toro.pages.SearchFilterOverlay;
import syvino.apps.toro.pages.SearchPage;
import syvino.apps.toro.pages.SearchResultsPage;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.receivers.GameStartupReceiver;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 23-28: the My Games lists, their filter and ratings; the search page, its results and their filter. */
public class ListsJobsTest extends PhoneTestBase {

    /** Installs the games (the system tells the app), then opens My Games from the side menu. */
    private ListView myGames(String... packages) throws Exception {
        launch();
        for (String packageName : packages) {
            installOnDevice(packageName);
            // onReceive is called directly with ACTION_PACKAGE_ADDED and a package: URI, the
            // intent the system sends when a package is installed.
            new GameStartupReceiver().onReceive(run.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        }
        click(R.id.tabs_games);
        untilShown(MyGames.class);
        return (ListView) view(R.id.me_games_list);
    }

    // 23
    @Test
    public void myGamesListsTheGamesInstalledBeforeTheFirstStartAndSaysWhenAListIsEmpty() throws Exception {
        installOnDevice("com.example.wordlattice");
        launch();
        // Five seconds after startup the startup handler sends the installed packages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Word Lattice is 1003, and its installed flag on the server shows that the startup send
        // reached it.
        until(() -> Boolean.TRUE.equals(serverHolds(1003, "installed")));
        click(R.id.tabs_games);
        untilShown(MyGames.class);
        until(() -> showsText("Word Lattice"));
        ((Spinner) view(R.id.me_subheader_spinner)).setSelection(6);
        until(() -> shown(R.id.me_games_no_results_text));
        assertEquals(run.app.getString(R.string.my_games_no_saved), ((TextView) view(R.id.me_games_no_results_text)).getText().toString());
    }

    // 24
    @Test
    public void theFilterNarrowsMyGamesToACategory() throws Exception {
        myGames("com.example.wordlattice", "com.example.cometdash");
        until(() -> showsText("Word Lattice") && showsText("Comet Dash"));
        menu(R.id.menu_filter);
        Dialog filter = untilDialog(MyGamesCustomizeDialog.class);
        filter.findViewById(R.id.ss_toggleBtn_Puzzle).performClick();
        filter.findViewById(R.id.mygames_searchButton).performClick();
        // The Puzzle category keeps Word Lattice and drops Comet Dash.
        until(() -> !showsText("Comet Dash") && showsText("Word Lattice"));
    }

    // 25
    @Test
    public void rateAGameFromTheUnratedList() throws Exception {
        ListView games = myGames("com.example.wordlattice");
        ((Spinner) view(R.id.me_subheader_spinner)).setSelection(3);
        // Index 3 shows rating buttons on each row. The wait covers them too, since the click
        // below needs them.
        until(() -> showsText("Word Lattice") && games.getChildAt(0).findViewById(R.id.mygamesRateAppRatingButtons).isShown());
        games.getChildAt(0).findViewById(syvino.libs.ui.R.id.rating_buttons_linear_negative).performClick();
        // Negative is stored as -1, and the rated game leaves the list.
        until(() -> Short.valueOf((short) -1).equals(serverHolds(1003, "rating")) && !showsText("Word Lattice"));
    }

    // 26
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchPageSuggestsAGameAndFindsPaidGames() throws Exception {
        launch();
        // The suggestions are loaded first, so typing into the search box can offer them.
        untilSuggestionsLoaded();
        ActivityManager.Instance.startAction((AppActivity) run.screen, ActionType.SEARCH);
        untilShown(SearchPage.class);
        // The page's own box, not the side menu's behind it.
        View page = view(R.id.search_searchButton);
        // The loop climbs from the search button until an ancestor also holds a text box, which is
        // the search page's own box.
        while (page.findViewById(R.id.sidemenu_search_text) == null)
            page = (View) page.getParent();
        ListView suggested = suggestions((AutoCompleteTextView) page.findViewById(R.id.sidemenu_search_text), "Bri");
        // "Bri" matches a single suggestion.
        assertEquals(Arrays.asList("Brick Breaker Deluxe"), texts(suggested));
        suggested.performItemClick(suggested.getChildAt(0), 0, suggested.getItemIdAtPosition(0));
        untilShown(GamePage.class);
        until(() -> showsText("The classic paddle-and-ball game with 120 hand-made levels, power-ups and a level editor."));
        back();
        ((EditText) page.findViewById(R.id.sidemenu_search_text)).setText("gear");
        click(R.id.ss_toggleBtn_Paid);
        click(R.id.search_searchButton);
        untilShown(SearchResultsPage.class);
        until(() -> showsText("Gear Logic"));
        // With Paid on, "gear" finds Gear Logic while Comet Dash and Retro Kart 64 stay out.
        assertFalse(showsText("Comet Dash") || showsText("Retro Kart 64"));
    }

    // 27
    @Test
    public void aSearchWithoutMatchesSaysSo() throws Exception {
        launch();
        ((EditText) view(R.id.sidemenu_search_text)).setText("zebra");
        click(R.id.sidemenu_search_button);
        untilShown(SearchResultsPage.class);
        until(() -> shown(R.id.searchResults_noResults));
        // With no match, the results page shows its no-results view and uses the query as its
        // title.
        assertEquals("zebra", ((SearchResultsPage) run.screen).getSupportActionBar().getTitle().toString());
    }

    // 28
    @Test
    public void theFilterOverlayNarrowsTheResultsToFreeGames() throws Exception {
        launch();
        ((EditText) view(R.id.sidemenu_search_text)).setText("retro");
        click(R.id.sidemenu_search_button);
        untilShown(SearchResultsPage.class);
        // "retro" first matches both games.
        until(() -> showsText("Brick Breaker Deluxe") && showsText("Comet Dash"));
        menu(R.id.menu_filter);
        untilShown(SearchFilterOverlay.class);
        click(R.id.ss_toggleBtn_Free);
        click(R.id.search_searchButton);
        untilShown(SearchResultsPage.class);
        until(() -> showsText("Comet Dash"));
        // Free keeps Comet Dash and drops Brick Breaker Deluxe from the new results.
        assertTrue(!showsText("Brick Breaker Deluxe"));
    }
}
