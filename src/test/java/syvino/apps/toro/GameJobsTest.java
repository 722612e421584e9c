/*
 * Runs the phone game page for Comet Dash (server id 1001, package com.example.cometdash), opened
 * from What's Hot. cometDash launches, taps the name and waits for the description, so each test
 * begins once the details have loaded. Buttons and action bar items are judged by the intents that
 * leave the app (video, store, uninstall) and by the fields the test server holds for the game.
 * Share also checks Facebook logins, wall posts and tracked events.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;

import syvino.apps.toro.controls.dialogs.RateItDialog;
import syvino.apps.toro.controls.dialogs.ScreenshotDialog;
import syvino.apps.toro.pages.GamePage;

import java.util.List;
import java.util.Map;

/** Jobs 12-16, 18 and 19: a game's page from What's Hot and what its buttons and action bar do. */
public class GameJobsTest extends PhoneTestBase {

    /**
     * Server id of Comet Dash, used for every serverHolds lookup here.
     */
    private static final long COMET_DASH = 1001;

    /** Opens Comet Dash from the What's Hot list. */
    private GamePage cometDash() throws Exception {
        launch();
        tap("Comet Dash");
        GamePage page = untilShown(GamePage.class);
        // The page shows before its details load, so waiting on the description means the fields
        // below are filled.
        until(() -> showsText("Steer a tiny comet through an endless asteroid belt. One-thumb controls, short runs and a leaderboard for every week."));
        return page;
    }

    // 12
    @Test
    public void aGameFromWhatsHotShowsItsDetails() throws Exception {
        cometDash();
        assertTrue(showsText("Arcade"));
        assertTrue(showsText("4.4/5 (21,340)"));
        assertTrue(showsText("5M+ installs"));
        // The two spaces after "Size:" are part of the displayed text and must match exactly.
        assertTrue(showsText("Size:  3.8M"));
    }

    // 13
    @Test
    public void theTrailerPlaysAndAScreenshotOpensTheFullSizeGalleryAtIt() throws Exception {
        cometDash();
        AdapterView<?> screenshots = (AdapterView<?>) view(R.id.game_details_horizontal_view);
        // More than one cell is needed, since cell 0 is the trailer and cell 1 the first
        // screenshot.
        until(() -> screenshots.getChildCount() > 1);
        assertTrue(screenshots.getChildAt(0).findViewById(R.id.screenshot_play_btn).isShown());
        screenshots.performItemClick(screenshots.getChildAt(0), 0, 0);
        Intent video = untilOutside();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Tapping the trailer sends a view intent for the game's video address.
        assertEquals("http://www.youtube.com/v/cometDash01", video.getDataString());
        screenshots.performItemClick(screenshots.getChildAt(1), 1, 1);
        Dialog dialog = untilDialog(ScreenshotDialog.class);
        // The full-size gallery opens selected at 1, the same position as the tapped cell.
        assertEquals(1, ((Gallery) dialog.findViewById(R.id.dialog_game_screenshots_Gallery)).getSelectedItemPosition());
    }

    // 13
    @Test
    public void theSpinnerGoesWhenNoPlayerCanShowTheTrailer() throws Exception {
        cometDash();
        AdapterView<?> screenshots = (AdapterView<?>) view(R.id.game_details_horizontal_view);
        // Waiting until no "Loading…" shows means the spinner asserted next was caused by the
        // click.
        until(() -> screenshots.getChildCount() > 1 && !showsText("Loading…"));
        // With activity checking on, Robolectric fails to start an intent no activity handles, so
        // the video intent finds no player.
        shadowOf(run.app).checkActivities(true);
        screenshots.performItemClick(screenshots.getChildAt(0), 0, 0);
        assertTrue(showsText("Loading…"));
        // The spinner shows at the click and is then removed when the video cannot start.
        until(() -> !showsText("Loading…"));
    }

    // 14
    @Test
    public void installSendsToTheStoreAndTheServerCountsIt() throws Exception {
        cometDash();
        // The game is not installed, so the main button offers Install.
        assertEquals("Install", ((Button) view(R.id.game_info_installOrPlay)).getText().toString());
        click(R.id.game_info_installOrPlay);
        Intent store = untilOutside();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.example.cometdash"));
        // One click sends the user to the store, and the server's sentToMarket count for the game
        // becomes 1.
        until(() -> Integer.valueOf(1).equals(serverHolds(COMET_DASH, "sentToMarket")));
    }

    // 14, 15
    @Test
    public void anInstalledGamePlaysAndUninstalls() throws Exception {
        // The package is installed before the page opens, so the button reads Play and the
        // uninstall item is available.
        installOnDevice("com.example.cometdash");
        cometDash();
        assertEquals("Play", ((Button) view(R.id.game_info_installOrPlay)).getText().toString());

        menu(R.id.menu_uninstall);
        Intent uninstall = untilOutside();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall intent names the game's package in a package: URI.
        assertEquals("package:com.example.cometdash", uninstall.getDataString());
    }

    // 16
    @Test
    public void saveKeepsTheGameOnTheServerAndUnsaveDropsIt() throws Exception {
        cometDash();
        menu(R.id.menu_save);
        until(() -> Boolean.TRUE.equals(serverHolds(COMET_DASH, "saved")));
        menu(R.id.menu_unsave);
        // Unsave sets the server's saved flag back to false rather than removing it; the wait
        // checks for FALSE.
        until(() -> Boolean.FALSE.equals(serverHolds(COMET_DASH, "saved")));
    }

    // 18
    @Test
    public void rateItStoresTheRatingAndShowsTheThumbs() throws Exception {
        cometDash();
        menu(R.id.menu_rate);
        Dialog rateIt = untilDialog(RateItDialog.class);
        rateIt.findViewById(syvino.libs.ui.R.id.rating_buttons_linear_double_positive).performClick();
        // Double positive is stored as 2, and the dialog closes. The page then shows its
        // already-rated layout.
        until(() -> Short.valueOf((short) 2).equals(serverHolds(COMET_DASH, "rating")) && !rateIt.isShowing());
        assertTrue(shown(R.id.game_info_already_rated_layout));
    }

    // 19
    @Test
    public void shareSignsInWithFacebookFirstThenPostsTheGameAndTracksIt() throws Exception {
        cometDash();
        menu(R.id.menu_share);
        // With no session, the first share only signs in with Facebook; no post is checked yet.
        until(() -> !serverLogins().isEmpty());
        assertTrue(serverLogins().toString(), serverLogins().iterator().next().startsWith("FACEBOOK:"));

        menu(R.id.menu_share);
        List<Map<String, String>> posts = facebookPosts();
        // The second share makes two posts, an action and a wall post, and tracks the FB SHARE
        // event.
        until(() -> posts.size() == 2 && trackedEvents().contains("GamePage/userAppAction/FB SHARE/0"));
        String gamePage = run.server.getBaseUrl() + "/Games/recommend/com.example.cometdash";
        // The action is published in the background, beside the feed dialog: either may come first.
        Map<String, String> action = "recommend".equals(posts.get(0).get("type")) ? posts.get(0) : posts.get(1);
        Map<String, String> wallPost = action == posts.get(0) ? posts.get(1) : posts.get(0);
        // Both posts point to the game's recommend page on the test server.
        assertEquals(gamePage, action.get("object"));
        assertEquals(gamePage, wallPost.get("link"));
        // The wall post goes to 1000001, the account that signed in.
        assertEquals("1000001", wallPost.get("to"));
    }
}
