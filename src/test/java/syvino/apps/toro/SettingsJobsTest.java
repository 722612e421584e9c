/*
 * Drives the feedback and settings jobs through PhoneTestBase and checks each result where it
 * lands: in the server's store read by reflection, in app-wide objects such as LogManager and the
 * UI prefs, in a toast, or in an outside Intent. The privacy and notification tests press back()
 * and then poll serverState with until(), instead of asserting at once. The developer tests reach
 * their options by a long click on the settings title and then wait for those options to be shown.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import syvino.apps.toro.pages.FeedbackPage;
import syvino.apps.toro.pages.diagnostics.NetworkDiagnosticsPage;
import syvino.apps.toro.pages.settings.DeveloperSettingsPage;
import syvino.apps.toro.pages.settings.NotificationSettingsPage;
import syvino.apps.toro.pages.settings.PrivacySettingsPage;
import syvino.apps.toro.pages.settings.SettingsPage;
import syvino.framework.diagnostics.LogManager;
import syvino.entities.users.UserState;
import syvino.libs.ui.UiApplication;
import syvino.services.app.RunningApp;

import java.util.List;

/** Jobs 29-34: feedback, the settings hub and its privacy, notification and developer pages, diagnostics. */
public class SettingsJobsTest extends PhoneTestBase {

    /**
     * Opens the settings hub from the side menu, so it needs launch() to have run first.
     */
    private SettingsPage settings() throws Exception {
        click(R.id.sidemenu_button_settings);
        return untilShown(SettingsPage.class);
    }

    /**
     * Reads the signed-in user's state map; a key that is missing gives -1, so a value never
     * stored can't pass for 0. For example, allowWeekly before any save gives -1 and fails a check
     * for 0.
     */
    private long serverState(String key) {
        Long value = ((UserState) serverUserField("state")).getState().get(key);
        return value == null ? -1 : value;
    }

    // 29
    @Test
    public void feedbackFromTheSideMenuReachesTheServer() throws Exception {
        launch();
        click(R.id.tabs_feedback);
        FeedbackPage page = untilShown(FeedbackPage.class);
        // The send button must start disabled while the form is empty.
        assertTrue(!view(R.id.feedback_button).isEnabled());
        ((EditText) view(R.id.feedback_message)).setText("More puzzle games, please");
        ((EditText) view(R.id.feedback_email)).setText("ann@example.com");
        click(R.id.feedback_button);
        // The server's feedback list is read once before the wait, and the condition polls its
        // size.
        List<?> feedback = (List<?>) RunningApp.field(RunningApp.field(run.server, "store"), "feedback");
        // Needs both the page finishing and exactly one entry.
        until(() -> page.isFinishing() && feedback.size() == 1);
        assertTrue(feedback.get(0).toString(), feedback.get(0).toString().contains("More puzzle games, please"));
    }

    // 30
    @Test
    public void theSettingsHubOpensTheTermsAndContactUs() throws Exception {
        launch();
        settings();
        tapRow(R.id.settings_listSettings, "Terms of Service");
        // The terms row leaves the app, so its Intent is taken from outside.
        assertTrue(untilOutside().getDataString().endsWith("Tos.aspx"));
        tapRow(R.id.settings_listSettings, "Contact Us");
        untilShown(FeedbackPage.class);
    }

    // 31
    @Test
    public void aSignedInUserStopsPostingGameActivityToFacebook() throws Exception {
        signInWithFacebook();
        settings();
        tapRow(R.id.settings_listSettings, "Privacy Settings");
        untilShown(PrivacySettingsPage.class);
        CheckBox post = (CheckBox) view(R.id.privacy_settings_postGameActivityToFacebook);
        // The box must start checked after signing in with Facebook; after unchecking it and
        // pressing back, the server must hold 1 for hideGameActivityFromFacebook.
        assertTrue(post.isChecked());
        post.performClick();
        back();
        until(() -> serverState("hideGameActivityFromFacebook") == 1);
    }

    // 32
    @Test
    public void notificationChoicesFromTheSettingsAreStoredOnTheServer() throws Exception {
        launch();
        settings();
        tapRow(R.id.settings_listSettings, "Notification Settings");
        untilShown(NotificationSettingsPage.class);
        CheckBox weekly = (CheckBox) view(R.id.notification_settings_allowWeekly);
        assertTrue(weekly.isChecked());
        weekly.performClick();
        click(R.id.notification_settings_allowFriendNotificationsMonthly);
        click(R.id.notification_settings_allowRecommendationNotifications);
        back();
        // The wait needs 0 for the unchecked weekly box, 4 for the monthly friend choice, 0 for
        // recommendations, and 1 for push, which the test never touches.
        until(() -> serverState("allowWeekly") == 0 && serverState("allowFriendNotifications") == 4
                && serverState("allowRecommendationNotifications") == 0 && serverState("allowPushNotifications") == 1);
    }

    // 33
    @Test
    public void developerSettingsSaveVerboseLoggingAndAdsAndPurgeTheImageCache() throws Exception {
        launch();
        settings();
        tapRow(R.id.settings_listSettings, "Developer Settings");
        untilShown(DeveloperSettingsPage.class);
        // The long click on the title is what brings up the developer options this test waits for.
        view(R.id.settings_title).performLongClick();
        until(() -> shown(R.id.developer_loggingSettings));
        tapRow(R.id.developer_listSettings, "Purge Image Cache");
        until(() -> "Image purge completed".equals(ShadowToast.getTextOfLatestToast()));
        CheckBox verbose = (CheckBox) view(R.id.developer_settings_allowVerboseLogging);
        // The states before each click are kept, so the test holds whatever the defaults are; both
        // are checked flipped right after back(), without waiting.
        boolean was = verbose.isChecked();
        verbose.performClick();
        CheckBox ads = (CheckBox) view(R.id.developer_settings_enableAdDisplay);
        boolean adsWere = ads.isChecked();
        ads.performClick();
        back();
        assertEquals(!was, LogManager.getVerboseLogging());
        assertEquals(!adsWere, ((UiApplication) run.app).getUiPrefs().getEnableAds());
    }

    // 34
    @Test
    public void networkDiagnosticsTimesTheServerAndMailsTheReport() throws Exception {
        // Set before launch so the timing test fetches an image from the server the test runs.
        RunningApp.setting("Diagnostics.Network.Target.Urls", run.server.getBaseUrl() + "/Images/000000/1x1.png");
        launch();
        settings();
        tapRow(R.id.settings_listSettings, "Developer Settings");
        untilShown(DeveloperSettingsPage.class);
        view(R.id.settings_title).performLongClick();
        until(() -> shown(R.id.developer_listSettings));
        tapRow(R.id.developer_listSettings, "Network Diagnostics");
        untilShown(NetworkDiagnosticsPage.class);
        tapRow(R.id.network_diagnostics_options, "Timing Test");
        until(() -> shown(R.id.network_diagnostics_report_button));
        String output = ((TextView) view(R.id.network_diagnostics_output)).getText().toString();
        // The report must name the test's server, and the mailed text must carry the same name.
        assertTrue(output, output.contains("Stand-in server"));
        click(R.id.network_diagnostics_report_button);
        Intent mail = untilOutside();
        // The report goes out as a chooser whose EXTRA_INTENT holds the send Intent with the text.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Stand-in server"));
    }
}
