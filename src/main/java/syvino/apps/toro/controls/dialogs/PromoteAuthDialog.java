/*
 * Prompts the user to sign in with Facebook on top of ToroAuthDialog's auth flow. prepare must be
 * called to wire the Facebook and cancel buttons; a Facebook click records its provider and starts
 * authentication, while lockButtons and unlockButtons hide or restore both controls around a
 * progress bar. Cancel stores a no-reminder preference and then dismisses.
 */
package syvino.apps.toro.controls.dialogs;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import syvino.apps.toro.R;
import syvino.entities.security.AuthProviderType;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.FacebookLoginButton;
import syvino.libs.ui.controls.SocialNetworkLoginButton;
import syvino.libs.ui.dialogs.ToroAuthDialog;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;

public final class PromoteAuthDialog extends ToroAuthDialog {
	
	public PromoteAuthDialog(AppActivity appActivity) {
		// Delegates to the private constructor, which applies the translucent theme and inflates
		// the layout.
		this(appActivity, (byte)0);
	}
	
	private PromoteAuthDialog(AppActivity appActivity, byte useless) {
		super(appActivity, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_promote_auth_layout);
	}
	
	protected SocialNetworkLoginButton getLoginButton(AuthProviderType authProviderType) {
		
		SocialNetworkLoginButton button = null;
		// The stored authProviderType, which the Facebook click handler sets, decides the result;
		// for any provider but FACEBOOK this returns null.
		if (AuthProviderType.FACEBOOK == this.authProviderType) {
			button = (FacebookLoginButton)ViewUtil.getView(this, R.id.promote_auth_fbButton);
		}
		
		return button;
		
	}
 
	protected void lockButtons() {
		
		// Disable controls and show progress indicator
		final View loginButton = ViewUtil.getView(this, R.id.promote_auth_fbButton);
		final View cancel = ViewUtil.getView(this, R.id.promote_auth_cancel);
		// Both views must be found for either to be hidden and disabled; the progress bar is shown
		// in any case.
		if (loginButton != null && cancel != null) {
			ViewUtil.gone(loginButton);
			ViewUtil.setClickable(loginButton, false);
			ViewUtil.gone(cancel);
			ViewUtil.setClickable(cancel, false);
		}
		ViewUtil.visible(this, R.id.promote_auth_progressBar);
		
	}
	
	public void prepare(Handler loginResultHandler) {
		// Overload with no post-login action, message or cancel listener.
		prepare(loginResultHandler, null, null, null);
	}
	
	@Override
	public void prepare(Handler loginResultHandler,
			final IActivityLaunchActionType postLoginAction, String message, DialogInterface.OnClickListener cancelListener)
	{
		
		// Set up the listening mechanisms
    	super.prepareForAuth(loginResultHandler, null);
    	
    	// Set up Facebook button
    	final FacebookLoginButton loginButton = ((FacebookLoginButton)ViewUtil.getView(this, R.id.promote_auth_fbButton));
    	if (loginButton != null) {
    		// Runs after prepareForAuth; the button receives the activity and the dialog's
    		// loginIntermediateHandler.
    		loginButton.init(this.appActivity, this.loginIntermediateHandler);
    		
    		// Remember the provider of the pressed button and start authentication
    		final int buttonId = -1;
    		ViewUtil.setOnClickListenerForView(loginButton, new View.OnClickListener() {
    			
    			public void onClick(View v) {
    				// buttonId is fixed at -1, so each click takes this branch: the provider is
    				// stored first so getLoginButton returns this button, then initiateAuth starts
    				// the login.
    				if (-1 == buttonId) {
    					PromoteAuthDialog.this.authProviderType = ((SocialNetworkLoginButton)loginButton).getAuthProviderType();
    					((SocialNetworkLoginButton)loginButton).initiateAuth();
    				}
    				else {
    					PromoteAuthDialog.this.authProviderType = AuthProviderType.UNKNOWN;
    				}
    			}
    			
    		});
    		
    	}
    	
    	// Define the dismiss button handler
    	ImageButton cancelImageButton = 	(ImageButton)ViewUtil.getView(this, R.id.promote_auth_cancel);
    	ViewUtil.visible(cancelImageButton);
    	ViewUtil.setOnClickListenerForView(cancelImageButton, new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// Any failure reading or writing the preference is swallowed, and finally still
    			// dismisses the dialog.
    			try {
    				// Do not show this dialog ever again
    				UiSharedPreferences toroPrefs = PromoteAuthDialog.this.getUiPrefs();
    				if (toroPrefs != null) {
    					toroPrefs.setPromoteAuthenticationDialogNoReminder();
    				}
    			} catch (Throwable t) {
    				// Do nothing
    			} finally {
    				// Dismiss
    				PromoteAuthDialog.this.dismiss();
    			}
    		}
    		
    	});
    	
	}
	
	protected void unlockButtons() {
		
		// Re-enable controls and hide progress indicator
		final View loginButton = ViewUtil.getView(this, R.id.promote_auth_fbButton);
		final View cancel = ViewUtil.getView(this, R.id.promote_auth_cancel);
		// Mirrors lockButtons: both views must exist to be restored, and the progress bar is
		// hidden regardless.
		if (loginButton != null && cancel != null) {
			ViewUtil.visible(loginButton);
			ViewUtil.setClickable(loginButton, true);
			ViewUtil.visible(cancel);
			ViewUtil.setClickable(cancel, true);
		}
		ViewUtil.gone(this, R.id.promote_auth_progressBar);
		
	}
	
}
