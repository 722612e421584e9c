/*
 * Runs the phone account flows: Facebook sign-in and sign-out, the friends tab and invitations,
 * the first-start tutorial and the sign-in promotion. Results are checked on the test server
 * (logins, user fields, relations, wall posts) and in the side menu's sign-in button text. They
 * are also checked through the app's event dispatcher and the broadcasts Robolectric recorded.
 * promotions counts every PromoteAuthDialog recorded as shown during the test, which lets job 36
 * prove the dialog appeared once over several launches.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import syvino.apps.toro.controls.dialogs.InviteFriendsDialog;
import syvino.apps.toro.controls.dialogs.PromoteAuthDialog;
import syvino.apps.toro.controls.dialogs.TutorialLoginDialog;
import syvino.apps.toro.pages.TutorialPage;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.apps.toro.pages.settings.SettingsPage;
import syvino.libs.ui.dialogs.LogoutDialog;
import syvino.libs.ui.storage.UiSettings;
import syvino.services.app.GameApplication;
import syvino.services.events.UserAuthenticationEventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone jobs 5, 6, 9, 10, 35 and 36: signing in and out, the friends tab, the tutorial and the sign-in prompt;
 * with 5 and 6 the start and background jobs 35-37 (Facebook sign-in and out, the app told of it).
 */
public class AccountJobsTest extends PhoneTestBase {

    // phone job 5
    @Test
    public void signingInWithFacebookGreetsTheUserAndTheServerKnowsThem() throws Exception {
        // The listener is added before sign-in, so the list collects each USER_LOGGED_IN event
        // fired by it, and exactly one is expected.
        List<Object> loggedIn = new ArrayList<Object>();
        ((GameApplication) run.app).getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_IN, loggedIn::add);
        signInWithFacebook();
        // Logins read as provider:id, and the signed-in Facebook account is 1000001.
        assertEquals("[FACEBOOK:1000001]", serverLogins().toString());
        assertTrue(((TextView) view(R.id.sidemenu_user_name)).getText().toString().startsWith("Hi Facebook"));
        // The app and its screens were told.
        assertEquals(1, loggedIn.size());
        boolean announced = false;
        // Every broadcast recorded on the application is scanned, and any one with the
        // authentication-changed action is enough.
        for (Intent broadcast : shadowOf(run.app).getBroadcastIntents())
            announced |= "syvino.services.customintents.AUTHENTICATION_CHANGED".equals(broadcast.getAction());
        assertTrue(announced);
    }

    // phone job 6
    @Test
    public void signingOutGoesBackToTheAnonymousUser() throws Exception {
        signInWithFacebook();
        // The signed-in user's id is kept so that after sign-out the server's current user can be
        // shown to be a different one.
        Object signedIn = serverUserField("id");
        click(R.id.sidemenu_button_signInOut);
        Dialog logout = untilDialog(LogoutDialog.class);
        logout.findViewById(syvino.libs.ui.R.id.logout_Dlg_logout_button).performClick();
        // The button reading Sign In again marks the end of sign-out.
        until(() -> "Sign In".equals(((TextView) view(R.id.sidemenu_button_signInOut)).getText().toString()));
        assertTrue(!signedIn.equals(serverUserField("id")));
    }

    // phone job 9
    @Test
    public void theFriendsTabAsksASignedOutUserToSignInWithFacebook() throws Exception {
        launch();
        menu(R.id.menu_whatshot_friends);
        until(() -> shown(R.id.whats_hot_not_authenticated));
        assertEquals(run.app.getString(R.string.whats_hot_not_authenticated),
                ((TextView) view(R.id.whats_hot_app_not_authenticated_header)).getText().toString());
        click(R.id.whats_hot_app_not_authenticated_fbButton);
        // One Facebook tap signs in, lands on What's Hot and flips the side menu button, and all
        // three must hold together.
        until(() -> !serverLogins().isEmpty() && run.screen instanceof WhatsHotPage
                && "Sign Out".equals(((TextView) view(R.id.sidemenu_button_signInOut)).getText().toString()));
    }

    // phone job 10
    @Test
    public void invitingTwoFriendsPostsOnTheirWalls() throws Exception {
        signInWithFacebook();
        menu(R.id.menu_whatshot_friends);
        until(() -> shown(R.id.whats_hot_invite_friends));
        click(R.id.whats_hot_invite_friends);
        Dialog invite = untilDialog(InviteFriendsDialog.class);
        ListView friends = (ListView) invite.findViewById(R.id.invite_friends_list);
        until(() -> friends.getChildCount() == 2);
        // Friends who don't use the app, on Android and with game interests, most mutual friends first.
        assertEquals("[Ben Okafor, Invite, Chloe Martin, Invite]", texts(friends).toString());

        friends.getChildAt(0).findViewById(R.id.friends_invite_button).performClick();
        friends.getChildAt(1).findViewById(R.id.friends_invite_button).performClick();
        // After an invite, a row loses its Invite text, so the flattened list reads names only
        // once both posts exist.
        until(() -> facebookPosts().size() == 2 && texts(friends).toString().equals("[Ben Okafor, Chloe Martin]"));
        // Posts arrive in click order, each addressed to that friend's Facebook id.
        assertEquals("1000003", facebookPosts().get(0).get("to"));
        assertEquals("1000004", facebookPosts().get(1).get("to"));
    }

    // phone job 35
    @Test
    public void theFirstStartRatesTheInstalledGamesThenSignsInFromTheTutorial() throws Exception {
        // Clearing the stored tutorial flag makes this start show the tutorial. The two games
        // installed next become its rows.
        run.stored(UiSettings.GAME_DISCOVERY_TUTORIAL_DISPLAYED, false);
        installOnDevice("com.example.cometdash");
        installOnDevice("com.example.wordlattice");
        launcher();
        untilShown(TutorialPage.class);
        ListView games = (ListView) view(R.id.tutorial_appList);
        until(() -> games.getChildCount() == 2);
        games.getChildAt(0).findViewById(syvino.libs.ui.R.id.rating_buttons_linear_positive).performClick();
        games.getChildAt(1).findViewById(syvino.libs.ui.R.id.rating_buttons_linear_negative).performClick();
        // Row 0 is 1001 (positive, stored as 1) and row 1 is 1003 (negative, stored as -1).
        until(() -> Short.valueOf((short) 1).equals(serverHolds(1001, "rating"))
                && Short.valueOf((short) -1).equals(serverHolds(1003, "rating")));

        click(R.id.tutorial_button);
        Dialog login = untilDialog(TutorialLoginDialog.class);
        login.findViewById(R.id.tutorial_login_button).performClick();
        // The tutorial's login button signs in and lands on What's Hot with the button reading
        // Sign Out.
        until(() -> !serverLogins().isEmpty() && run.screen instanceof WhatsHotPage
                && "Sign Out".equals(((TextView) view(R.id.sidemenu_button_signInOut)).getText().toString()));
    }

    private long promotions() {
        // The count covers all launches in the test, since Robolectric keeps every dialog it saw
        // shown.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof PromoteAuthDialog).count();
    }

    // phone job 36
    @Test
    public void eachSignedOutStartPromotesSignInOnceAndItsButtonSignsIn() throws Exception {
        launch();
        untilDialog(PromoteAuthDialog.class).onBackPressed();
        click(R.id.sidemenu_button_settings);
        untilShown(SettingsPage.class);
        back();
        // Visiting settings and coming back must not show the promotion again, so the count stays
        // at 1.
        assertEquals(1, promotions());

        launch();
        // A second signed-out start shows the promotion again, and its Facebook button signs in
        // and closes it.
        Dialog promote = untilDialog(PromoteAuthDialog.class);
        promote.findViewById(R.id.promote_auth_fbButton).performClick();
        until(() -> !serverLogins().isEmpty() && !promote.isShowing());
    }

    // phone job 36
    @Test
    public void noReminderKeepsThePromotionAwayOnLaterStarts() throws Exception {
        launch();
        // The cancel button stops later promotions, so the second launch adds none and the count
        // stays 1.
        untilDialog(PromoteAuthDialog.class).findViewById(R.id.promote_auth_cancel).performClick();
        launch();
        assertEquals(1, promotions());
    }
}
