/*
 * A tutorial login dialog, built on ToroAuthDialog, that offers a Facebook login button and a skip
 * button. Callers call prepare, which runs prepareForAuth, initializes the login button with the
 * inherited loginIntermediateHandler and wires both buttons through setupOnClickListener.
 * lockButtons hides both buttons behind a progress bar, and unlockButtons reverses it.
 * getLoginButton ignores the provider type and always returns the Facebook button.
 */
package syvino.apps.toro.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import syvino.apps.toro.R;
import syvino.entities.security.AuthProviderType;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.FacebookLoginButton;
import syvino.libs.ui.controls.SocialNetworkLoginButton;
import syvino.libs.ui.dialogs.ToroAuthDialog;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;

public final class TutorialLoginDialog extends ToroAuthDialog
{
    public TutorialLoginDialog(final AppActivity appActivity)
    {
        super(appActivity, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_tutorial_login_layout);
    }

    @Override
    protected final void lockButtons()
    {
        ViewUtil.gone(this, R.id.tutorial_login_button);
        ViewUtil.gone(this, R.id.tutorial_login_skip);
        ViewUtil.visible(this, R.id.tutorial_login_progressBar);
    }

    @Override
    protected final void unlockButtons()
    {
        ViewUtil.visible(this, R.id.tutorial_login_button);
        ViewUtil.visible(this, R.id.tutorial_login_skip);
        ViewUtil.gone(this, R.id.tutorial_login_progressBar);
    }

    @Override
    protected final SocialNetworkLoginButton getLoginButton(final AuthProviderType authProviderType)
    {
        // The provider argument is not used; every provider maps to the single Facebook button.
        return (FacebookLoginButton) ViewUtil.getView(this, R.id.tutorial_login_button);
    }

    /**
     * Same as prepare with no alert message.
     */
    public final void prepare(final Handler loginResultHandler, final IActivityLaunchActionType postLoginAction,
            final DialogInterface.OnClickListener cancelClickListener)
    {
        prepare(loginResultHandler, postLoginAction, null, cancelClickListener);
    }

    @Override
    public final void prepare(final Handler loginResultHandler, final IActivityLaunchActionType postLoginAction,
            final String alertMessage, final DialogInterface.OnClickListener cancelClickListener)
    {
        // Auth state is set up before the buttons are wired, using the handler and the post-login
        // action.
        prepareForAuth(loginResultHandler, postLoginAction);

        final FacebookLoginButton button = (FacebookLoginButton) ViewUtil.getView(this, R.id.tutorial_login_button);

        if (button != null)
        {
            // If the login button is missing, only the skip path is wired.
            button.init(appActivity, loginIntermediateHandler);
            // No extra listener is given, so a click only records FACEBOOK and starts auth.
            setupOnClickListener(button, this, null, BUTTON_POSITIVE);
        }

        // Stored in the inherited field and also attached to the skip button.
        this.cancelClickListener = cancelClickListener;
        final Button skipButton = (Button) ViewUtil.getView(this, R.id.tutorial_login_skip);
        ViewUtil.visible(skipButton);
        // Skip gets BUTTON_NEGATIVE. A click resets the provider to UNKNOWN and then calls the
        // cancel listener, if there is one.
        setupOnClickListener(skipButton, this, this.cancelClickListener, BUTTON_NEGATIVE);
    }

    private void setupOnClickListener(final View button, final Dialog dialog,
                                      final DialogInterface.OnClickListener withListener, final int whichButton)
    {
        // whichButton picks the behaviour: for BUTTON_POSITIVE the view is treated as a
        // SocialNetworkLoginButton, and for any other value only the provider is reset.
        ViewUtil.setOnClickListenerForView(button, new View.OnClickListener() {
            @Override
            public final void onClick(final View v)
            {
                if (BUTTON_POSITIVE == whichButton)
                {
                    final SocialNetworkLoginButton loginButton = (SocialNetworkLoginButton) button;

                    if (loginButton != null)
                    {
                        // The provider is recorded before initiateAuth is called.
                        authProviderType = AuthProviderType.FACEBOOK;
                        loginButton.initiateAuth();
                    }
                }
                else
                {
                    authProviderType = AuthProviderType.UNKNOWN;
                }

                if (withListener != null)
                {
                    // The listener receives this dialog and the button constant, as
                    // DialogInterface.OnClickListener expects.
                    withListener.onClick(dialog, whichButton);
                }
            }
        });
    }
}
