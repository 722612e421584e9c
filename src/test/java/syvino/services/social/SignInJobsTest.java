/*
 * Runs sign-in flows end to end on the phone setup of PhoneTestBase: Google sign-in through the
 * account chooser, a forced reset with no user, and a later start that renews an old session. Each
 * test drives the UI or the app's handlers, waits with run.until for an app event or state, then
 * checks the server's user store. The server's user for the session is compared by identity with
 * the user stored under the expected login.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import syvino.apps.toro.PhoneTestBase;
import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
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

/**
 * Start and background jobs 24, 34 and 36 on the phone, against the stand-in server: Google sign-in,
 * a forced reset, the signed-in user restored by a later start (Facebook sign-in and sign-out are
 * AccountJobsTest's jobs 5 and 6).
 */
public class SignInJobsTest extends PhoneTestBase {

    private GameApplication app() {
        return (GameApplication) run.app;
    }

    private boolean signedIn() {
        return app().getContextProvider().getSyvinoContext().isAuthenticated();
    }

    /** The user the server has signed in on the app's device, by the provider's id ("GOOGLE:ann@example.com"). */
    private Object serverUser(String login) throws Exception {
        // Map.get gives null when the server has never signed that login in.
        return ((Map<?, ?>) RunningApp.field(RunningApp.field(run.server, "store"), "usersByLogin")).get(login);
    }

    /** Opens the sign-in dialog from the screen's menu and presses a provider's button. */
    private ToroActivity pressSignIn(int button) {
        ToroActivity page = (ToroActivity) run.screen;
        // The dialog must be shown first, so that getLatestDialog finds it and the button's own
        // click listener runs.
        page.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return page;
    }

    // start and background job 34
    @Test
    public void googleSignInPicksTheDevicesAccountAndSignsInOnTheServer() throws Exception {
        launch();
        Account account = new Account("ann@example.com", "com.google");
        shadowOf(AccountManager.get(run.app)).addAccount(account);
        // A token is set for that scope beforehand, so a request for it on this account gives
        // token-ann without a prompt.
        AccountManager.get(run.app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.me", "token-ann");

        while (shadowOf((ToroActivity) run.screen).getNextStartedActivityForResult() != null);
        ToroActivity page = pressSignIn(R.id.loginDlg_GoogleButton);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GoogleAuthActivity.class.getName(), request.intent.getComponent().getClassName());
        // Clears the started activities recorded on the application as well, so later checks see
        // only what happens after this point.
        shadowOf(run.app).clearNextStartedActivities();

        // The chooser is built from the very intent the page sent and taken through create, start
        // and resume, as Android would launch it.
        GoogleAuthActivity chooser = Robolectric.buildActivity(GoogleAuthActivity.class, request.intent).setup().get();
        ListView accounts = (ListView) chooser.findViewById(R.id.googleAuth_Accounts);
        // Clicking position 0 picks ann's account, the only one added; performItemClick needs the
        // row's view, taken from the adapter.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver the result by itself, so the chooser's result code and
        // intent are handed to the page here.
        shadowOf(page).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        run.until(this::signedIn);
        assertEquals(AuthProviderType.GOOGLE, app().getContextProvider().getSyvinoContext().getAuthProviderType());
        assertNotNull(serverUser("GOOGLE:ann@example.com"));
        // assertSame: the user the server ties to this session must be the very object stored
        // under the Google login, not just an equal one.
        assertSame(serverUser("GOOGLE:ann@example.com"), serverUserField(null));
        // The side menu greets the account's owner, with the picture of the Google+ profile.
        run.until(() -> "Hi ann".equals(((TextView) run.screen.findViewById(R.id.sidemenu_user_name)).getText().toString())
                && ((ImageView) run.screen.findViewById(R.id.sidemenu_user_icon)).getDrawable() != null);
    }

    // start and background job 36
    @Test
    public void aForcedResetSignsOutEvenWhenNotSignedIn() throws Exception {
        launch();
        List<Object> loggedOut = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_OUT, loggedOut::add);

        // With a null user and force set to true, the reset still runs to the end and fires
        // USER_LOGGED_OUT although no one was signed in.
        LogoutHandler.resetUser(app().getServiceManager(), null, true);
        run.until(() -> !loggedOut.isEmpty());
        assertFalse(signedIn());
    }

    // start and background job 24
    @Test
    public void aLaterStartRenewsADayOldSessionAndRestoresTheSignedInUser() throws Exception {
        signInWithFacebook();
        StartupDatabaseWrapper stored = new StartupDatabaseWrapper(run.app);
        MobileSessionData session = stored.readSessionData();
        long firstSessionId = session.getSessionId();
        // The creation time is set two days back (2 × 86400000 ms), so at the next start the
        // session is over a day old.
        session.setCreatedDt(new Date(System.currentTimeMillis() - 2 * 86400000L));
        stored.storeSessionData(session);
        // The app writes it on its background database writer: the later start comes after that.
        run.until(() -> stored.readSessionData().getCreatedDt().getTime() < System.currentTimeMillis() - 86400000L);
        List<Object> restored = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_RESTORE, restored::add);

        Intent splash = new Intent(run.app, StartupActivity.class);
        // The new start must both fire USER_RESTORE and hold a session id other than the first
        // one, showing the session renewed with the user kept.
        run.open(splash).until(() -> !restored.isEmpty() && app().getSessionData().getSessionId() != firstSessionId);
        assertTrue(signedIn());
        // The renewed session is still tied on the server to the same Facebook user.
        assertSame(serverUser("FACEBOOK:1000001"), serverUserField(null));
    }
}
