package syvino.apps.sashimi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import syvino.apps.sashimi.TabletTestBase;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.RateItDialog;
import syvino.services.app.RunningApp;

/** Jobs 10-12: a game's details page, its actions menu and its screenshots. */
public class GameDetailsJobsTest extends TabletTestBase {

    // 10
    @Test
    public void theDetailsShowTheGameAndInstallGoesToTheStore() throws Exception {
        openCometDash();
        assertTrue(showsText("Lantern Bay Games"));
        assertTrue(showsText("4.4/5 (21,340)"));
        assertEquals(1, serverHolds(1001, "views"));

        TextView install = (TextView) view(R.id.game_info_installOrPlay);
        assertEquals(run.app.getString(R.string.button_caption_Install), install.getText().toString());
        install.performClick();
        Intent store = untilOutside();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.example.cometdash"));
        until(() -> Integer.valueOf(1).equals(serverHolds(1001, "sentToMarket")));
    }

    // 11
    @Test
    public void theActionsSaveUnsaveUninstallRateAndSkip() throws Exception {
        openCometDash();
        menu(R.id.menu_save);
        until(() -> Boolean.TRUE.equals(serverHolds(1001, "saved")));
        menu(R.id.menu_unsave);
        until(() -> Boolean.FALSE.equals(serverHolds(1001, "saved")));

        menu(R.id.menu_uninstall);
        Intent uninstall = untilOutside();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.cometdash", uninstall.getDataString());

        menu(R.id.menu_rate);
        untilDialog(RateItDialog.class).findViewById(R.id.rating_buttons_linear_positive).performClick();
        until(() -> Short.valueOf((short) 1).equals(serverHolds(1001, "rating")));

        menu(R.id.menu_skip);
        until(() -> Boolean.TRUE.equals(serverHolds(1001, "skipped")));
        untilFragment(AppListFragment.class);
    }

    // 12
    @Test
    public void aScreenshotOpensTheViewerAndATapClosesIt() throws Exception {
        openCometDash();
        tapCell(R.id.game_details_horizontal_view, 1);
        AdapterView<?> gallery = (AdapterView<?>) untilDialogFragment("screenshot").findViewById(R.id.dialog_game_screenshots_Gallery);
        assertEquals(2, gallery.getCount());
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        until(() -> main().getSupportFragmentManager().findFragmentByTag("screenshot") == null);
    }

    // 12
    @Test
    public void theScreenshotViewerKeepsItsScreenshotsWhenTheScreenIsRecreated() throws Exception {
        openCometDash();
        tapCell(R.id.game_details_horizontal_view, 1);
        untilDialogFragment("screenshot");

        recreate();
        AdapterView<?> gallery = (AdapterView<?>) untilDialogFragment("screenshot").findViewById(R.id.dialog_game_screenshots_Gallery);
        assertEquals(2, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
    }

    // 10: the review tag cloud stops turning when Back closes the details
    @Test
    public void backStopsTheClosedDetailsTagCloud() throws Exception {
        openCometDash();
        ViewGroup frame = (ViewGroup) view(R.id.game_details_tag_cloud_frame);
        until(() -> frame.isShown() && frame.getChildCount() > 0);
        View cloud = frame.getChildAt(0);
        assertTrue((Boolean) RunningApp.field(cloud, "isRotating"));

        main().onBackPressed();
        untilFragment(AppListFragment.class);
        assertFalse((Boolean) RunningApp.field(cloud, "isRotating"));
    }

    /** Opens Comet Dash from the "Retro corner" list of Hot Trends. */
    private void openCometDash() throws Exception {
        launchTablet();
        tapCell(R.id.whats_hot_fragment_gridview, 4);
        untilFragment(AppListFragment.class);
        tapCell(R.id.app_list_fragment_gridview, 0);
        untilFragment(GameDetailsFragment.class);
        until(() -> showsText("Comet Dash") && showsText("Lantern Bay Games"));
    }
}
