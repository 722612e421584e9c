package syvino.services.social.google;

import android.os.Handler;
import android.os.Message;

import syvino.external.services.google.GoogleApi;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.app.AppActivity;
import syvino.services.entities.LoginWrapper;
import syvino.services.social.LoginHandler;
import syvino.services.social.SocialSession;

/**
 * Handles logging in with Google+
 */
public final class GoogleLoginHandler extends LoginHandler implements
    GoogleApi.GoogleAuthListener
{
    private GoogleApi.GoogleAuthListener mAuthListener;

    /**
     * Default constructor.
     * @param callingActivity The Activity that is initiating login.
     * @param callingLoginResultHandler The Handler that will receive the result of login.
     */
    public GoogleLoginHandler(AppActivity callingActivity,
        Handler callingLoginResultHandler)
    {
        // The base class receives the Google service, so the GoogleService cast on mSocialService
        // below relies on this getter returning one.
        super(callingActivity.getServiceManager().getGoogleService(),
            callingActivity, callingLoginResultHandler);

        ((GoogleService)mSocialService).setPermissions(PERMISSIONS);
    }

    /** Google+ permissions that we are asking for. */
    private static final String[] PERMISSIONS =
        new String[] { "oauth2:https://www.googleapis.com/auth/plus.me" };

    @Override
    public final boolean initiateAuth() {
        // If the base class declines to start, Google authorization is never begun.
        if (!super.initiateAuth())
            return false;

        // This handler is the listener, so onComplete and onCancel below receive the outcome of
        // authorize.
        mAuthListener = this;

        mSocialService.login(mCallingActivity, PERMISSIONS, mAuthListener);
        return true;
    }

    @Override
    protected final void handleLoginMessage(Message msg) {
        super.handleLoginMessage(msg);
    }

    @Override
    protected final void loginToSyvino(SocialSession socialSession,
        HttpRequestCallback<LoginWrapper> callbackHandler) throws FrameworkException
    {
        // Only Google sessions are expected here; any other session type throws
        // ClassCastException.
        GoogleSession googleSession = (GoogleSession)socialSession;

        mCallingActivity.getServiceManager().getPlayerService().login(googleSession, false, callbackHandler);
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

    /** {@inheritDoc} */
    @Override
    public final void getUserInfoAndLogin() {

        super.getUserInfoAndLogin();

        // The profile fetch runs on a background executor and reports its status to the login
        // result handler as a message.
        mSocialService.getCurrentUserInfo(mLoginResultHandler);
    }

    /** Implementation of GoogleAuthListener.
     * This gets called when the user successfully authenticates with google.
     */
    @Override
    public final void onComplete() {
        getUserInfoAndLogin();
    }

    /** Implementation of GoogleAuthListener.
     * This gets called when the user cancels authentication before
     * finishing.
     */
    @Override
    public final void onCancel() {
        cancelLogin();
    }
}
