package syvino.libs.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.entities.attributes.AttributeDBType;
import syvino.entities.attributes.AttributeSchemaValue;
import syvino.entities.security.AuthProviderType;
import syvino.entities.sessions.MobileSessionData;
import syvino.libs.ui.LibsTestApplication;
import syvino.libs.ui.R;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.controls.SocialNetworkLoginButton;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibsTestApplication.class)
public class LibsDialogsTest {
    private AppActivity activity;
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LibsTestApplication.HostActivity.class).create().get();
    }

    @Test
    public void loginOffersFacebookAndGoogle() {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.prepare(new Handler(Looper.getMainLooper()), null, "Sign in to rate games", recorder);

        SocialNetworkLoginButton facebook = (SocialNetworkLoginButton) dialog.findViewById(R.id.loginDlg_FacebookButton);
        SocialNetworkLoginButton google = (SocialNetworkLoginButton) dialog.findViewById(R.id.loginDlg_GoogleButton);
        assertEquals(AuthProviderType.FACEBOOK, facebook.getAuthProviderType());
        assertEquals(AuthProviderType.GOOGLE, google.getAuthProviderType());
        assertTrue(facebook.getVisibility() == View.VISIBLE && facebook.isClickable());
        assertTrue(google.getVisibility() == View.VISIBLE && google.isClickable());
        assertEquals("Sign in to rate games", ((TextView) dialog.findViewById(R.id.loginDlg_subheader)).getText().toString());

        dialog.findViewById(R.id.loginDlg_CancelButton).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void rateAppSendsToTheStoreRemindsOrStopsAsking() throws Exception {
        MarketRateAppDialog dialog = new MarketRateAppDialog(activity, recorder);

        dialog.findViewById(R.id.marketAppDlg_RateButton).performClick();
        assertStoreOpened();
        dialog.findViewById(R.id.marketAppDlg_RemindButton).performClick();
        dialog.findViewById(R.id.marketAppDlg_NoButton).performClick();

        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE), clicks);
        waitFor(() -> storedPrefs().getMarketRateAppNoReminder());
    }

    @Test
    public void updateAppSendsToTheStoreOrSkipsThisVersion() throws Exception {
        MobileSessionData session = new MobileSessionData();
        session.setAttributes(Arrays.asList(new AttributeSchemaValue("Mobile.Toro.CurrentVersion", 2, AttributeDBType.SHORT)));
        UiApplication app = (UiApplication) activity.getApplication();
        app.setSessionData(session);
        UpdateAppDialog dialog = new UpdateAppDialog(activity, recorder);

        dialog.findViewById(R.id.updateAppDlg_UpdateButton).performClick();
        assertStoreOpened();
        dialog.findViewById(R.id.updateAppDlg_NoButton).performClick();

        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
        waitFor(() -> storedPrefs().getUpdateAppVersionNoReminder() == 2);
        assertFalse(UpdateAppDialog.checkRequirements(app));
        // A later session offers a newer version.
        session.setAttributes(Arrays.asList(new AttributeSchemaValue("Mobile.Toro.CurrentVersion", 3, AttributeDBType.SHORT)));
        app.setSessionData(session);
        assertTrue(UpdateAppDialog.checkRequirements(app));
    }

    /** The preferences as stored, read past the app's cache (the dialogs store them in the background). */
    private UiSharedPreferences storedPrefs() {
        return new UiSharedPreferences(activity);
    }

    private void assertStoreOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().contains(activity.getPackageName()));
    }

    /** Runs the main looper until the condition holds (background work and network replies land there). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
