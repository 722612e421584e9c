/*
 * Base image button for signing in through a social network. Each constructor reads the button
 * variety from the styled Button attributes and shows the image the subclass returns for it.
 * Subclasses supply the provider type, start sign-in in initiateAuth, and receive results in
 * onActivityResult; since that is not a View callback, the hosting code has to pass results on to
 * it.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import syvino.entities.security.AuthProviderType;
import syvino.libs.ui.R;

public abstract class SocialNetworkLoginButton extends ImageButton {
	//*************************************************************************
	//	Initialization
	//*************************************************************************
	
	public SocialNetworkLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getButtonImageResourceId runs inside this constructor, before the subclass's own fields
		// are initialized.
		this.inflateLayout(context, attrs);
	}

	public SocialNetworkLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflateLayout(context, attrs);
	}

	public SocialNetworkLoginButton(Context context) {
		super(context);
		// Without attributes no image is chosen here.
		this.inflateLayout(context, null);
	}
	
	
	//*************************************************************************
	//	Public methods
	//*************************************************************************
	
	public abstract AuthProviderType getAuthProviderType();
	public abstract void initiateAuth();	
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
	
	//*************************************************************************
	//	Protected methods
	//*************************************************************************
	
	protected abstract int getButtonImageResourceId(ButtonVariety buttonVariety);
	
	
	//*************************************************************************
	//	Private methods
	//*************************************************************************
	
	private void inflateLayout(Context context, AttributeSet attrs) {
		//	Access settings
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button);
			if (typedArray != null) {
				try {
					// Reads the first attribute of the Button styleable, defaulting to 0 when the
					// layout leaves it out.
					ButtonVariety buttonVariety = ButtonVariety.getInstance(typedArray.getInt(0, 0));
					int imageResourceId = this.getButtonImageResourceId(buttonVariety);
					// A resource id of 0 or less leaves the current image unchanged.
					if (imageResourceId > 0) {
						// In the layout editor the image is not set.
						if (!this.isInEditMode()) {
							this.setImageResource(imageResourceId);
						}
					}
				}
				finally {
					// Recycled in finally so the TypedArray is released even if the subclass's
					// lookup throws.
					typedArray.recycle();
				}
			}
		}
	}
}
