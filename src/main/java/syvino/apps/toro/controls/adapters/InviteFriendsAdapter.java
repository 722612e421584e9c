/*
 * Builds one list row per Facebook friend, showing the picture, the name, and either a check mark
 * for friends already invited or an invite button. A friend counts as invited when their id is in
 * the in-memory recentlyInvited list or is recorded for the current user in the SQLite store
 * behind SocialDatabaseWrapper. Rows are recycled through a view holder kept in the view's tag.
 * Pressing invite opens a wall-post dialog through FacebookService, and its callback records the
 * invite in both the list and the store, then flips the row to the check mark on the UI thread.
 */
package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.entities.ImageTypes;
import syvino.entities.social.FacebookResult;
import syvino.entities.users.MobileUser;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.services.android.SocialDatabaseWrapper;
import syvino.services.social.facebook.FacebookService;
import syvino.services.social.facebook.FacebookUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of Facebook friends that can be invited.
 */
public final class InviteFriendsAdapter extends ArrayAdapter<FacebookUser>
{	
	/**
	 * The view holder for the table list.
	 */
	static final class InviteFriendsViewHolder 
	{
		/**
		 * These are looked up once when a row is inflated, so recycled rows skip the view
		 * searches.
		 */
		FrameworkImageView picture;
		ImageView checkMark;
		TextView name;	
		Button inviteButton;
	}
	
	/**
	 * This is the same list given to the ArrayAdapter super constructor, so the positions the list
	 * passes in index straight into it.
	 */
	private final List<FacebookUser> facebookFriends;
	/**
	 * Ids invited while this adapter lives. It may start null; the success callback creates it on
	 * demand and appends each newly invited id.
	 */
	List<Long> recentlyInvited;
	final ToroActivity activity;
	/**
	 * Created from the activity's Android context so that invites are kept beyond this adapter's
	 * in-memory list.
	 */
	SocialDatabaseWrapper inviteFriendsDatabaseWrapper;
	
	/**
	 * Initializes the adapter with a list of Facebook friends and the ids of recently invited friends.
	 */
	public InviteFriendsAdapter(
			ToroActivity activity,
			List<FacebookUser> facebookFriends,
			List<Long> recentlyInvited) 
	{
		super(activity, R.layout.invite_friends_list_item, facebookFriends);
		this.activity = activity;
		this.facebookFriends = facebookFriends;
		this.recentlyInvited = recentlyInvited;
		inviteFriendsDatabaseWrapper = new SocialDatabaseWrapper(this.activity.getContextProvider().getAndroidContext());
	}

	/**
	 * Get the view for the invite friends list.
	 */
	@Override
	public final View getView(int position, View myConvertView, ViewGroup parent) 
	{
		try
		{
			InviteFriendsViewHolder holder;
			// With no row to recycle, a fresh row is inflated and its child views cached in a new
			// holder; otherwise the holder stored in the tag is reused.
			if (myConvertView == null)
			{
				holder = new InviteFriendsViewHolder();
				myConvertView = ViewUtil.inflate(activity, R.layout.invite_friends_list_item);
				holder.picture = (FrameworkImageView) ViewUtil.getView(myConvertView, R.id.friends_picture);
				holder.checkMark = (ImageView) ViewUtil.getView(myConvertView, R.id.friends_picture_check);
				holder.name = (TextView) ViewUtil.getView(myConvertView, R.id.friends_name);
				holder.inviteButton = (Button) ViewUtil.getView(myConvertView, R.id.friends_invite_button);
				
				if (myConvertView == null)
				{
					if (LogManager.getVerboseLogging())
					{
						LogManager.logVerbose("myConvertView is null in getView");
					}
				}
				else
				{
					myConvertView.setTag(holder);
				}
			}
			else
			{
				holder = (InviteFriendsViewHolder)myConvertView.getTag();
			}

			if (this.facebookFriends == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("this.facebookFriends is null in getView");
				}
			}
			else if (this.recentlyInvited == null && this.inviteFriendsDatabaseWrapper == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("this.recentlyInvited is null in getView");
				}
			}
			else
			{
				final FacebookUser friend = this.facebookFriends.get(position);			
				if (friend == null)
				{
					if (LogManager.getVerboseLogging())
					{
						LogManager.logVerbose("friend is null in getView");
					}
				}
				else
				{
					final Long friendId = Long.valueOf(friend.getUid());
					// True when the id is in recentlyInvited or the store says it was invited, and
					// the store is only queried when the list lacks the id. For example, with
					// recentlyInvited = [42] and friend uid 42 the inner test is false, so
					// alreadyInvited is true with no database read.
					boolean alreadyInvited = !(((null == this.recentlyInvited) ? true : !this.recentlyInvited.contains(friendId)) && !friendInvitedInSqlite(Long.valueOf(friend.getUid())));
	
					// Both branches set both views, because a recycled row may still show the
					// previous friend's state.
					if (alreadyInvited)
					{
						ViewUtil.visible(holder.checkMark);
						ViewUtil.invisible(holder.inviteButton);
					}
					else
					{
						ViewUtil.invisible(holder.checkMark);
						ViewUtil.visible(holder.inviteButton);
		
						if (activity == null)
						{
							if (LogManager.getVerboseLogging())
							{
								LogManager.logVerbose("this.activity is null in getView");
							}
							
							// Returning here leaves the picture and name unbound for this row.
							return myConvertView;
						}
						
						final FacebookService fbService = activity.getServiceManager().getFacebookService();
						
						// Copied to locals so the anonymous runnable and callback can capture
						// them; they refer to this row's views as bound now.
						final ImageView checkMark = holder.checkMark; 
						final Button inviteButton = holder.inviteButton;
						
						// Switches the row to its invited look, and is posted with runOnUiThread
						// so the view changes happen on the UI thread whatever thread calls back.
						final Runnable checkUser = new Runnable() // anonymous
						{
							public final void run() 
							{
								ViewUtil.visible(checkMark);
								ViewUtil.invisible(inviteButton);
							}
						};
						
						final HttpRequestCallback callback = new HttpRequestCallback() // anonymous
						{
							@Override
							public final void onResponse(Object webServiceResponse)
							{				
								// Only a non-null result whose success flag is set gets recorded;
								// any other response leaves the row unchanged.
								FacebookResult result = (FacebookResult)webServiceResponse;
								if (result != null && result.getSuccess())
								{
									if (recentlyInvited == null)
									{
										recentlyInvited = new ArrayList<Long>();
									}
	
									if (activity == null)
									{
										if (LogManager.getVerboseLogging())
										{
											LogManager.logVerbose("InviteFriendsAdapter.this.activity is null in getInviteButtonListener");
										}
									}
									else
									{
										// The store takes a list of ids, so the single invited id
										// is wrapped in one.
										List<Long> userIds = new ArrayList<Long>();
										userIds.add(Long.valueOf(result.getUserId()));
										
										MobileUser currentUser = activity.getSyvinoContext().getCurrentUser();
										String currentUserId = "";
										if (currentUser != null)
										{
											currentUserId = Long.toString(currentUser.getUserId());
										}
										try
										{
											inviteFriendsDatabaseWrapper.store(SocialDatabaseWrapper.SocialDataType.FACEBOOK_INVITE, currentUserId, userIds);
											// This sits after the store call inside the try, so if
											// storing throws, the id is not added to the in-memory
											// list either, but the row is still switched to the
											// check mark below.
											recentlyInvited.add(Long.valueOf(result.getUserId()));
										}
										catch (Throwable e)
										{
											if (LogManager.getVerboseLogging())
											{
												LogManager.logVerbose("Failed to add the Facebook friend invite to the sqlite db.");
											}
										}
										
										activity.runOnUiThread(checkUser);
									}
								}
							}
							
							@Override
							public final void onFailure(Throwable e) 
							{
								if (LogManager.getVerboseLogging())
								{
									LogManager.logVerbose(e, "Failed to invite friends.");
								}
			
								if (activity == null)
								{
									if (LogManager.getVerboseLogging())
									{
										LogManager.logVerbose("InviteFriendsAdapter.this.activity is null in getInviteButtonListener");
									}
								}
								else
								{
									// After logging, a failure also switches the row to the
									// check-mark state.
									activity.runOnUiThread(checkUser);
								}
							}
						};
										
						// A new listener is attached on each bind, replacing whatever the row had
						// for its earlier friend.
						ViewUtil.setOnClickListenerForView(inviteButton, new View.OnClickListener() // anonymous
						{					
							@Override
							public final void onClick(View view)
							{			
								final String pictureUrl = "https://lh4.ggpht.com/940sdXtpe085Wy0seQgNGKJW3Lcq7FwZ_yUOE4NB8yZIWtqf_hs3JcS9gfOsdabd1beF=w124";
								final String playStoreUrl = "https://play.google.com/store/apps/details?id=syvino.apps.toro&hl=en";
								final String caption = "We can share what games we are playing, share our likes and dislikes, and also find the best new games thru personalized recommendations! Let's get hooked!";
								final String description = " ";
								final String postName = "Come join me on hooked and let's share games!";
								
								if (null != friend)
								{
									try
									{
										// The callback above receives the dialog's outcome; an
										// exception while opening the dialog is only logged.
										fbService.postToOtherWallDialog(activity, friend.getUid(), postName, caption, description, playStoreUrl, pictureUrl, callback);
									}
									catch (Throwable e)
									{
										LogManager.logWarning(e, "Failed to invite friend to hooked.");
									}
								}
								
								if (activity == null)
								{
									if (LogManager.getVerboseLogging())
									{
										LogManager.logVerbose("activity is null in getInviteButtonListener");
									}
								}
								else
								{
									// The click is tracked whether or not opening the dialog
									// succeeded.
									activity.getServiceManager().getAnalyticsService().trackClickEvent(activity, "inviteFriends");
								}
							}
						});
					}
	
					if (holder.picture == null)
					{
						if (LogManager.getVerboseLogging())
						{
							LogManager.logVerbose("holder.picture is null in getView");
						}
					}
					else
					{
						// The picture and name are bound for both invited and uninvited friends.
						holder.picture.setNetworkImage(ImageTypes.USERS, friend.getPicSquare(), this.activity);
					}
										
					ViewUtil.setText(holder.name, friend.getName());
				}
			}
		}
		catch (Throwable e)
		{
			LogManager.logError(e, "Failed to get view for the invite friends adapter.");
		}
		
		return myConvertView;
	}
	
	/**
	 * Check the sqlite db to see if the friend id has been invited.
	 */
	private boolean friendInvitedInSqlite(Long friendUid)
	{
		// This stays false when there is no wrapper or the lookup throws, so such friends show the
		// invite button.
		boolean friendInSqlite = false;
		if (this.inviteFriendsDatabaseWrapper != null)
		{
			try
			{
				MobileUser currentUser = this.activity.getSyvinoContext().getCurrentUser();
				// Invites are stored per current user; when there is no current user, the lookup
				// uses an empty id.
				String currentUserId = "";
				if (currentUser != null)
				{
					currentUserId = Long.toString(currentUser.getUserId());
				}
				
				friendInSqlite = this.inviteFriendsDatabaseWrapper.invitesContainsId(SocialDatabaseWrapper.SocialDataType.FACEBOOK_INVITE, currentUserId, friendUid);
			}
			catch (Throwable e)
			{
				LogManager.logError(e, "Failed to see if friend was invited using sqlite.");
			}
		}
		
		return friendInSqlite;
	}
}
