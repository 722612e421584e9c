package syvino.apps.sashimi.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import syvino.apps.sashimi.TabletTestBase;
import syvino.apps.toro.R;
import syvino.entities.users.UserSettings;
import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;

/** Jobs 17-21: the settings list and the privacy and developer settings with their tools. */
public class SettingsJobsTest extends TabletTestBase {

    // 17
    @Test
    public void settingsListTheirEntriesAndOpenTermsAndMail() throws Exception {
        View settings = openSettings();
        for (String entry : new String[] { "Developer Settings", "Terms of Service", "Privacy Policy", "Contact Us" })
            assertTrue(entry, withText(settings, entry) != null);
        // A guest has no privacy settings; they are a signed-in user's.
        assertTrue(withText(settings, "Privacy Settings") == null);
        assertTrue(((TextView) settings.findViewById(R.id.settings_build_version)).getText().toString().startsWith("Version #1.0"));

        tapItem(settings, "Terms of Service");
        assertTrue(untilOutside().getDataString().endsWith("Tos.aspx"));
        tapItem(settings, "Contact Us");
        Intent mail = untilOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // 18
    @Test
    public void turningOffFacebookPostingIsKeptInTheUsersStateOnTheServer() throws Exception {
        launchTablet();
        signIn();
        menu(R.id.menu_settings);
        tapItem(untilDialogFragment("settingsDialog"), "Privacy Settings");
        View privacy = untilDialogFragment("privacy");
        CheckBox post = (CheckBox) privacy.findViewById(R.id.privacy_settings_postGameActivityToFacebook);
        assertTrue(post.isChecked());
        post.performClick();
        ((DialogFragment) main().getSupportFragmentManager().findFragmentByTag("privacy")).dismiss();
        String key = UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue();
        until(() -> Long.valueOf(1).equals(((UserState) serverUserField("state")).getState().get(key)));
    }

    // 18
    @Test
    public void thePrivacySettingsCloseWhenTheScreenIsRecreated() throws Exception {
        launchTablet();
        signIn();
        menu(R.id.menu_settings);
        tapItem(untilDialogFragment("settingsDialog"), "Privacy Settings");
        untilDialogFragment("privacy");

        recreate();
        until(() -> main().getSupportFragmentManager().findFragmentByTag("privacy") == null);
    }

    // 19
    @Test
    public void developerSettingsShowTheSessionTurnOnLoggingAndForceALogOut() throws Exception {
        View developer = openDeveloperSettings();
        String uid = ((GameApplication) run.app).getSessionData().getUId();
        assertTrue(((TextView) developer.findViewById(R.id.developer_session)).getText().toString().contains(uid));
        tapItem(developer, "Forced Log Out");
        until(() -> "Logged out".equals(ShadowToast.getTextOfLatestToast()));

        boolean verbose = LogManager.getVerboseLogging();
        developer.findViewById(R.id.developer_settings_allowVerboseLogging).performClick();
        ((DialogFragment) main().getSupportFragmentManager().findFragmentByTag("developer")).dismiss();
        until(() -> LogManager.getVerboseLogging() != verbose);
    }

    // 20
    @Test
    public void purgingTheImageCacheReportsWhenDone() throws Exception {
        tapItem(openDeveloperSettings(), "Purge Image Cache");
        until(() -> "Image purge completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 21
    @Test
    public void theNetworkTimingTestTimesTheTargetsAndMailsTheReport() throws Exception {
        RunningApp.setting("Diagnostics.Network.Target.Urls", run.server.getBaseUrl() + "/Mobile/Players/PlayerService.svc/json/v1.0/ServiceStatus");
        tapItem(openDeveloperSettings(), "Network Diagnostics");
        View diagnostics = untilDialogFragment("diagnostics");
        tapItem(diagnostics, "Timing Test");
        until(() -> diagnostics.findViewById(R.id.network_diagnostics_report_button).isShown());
        assertTrue(((TextView) diagnostics.findViewById(R.id.network_diagnostics_output)).getText().toString().contains("Stand-in server"));

        diagnostics.findViewById(R.id.network_diagnostics_report_button).performClick();
        Intent mail = untilOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    private View openSettings() throws Exception {
        launchTablet();
        menu(R.id.menu_settings);
        return untilDialogFragment("settingsDialog");
    }

    /** Opens the developer settings and long-presses their title, which shows their options. */
    private View openDeveloperSettings() throws Exception {
        tapItem(openSettings(), "Developer Settings");
        View developer = untilDialogFragment("developer");
        developer.findViewById(R.id.settings_title).performLongClick();
        until(() -> developer.findViewById(R.id.developer_listSettings).isShown()
                && ((android.view.ViewGroup) developer.findViewById(R.id.developer_listSettings)).getChildCount() > 0);
        return developer;
    }
}
