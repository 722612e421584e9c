package syvino.libs.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import syvino.entities.security.AuthProviderType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.libs.ui.controls.SocialNetworkLoginButton;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;
import syvino.services.social.SocialSessionCreationStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base login dialog. Subclasses supply the per-provider login buttons and the button locking.
 * Login progress arrives as Messages whose what field is parsed into a
 * SocialSessionCreationStatus.
 */
abstract public class ToroAuthDialog extends UiDialog {
    protected DialogInterface.OnClickListener cancelClickListener;
    protected IActivityLaunchActionType postLoginAction = null;
    /**
     * Picks which login button receives activity results and is reported in auth analytics. It
     * stays UNKNOWN until a caller sets it.
     */
    public AuthProviderType authProviderType = AuthProviderType.UNKNOWN;
    protected AppActivity appActivity;

    public ToroAuthDialog(AppActivity callingActivity, int theme) {
        super(callingActivity, theme);
        this.appActivity = callingActivity;
    }

    /**
     * Forwards an activity result to the login button of the current auth provider.
     *
     * @param requestCode result request code
     * @param resultCode  result code for the operation
     * @param data        typically used when resulting from an external call, will be null normally
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // write a log, usually turned off
        if (LogManager.getVerboseLogging())
            LogManager.logVerbose("LoginDialog - onActivityResult: %d %d %s", requestCode, resultCode, authProviderType);

        // get the relevant login button and forward request code along
        SocialNetworkLoginButton loginButton = getLoginButton(authProviderType);
        // When getLoginButton returns null, the result is dropped.
        if (loginButton != null) loginButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces loginIntermediateHandler with a new wrapper around loginResultHandler, stores the
     * post-login action, and re-enables the buttons. Call it before each login attempt.
     */
    protected final void prepareForAuth(Handler loginResultHandler, IActivityLaunchActionType postLoginAction) {
        // save the auth handler info
        this.loginIntermediateHandler = new LoginResponseHandler(this, loginResultHandler);
        // cache post login action, preparing UI for give auth action
        this.postLoginAction = postLoginAction;
        // enable interaction
        unlockButtons();
    }

    /**
     * Passes each message first to the dialog, then to the caller's handler, in that order on the
     * same thread.
     */
    private static final class LoginResponseHandler extends Handler {
        private final ToroAuthDialog mAuthDialog;
        private final Handler mLoginResultHandler;

        private LoginResponseHandler(ToroAuthDialog gameLoginDialog, Handler loginResultHandler) {
            this.mAuthDialog = gameLoginDialog;
            this.mLoginResultHandler = loginResultHandler;
        }

        @Override
        public final void handleMessage(final Message msg) {
            // first act on result, then let handler know about it, if handler removes dialog for instance, then we can't act on it
            mAuthDialog.handleLoginResult(msg);
            // Called directly, not posted, so it runs after handleLoginResult has already finished
            // the login and possibly dismissed the dialog.
            mLoginResultHandler.handleMessage(msg);
        }
    }

    protected final void handleLoginResult(Message msg) {
        // A what value that does not parse becomes UNKNOWN. UNKNOWN matches no case below, so it
        // is ignored.
        SocialSessionCreationStatus status = EnumUtil.tryParseEnum(SocialSessionCreationStatus.class, msg.what, SocialSessionCreationStatus.UNKNOWN);
        if (LogManager.getVerboseLogging())
            LogManager.logVerbose("Handle login result: %s, post login action: %s.", status, postLoginAction == null ? "N/A" : postLoginAction);
        // Any status not listed leaves the buttons and the dialog unchanged.
        switch (status) {
            // error statuses
            case ERROR_GETTING_USER_INFO_FROM_PROVIDER:
            case USER_NOT_SETUP_ON_PROVIDER:
            case ERROR_LOGGING_IN_TO_SYVINO:
            case ERROR_LOGGING_IN_TO_PROVIDER:
                loginComplete(false, status);
                break;

            // we've actually finished the login
            case SUCCESS_LOGGING_IN_TO_SYVINO:
                loginComplete(true, status);
                break;

            // statuses meaning "unlock buttons so user can retry"
            case EXTERNAL_DIALOG_CLOSED:
            case LOGIN_CANCELED:
            case NO_PROVIDER_SESSION:
                unlockButtons();
                break;

            // statuses meaning "lock buttons so user knows progress is being made"
            case GETTING_USER_INFO_FROM_PROVIDER:
            case GOT_USER_INFO_FROM_PROVIDER:
            case LOGGING_IN_TO_PROVIDER:
                lockButtons();
                break;
        }
    }

    /**
     * The order is fixed: analytics, a failure toast, listener notification, the post-login
     * action, then dismissal. The listener is told before the dialog closes.
     */
    private void loginComplete(boolean authSucceeded, SocialSessionCreationStatus authResultStatus) {
        //----- 1st discover analytics that need logging
        Map<AnalyticsEventParamName, String> eventParams = new HashMap<AnalyticsEventParamName, String>();
        eventParams.put(AnalyticsEventParamName.AUTH_PROVIDER, authProviderType.toString());
        eventParams.put(AnalyticsEventParamName.AUTH_SESSION_CREATION_STATUS, authResultStatus.toString());
        AnalyticsEventType eventType = AnalyticsEventType.AUTH_SUCCESS;
        //----- 2nd display message if auth failed
        if (!authSucceeded) {
            // default to an "unknown" but something went wrong message
            String message = "An error occurred, please try again later.";
            // Only GOOGLE gets provider-specific text. Every other provider shows the generic
            // message.
            if (AuthProviderType.GOOGLE == authProviderType) {
                if (SocialSessionCreationStatus.USER_NOT_SETUP_ON_PROVIDER == authResultStatus)
                    message = "To login, please upgrade your gmail to Google+.";
                else
                    message = "Sorry, trouble connecting to Google+. If you could please try again shortly.";
            }
            WidgetUtil.makeToast(appActivity.getContext(), message, 7000);
            eventType = AnalyticsEventType.AUTH_FAILURE;
        }
        //----- 3 log event
        try {
            // Tracking failures are only logged, so analytics can never stop the dialog from
            // closing.
            appActivity.getServiceManager().getAnalyticsService().trackEvent(appActivity, eventType, eventParams);
        } catch (Throwable t) {
            LogManager.logWarning(t, "AnalyticsService failed to handle tracking authentication event.");
        }

        //----- 4 notify listener
        // let the current activity know the dialog is closing - do while still have activity reference
        if (null != cancelClickListener) cancelClickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        //----- 5 start auth complete action if auth succeeded
        if (authSucceeded) {
            // With no post-login action, the current action is restarted so the screen reloads as
            // authenticated.
            if (null == postLoginAction) {
                ActivityManager.Instance.restartAction(appActivity);
                // reload the screen if auth is successful and show user he/she has been authenticated.
            } else ActivityManager.Instance.startAction(appActivity, postLoginAction, true);
        }
        //----- 6 close dialog
        try {
            // Dismissal comes last, after any activity launch. A failure here is only logged.
            this.dismiss();
        } catch (Throwable t) {
            LogManager.logWarning(t, "LoginDialog - Failed to dismiss.");
        }
    }

    protected abstract void lockButtons();
    protected abstract void unlockButtons();

    protected Handler loginIntermediateHandler;
    public abstract void prepare(Handler loginResultHandler, IActivityLaunchActionType authenticationAction, String privacyStatement, DialogInterface.OnClickListener closeClickListener);
    protected abstract SocialNetworkLoginButton getLoginButton(AuthProviderType authProviderType);
}
