/*
 * Provides the Facebook variant of a social-network login button. It reports the FACEBOOK
 * provider, picks a drawable for each size variety, and forwards both the start of authentication
 * and activity results to a FacebookLoginHandler. That handler exists only after init has been
 * called with the hosting activity and a result Handler. Before then, initiateAuth and
 * onActivityResult silently do nothing.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;

import syvino.entities.security.AuthProviderType;
import syvino.libs.ui.R;
import syvino.services.app.AppActivity;
import syvino.services.social.facebook.FacebookLoginHandler;

public class FacebookLoginButton extends SocialNetworkLoginButton
{
	private FacebookLoginHandler loginHandler;
	
	public FacebookLoginButton(Context context)
	{
		super(context);
	}
	
	public FacebookLoginButton(Context context, AttributeSet attrs)
    {  
		super(context, attrs);
    }
	
	public FacebookLoginButton(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
    }
	
	@Override
	public final AuthProviderType getAuthProviderType()
	{
		return AuthProviderType.FACEBOOK;
	}
	
	@Override
	protected final int getButtonImageResourceId(ButtonVariety variety)
    {
		// This stays 0 for UNKNOWN, which falls to the default branch, so callers get no drawable
		// id for that variety.
		int imageResourceId = 0;
		
		switch (variety)
		{
			case SMALL:
			{
				imageResourceId = R.drawable.btn_fb_login_small;
				break;
			}
			case MEDIUM:
			{
				imageResourceId = R.drawable.btn_fb_login_medium;
				break;
			}
			case LARGE:
			{
				imageResourceId = R.drawable.btn_fb_login_large;
				break;
			}
			case WIDE:
			{
				imageResourceId = R.drawable.connect_button;
				break;
			}
			default:
			{
				break;
			}
		}
		
		return imageResourceId;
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
		// Each call builds a new handler, replacing any earlier one.
		this.loginHandler = new FacebookLoginHandler(hostingActivity, loginResultHandler);
    }
}
