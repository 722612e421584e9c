package syvino.apps.toro.controls.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.InviteFriendsAdapter;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.IRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.dialogs.UiDialog;
import syvino.services.social.facebook.AppUserStatus;
import syvino.services.social.facebook.FQLFriendsQueryBuilder;
import syvino.services.social.facebook.FacebookUser;
import syvino.services.utils.FacebookUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog for inviting Facebook friends who do not use the app yet.
 */
public final class InviteFriendsDialog extends UiDialog {
	
	/**
	 * Toro Activity context
	 */
	ToroActivity activity;
	
    /**
     * List of Facebook friends to show
     */
    List<FacebookUser> facebookFriends;
    
    /**
	 * List of user IDs that have been invited this session
	 */
	private List<Long> recentlyInvitedFriends;
	
	/**
	 * To build FQL Queries
	 */
	private FQLFriendsQueryBuilder builder;
    
    
    /**
     * Construction
     */
    public InviteFriendsDialog(ToroActivity activity) {
        // Constructor for Dialog
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
 
        // Inflate the layout for the dialog
        setContentView(R.layout.invite_friends_layout);
 
        // Store context
        this.activity = activity;
         
        // Initialize recent invited friends list
        this.recentlyInvitedFriends = new ArrayList<Long>();
        
        // Build the FQL Query to find friends that do not use the app
        this.builder = new FQLFriendsQueryBuilder().addDevices().addGameInterests()
        		.addMutualFriends().setAppUserStatus(AppUserStatus.NOT_APP_USER)
        		.setNumFriends(500);
        
    }

    /**
     * Show the dialog.
     */
    @Override
    public void show() {
    	
    	
    	// Define response callback with results
    	IRequestCallback<List<FacebookUser>> callback = new IRequestCallback<List<FacebookUser>>() {

    		// Handle success path
			@Override
			public void onResponse(final List<FacebookUser> results) {

				// Move onto the UI thread before touching fields or views, because postDisplay
				// changes the view hierarchy and shows the dialog.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						// Set results of friends list and render
						facebookFriends = results;
					    // On success the dialog becomes visible here, through postDisplay; show()
					    // itself just starts the friends request.
					    InviteFriendsDialog.this.postDisplay();
					    
					}
					
				});
				        
			}
 		
			// Handle error path
			@Override
			public void onFailure(final Throwable caught) {
				
				// Failure also goes to the UI thread, because handleNoResults changes views.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						if (LogManager.getVerboseLogging()) {
							LogManager.logVerbose(caught, "Failed to get friends from Facebook for user.");
						}
						
						// Handle no results
						InviteFriendsDialog.this.handleNoResults();
						InviteFriendsDialog.super.show();
						
					}
					
				});
				
			}
    		
    	};
    	
    	// Request friends using Android
    	try {
			// If this call throws, the error is only logged and no callback runs, so postDisplay
			// and super.show() are never reached.
			this.activity.getServiceManager().getFacebookService()
				.getFriendsWithAndroid(this.builder, callback);
		} catch (Throwable t) {
			LogManager.logError(t, "Failed to get initial data to invite facebook friends.");
		}
    	
    }
    
    /**
     * On close, write back to the service cache, under the same builder, the friends who were not
     * invited this session, so they are what a later query for this builder gets.
     */
    @Override
    public void dismiss() {
    	
    	try {
    		
			// If results never arrived, the cache is left untouched.
			if (this.facebookFriends == null || this.recentlyInvitedFriends == null) {
				// Do nothing
			}
			else {
				// Don't put the user in the list if they've been invited, otherwise add them
				List<FacebookUser> entriesNotInvited = new ArrayList<FacebookUser>();
				for (FacebookUser user : this.facebookFriends) {
					// The adapter gets this same list instance in postDisplay, so invites made in
					// the list are seen here.
					if (!this.recentlyInvitedFriends.contains(user.getUid())) {
						entriesNotInvited.add(user);
					}
				}
				
				// Set the cache
				this.activity.getServiceManager().getFacebookService().updateGetFriendsCache(this.builder,
						entriesNotInvited);
			}
		} catch (Throwable t) {
			// Failures are swallowed so that super.dismiss() below always runs.
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to update gets friends cache.");
			}
		}
    	
    	// Finish dismissing
    	super.dismiss();
    	
	}
    
    /**
     * Render the retrieved model.
     */
    protected void postDisplay() {
    	
    	// Filtering and binding are in separate try blocks, so a failure while filtering still
    	// reaches the binding step and super.show().
    	try {
			// Grab the model and see if it was set. A null model takes the else branch.
			List<FacebookUser> list = this.facebookFriends;
			
			// Use the Android users
			if (list != null && !list.isEmpty()) {
				
				// Filter users to the ones with game interests using Android
				List<FacebookUser> androidUsers = FacebookUtil.getAndroidUsers(list);
				// facebookFriends is replaced by the filtered list. Both the adapter and the cache
				// written on dismiss see only Android users with game interests.
				List<FacebookUser> androidUsersWithGames = FacebookUtil.getUsersWithGameInterests(androidUsers);
				this.facebookFriends = androidUsersWithGames;
				
				// Sort users
				List<FacebookUser> sortedUsers = this.facebookFriends;
				// Sorts in place by FacebookUser's natural order, then reverses it, giving
				// descending order.
				Collections.sort(sortedUsers);
				Collections.reverse(sortedUsers);
			}
			// Handle no results
			else {
				handleNoResults();
			}
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to set up the model for users to invite their friends.");
			}
		}
    	
    	try {
    		
    		// Filtering can empty a non-empty list, so emptiness is checked again here. With an
    		// empty input, handleNoResults runs twice. It only sets margins and visibility, so the
    		// layout ends up the same.
    		if (this.facebookFriends == null || this.facebookFriends.isEmpty()) {
    			handleNoResults();
    		}
    		else {
    			// Set up the list adapter and bind to the view
    			FrameworkListView listView = ((FrameworkListView)ViewUtil.getView(this, R.id.invite_friends_list));
    			if (listView != null) {
    				listView.setAdapter(new InviteFriendsAdapter(this.activity, this.facebookFriends,
    						this.recentlyInvitedFriends));
    			}
    		}
    		
		} catch (Throwable t) {
			LogManager.logError(t, "Failed to set up view for users to invite their facebook friends.");
		}
    	
    	// Finish starting the dialog
    	super.show();
    	
    }
    
    /*
     * Handle the case when no friends have been returned
     */
    void handleNoResults() {
    	
    	try {
    		
    		// Get the robot view
    		View layoutOfRobot = ViewUtil.getView(this, R.id.invite_friends_robot);
    		
    		if (layoutOfRobot != null) {
        		
        		// Get margin params
        		ViewGroup.LayoutParams controlLayoutParams = layoutOfRobot.getLayoutParams();
        		// Only width, height and the margins below carry over into the new params. Any
        		// RelativeLayout rules on the old params are not copied.
        		ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(controlLayoutParams);
        		
        		// Margins to apply
    	  	   	int leftMargin = 0;
        	  	// setMargins takes pixels, so this is 200 px regardless of screen density.
        	  	int topMargin = 200;
        	  	int rightMargin = 0;
        	  	int bottomMargin = 0;
        	  	
        	  	// Push the robot down from the top
        	  	margins.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        	  	RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(margins);
        	  	
        	  	// Set layout parameters
        	  	layoutOfRobot.setLayoutParams(newParams);

    		}
        	
          	// Hide the list view
        	ViewUtil.gone(this, R.id.invite_friends_list);
        		
      		// Show the display that no results were returned
      		ViewUtil.visible(this, R.id.invite_friends_friendless);
        	
		} catch (Throwable t) {
			
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to handle no results.");
			}
		}
        
	}
    
}
