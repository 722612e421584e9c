/*
 * Runs the tablet My Games fragment against relations seeded on the test server and checks which
 * game names its grid shows. Each test sets relation flags for the user, opens My Games, then
 * changes lists through the spinner or the filter dialog. After each change it waits in
 * untilGames, which compares the visible cells read by cellNames. The seeding comes before the tap
 * on My Games, so the relations are in place when the fragment first loads.
 */
package syvino.apps.sashimi.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import syvino.apps.sashimi.TabletTestBase;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.MyGamesCustomizeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6 and 7: My Games with its views and filter, and rating from it. */
public class MyGamesJobsTest extends TabletTestBase {

    // 6
    @Test
    public void myGamesViewsAndFilterShowWhatTheServerHoldsForTheUser() throws Exception {
        launchTablet();
        set(serverRelation(1001), "installed", true);
        set(serverRelation(1003), "installed", true);
        set(serverRelation(1003), "rating", (short) 1);
        set(serverRelation(1004), "saved", true);
        tap("My Games");
        untilFragment(MyGamesFragment.class);
        // 1001 (Comet Dash) and 1003 (Word Lattice) are installed, so the default list holds
        // exactly these two, in this order. 1004 is only saved and stays out.
        untilGames("Comet Dash", "Word Lattice");

        Spinner views = (Spinner) view(R.id.my_games_fragment_spinner);
        // Index 6 is the list whose empty text is my_games_no_saved in the phone tests. Here it
        // shows only Gear Logic, which fits 1004 being the one saved game.
        views.setSelection(6);
        untilGames("Gear Logic");
        views.setSelection(5);
        // The only rating set is 1, on 1003, so the index 5 list is empty and shows the no-results
        // view instead of the grid.
        until(() -> shown(R.id.my_games_fragment_no_results));
        assertEquals(run.app.getString(R.string.my_games_no_disliked), ((TextView) view(R.id.my_games_fragment_no_results)).getText().toString());

        // Returning to index 0 first means the filter narrows the two installed games.
        views.setSelection(0);
        untilGames("Comet Dash", "Word Lattice");
        menu(R.id.menu_filter);
        Dialog filter = untilDialog(MyGamesCustomizeDialog.class);
        filter.findViewById(R.id.mg_toggleBtn_liked).performClick();
        filter.findViewById(R.id.mygames_searchButton).performClick();
        // The liked toggle keeps only the game rated 1, so Word Lattice alone stays.
        untilGames("Word Lattice");
    }

    // 7
    @Test
    public void ratingAnUnratedGameSendsTheRatingAndTakesItOffTheList() throws Exception {
        launchTablet();
        set(serverRelation(1001), "installed", true);
        tap("My Games");
        untilFragment(MyGamesFragment.class);
        // Only 1001 is installed and it has no rating, so it is the single game in the list.
        untilGames("Comet Dash");
        ((Spinner) view(R.id.my_games_fragment_spinner)).setSelection(3);
        // The click below needs the rating button to exist, so the wait also covers the button and
        // not just the name.
        until(() -> withText(view(R.id.my_games_fragment_gridview), "Comet Dash") != null
                && view(R.id.my_games_fragment_gridview).findViewById(R.id.app_summary_item_double_positive) != null);

        view(R.id.my_games_fragment_gridview).findViewById(R.id.app_summary_item_double_positive).performClick();
        until(() -> shown(R.id.my_games_fragment_no_results));
        // A double-positive click is stored as 2. The game is now rated, so it leaves this list
        // and the empty view shows.
        assertEquals((short) 2, serverHolds(1001, "rating"));
    }

    /** Runs the app until the grid's cells show exactly these games. */
    private void untilGames(String... games) throws Exception {
        // The lists must be equal, so order and count matter: an extra, missing or reordered cell
        // keeps the wait going.
        until(() -> shown(R.id.my_games_fragment_gridview) && cellNames().equals(Arrays.asList(games)));
    }

    private List<String> cellNames() {
        ViewGroup grid = (ViewGroup) view(R.id.my_games_fragment_gridview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.app_summary_item_name);
            // Cells without a name view, or not shown, are skipped, so hidden grid children don't
            // count toward the match.
            if (name != null && grid.getChildAt(i).isShown())
                names.add(name.getText().toString());
        }
        return names;
    }
}
