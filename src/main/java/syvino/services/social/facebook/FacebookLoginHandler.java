package syvino.services.social.facebook;

import android.os.Handler;

import syvino.framework.exceptions.FrameworkException;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.app.AppActivity;
import syvino.services.entities.LoginWrapper;
import syvino.services.social.LoginHandler;
import syvino.services.social.SocialSession;

/**
 * Handles logging in with Facebook
 */
public final class FacebookLoginHandler extends LoginHandler implements
    FacebookSdk.AuthListener
{
    /** Facebook permissions that we are asking for: posting game activity, reading friends' interests. */
    private static final String[] PERMISSIONS =
        new String[] { "publish_actions", "friends_interests" };

    /**
     * Default constructor.
     * @param callingActivity The Activity that is initiating login.
     * @param callingLoginResultHandler The Handler that will receive the result of login.
     */
    public FacebookLoginHandler(AppActivity callingActivity,
        Handler callingLoginResultHandler)
    {
        super(callingActivity.getServiceManager().getFacebookService(),
            callingActivity, callingLoginResultHandler);
    }

    @Override
    public final boolean initiateAuth() {
        if (!super.initiateAuth())
            return false;

        mSocialService.login(mCallingActivity, PERMISSIONS, this);
        return true;
    }

    @Override
    protected final void loginToSyvino(SocialSession socialSession,
        HttpRequestCallback<LoginWrapper> callbackHandler) throws FrameworkException
    {
        FacebookSession facebookSession = (FacebookSession)socialSession;

        mCallingActivity.getServiceManager().getPlayerService().login(facebookSession, false, callbackHandler);
    }

    @Override
    protected final boolean refreshAuthState() {
        // A session that is still valid skips re-authorization and goes straight to fetching the
        // profile.
        if (mSocialService.isSessionValid()) {
            getUserInfoAndLogin();
            return true;
        }

        return super.refreshAuthState();
    }

    @Override
    protected final void getUserInfoAndLogin() {
        super.getUserInfoAndLogin();

        mSocialService.getCurrentUserInfo(mLoginResultHandler);
    }

    /** Called when the user has authorized the app on Facebook. */
    @Override
    public final void onComplete() {
        getUserInfoAndLogin();
    }

    /** Called when the user cancels the authorization. */
    @Override
    public final void onCancel() {
        cancelLogin();
    }
}
