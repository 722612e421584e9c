package syvino.services.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.entities.security.AuthProviderType;
import syvino.entities.sessions.MobileSessionData;
import syvino.external.services.google.auth.GoogleAuthActivity;
import syvino.libs.ui.startup.StartupActivity;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;
import syvino.services.app.StartupDatabaseWrapper;
import syvino.services.events.UserAuthenticationEventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Signing in and out from the phone's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class SignInJobsTest {

    private RunningApp run;

    @Before
    public void startApp() throws Exception {
        run = new RunningApp();
        run.launch(null).untilShown(WhatsHotPage.class);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private GameApplication app() {
        return (GameApplication) run.app;
    }

    private boolean signedIn() {
        return app().getContextProvider().getSyvinoContext().isAuthenticated();
    }

    /** The user the server has signed in on the app's device, by the provider's id ("GOOGLE:ann@example.com"). */
    private Object serverUser(String login) throws Exception {
        return ((Map<?, ?>) RunningApp.field(RunningApp.field(run.server, "store"), "usersByLogin")).get(login);
    }

    /** The user the server has on the app's device. */
    private Object serverSessionUser() throws Exception {
        Object device = ((Map<?, ?>) RunningApp.field(RunningApp.field(run.server, "store"), "devices")).values().iterator().next();
        return RunningApp.field(device, "user");
    }

    /** Opens the sign-in dialog from the screen's menu and presses a provider's button. */
    private ToroActivity pressSignIn(int button) {
        ToroActivity page = (ToroActivity) run.screen;
        page.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return page;
    }

    private void signInWithFacebook() throws Exception {
        pressSignIn(R.id.loginDlg_FacebookButton);
        run.until(this::signedIn);
    }

    // 34
    @Test
    public void googleSignInPicksTheDevicesAccountAndSignsInOnTheServer() throws Exception {
        Account account = new Account("ann@example.com", "com.google");
        shadowOf(AccountManager.get(run.app)).addAccount(account);
        AccountManager.get(run.app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.me", "token-ann");

        while (shadowOf((ToroActivity) run.screen).getNextStartedActivityForResult() != null);
        ToroActivity page = pressSignIn(R.id.loginDlg_GoogleButton);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GoogleAuthActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(run.app).clearNextStartedActivities();

        GoogleAuthActivity chooser = Robolectric.buildActivity(GoogleAuthActivity.class, request.intent).setup().get();
        ListView accounts = (ListView) chooser.findViewById(R.id.googleAuth_Accounts);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        shadowOf(page).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        run.until(this::signedIn);
        assertEquals(AuthProviderType.GOOGLE, app().getContextProvider().getSyvinoContext().getAuthProviderType());
        assertNotNull(serverUser("GOOGLE:ann@example.com"));
        assertSame(serverUser("GOOGLE:ann@example.com"), serverSessionUser());
        // The side menu greets the account's owner, with the picture of the Google+ profile.
        run.until(() -> "Hi ann".equals(((TextView) run.screen.findViewById(R.id.sidemenu_user_name)).getText().toString())
                && ((ImageView) run.screen.findViewById(R.id.sidemenu_user_icon)).getDrawable() != null);
    }

    // 35
    @Test
    public void facebookSignInSignsInOnTheServer() throws Exception {
        signInWithFacebook();

        assertEquals(AuthProviderType.FACEBOOK, app().getContextProvider().getSyvinoContext().getAuthProviderType());
        assertSame(serverUser("FACEBOOK:1000001"), serverSessionUser());
    }

    // 36
    @Test
    public void signingOutMakesTheDeviceAnonymousAgain() throws Exception {
        signInWithFacebook();
        Object signedInUser = serverSessionUser();

        ((ToroActivity) run.screen).showLogoutDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_Dlg_logout_button).performClick();
        run.until(() -> !signedIn());

        Object device = ((Map<?, ?>) RunningApp.field(RunningApp.field(run.server, "store"), "devices")).values().iterator().next();
        assertSame(RunningApp.field(device, "anonymous"), RunningApp.field(device, "user"));
        assertFalse(signedInUser == RunningApp.field(device, "user"));
    }

    // 36
    @Test
    public void aForcedResetSignsOutEvenWhenNotSignedIn() throws Exception {
        List<Object> loggedOut = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_OUT, loggedOut::add);

        LogoutHandler.resetUser(app().getServiceManager(), null, true);
        run.until(() -> !loggedOut.isEmpty());
        assertFalse(signedIn());
    }

    // 37
    @Test
    public void signingInTellsTheAppAndItsScreens() throws Exception {
        List<Object> loggedIn = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_IN, loggedIn::add);
        shadowOf(run.app).clearBroadcastIntents();

        signInWithFacebook();

        assertEquals(1, loggedIn.size());
        boolean announced = false;
        for (Intent broadcast : shadowOf(run.app).getBroadcastIntents())
            announced |= "syvino.services.customintents.AUTHENTICATION_CHANGED".equals(broadcast.getAction());
        assertTrue(announced);
        // The login dialog closed once the sign-in was done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // 24
    @Test
    public void aLaterStartRenewsADayOldSessionAndRestoresTheSignedInUser() throws Exception {
        signInWithFacebook();
        StartupDatabaseWrapper stored = new StartupDatabaseWrapper(run.app);
        MobileSessionData session = stored.readSessionData();
        long firstSessionId = session.getSessionId();
        session.setCreatedDt(new Date(System.currentTimeMillis() - 2 * 86400000L));
        stored.storeSessionData(session);
        // The app writes it on its background database writer: the later start comes after that.
        run.until(() -> stored.readSessionData().getCreatedDt().getTime() < System.currentTimeMillis() - 86400000L);
        List<Object> restored = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_RESTORE, restored::add);

        Intent splash = new Intent(run.app, StartupActivity.class);
        run.open(splash).until(() -> !restored.isEmpty() && app().getSessionData().getSessionId() != firstSessionId);
        assertTrue(signedIn());
        assertSame(serverUser("FACEBOOK:1000001"), serverSessionUser());
    }
}
