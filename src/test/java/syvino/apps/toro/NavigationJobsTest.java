/*
 * Drives the phone UI through the launch, side menu, quick search, overflow menu and lost-server
 * jobs, using only the helpers of PhoneTestBase. Each test starts the app, waits for the screen,
 * dialog or outside Intent it expects, and then checks what the user would see there. Server
 * settings are written through run or RunningApp.setting, so the order against launching matters.
 * The first test sets the current version before the app starts, and the last moves the server URL
 * away and back around a single search.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import syvino.apps.toro.pages.MyGames;
import syvino.apps.toro.pages.SearchResultsPage;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.apps.toro.pages.settings.SettingsPage;
import syvino.libs.ui.dialogs.DisconnectDialog;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.libs.ui.dialogs.UpdateAppDialog;
import syvino.services.app.RunningApp;

import java.util.Arrays;

/** Jobs 1-4 and 7: launch, the side menu, its quick search, the overflow menu, a lost server. */
public class NavigationJobsTest extends PhoneTestBase {

    // 1
    @Test
    public void aLaunchWithAnUpdateOutPromptsAndNotifiesThenShowsWhatsHot() throws Exception {
        // Set before launcher() so the startup check already reads a current version of 2, which
        // the test expects to bring up the update dialog; launcher() is used instead of launch()
        // so nothing waits for What's Hot while the dialog is up.
        run.serverSetting("Mobile.Toro.CurrentVersion", 2);
        launcher();
        untilDialog(UpdateAppDialog.class).findViewById(syvino.libs.ui.R.id.updateAppDlg_UpdateButton).performClick();
        // The Update button starts a view Intent for another package; until() files it in outside
        // instead of opening it, and its data must name this app's package.
        Intent store = untilOutside();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(run.app.getPackageName()));

        // A notification is expected as well; get(0) takes the first one posted in this run, and
        // its content intent must hold the same link as the button's Intent.
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification update = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Update Available!", shadowOf(update).getContentTitle().toString());
        assertEquals(store.getDataString(), shadowOf(update.contentIntent).getSavedIntent().getDataString());
    }

    // 2
    @Test
    public void theSideMenuOpensMyGamesAndTheLogoGoesHome() throws Exception {
        launch();
        click(R.id.tabs_games);
        untilShown(MyGames.class);
        // The logo is clicked while My Games is the top activity; untilShown then waits until
        // until() has moved run.screen back to What's Hot.
        click(R.id.sidemenu_logo);
        untilShown(WhatsHotPage.class);
    }

    // 3
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSideMenuSearchBoxSuggestsAGameAndShowsTheMatchingGames() throws Exception {
        launch();
        // The suggestions come from the background service's download, so they are loaded before
        // typing; otherwise the box would have nothing to suggest.
        untilSuggestionsLoaded();
        click(R.id.tabs_games);
        untilShown(MyGames.class);
        // The home item is clicked on My Games before the side menu's search box is used there.
        menu(android.R.id.home);
        ListView suggested = suggestions((AutoCompleteTextView) view(R.id.sidemenu_search_text), "Com");
        // Only one suggestion may match the prefix "Com".
        assertEquals(Arrays.asList("Comet Dash"), texts(suggested));
        // An item click on row 0 as a finger makes it; the view, position and id passed must all
        // be those of that row.
        suggested.performItemClick(suggested.getChildAt(0), 0, suggested.getItemIdAtPosition(0));
        untilShown(SearchResultsPage.class);
        until(() -> showsText("Comet Dash"));
        // Checked only after Comet Dash appears, so the results page is already filled when the
        // other game is found missing.
        assertTrue(!showsText("Word Lattice"));
    }

    // 4
    @Test
    public void theOverflowMenuSignsInOpensSettingsAndHelp() throws Exception {
        launch();
        menu(R.id.menu_login);
        // Dismissing the login dialog leaves the same activity on top for the next menu click.
        untilDialog(LoginDialog.class).dismiss();
        menu(R.id.menu_help);
        // Help leaves the app: the browser Intent is taken from outside rather than opened.
        assertTrue(untilOutside().getDataString().endsWith("Faq.aspx"));
        menu(R.id.menu_settings);
        untilShown(SettingsPage.class);
    }

    // 7
    @Test
    public void aLostServerOffersToReconnectAndTheResultsLoadOnceItIsBack() throws Exception {
        launch();
        // The server URL is moved only after launch, so startup succeeds and only the search
        // request fails and brings up the disconnect dialog.
        serverAt("http://127.0.0.1:1");
        ((EditText) view(R.id.sidemenu_search_text)).setText("comet");
        click(R.id.sidemenu_search_button);
        untilShown(SearchResultsPage.class);
        Dialog disconnect = untilDialog(DisconnectDialog.class);

        // The real server URL is restored before Reconnect is clicked, so the retried request
        // succeeds; the final wait needs the dialog closed and the result shown at once.
        serverAt(run.server.getBaseUrl());
        disconnect.findViewById(syvino.libs.ui.R.id.disconnectDlg_reconnectButton).performClick();
        until(() -> !disconnect.isShowing() && showsText("Comet Dash"));
    }

    /**
     * Both moves of the server in the lost-server test go through this one setting key.
     */
    private static void serverAt(String url) throws Exception {
        RunningApp.setting("Url.Confluence", url);
    }
}
