/*
 * Tests of the tabbed main screen: tab and swipe navigation with back, the search dialog, the
 * guest profile, Facebook sign-in and sign-out, and help. Each test starts from launchTablet on
 * Hot Trends and checks both the UI and the server's records.
 */
package syvino.apps.sashimi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import syvino.apps.sashimi.TabletTestBase;
import syvino.apps.sashimi.fragments.HotTrendsFragment;
import syvino.apps.sashimi.fragments.MyGamesFragment;
import syvino.apps.sashimi.fragments.SearchResultsFragment;
import syvino.apps.sashimi.fragments.TopPicksFragment;
import syvino.apps.toro.R;
import syvino.libs.ui.dialogs.LogoutDialog;

import java.util.Arrays;

/** Jobs 1, 8 and 13-16: the tabbed main screen and its action bar menu. */
public class MainActivityJobsTest extends TabletTestBase {

    // 1
    @Test
    public void tabsSwipesAndBackMoveBetweenTheThreeScreens() throws Exception {
        launchTablet();
        // As the assertions below pair them, tab 0 is Top Picks, tab 1 Hot Trends and tab 2 My
        // Games.
        assertTrue(view(R.id.syvino_action_bar_tab_1).isSelected());
        tap("Top Picks");
        untilFragment(TopPicksFragment.class);
        assertTrue(view(R.id.syvino_action_bar_tab_0).isSelected());

        // One forward swipe over Top Picks' grid reaches Hot Trends, and a second over Hot Trends'
        // grid reaches My Games.
        swipe(R.id.app_summary_grid_gridview, true);
        untilFragment(HotTrendsFragment.class);
        swipe(R.id.whats_hot_fragment_gridview, true);
        untilFragment(MyGamesFragment.class);
        assertTrue(view(R.id.syvino_action_bar_tab_2).isSelected());

        // Back leads to Hot Trends, not to Top Picks where the sequence began.
        main().onBackPressed();
        untilFragment(HotTrendsFragment.class);
        assertTrue(view(R.id.syvino_action_bar_tab_1).isSelected());
    }

    // 8
    @Test
    public void theSearchDialogSendsTermCategoryPriceAndMaturityAndReopensWithThem() throws Exception {
        launchTablet();
        // Category Cards, price Free and maturity Medium narrow "solitaire" to a single expected
        // game.
        search("solitaire", R.id.ss_toggleBtn_Cards, R.id.ss_toggleBtn_Free, R.id.ss_toggleBtn_Medium);

        untilFragment(SearchResultsFragment.class);
        assertEquals(Arrays.asList("Harbor Solitaire"), names(R.id.search_results_fragment_gridview));

        // Reopening the dialog must show the term searched before.
        menu(R.id.menu_search);
        View dialog = untilDialogFragment("searchDialog");
        assertEquals("solitaire", ((EditText) dialog.findViewById(R.id.search_editText)).getText().toString());
    }

    // 13
    @Test
    public void theProfileShowsTheGuestAndWhatTheServerCounted() throws Exception {
        launchTablet();
        set(serverRelation(1003), "rating", (short) 2);
        menu(R.id.menu_profile);
        View profile = untilDialogFragment("profileDialog");
        // The counts arrive from the server after the dialog shows, so the test waits until the
        // likes text is filled.
        until(() -> ((TextView) profile.findViewById(R.id.me_likes)).getText().length() > 0);
        // Without signing in, the profile shows the guest display name.
        assertEquals(run.app.getString(R.string.unauthme_user_displayname), ((TextView) profile.findViewById(R.id.authName)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.me_likes)).getText().toString().startsWith("1 "));
        assertTrue(((TextView) profile.findViewById(R.id.me_dislikes)).getText().toString().startsWith("0 "));
    }

    // 14
    @Test
    public void signingInWithFacebookMakesTheServerKnowTheUser() throws Exception {
        launchTablet();
        signIn();
        // The name the server recorded for the user the Facebook login created.
        assertEquals("Facebook User", serverUserField("name"));
    }

    // 15
    @Test
    public void signingOutReturnsTheDeviceToItsAnonymousUser() throws Exception {
        launchTablet();
        signIn();
        menu(R.id.menu_logout);
        Dialog logout = untilDialog(LogoutDialog.class);
        logout.findViewById(syvino.libs.ui.R.id.logout_Dlg_logout_button).performClick();
        // The dialog closes once the app has the server's answer (the server changes first).
        until(() -> serverUserField(null) == serverDevice("anonymous") && !logout.isShowing());
        untilFragment(HotTrendsFragment.class);
        assertFalse(main().getFrameworkApplication().getContextProvider().getSyvinoContext().isAuthenticated());
    }

    // 16
    @Test
    public void helpOpensTheFaqInTheBrowser() throws Exception {
        launchTablet();
        menu(R.id.menu_help);
        // Help leaves the app with a VIEW intent whose URL ends in Faq.aspx.
        Intent faq = untilOutside();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString(), faq.getDataString().endsWith("Faq.aspx"));
    }
}
