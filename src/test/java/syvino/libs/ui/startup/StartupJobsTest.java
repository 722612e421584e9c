package syvino.libs.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import syvino.apps.sashimi.SashimiActionResolver;
import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.toro.R;
import syvino.apps.toro.ToroActionResolver;
import syvino.apps.toro.pages.GamePage;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.apps.toro.pages.settings.SettingsPage;
import syvino.external.services.google.auth.GoogleAuthActivity;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.dialogs.DisconnectDialog;
import syvino.libs.ui.dialogs.MarketRateAppDialog;
import syvino.services.app.ActivityManager;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;
import syvino.services.content.XPreferencesDatabaseWrapper;

import java.lang.reflect.Field;
import java.util.Date;

/** The launch of the app from the manifest, phone unless said otherwise, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class StartupJobsTest {

    @Rule
    public final RunningApp run = new RunningApp();

    private UiApplication app() {
        return (UiApplication) run.app;
    }

    // 22
    @Test
    public void creatingThePhoneApplicationPreparesItsResolverImagesAndLaunchRecords() throws Exception {
        assertTrue(ActivityManager.Instance.getActionResolver() instanceof ToroActionResolver);
        assertTrue(ImageLoader.getInstance().isInited());
        run.until(() -> UiApplication.getLaunchCount() == 1);
        Date lastUsed = new XPreferencesDatabaseWrapper(run.app).getDate("lastuseddate-current");
        assertTrue(DateUtils.isSameDay(new Date(), lastUsed));
    }

    // 22
    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletGetsTheTabletResolverAndItsMainScreen() throws Exception {
        assertTrue(ActivityManager.Instance.getActionResolver() instanceof SashimiActionResolver);
        run.launch(null).untilShown(MainActivity.class);
    }

    // 23
    @Test
    public void theSplashAsksForAnAdAndGoesOnWhenThereIsNone() throws Exception {
        RunningApp.setting("Mobile.Toro.Ads.SplashScreen.ShowOnNthLaunch", "1");
        RunningApp.setting("Mobile.Toro.Ads.SplashScreen.TagUrl", run.server.getBaseUrl() + "/ad?t=[timestamp]");
        app().getUiPrefs().setEnableAds(true);

        StartupActivity splash = (StartupActivity) run.launch(null).screen;
        run.untilShown(WhatsHotPage.class);
        // The ad player was put up, the ad stand-in answered "no ad", and the splash stayed until startup went on.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_videoHolder)).getChildCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_nonAdViews).getVisibility());
    }

    // 25
    @Test
    public void aVersionBelowTheServersMinimumIsAskedToUpdate() throws Exception {
        run.serverSetting("Mobile.Toro.MinSupportedVersion", 2);
        run.serverSetting("Mobile.Toro.CurrentVersion", 2);

        run.launch(null).until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Application update required",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(run.screen instanceof StartupActivity);
    }

    // 25
    @Test
    public void theThirdLaunchAsksToRateTheAppAndAnnouncesTheUpdate() throws Exception {
        run.serverSetting("Mobile.Toro.CurrentVersion", 2);
        app().getUiPrefs().setMarketRateAppLaunchCount(2);

        run.launch(null).until(() -> ShadowDialog.getLatestDialog() instanceof MarketRateAppDialog);
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.marketAppDlg_RemindButton).performClick();
        run.untilShown(WhatsHotPage.class);
    }

    // 25
    @Test
    public void comingBackToTheSplashThatAsksToRateGoesOnOnce() throws Exception {
        app().getUiPrefs().setMarketRateAppLaunchCount(2);
        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class, launch).setup();
        run.screen = splash.get();
        run.until(() -> ShadowDialog.getLatestDialog() instanceof MarketRateAppDialog);
        Dialog rate = ShadowDialog.getLatestDialog();
        shadowOf(run.app).clearNextStartedActivities();

        // The user leaves the app and comes back to it.
        splash.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertEquals(WhatsHotPage.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(run.app).getNextStartedActivity());
    }

    // 25
    @Test
    public void aNotificationForAGameOpensItsDetails() throws Exception {
        Intent extras = new Intent();
        extras.putExtra("syvino.services.customintents.SHOW_GAME_DETAILS", 1003L);

        run.launch(extras).untilShown(GamePage.class);
        assertTrue(run.screen.getIntent().getStringExtra("startupData").contains("1003"));
    }

    // 26
    @Test
    public void withoutANetworkTheSplashOffersToReconnect() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        run.launch(null).until(() -> ShadowDialog.getLatestDialog() instanceof DisconnectDialog);
        Dialog disconnect = ShadowDialog.getLatestDialog();
        assertEquals(run.app.getString(R.string.libs_disconnect_message),
                ((TextView) disconnect.findViewById(R.id.disconnectDlg_message)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        disconnect.findViewById(R.id.disconnectDlg_reconnectButton).performClick();
        run.untilShown(WhatsHotPage.class);
        assertFalse(disconnect.isShowing());
    }

    // 27
    @Test
    public void aScreenOpenedBeforeStartupGoesThroughTheSplashAndBack() throws Exception {
        // An earlier run stored the session; then Android ended the process and now reopens a screen.
        run.launch(null).untilShown(WhatsHotPage.class);
        Field initialized = GameApplication.class.getDeclaredField("initializationSuccess");
        initialized.setAccessible(true);
        initialized.set(app(), false);
        shadowOf(run.app).clearNextStartedActivities();

        run.open(new Intent(run.app, SettingsPage.class));
        SettingsPage opened = (SettingsPage) run.screen;
        Intent splash = shadowOf(run.app).peekNextStartedActivity();
        assertNotNull(splash);
        assertEquals(StartupActivity.class.getName(), splash.getComponent().getClassName());
        assertSame(SettingsPage.class, splash.getSerializableExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE"));
        assertTrue(opened.isFinishing());

        run.until(() -> run.screen instanceof SettingsPage && run.screen != opened);
    }

    // 27
    @Test
    public void theSplashOpensNoInnerActivityThatAnotherAppNames() throws Exception {
        Intent extras = new Intent().putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE", GoogleAuthActivity.class);
        run.launch(extras).untilShown(WhatsHotPage.class);
    }
}
