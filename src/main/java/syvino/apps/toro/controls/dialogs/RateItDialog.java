/*
 * Shows rating buttons and a skip button for one app, and serves as the rating buttons' listener.
 * Each rating callback is passed on to the listener given at construction; a pre-rate call starts
 * the loading animation, while post-rate or failure stops it and closes the dialog. Skip and
 * completion share onClick, which hides the buttons and dismisses.
 */
package syvino.apps.toro.controls.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import syvino.apps.toro.R;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.RatingButtons;
import syvino.libs.ui.controls.RatingButtonsLinear;
import syvino.libs.ui.dialogs.UiDialog;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.libs.ui.utils.AnimationUtil;
import syvino.services.app.AppActivity;

/**
 * Dialog to rate an app.
 */
public final class RateItDialog extends UiDialog implements View.OnClickListener,
	IRateAppListener
{
	
	/*
	* Members
	*/
	private IRateAppListener rateAppListener;
	private AppActivity activity;
	private UserApp userApp;
	private RatingButtons ratingButtons;
	private Button skipButton;
	private ImageView loadingIndicator;
	
	/*
	 * Construction and Initialization
	 */
	/**
	 * Constructor for dialog
	 */
	public RateItDialog(AppActivity appActivity, UserApp userApp,
		IRateAppListener rateAppListener)
	{
		
    	//constructor for Dialog
    	super(appActivity, android.R.style.Theme_Translucent_NoTitleBar);
    	
    	// Keep around our references
    	this.activity = appActivity;
    	this.userApp = userApp;
    	this.rateAppListener = rateAppListener;
    	
    	// A failure while setting up views is only logged, and only with verbose logging on, so
    	// later fields can stay null; onPreRate and lockAndDismissDialog check loadingIndicator
    	// for that reason.
    	try {
    		
    		//inflate the layout for the dialog
      	setContentView(R.layout.rate_it_overlay_layout);
      	
      	// Wire up buttons
      		// Buttons
      		this.ratingButtons = ((RatingButtonsLinear)ViewUtil.getView(this,
      			R.id.rate_it_overlay_buttons));
      		if (this.ratingButtons != null) {
      			// The dialog registers itself as the listener, so rating results come back through
      			// onPreRate, onPostRate and onRateFailure.
      			this.ratingButtons.setupButtons(this.activity,
      				this, this.userApp);
      		}
      		
      		// Skip button
      		this.skipButton = ((Button)ViewUtil.getView(this,
      			R.id.rate_it_overlay_skip));
      		// Skip uses this dialog's onClick, the same path that closes it after a rating.
      		ViewUtil.setOnClickListenerForView(this.skipButton, this);
      		
      	// Progress indicator
    	this.loadingIndicator = 				(ImageView)ViewUtil
    		.getView(this, R.id.header_loading);
    		
    	} catch (Throwable t) {
    		if (LogManager.getVerboseLogging()) {
    			LogManager.logVerbose(t, "Failed to set up view for the rate it dialog for game %s.",
          		this.userApp.getName());
    		}
    	}
    	
	}
	
	/*
	 * Methods: Rating Overlay Listener
	 */
	@Override
	public void onPreRate(UserApp userApp, short priorRating,
		short nextRating)
	{
		
		// Notify the listener
		this.rateAppListener.onPreRate(userApp, priorRating,
			nextRating);
			
		// Display the progress indicator
		if (this.loadingIndicator != null) {
			AnimationUtil.startLoadingAnimation(this.loadingIndicator);
		}
			
	}
	
	@Override
	public void onPostRate(UserApp userApp, short priorRating,
		short nextRating)
	{
		
		// Notify the listener
		this.rateAppListener.onPostRate(userApp, priorRating,
			nextRating);
		
		// Finish up
		this.lockAndDismissDialog();
		
	}
	
	/**
	 * Failure closes the dialog the same way as success, after telling the outer listener.
	 */
	@Override
	public void onRateFailure(UserApp callingApp, short priorRating,
		short newRating)
	{
		
		// Notify the listener
		this.rateAppListener.onRateFailure(callingApp, priorRating,
			newRating);
		
		// Finish up
		this.lockAndDismissDialog();
		
	}
	
	/*
	 * Helpers
	 */
	private void lockAndDismissDialog() {
		
		// Hide the progress indicator
		if (this.loadingIndicator != null) {
			AnimationUtil.stopLoadingAnimation(this.loadingIndicator);
		}
		
		// Dismiss ourselves
		this.onClick(null);
		
	}
	
	/*
	 * Methods: View Event Listeners
	 */
	@Override
	public void onClick(View v) {
		
		// The view argument is ignored, which lets lockAndDismissDialog pass null; the buttons are
		// hidden before dismiss.
		ViewUtil.gone(this.ratingButtons);
		ViewUtil.gone(this.skipButton);
		
		this.dismiss();
		
	}
	
}
