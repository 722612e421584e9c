/*
 * Feeds a list view with recommendation queue items, replacing the rows at positions 4 and 9 with
 * an inline prompt to rate an app taken from the unrated-app cache. Rows arrive through a
 * callback: updateApps asks the RecommendationQueue for displayed apps, and
 * onGetDisplayedAppsCallback clears and refills the adapter, then tells the subscriber whether
 * anything came back. The two unrated slots are state kept in step with the cache by
 * validateUnratedSlots followed by fillUnratedSlots, a pair run at construction and again after
 * each rating through onPostRate. Skipping a recommendation from its row marks it in AppService,
 * removes it from the queue and reloads through that same callback path.
 */
package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.entities.ImageTypes;
import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.entities.apps.App;
import syvino.entities.apps.AppRatingSource;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UnratedAppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.RatingButtonsLinear;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.services.ServiceManager;
import syvino.services.app.AppService;
import syvino.services.app.GameApplication;
import syvino.services.recommendations.RecommendationQueue;
import syvino.services.recommendations.RecommendationQueueItem;
import syvino.services.utils.UserAppUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Serves as its own rating listener for the inline rows and its own callback for queue results, so
 * both flows come back to this instance.
 */
public final class RecommendedAppAdapter extends ArrayAdapter<RecommendationQueueItem> implements IRateAppListener, RecommendationQueue.GetDisplayedAppsCallback {
	/* private constants */
	private enum RowType {
		RECOMMENDATION,
		RATE_UNRATED
	};
	
	/* private memebers */
	private final ToroActivity	activity;
	/**
	 * Renders the ordinary recommendation rows and wires their skip buttons; it is created with
	 * RECOMMENDATION as the relation source.
	 */
	protected RecommendedAppAdapterHelper helper;
	private final RecommendationQueue recQueue;
	private final IGamesAdapterSubscriber subscriber;

	/* constructors */
	public RecommendedAppAdapter(ToroActivity activity, IGamesAdapterSubscriber subscriber) {
		super(activity, R.layout.recommended_app_vertical_list_item);
		this.activity		= activity;
		this.subscriber		= subscriber;
		
		/* recommendations */
		recQueue = this.activity.getServiceManager().getRecommendationQueue();
		recQueue.setViewTrackingBehavior(RecommendationQueue.ViewTrackBehavior.EXTERNAL);

		/* setup */
		helper = new RecommendedAppAdapterHelper(activity, UserAppRelationSource.RECOMMENDATION);
		// Validation runs before filling so that stale slots are emptied first and can be refilled
		// in the same pass; the adapter holds no items until updateApps is called.
		validateUnratedSlots();
		fillUnratedSlots();
	}
	
	/* private members */
	private static final List<Integer>	UNRATED_APP_POSITIONS	= Arrays.asList(4, 9);
	/**
	 * Slot i belongs to list position UNRATED_APP_POSITIONS.get(i), so slot 1 goes with position
	 * 9, and both lists must keep the same length. Arrays.asList gives fixed-size lists: set
	 * works, but add or remove would throw.
	 */
	private final List<UserApp> unratedAppSlots			= Arrays.asList((UserApp) null, (UserApp) null);

	/**
	 * Returns true only when the device is not in its first session, the position is 4 or 9, and
	 * the matching slot holds an app. A null activity or application is only logged and the check
	 * goes on, and any exception yields false.
	 */
	private boolean canShowUnratedAppItem(int position) {
		try {
			if(this.activity == null) {
				if(LogManager.getVerboseLogging()) {LogManager.logVerbose("this.activity is null in canShowUnratedAppItem");}
			} else {
				final GameApplication ga = (GameApplication) this.activity.getApplication();
				
				if(ga == null) { 
					if(LogManager.getVerboseLogging()) {LogManager.logVerbose("ga is null in canShowUnratedAppItem");}
				} else if(ga.isFirstSessionForDevice()) {
					if (LogManager.getVerboseLogging() && !loggedFirstSession)
					{
						LogManager.logVerbose("First session, won't show unrated rating row");
						// The static flag limits this log line to once per process, across all
						// adapter instances.
						loggedFirstSession = true;
					}
					return false;
				}
			}
			
			/* can only show the item at certain positions */
			boolean correct_index = false;
			int appSlot = -1;
			// Maps the position to its slot index; the Integer is unboxed, so values are compared,
			// not references. Position 9 gives appSlot 1, while position 5 matches nothing and the
			// method returns false.
			for (int index = 0; index < UNRATED_APP_POSITIONS.size(); index++) {
				if (UNRATED_APP_POSITIONS.get(index) == position) {
					correct_index = true;
					appSlot = index;
				}
			}
			if (!correct_index) {return false;}
			
			/* can only show items that are valid */
			final UserApp userApp = this.unratedAppSlots.get(appSlot);
			return !(userApp == null);
		} catch (Throwable e) {LogManager.logWarning(e, "Error while determining if unrated app recommendation rating row can be shown");}
		return false;
	}
	
	private static boolean loggedFirstSession = false;
	
	/* Fills the empty unrated slots with unrated apps 
	 * that are not already shown in another slot. */
	private void fillUnratedSlots() {
		try {
			/* get the app service */
			final UnratedAppsWrapper wrapper = this.getUnratedAppsWrapper();			
			// Without the cache wrapper the slots are left as they are, including any apps they
			// already hold.
			if(wrapper == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("wrapper is null in fillUnratedSlots");} return;}

			/* get the unrated slots */
			if(this.unratedAppSlots == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("this.unratedAppSlots is null in validateUnratedSlots");} return;}
			
			/* list of the unrated apps, which is used to 
			 * fill the empty unrated apps slots */
			final List<App> apps = wrapper.getApps();
			int index = 0;
			// Only null slots are filled. Each cached app is checked against all slots before it
			// is written, so an app already held by either slot is never written a second time.
			for(int unrated_slot_index = 0; unrated_slot_index < this.unratedAppSlots.size(); unrated_slot_index++) {
				if(this.unratedAppSlots.get(unrated_slot_index) == null) {
					for(App cur_app : apps) {
						final long cur_app_id = cur_app.getAppId();
						boolean exists = false;
						for(UserApp slot_app : this.unratedAppSlots) {
							if(slot_app != null && slot_app.getAppId() == cur_app_id) {
								exists = true;
								break;
							}
						}
						
						if(!exists) {
							this.unratedAppSlots.set(index, new UserApp(cur_app));
						}
					}
				}
				index++;
			}		
		} catch (final Throwable e) {
			LogManager.logWarning(e, "Exception while filling unrated slots");
		}
	}

	/**
	 * Returns null when the activity is missing (through getServiceManager) or has no
	 * ServiceManager, so every caller checks for null.
	 */
	final AppService getAppService() {
		final ServiceManager sm = this.getServiceManager();
		if(sm == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("sm is null in getAppService");} return null;}
		return sm.getAppService();
	}

	/**
	 * ListView recycles convertViews per type, so keeping RATE_UNRATED (ordinal 1) apart from
	 * RECOMMENDATION (ordinal 0) is what makes a reused view's tag a RateUnratedViewHolder in
	 * getRateUnratedView.
	 */
	@Override
	public final int getItemViewType(int position) {
		return this.getRowType(position).ordinal();
	}
	
	/**
	 * Builds the inline rating row: position 4 shows slot 0 and position 9 shows slot 1. Any
	 * exception is logged, and the view is returned in whatever state it reached.
	 */
	private View getRateUnratedView(int position, View convertView) {
		try {
			RateUnratedViewHolder holder;
			
			/* view holder */
			if(convertView == null) {
				convertView = ViewUtil.inflate(this.activity, R.layout.recommended_rate_unrated_item);
				holder					= new RateUnratedViewHolder();
				holder.root				= convertView;
				holder.icon				= (FrameworkImageView)ViewUtil.getView(holder.root, R.id.extended_games_icon);
				holder.name				= (TextView)ViewUtil.getView(holder.root, R.id.extended_games_name);
				holder.ratingButtons	= (RatingButtonsLinear)ViewUtil.getView(holder.root, R.id.recommended_rate_unrated_buttons);
				if(holder.root == null) {
					if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.root is null in getRateUnratedView");}
				} else {
					holder.root.setTag(holder);
				}
			} else {
				holder = (RateUnratedViewHolder)convertView.getTag();
			}
			
			/* get the apps to display */
			final int app_index = UNRATED_APP_POSITIONS.indexOf(position);
			// A position other than 4 or 9, or an emptied slot, returns the view without binding
			// any data.
			if(app_index < 0) {return convertView;}
			
			final UserApp app = this.unratedAppSlots.get(app_index);
			if(app == null) {return convertView;}
			
			/* set the data */
			ViewUtil.setText(holder.name, StringEscapeUtils.unescapeHtml(app.getName()));
			/* this is a pretty rough issue, if these hit its because something is failing to setup */
			if(holder.icon == null) {
				if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.icon is null in getRateUnratedView");}
			} else {
				// The network image is requested only when the icon's type or URL differs from
				// this app's, so rebinding the same row does not reload it.
				if(ImageTypes.GAMES != holder.icon.getImageType() || !app.getImageUrl().equals(holder.icon.getImageUri()))
				{
					holder.icon.setNetworkImage(ImageTypes.GAMES,
													app.getImageUrl(),
													this.activity);
				}
			}
			
			/* this is a pretty rough issue, if these hit its because something is failing to setup */
			if(holder.ratingButtons == null) {
				if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.ratingButtons is null in getRateUnratedView");}
			} else {
				// This adapter is passed as the listener, so a completed rating reaches
				// onPostRate, which refreshes the slots and the list.
				holder.ratingButtons.setupButtons(this.activity, this, app, AppRatingSource.RECOMMENDED_ITEM, 3000);
			}
		} catch(final Throwable thr) { if(LogManager.getVerboseLogging()) {LogManager.logVerbose(thr, "Failed to get view for WhatsHotNewGamesAdapter.");} }

		
		return convertView;
	}
	
	/**
	 * The type is recomputed on every call, so after the next notifyDataSetChanged it follows the
	 * slot changes made by validateUnratedSlots and fillUnratedSlots.
	 */
	private RowType getRowType(int position) {
		if(this.canShowUnratedAppItem(position)) {
			return RowType.RATE_UNRATED;
		} else {
			return RowType.RECOMMENDATION;
		}
	}

	private ServiceManager getServiceManager() {
		if(this.activity == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("this.activity is null in getServiceManager");} return null;}
		return this.activity.getServiceManager();
	}
	
	private UnratedAppsWrapper getUnratedAppsWrapper() {
		/* get the app service */
		final AppService as = this.getAppService();
		if(as == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("as is null in getUnratedAppsWrapper");} return null;}
		return as.getUnratedAppCacheResult();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions return the given view unchanged. A rate row takes the place of
		// the queue item at index 4 or 9 rather than being inserted, so getCount does not grow,
		// and position 9 appears only when there are at least 10 items.
		if(position < 0 || this.getCount() <= position) {return convertView;}
		
		RowType type = this.getRowType(position);
		switch(type) {
			case RATE_UNRATED:
				convertView = this.getRateUnratedView(position, convertView);
				break;
			case RECOMMENDATION:
			default:
				final RecommendationQueueItem queueItem = this.getItem(position);
				if(queueItem != null) {
					convertView = helper.getView(position, convertView, queueItem, parent);
				}
				break;
		}
		return convertView;
	}
	
	/**
	 * Must equal the number of distinct values getItemViewType can return, which is the 2 RowType
	 * constants.
	 */
	@Override
	public final int getViewTypeCount() {
		return RowType.values().length;
	}

	/**
	 * A null or empty result leaves the current items in place and only notifies the subscriber.
	 * Otherwise the list is rebuilt from the non-null items that pass UserAppUtil.isValidApp.
	 */
	@Override
	public final void onGetDisplayedAppsCallback(List<RecommendationQueueItem> recommendedApps) {
		try {
			/* no results */
			if(recommendedApps == null || recommendedApps.size() <= 0) {
				this.subscriber.handleNoResults();
				return;
			}
			
			/* remove the items from the adapter */
			this.clear();
			/* insert the recommended app */
			for (final RecommendationQueueItem queueItem : recommendedApps) {
				if(queueItem == null) { continue; }
				if(!UserAppUtil.isValidApp(queueItem)) { continue; }
				this.add(queueItem);
			}
			this.notifyDataSetChanged();
			// Called even when every item was filtered out, because the emptiness check ran on the
			// unfiltered list.
			this.subscriber.handleResultsExist();
		} catch (final Throwable thr) { if (LogManager.getVerboseLogging()) { LogManager.logVerbose(thr, "Failed to handle RecommendedAppAdapter.onGetDisplayedAppsCallback."); } }
	}

	@Override
	public final void onPostRate(UserApp app, short previousRating, short newRating) {
		if(LogManager.getVerboseLogging()) {LogManager.logVerbose("RecommendedAppAdapter::onPostRate");}	
		validateUnratedSlots();
		fillUnratedSlots();
		notifyDataSetChanged();
	}

	@Override
	public final void onPreRate(UserApp app, short previousRating, short newRating) {
		if(LogManager.getVerboseLogging()) {LogManager.logVerbose("RecommendedAppAdapter::onPreRate");}
	}
	
	@Override
	public final void onRateFailure(UserApp app, short previousRating, short newRating) {
		if(LogManager.getVerboseLogging()) {LogManager.logVerbose("RecommendedAppAdapter::onRateFailure");}
	}

	final class RecommendedAppAdapterHelper extends ExtendedGamesAdapterHelper {
		/**
		 * Runs the base rendering, then shows the skip control. The provider is cast to
		 * RecommendationQueueItem, so this helper must only be given queue items, which is what
		 * getView passes it.
		 */
		@Override
		protected final void drawView(final ViewHolder holder, IUserAppProvider provider, int position, android.view.ViewGroup parent) {
			final RecommendationQueueItem item = (RecommendationQueueItem)provider;
			/* SUPER */
			super.drawView(holder, item, position, parent);
			
			if(holder == null) { return; }
			if(item == null) { return; }

			try {
				ViewUtil.visible(holder.skip);
				// A click builds a UserApp from the item and records SKIPPED with AppService.
				// postCloseCall then tracks the click and removes the app from the queue, which
				// reloads the list through updateApps.
				ViewUtil.setOnClickListenerForView(holder.skip, new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						if(item == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("queueItem is null in closeApp");} return;}
						final AppService as = RecommendedAppAdapter.this.getAppService();
						if(as == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("as is null in closeApp");} return;}
						if(!UserAppUtil.isValidApp(item)) { return; }
						final UserApp userApp = new UserApp(item.getApp());
						RecommendedAppAdapter.preCloseCall();

						/* mark the app as skipped */
						try {
							as.setAppActionStatus(userApp, AppUserActionType.SKIPPED, UserAppRelationSource.RECOMMENDATION, null);
							RecommendedAppAdapter.this.postCloseCall(userApp, AppUserActionType.SKIPPED);
						} catch (final Throwable e) { LogManager.logError(e, "Failed to skip recommendation."); }
					}
				});
				
				if(holder.root == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.root is null in drawView");} return;}
				if(holder.root.getResources() == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("res is null in drawView");} return;}
			} catch (final Throwable e) { if(LogManager.getVerboseLogging()) {if(item == null) {LogManager.logVerbose(e, "RecommendedAppAdapter.RecommendedAppAdapterHelper: [drawView] Failed to draw view for the RecommendedAppAdapterHelper and queueItem is null.");} else {LogManager.logVerbose(e, "Failed to draw view for the RecommendedAppAdapterHelper %s.", item.getAppName());}} }
		}

		RecommendedAppAdapterHelper(ToroActivity activity, UserAppRelationSource sourceRelation) {
			super(activity, sourceRelation);
		}
	}

	/**
	 * Has an empty body; the skip handler calls it before the skip is recorded.
	 */
	public static void preCloseCall() {
	}

	/**
	 * SAVED and SKIPPED both log an analytics click when a ServiceManager exists, then remove the
	 * app from the queue even if the analytics step was skipped; other types do nothing. A null
	 * type throws in the switch and is caught and logged.
	 */
	public final void postCloseCall(UserApp closeApp, AppUserActionType type) {

		if(closeApp == null) { if (LogManager.getVerboseLogging()) { LogManager.logVerbose("closeApp is null in postCloseCall"); } return; }
		
		/* execute the call */
		try {
			final ServiceManager sm = this.getServiceManager();
			
			switch(type) {
				case SAVED:
				{
					if (sm != null) {
						sm.getAnalyticsService().trackClickEvent(activity, "recommended_app_adapter__saved"); //$NON-NLS-1$
					}
					this.removeAppFromRecommendationQueue(closeApp);
					break;
				}
				case SKIPPED:
				{					
					if (sm != null) {
						sm.getAnalyticsService().trackClickEvent(activity, "recommended_app_adapter__skipped"); //$NON-NLS-1$
					}
					this.removeAppFromRecommendationQueue(closeApp);
					break;
				}
				default:
				{
					break;
				}
			}		
		} catch (final Throwable thr) {
			if(LogManager.getVerboseLogging()) {LogManager.logVerbose(thr, "Failed to handle RecommendationCloseableAppAdapter.onPostCall");}
		}
	}
	
	/**
	 * Returns true only when the app fails UserAppUtil.isValidApp; both success and an exception
	 * return false. After removal the items are cleared and a fresh set is requested, so the list
	 * stays empty until the callback arrives.
	 */
	public final boolean removeAppFromRecommendationQueue(UserApp app) {
		
		try {
			/* if by some weird chance we don't have a valid user app, then abort */
			if(!UserAppUtil.isValidApp(app)) { return true; }
			
			/* remove the app from the queue */
			recQueue.removeApp(app.getAppId());
			
			/* clears and re-layout the adapter */
			this.clear();
			this.updateApps();
		} catch (final Throwable thr) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "Exception while removing the app from the recommendation queue.");
			}
		}
		return false;
	}
	
	public final void updateApps() {
		if(recQueue != null) {
			// The items arrive through onGetDisplayedAppsCallback, with this adapter passed as the
			// callback; 0 and 25 are handed to the queue as they are.
			recQueue.getDisplayedApps(0, 25, this);
		}
	}
	
	/**
	 * Empties each slot whose app id is no longer in the unrated cache's id list, so after
	 * onPostRate an app that has left the cache frees its slot for fillUnratedSlots.
	 */
	private void validateUnratedSlots() {		
		try {
			/* get the app service */
			final UnratedAppsWrapper wrapper = this.getUnratedAppsWrapper();			
			if(wrapper == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("wrapper is null in validateUnratedSlots");} return;}

			/* get the unrated slots */
			if(this.unratedAppSlots == null) {if(LogManager.getVerboseLogging()) {LogManager.logVerbose("this.unratedAppSlots is null in validateUnratedSlots");} return;}
			
			/* list of the unrated apps, which is used to 
			 * determine if any of the ones that we have 
			 * attached to the actual unrated apps slots
			 * should be removed. */
			final List<Long> appIds = wrapper.getAppIds();
			int index = 0;
			for(UserApp slot_app : this.unratedAppSlots) {
				final boolean should_keep = (slot_app != null && appIds.contains(slot_app.getAppId()));
				if(should_keep) {
					index++;
					continue;
				}
				
				// set on an Arrays.asList list does not change its structure, so writing during
				// the for-each does not throw ConcurrentModificationException; index tracks the
				// current element's position.
				this.unratedAppSlots.set(index, null);
				index++;
			}		
		} catch (final Throwable e) {
			LogManager.logWarning(e, "Exception while validating unrated slots");
		}
	}
	
	/**
	 * Stored as the tag of each inflated rate row and read back when the row is recycled.
	 */
	final static class RateUnratedViewHolder {
		 public View root;
		 public FrameworkImageView icon;
		 public TextView name;
		 public RatingButtonsLinear ratingButtons;
	}
}
