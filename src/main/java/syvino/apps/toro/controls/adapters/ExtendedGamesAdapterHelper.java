package syvino.apps.toro.controls.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.entities.ImageTypes;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.ActivityManager;
import syvino.services.utils.UserAppUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Helper class for the ExtendedGamesAdapter.
 */
class ExtendedGamesAdapterHelper<T extends IUserAppProvider>
{
	/**
	 * Host activity.
	 */
	private final ToroActivity activity;
	
	/**
	 * Relation between user and app (games, apps, friend games, etc.)
	 */
	UserAppRelationSource relationSource;
	
	/**
	 * Item layout.
	 */
	private final int layoutId;
	
	/**
	 * <ctor>.
	 * @param a The activity that uses this adapter.
	 * @param rs   Relation between user and app (games, apps, friend games, etc.)
	 */
	ExtendedGamesAdapterHelper(final ToroActivity a, final UserAppRelationSource rs)
	{
		// Save vars.
		this.activity = a;
		// The layout is fixed here and does not depend on the adapter's layoutId.
		this.layoutId = R.layout.whats_hot_main_games_item;
		this.relationSource = rs;
	}
	
	/**
	 * Fills in a view with details of the specific WhatsHot game.
	 *
	 * @param holder The view holder containing view references for the views.
	 * @param appProvider the UserApp provider.
	 * @param position The position within the dataset to render this WhatsHot game from
	 */
	protected void drawView(final ViewHolder holder, final T appProvider, final int position, final ViewGroup parent)
	{
		// Check holder.
		if (holder == null)
		{
			// This happens when a recycled view carries no holder tag. The row is then left as it
			// was.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("holder is null in drawView");
		}
		else 
		{
			// Check proxy.
			if (appProvider == null)
			{
				if (LogManager.getVerboseLogging()) LogManager.logVerbose("appProvider is null in drawView");
			}
			else
			{
				// Check record.
				final UserApp userApp = appProvider.getUserApp();
				if (userApp == null)
				{
					if (LogManager.getVerboseLogging()) LogManager.logVerbose("userApp is null in drawView");
				}
				else 
				{
					try
					{
						// Add click listener.
						final View.OnClickListener listener = getAppClickListener(appProvider);			
						// The listener is replaced on every bind because a recycled row would
						// otherwise open the app it last showed.
						ViewUtil.setOnClickListenerForView(holder.root, listener);
						
						// Get icon.
						if (holder.icon == null)
						{
							if (LogManager.getVerboseLogging()) LogManager.logVerbose("holder.icon is null in drawView");
						}
						else if ((ImageTypes.GAMES != holder.icon.getImageType()) || !userApp.getImageUrl().equals(holder.icon.getImageUri()))
						{
							// The image is reloaded only when the icon is not already showing this
							// URL as a games image, so rebinding the same app does not fetch it
							// again. A null image URL throws here and ends the binding through the
							// catch below.
							holder.icon.setNetworkImage(userApp.getImageUrl(), 0);
						}
						// App names arrive HTML-escaped. For example, "Cats &amp; Dogs" is shown
						// as "Cats & Dogs".
						ViewUtil.setText(holder.name, StringEscapeUtils.unescapeHtml(userApp.getAppName()));
						ViewUtil.setText(holder.status, "");						
						
						// Check detail.
						if (userApp.getAppDetail() == null)
						{
							if (LogManager.getVerboseLogging()) LogManager.logVerbose("detail is null in drawView");
						}
						else
						{
							boolean showPredictedRating = false;
							boolean appIsInstalled = false;
							// With no activity, both flags stay false, which selects the
							// average-rating branch.
							if (this.activity == null)
							{
								if (LogManager.getVerboseLogging()) LogManager.logVerbose("this.activity is null in drawView");
							}
							else
							{
								showPredictedRating = this.activity.getServiceManager().getRecommendationService().hasFiveStarRating(userApp);
								appIsInstalled = AppUtil.isAppInstalled(userApp.getPackageName(), this.activity.getContext());
							}						

							// Hide average session.
							ViewUtil.gone(holder.averageSession);
							
							// The predicted rating is shown only for apps that are not installed
							// and that the recommendation service rates five stars. Every other
							// case shows the market rating.
							if (!appIsInstalled && showPredictedRating)
							{
								// Display predicted rating.
								if (holder == null)
								{
									if (LogManager.getVerboseLogging()) LogManager.logVerbose("holder is null in displayPredictedRatingsView");
								}
								else
								{
									UserAppDisplayUtil.displayPredictedRating(
										userApp,
										this.activity.getServiceManager().getRecommendationService(),
										holder.ratingPredictedPercentage,
										holder.ratingIntro,
										holder.ratingStar,
										holder.ratingAfter);
								}
							}
							else
							{
								// Display average rating.
								if (holder == null)
								{
									if (LogManager.getVerboseLogging()) LogManager.logVerbose("holder is null in displayAverageRatingView");
								}
								else
								{
									if (userApp == null)
									{
										if (LogManager.getVerboseLogging()) LogManager.logVerbose("userApp is null in displayAverageRatingView");
									}
									else if (userApp.getAppDetail() == null)
									{
										if (LogManager.getVerboseLogging()) LogManager.logVerbose("appDetail is null in displayAverageRatingView");
									}
									else 
									{
										// Visibility is set explicitly on every bind because a
										// recycled row may come from either branch.
										ViewUtil.gone(holder.ratingPredictedPercentage);
										ViewUtil.visible(holder.ratingIntro);
										ViewUtil.visible(holder.ratingStar);
										ViewUtil.visible(holder.ratingAfter);
										Resources r = activity.getResources();
										// The star field shows the market rating and the intro
										// field shows the total number of ratings.
										ViewUtil.setText(holder.ratingStar,  UserAppDisplayUtil.getFormattedMarketRating(userApp));
										ViewUtil.setText(holder.ratingIntro, UserAppDisplayUtil.getFormattedTotalMarketRatings(userApp));
										ViewUtil.setText(holder.ratingAfter, r.getString(R.string.field_caption_PredictedRatingAfter));
										if (holder.status == null)
										{
											if (LogManager.getVerboseLogging()) LogManager.logVerbose("holder.status is null in displayAverageRatingView");
										}
									}
								}
							}
							
							// The status text is cleared both before and after the rating block,
							// so it always ends up empty.
							ViewUtil.setText(holder.status, "");
						}
					}
					catch (final Throwable thr)
					{
						// userApp is known to be non-null here, so its name can go into the
						// message.
						if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to draw view for the ExtendedGamesAdapter %s.", userApp.getAppName());
					}
				}
			}
		}
	}

	/**
	 * Action performed on clicks (navigate to the game details).
	 *
	 * @param appProvider the usersApp provider associated with this click listener.
	 * @return the onClickListener created
	 */
	protected View.OnClickListener getAppClickListener(final T appProvider)
	{
		// Return listener.
		return new View.OnClickListener()
			{
				// Everything is checked again at click time. The user app is read from the
				// provider when the click happens, not when the row is bound.
				@Override
				public final void onClick(final View v)
				{
					// Try to navigate.
					if (!UserAppUtil.isValidApp(appProvider))
					{
						// Unlike the other checks, this one is logged whether or not verbose
						// logging is on.
						LogManager.logWarning("Got click, but null app/id");
					}
					else
					{
						// Get parameters.
						final ToroActivity a = activity;
						if (a == null)
						{
							if (LogManager.getVerboseLogging()) LogManager.logVerbose("toroActivity is null in getAppClickListener");
						}
						else
						{
							// relationSource is a mutable field read at click time, so changing it
							// affects listeners that were created earlier.
							final UserAppRelationSource relationSrc = relationSource;
							if (relationSrc == null)
							{
								if (LogManager.getVerboseLogging()) LogManager.logVerbose("relationSrc is null in getAppClickListener");
							}
							else
							{
								AnalyticsService anx = a.getAnalyticsService();
								if (anx == null)
								{
									if (LogManager.getVerboseLogging()) LogManager.logVerbose("anx is null in getAppClickListener");
								}
								else
								{
									// The click is tracked before the user app and its detail are
									// checked, so clicks that do not navigate are still counted.
									anx.trackClickEvent(a, relationSrc.getString());
									final UserApp ua = appProvider.getUserApp();
									if (ua == null)
									{
										if (LogManager.getVerboseLogging()) LogManager.logVerbose("userApp is null in getAppClickListener");
									}
									else
									{
										if (ua.getAppDetail() == null)
										{
											if (LogManager.getVerboseLogging()) LogManager.logVerbose("appDetail is null in getAppClickListener");
										}
										else
										{
											// Navigation to game details happens only when the app
											// detail is present.
											ActivityManager.Instance.startAction(a, ActionType.GAME_DETAILS, new GameDetailsInitialData(ua, relationSrc));
										}
									}
								}
							}
						}
					}
				}
			};
	}

	/**
	 * Gets an instance of the view for a WhatsHot game.
	 * Uses the view holder to avoid the view lookup bottleneck on the UI thread
	 *
	 * @param position The position in the current dataset to render the view
	 * @param convertView The view to draw the game view within
	 * @param parent The container to hold this view (required so that xml attributes relating to the container can be parsed)
	 * @return The view for the WhatsHot Game
	 */
	public final View getView(final int position, final View convertView, final T appProvider, final ViewGroup parent)
	{
		View myView = convertView;
		try
		{
			// If view was previously rendered, use the view holder pattern, otherwise create a new one and initialise the ui
			ViewHolder holder;
			// A new row and holder are built only when there is no view to recycle. Otherwise the
			// holder is read back from the view's tag.
			if (myView == null)
			{
				// Create a holder
				holder = new ViewHolder();
				myView = ViewUtil.inflate(activity, layoutId);
	
				// Save root.
				holder.root = myView;
				
				// Get views.
				holder.averageSession = (TextView)				ViewUtil.getView(myView, R.id.extended_averageSession);
				holder.icon           = (FrameworkImageView)	ViewUtil.getView(myView, R.id.extended_games_icon);
				holder.name           = (TextView)				ViewUtil.getView(myView, R.id.extended_games_name);
				holder.ratingPredictedPercentage = (TextView)ViewUtil.getView(myView, R.id.extended_games_rating_predicted_percentage);
				holder.ratingStar     = (TextView)			ViewUtil.getView(myView, R.id.extended_games_rating_star);
				holder.ratingIntro    = (TextView)			ViewUtil.getView(myView, R.id.extended_games_rating_intro);
				holder.ratingAfter    = (TextView)			ViewUtil.getView(myView, R.id.extended_games_rating_after);
				holder.status         = (TextView)			ViewUtil.getView(myView, R.id.extended_games_status);
				holder.skip      = (Button)				ViewUtil.getView(myView, R.id.extended_games_close);
				
				if (myView == null)
				{
					if (LogManager.getVerboseLogging()) LogManager.logVerbose("myView is null in getView");
				}
				else
				{
					// Attach the holder to the view.
					myView.setTag(holder);
				}
			}
			else
			{	
				// Grab the holder.
				final Object tag = myView.getTag();
				// An untagged view gives a null holder, so drawView only logs. A tag of another
				// type throws and is handled by the catch below.
				holder = (ViewHolder)tag;
			}
			
			// Render the items specific to this slot.
			this.drawView(holder, appProvider, position, parent);
		}
		catch (final Throwable thr)
		{
			// On failure the view is still returned, bound as far as it got, so the list always
			// receives the recycled or new view.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to get view for WhatsHotNewGamesAdapter.");
		}
		
		// Return view.
		return myView;
	}
	
	/**
	 * Caches the child views so that we don't have to do findViewById from the XML for every binding
	 */
	static final class ViewHolder
	{
		// Root.
		public View root;
		
		// Average session.
		public TextView averageSession;
		
		// App icon.
		public FrameworkImageView icon;
		
		// App name.
		public TextView name;
		
		// Predicted rating.
		public TextView ratingPredictedPercentage;
		public TextView ratingIntro;
		public TextView ratingStar;
		public TextView ratingAfter;

		// Status (have app, etc.)
		public TextView status;
		
		// Close button.
		public Button skip;
	}
}
