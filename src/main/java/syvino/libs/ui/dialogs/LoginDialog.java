/*
 * Presents a sign-in dialog with Facebook, Google and cancel buttons on top of the ToroAuthDialog
 * base. prepare must run before the dialog is used. It calls prepareForAuth, initializes each
 * social button with the activity and loginIntermediateHandler, wires click handling, stores the
 * cancel listener and sets the subheader. initiateAuth shows the dialog and starts authentication
 * for a provider chosen in code. lockButtons and unlockButtons switch between the three buttons
 * and a progress message and bar.
 */
package syvino.libs.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.entities.security.AuthProviderType;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.controls.FacebookLoginButton;
import syvino.libs.ui.controls.GoogleLoginButton;
import syvino.libs.ui.controls.SocialNetworkLoginButton;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;

public final class LoginDialog extends ToroAuthDialog
{
    private String message;
    private DialogInterface.OnClickListener loginClickListener;

    /**
     * Private so callers use the public constructor, which supplies the transparent dialog style.
     */
    private LoginDialog(final AppActivity activity, final int authenticatingThemeId) {
        super(activity, authenticatingThemeId);
        setContentView(R.layout.dialog_login_layout);
    }

    public LoginDialog(final AppActivity activity) { this(activity, R.style.Dialogs_Custom_Transparent); }

    /**
     * Maps a provider to its button in this layout; any provider other than Facebook or Google
     * gives null.
     */
    @Override
    protected SocialNetworkLoginButton getLoginButton(final AuthProviderType providerType) {
        SocialNetworkLoginButton button = null;
        switch (providerType) {
            case FACEBOOK: {
                button = (FacebookLoginButton) ViewUtil.getView(this, R.id.loginDlg_FacebookButton);
                break;
            }
            case GOOGLE: {
                button = (GoogleLoginButton) ViewUtil.getView(this, R.id.loginDlg_GoogleButton);
                break;
            }
            default:
                break;
        }
        return button;
    }

    @Override
    protected void lockButtons() {
        final View fbButton = ViewUtil.getView(this, R.id.loginDlg_FacebookButton);
        final View googleButton = ViewUtil.getView(this, R.id.loginDlg_GoogleButton);
        final View cancelButton = ViewUtil.getView(this, R.id.loginDlg_CancelButton);

        // The buttons are hidden only when all three views are found, so a layout lacking one of
        // them leaves every button as it is; the progress views follow the same all-or-nothing
        // rule separately.
        if (((null != fbButton) && (null != googleButton)) && (null != cancelButton)) {
            ViewUtil.setClickable(fbButton, false);
            ViewUtil.gone(fbButton);

            ViewUtil.setClickable(googleButton, false);
            ViewUtil.gone(googleButton);

            ViewUtil.setClickable(cancelButton, false);
            ViewUtil.gone(cancelButton);
        }

        // Show the login progress message and progress bar
        final View loginProgressMessage = ViewUtil.getView(this, R.id.loginDlg_loginProgressMessage);
        final View loginProgressBar = ViewUtil.getView(this, R.id.loginDlg_progressBar);

        if (null != loginProgressMessage && null != loginProgressBar) {
            ViewUtil.visible(loginProgressMessage);
            ViewUtil.visible(loginProgressBar);
        }
    }

    @Override
    protected void unlockButtons() {
        final View fbButton = ViewUtil.getView(this, R.id.loginDlg_FacebookButton);
        final View googleButton = ViewUtil.getView(this, R.id.loginDlg_GoogleButton);
        final View cancelButton = ViewUtil.getView(this, R.id.loginDlg_CancelButton);

        // Same all-or-nothing rule as lockButtons: the three buttons come back together or not at
        // all, and then the progress views are hidden.
        if (((null != fbButton) && (null != googleButton)) && (null != cancelButton)) {
            ViewUtil.visible(fbButton);
            ViewUtil.setClickable(fbButton, true);

            ViewUtil.visible(googleButton);
            ViewUtil.setClickable(googleButton, true);

            ViewUtil.visible(cancelButton);
            ViewUtil.setClickable(cancelButton, true);
        }

        final View loginProgressMessage = ViewUtil.getView(this, R.id.loginDlg_loginProgressMessage);
        final View loginProgressBar = ViewUtil.getView(this, R.id.loginDlg_progressBar);
        if (null != loginProgressMessage && null != loginProgressBar) {
            ViewUtil.gone(loginProgressMessage);
            ViewUtil.gone(loginProgressBar);
        }
    }

    @Override
    public void prepare(final Handler loginResultHandler, final IActivityLaunchActionType onLoginCompleteAction,
                        final String message, final DialogInterface.OnClickListener cancelClickListener) {
        // Runs before the buttons are initialized with appActivity and loginIntermediateHandler.
        prepareForAuth(loginResultHandler, onLoginCompleteAction);

        this.message = message;

        // Cleared on every prepare, so the social buttons are wired with no extra listener; their
        // clicks only set the provider, update the subheader and start authentication.
        loginClickListener = null;
        final FacebookLoginButton fbButton = (FacebookLoginButton) ViewUtil.getView(this, R.id.loginDlg_FacebookButton);
        if (fbButton != null) {
            fbButton.init(appActivity, loginIntermediateHandler);
            setupOnClickListener(fbButton, this, loginClickListener, DialogInterface.BUTTON_POSITIVE);
        }
        final GoogleLoginButton googleButton = (GoogleLoginButton) ViewUtil.getView(this, R.id.loginDlg_GoogleButton);
        if (googleButton != null) {
            googleButton.init(appActivity, loginIntermediateHandler);
            setupOnClickListener(googleButton, this, loginClickListener, DialogInterface.BUTTON_POSITIVE);
        }
        // Stored on the inherited field before wiring, so the cancel button forwards to this
        // listener as BUTTON_NEGATIVE.
        this.cancelClickListener = cancelClickListener;
        final ImageButton cancelButton = (ImageButton) ViewUtil.getView(this, R.id.loginDlg_CancelButton);
        if (null != cancelButton) {
            ViewUtil.visible(cancelButton);
            setupOnClickListener(cancelButton, this, this.cancelClickListener, DialogInterface.BUTTON_NEGATIVE);
        }

        final TextView messageView = (TextView) ViewUtil.getView(this, R.id.loginDlg_subheader);
        // A null or empty message hides the subheader instead of showing blank text.
        if (Strings.isNullOrEmpty(this.message))
            ViewUtil.gone(messageView);
        else
            ViewUtil.setText(messageView, message);
    }

    /**
     * The dialog is shown even when the provider has no button here; in that case authProviderType
     * is left unchanged and no authentication starts.
     */
    public void initiateAuth(final AuthProviderType providerType) {
        super.show();

        final SocialNetworkLoginButton loginButton = getLoginButton(providerType);

        if (loginButton != null)
        {
            authProviderType = providerType;
            loginButton.initiateAuth();
            if (loginClickListener != null) {
                loginClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    private void setupOnClickListener(final View button, final Dialog dialog,
                                      final DialogInterface.OnClickListener clickListener, final int whichButton) {
        ViewUtil.setOnClickListenerForView(button, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only a positive click on a SocialNetworkLoginButton records a real provider and
                // starts its authentication; a positive click from any other view, or any negative
                // click, sets the provider to UNKNOWN.
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                    final SocialNetworkLoginButton button = (view instanceof SocialNetworkLoginButton) ? (SocialNetworkLoginButton)view : null;
                    if (null != button) {
                        authProviderType = button.getAuthProviderType();
                        ViewUtil.setText(LoginDialog.this, R.id.loginDlg_subheader, "You are now being logged in...");
                        button.initiateAuth();
                    }
                    else {
                        authProviderType = AuthProviderType.UNKNOWN;
                    }
                }
                else {
                    authProviderType = AuthProviderType.UNKNOWN;
                }
                // The listener hears about every click after the provider is set, receiving the
                // dialog and button constant captured at setup.
                if (null != clickListener) {
                    clickListener.onClick(dialog, whichButton);
                }
            }
        });
    }
}
