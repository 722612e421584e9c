/*
 * Shows rows of the user's games list, choosing each row's time text from the search type: total
 * playtime for INSTALLED, total or last-played time for USAGE depending on the sort order, and
 * time since saved for SAVED. Each row gets a play or download button depending on whether the
 * package is installed, plus a border click that either updates the app or opens its details. When
 * ratedItems is set, rows swap their status views for rating buttons; the IRateAppListener
 * callbacks then remove the rated app according to handleAppAfterRating, and onPostRate reloads
 * the whole list once countToReset reaches 20. Loading, paging and duplicate handling come from
 * GamesAmazingAdapter.
 */
package syvino.apps.toro.controls.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.MarketReferralMedium;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.RatingButtonsLinear;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.utils.AppSelectionHandler;
import syvino.services.utils.UserAppUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Incorporates data from the my games (installed) list.
 */
public final class InstalledAdapter extends GamesAmazingAdapter implements IRateAppListener
{
    /**
     * Told after a rated app has been removed from the list; without a listener, onPreRate never
     * removes rated apps.
     */
    public interface AppChangedListener
    {
        void onAppRemoved();
    }

    private final AppChangedListener appChangedListener;

    /**
     * Removal rule used by onPreRate: 0 keeps the app, 1 (the default) always removes it, and 2
     * removes it only when the rating changes sign; any other value keeps it.
     */
    private int handleAppAfterRating = 1;

    /**
     * Switches every row into rating mode, showing rating buttons in place of the play time,
     * status and play button.
     */
    private boolean ratedItems;

    /**
     * Loaded once in the constructor; both stay null when the activity or its resources are null.
     */
    private Drawable downloadIcon;
    private Drawable playIcon;

    /**
     * Caches a row's child views so recycled rows skip the id lookups; the icon and name fields
     * come from the base holder.
     */
    private final class InstalledViewHolder extends AppDefaultViewHolder
    {
        public TextView playTime;
        public TextView averageSessionDuration;
        public TextView status;
        public RelativeLayout border;
        public RatingButtonsLinear buttons;
        public ImageView playNow;

        public InstalledViewHolder()
        {
        }
    }

    AppActivity activity;
    /**
     * Counter checked by onPostRate; a full reset happens once it is 20 or more, after which it
     * goes back to 0.
     */
    public int countToReset;


    public InstalledAdapter(AppActivity currentActivity, IGamesAdapterSubscriber adapterSubscriberParam, AppChangedListener appChangedListenerParam, AppsWrapper appsWrapperParam, AppSearchType appSearchTypeParam)
    {
        // This list always uses the ALL filter.
        super(adapterSubscriberParam, appSearchTypeParam, AppFilterType.ALL, appsWrapperParam);

        activity = currentActivity;
        appChangedListener = appChangedListenerParam;

        if (activity == null)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("this.activity is null in InstalledAdapter constructor");
            }
        } else
        {
            final Resources res = activity.getResources();

            if (res == null)
            {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose("res is null in InstalledAdapter constructor");
                }
            } else
            {
                downloadIcon = res.getDrawable(R.drawable.btn_download_round);
                playIcon = res.getDrawable(R.drawable.btn_play);
            }
        }
    }

    public final void setHandleAppAfterRating(int handleAppAfterRating) {
        this.handleAppAfterRating = handleAppAfterRating;
    }

    public final void setRatedItems(boolean ratedItems)
    {
        this.ratedItems = ratedItems;
    }

    @Override
    public final View getAmazingView(int index, View myView, ViewGroup parent)
    {
        InstalledViewHolder holder;
        // A null convertView means a new row: it is inflated, its children are looked up once, and
        // the holder is stored as the tag; a recycled row reuses its tag.
        final boolean missingView = (myView == null);
        if (missingView)
        {
            myView = ViewUtil.inflate(this.getLayoutInflater(), R.layout.installed_item, null, true);
            holder = new InstalledViewHolder();
            holder.icon = (FrameworkImageView) ViewUtil.getView(myView, R.id.installed_icon);
            holder.name = (TextView) ViewUtil.getView(myView, R.id.installed_name);
            holder.averageSessionDuration = (TextView) ViewUtil.getView(myView, R.id.installed_averageSession);
            holder.border = (RelativeLayout) ViewUtil.getView(myView, R.id.installed_appBorder);
            holder.playTime = (TextView) ViewUtil.getView(myView, R.id.installed_playTime);
            holder.status = (TextView) ViewUtil.getView(myView, R.id.installed_status);
            holder.buttons = (RatingButtonsLinear) ViewUtil.getView(myView, R.id.mygamesRateAppRatingButtons);
            // Rating buttons start hidden; the binding below sets their visibility for each row.
            ViewUtil.invisible(holder.buttons);
            holder.playNow = (ImageView) ViewUtil.getView(myView, R.id.installed_play);

            if (myView == null)
            {
                // Log an error message.
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose("myView is null in getAmazingView");
                }
            } else
            {
                myView.setTag(holder);
            }
        } else
        {
            holder = (InstalledViewHolder) myView.getTag();
        }


        // With no list bound, the row is returned without data.
        if (this.userApps == null)
        {
            // Log an error message.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("this.mUserApps is null in getAmazingView");
            }

        } else
        {
            // Obtain the user application.
            final UserApp userApp = userApps.get(index);
            if (userApp == null)
            {
                // Log an error message.
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose("userApp is null in getAmazingView");
                }
            } else
            {
                // Display depends on the AppSearchType.
                switch (this.getAppSearchType())
                {
                    case INSTALLED:
                        InstalledAdapter.showTotalPlaytime(holder, userApp);
                        break;
                    // Example: USAGE sorted by RECENTLYUSED shows the last-played time, MOSTUSED
                    // shows total playtime, and any other sort order only logs an error and sets
                    // no text.
                    case USAGE:
                        // Display depends on the AppSortOrder.
                        switch (this.getSortOrder())
                        {
                            case MOSTUSED:
                                InstalledAdapter.showTotalPlaytime(holder, userApp);
                                break;
                            case RECENTLYUSED:
                                final String lastPlayedTime = UserAppDisplayUtil.getLastPlayedTimeDisplayString(userApp);
                                ViewUtil.setText(holder.playTime, lastPlayedTime);
                                break;
                            default:
                                // Log an error message.
                                LogManager.logError("Unsupported AppSortOrder [%s].", this.getSortOrder());
                                break;
                        }
                        break;
                    case SAVED:
                        final String timeSaved = UserAppDisplayUtil.getTimeSinceSavedDisplayString(userApp);
                        ViewUtil.setText(holder.playTime, timeSaved);
                        break;
                    default:
                        // Log an error message.
                        LogManager.logError("Unsupported AppSearchType [%s].", this.getAppSearchType());
                        break;
                }

                //if the app is not installed on the device, the icon should represent download button
                if (!AppUtil.isAppInstalled(userApp.getPackageName(), activity.getContext()))
                {
                    // A package not installed on the device gets the download icon; install state
                    // is checked on every bind, so the icon follows the device's state.
                    holder.playNow.setImageDrawable(downloadIcon);
                } else
                {
                    holder.playNow.setImageDrawable(playIcon);
                }

                ViewUtil.gone(holder.averageSessionDuration);

                // Set the application name, prefixed when a prefix is given.
                final TextView nameView = holder.name;
                if (userApp == null)
                {
                    if (LogManager.getVerboseLogging())
                    {
                        LogManager.logVerbose("userApp is null in setAppName");
                    }
                } else
                {
                    // The prefix is fixed to null, so the HTML-unescaped name is shown unchanged.
                    final String prefix = null;
                    final String appName = StringEscapeUtils.unescapeHtml(userApp.getName());
                    ViewUtil.setText(nameView, Strings.isNullOrEmpty(prefix) ? appName : prefix + appName);
                }

                final FrameworkImageView icon = holder.icon;
                icon.setNetworkImage(userApp.getImageUrl());

                ViewUtil.setOnClickListenerForView(holder.playNow, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Analytics is optional: a missing service only skips the click event, and
                        // the app selection still runs.
                        final AnalyticsService analyticsService = getAnalyticsService(activity);
                        if (analyticsService != null)
                        {
                            analyticsService.trackClickEvent(activity, "installed_adapter__play_now");
                        }
                        AppUtil.handleAppSelection(MarketReferralMedium.TORO, new AppSelectionHandler(adapterSubscriber.getActivity(),
                                userApp, UserAppRelationSource.UNKNOWN));
                    }
                });

                // Status text and visibility are captured at bind time, so the border click acts
                // on what the row showed when it was bound, not on later changes.
                final String statusStr = (String) holder.status.getText();
                final int statusVis = holder.status.getVisibility();

                ViewUtil.setOnClickListenerForView(holder.border, new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (!UserAppUtil.isValidApp(userApp))
                        {
                            return;
                        }

                        final AnalyticsService analyticsService = getAnalyticsService(activity);
                        // A visible "New Version" status sends the user to update the app;
                        // otherwise the game details screen opens with MY_GAMES as the source.
                        if ("New Version".equals(statusStr) && (statusVis == View.VISIBLE))
                        {
                            if (analyticsService != null)
                            {
                                analyticsService.trackClickEvent(activity, "installed_adapter__border__new_version");
                            }
                            AppUtil.handleAppSelection(MarketReferralMedium.TORO, true,
                                    new AppSelectionHandler(activity, userApp, UserAppRelationSource.MY_GAMES));
                        } else
                        {
                            if (analyticsService != null)
                            {
                                analyticsService.trackClickEvent(activity, "installed_adapter__border__open");
                            }
                            ActivityManager.Instance.startAction(activity, ActionType.GAME_DETAILS, new GameDetailsInitialData(userApp, UserAppRelationSource.MY_GAMES));
                        }
                    }
                });

                // Both branches set all four views because recycled rows keep the visibility from
                // their previous binding.
                if (ratedItems)
                {
                    ViewUtil.invisible(holder.playTime);
                    ViewUtil.invisible(holder.status);
                    ViewUtil.visible(holder.buttons);
                    ViewUtil.invisible(holder.playNow);

                    if (holder.buttons == null)
                    {
                        // buttons is null. Log a message.
                        if (LogManager.getVerboseLogging())
                        {
                            LogManager.logVerbose("h.buttons is null in InstalledAdapter.setupRatings");
                        }
                    } else
                    {
                        // Passes this adapter as the IRateAppListener for the row, which is the
                        // role in which the rating callbacks below are received.
                        holder.buttons.setupButtons(activity, this, userApp);
                    }

                } else
                {
                    ViewUtil.visible(holder.playTime);
                    ViewUtil.visible(holder.status);
                    ViewUtil.invisible(holder.buttons);
                    ViewUtil.visible(holder.playNow);
                }
            }
        }
        return myView;
    }

    private static void showTotalPlaytime(InstalledViewHolder view, UserApp userApp)
    {
        final String totalPlayTime = UserAppDisplayUtil.getTotalPlaytimeDisplayString(userApp);
        ViewUtil.setText(view.playTime, totalPlayTime);
    }

    @Override
    public final void onPostRate(UserApp userApp, short prevRating, short newRating)
    {
        // Below 20 nothing happens. At 20 or more the loading indicator is shown around reset,
        // which clears the list and requests the initial page, and the counter returns to 0;
        // activity must be a ToroActivity or null for the cast to succeed.
        if (20 <= this.countToReset)
        {
            ToroActivity myGamesActivity = (ToroActivity) activity;
            if (myGamesActivity != null)
            {
                myGamesActivity.showLoadingIndicator();
            }
            reset();
            countToReset = 0;
            if (myGamesActivity != null)
            {
                myGamesActivity.hideLoadingIndicator();
            }
        }
    }

    @Override
    public final void onPreRate(UserApp userApp, short prevRating, short newRating)
    {
        // Example for mode 2: a change from 1 to -1 gives a product of -1, so the app is removed,
        // while a change from 0 to 1 gives 0, so it stays.
        boolean removeApp = false;
        switch (this.handleAppAfterRating)
        {
            case 0:
                break;
            case 1:
                // Always remove the application.
                removeApp = true;
                break;
            case 2:
                // Remove only when the user changes sentiment on this app.
                removeApp = prevRating * newRating < 0;
                break;
            default:
                break;
        }
        // Removal happens only when a listener is set, and remove may itself request the next page
        // if the list becomes empty before the listener is told.
        if (appChangedListener != null)
        {
            if (removeApp)
            {
                this.remove(userApp);
                appChangedListener.onAppRemoved();
            }
        }
    }

    @Override
    public final void onRateFailure(UserApp userApp, short prevRating, short newRating)
    {
        // A failed rating leaves the list unchanged and is logged only when verbose logging is on.
        if (LogManager.getVerboseLogging())
        {
            LogManager.logVerbose("InstalledAdapter::onRateFailure");
        }
    }
}
