/*
 * Provides the Google variant of a social-network login button, reporting the GOOGLE provider and
 * passing authentication to a GoogleLoginHandler created by init. Until init runs, initiateAuth
 * and onActivityResult do nothing because of their null checks.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;

import syvino.entities.security.AuthProviderType;
import syvino.libs.ui.R;
import syvino.services.app.AppActivity;
import syvino.services.social.google.GoogleLoginHandler;

public class GoogleLoginButton extends SocialNetworkLoginButton
{
	private GoogleLoginHandler loginHandler;
	
	public GoogleLoginButton(Context context)
	{
		super(context);
	}
	
	public GoogleLoginButton(Context context, AttributeSet attrs)
    {  
		super(context, attrs);
	}
	
	public GoogleLoginButton(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
    }
	
	@Override
	public final AuthProviderType getAuthProviderType()
	{
		return AuthProviderType.GOOGLE;
	}
	
	@Override
	protected final int getButtonImageResourceId(ButtonVariety variety)
    {
		// Every variety, UNKNOWN included, maps to the same large drawable, so the requested size
		// has no effect.
		return R.drawable.btn_google_login_large;
    }
	
	@Override
	public final void initiateAuth()
    {
		if (this.loginHandler != null)
        {
			this.loginHandler.initiateAuth();
        }
    }
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (this.loginHandler != null)
		{
			this.loginHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public final void init(AppActivity hostingActivity, Handler loginResultHandler)
    {
		// Calling init again discards the previous handler and builds a new one bound to the given
		// activity and result Handler.
		this.loginHandler = new GoogleLoginHandler(hostingActivity, loginResultHandler);
    }
}
