/*
 * Shows a frameless profile dialog that fills itself from an asynchronous home-details request.
 * onActivityCreated builds a callback and passes it to the player service of the hosting
 * MainActivity. When a response arrives, the callback stores the wrapper and its activity summary
 * in two fields, substitutes an empty summary if none was obtained, and then runs the dashboard,
 * user-name and stats setup in that order. Each setup method reads the dialog's view and catches
 * and logs its own failures, so one section failing leaves the others to run. The user-name
 * section reads the signed-in state from the activity's context rather than from the response.
 */
package syvino.apps.sashimi.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.toro.R;
import syvino.entities.apps.AppActivitySummary;
import syvino.entities.apps.AppCategory;
import syvino.entities.contexts.SyvinoContext;
import syvino.entities.players.HomeWrapperV3;
import syvino.entities.users.MobileUser;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.DateUtil;
import syvino.framework.utils.StringUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;

public class ProfileDialog extends DialogFragment {


    /**
     * Replaced by each response; the shown code only reads the summary taken from it.
     */
    HomeWrapperV3 mHomeWrapper;
    /**
     * The setup methods read this field; before they run, the finally block in onResponse has
     * replaced any null with an empty summary.
     */
    AppActivitySummary mAppActivitySummary;


    public ProfileDialog () {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_TapOut);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ViewUtil.inflate(
                inflater,
                R.layout.sashimi_profile_layout,
                container,
                false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The callback may run after the dialog's view is gone, which is why each setup method
        // checks getView for null first.
        HttpRequestCallback o = new HttpRequestCallback() {
            @Override
            public final void onResponse(Object response) {
                HomeWrapperV3 homeWrapper = (HomeWrapperV3)response;
                // The inner try with its finally guarantees a non-null summary even when the
                // wrapper is null or getAppActivitySummary throws. For a null response the dialog
                // is still filled, from a new empty summary. The outer try catches anything the
                // three setup calls let through.
                try {
                    try {
                        mHomeWrapper = homeWrapper;
                        mAppActivitySummary = null;
                        if (mHomeWrapper != null) {
                            mAppActivitySummary = mHomeWrapper.getAppActivitySummary();
                        }
                    } catch (Throwable t) {
                        LogManager.logError(t, "Failed to set up model in profile dialog.");
                    } finally {
                        if (mAppActivitySummary == null) {
                            mAppActivitySummary = new AppActivitySummary();
                        }
                    }

                    // The dashboard and stats read mAppActivitySummary, so these calls must follow
                    // the model setup above.
                    setupDashboard();
                    setupUserName();
                    setupStats();
                } catch (Throwable t) {
                    LogManager.logError(t, "Failed to handle onResponse.");
                }
            }

            @Override
            public final void onFailure(Throwable t) {
                // A failed request is only logged, and the dialog keeps its layout exactly as
                // inflated.
                LogManager.logError(t, "Failed to retrieve home details.");
            }
        };

        try {
            // The host must be a MainActivity; any other host makes this cast throw, and the catch
            // below logs it.
            MainActivity activity = (MainActivity)this.getActivity();
            // A detached fragment has no activity, so no request is made and the dialog stays
            // unfilled.
            if (activity == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("activity is null in ProfileDialog.initialDisplay");
                }
            } else {
                activity.getServiceManager().getPlayerService().getHome(o);
            }
        } catch (Throwable t) {
            LogManager.logError(t, "Failed to make call to get home details.");
        }
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Shows the most-played app image and category, and hides a section's header when its data is
     * missing.
     */
    private void setupDashboard () {

        // set up dashboard
        // ---------------------------------------------------------------------------------------------------------
        try {
            View parent = getView();
            if (parent == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("View was null when trying to set up the dashboard on the profile.");
                }

            } else if (mAppActivitySummary == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("this.mAppActivitySummary is null in ProfileDialog.setupDashboard");
                }

            } else {
                // A null URL is still passed to the image view before the image background and
                // title are hidden below.
                String url = mAppActivitySummary.getMostPlayedAppImageUrl();
                FrameworkImageView mostPlayedImage = (FrameworkImageView)ViewUtil.getView(parent, R.id.me_mostPlayedImage);
                if (mostPlayedImage != null) {
                    mostPlayedImage.setNetworkImage(url);
                }

                // if URL was null, then the image and its header can be hidden from view
                if (url == null) {
                    ViewUtil.invisible(parent, R.id.me_mostPlayedImageBackground);
                    ViewUtil.invisible(parent, R.id.me_mostPlayedTitle);

                }

                AppCategory mostPlayedCategory = mAppActivitySummary.getMostPlayedAppCategory();
                if (mostPlayedCategory == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("mostPlayedCategory is null in ProfileDialog.setupDashboard");
                    }

                } else {
                    // set text of category field and category header
                    TextView categoryLabel = (TextView)ViewUtil.getView(parent, R.id.me_category);
                    if (categoryLabel != null) {
                        ViewUtil.setText(categoryLabel, mostPlayedCategory.getName());
                    }
                    // The label text is set first and then hidden when the name is null or empty,
                    // so an empty category leaves no visible header or value.
                    if (Strings.isNullOrEmpty(mostPlayedCategory.getName())) {
                        ViewUtil.invisible(categoryLabel);
                        ViewUtil.invisible(parent, R.id.me_categoryTitle);
                    }
                }
            }
         }
         catch (Throwable t)
         {
            // Failures here are silent unless verbose logging is on.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up the dashboard on the Me Page.");
            }
         }
        // ---------------------------------------------------------------------------------------------------------
    }


    /**
     * Signed-in users see their display name and picture URL; everyone else sees the string
     * resource and a local drawable.
     */
    private void setupUserName () {
        // set up the user name
        // ---------------------------------------------------------------------------------------------------------
        try {
            View parent = getView();
            if (parent == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("View was null when trying to set up the user name.");
                }

            } else {
                // If the dialog has been detached, getActivity is null here, and the resulting
                // exception is caught by the catch below.
                SyvinoContext context = ((MainActivity)this.getActivity()).getSyvinoContext();
                if (context == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("syvinoContext is null in ProfileDailog.setupUserInfo");
                    }

                } else {
                    MobileUser mobileUser;
                    // Read once, so the name and the icon always agree on which branch they take.
                    boolean authenticated = context.isAuthenticated();
                    TextView authName = (TextView)ViewUtil.getView(parent, R.id.authName);
                    if (authName != null) {
                        if (authenticated)
                        {
                            mobileUser = context.getCurrentUser();
                            ViewUtil.setText(authName, mobileUser.getDisplayName());

                        } else {
                            String displayText = getResources().getString(R.string.unauthme_user_displayname);
                            ViewUtil.setText(authName, displayText);
                        }
                    }

                    // set user icon
                    FrameworkImageView authUserIcon = (FrameworkImageView)ViewUtil.getView(parent, R.id.authUserIcon);
                    if (authUserIcon != null) {
                        if (authenticated)
                        {
                            mobileUser = context.getCurrentUser();
                            authUserIcon.setNetworkImage(mobileUser.getPictureUrl());

                        } else {
                            authUserIcon.setImageResource(R.drawable.icon_me_unauth);
                        }
                    }

                }

            }
        }
        catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up user name on the profile dialog.");
            }
        }
        // ------------------------------------------------------------------------------------
    }


    /**
     * Writes four counters, each as a number followed by a label. The counters are the total
     * session duration and the counts of apps played, rated up and rated down.
     */
    private void setupStats () {
        // ------------------------------------------------------------------------------------
        try {
            View parent = getView();
            if (parent == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("View was null when trying to set up the stats section.");
                }
            } else {
                if (mAppActivitySummary == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("this.mAppActivitySummary is null in ProfileDialog.setupStats");
                    }
                }

                //hours played
                TextView activityField = (TextView)ViewUtil.getView(parent, R.id.me_hoursPlayed);
                if (activityField != null) {
                    // The total session duration is given in seconds and turned into text by
                    // DateUtil, and the result is followed by the word played.
                    String minutePlayedFormatted = DateUtil.secondsToMinutesThenHours(mAppActivitySummary.getTotalSessionDuration());
                    String playedLabelFormat = StringUtil.format("%s %s", minutePlayedFormatted, "played");
                    ViewUtil.setText(activityField, playedLabelFormat);
                }


                //games played
                activityField = (TextView)ViewUtil.getView(parent, R.id.me_totalPlays);
                if (activityField != null)
                {
                    long totalPlays = mAppActivitySummary.getAppsPlayed();
                    String playedLabel;
                    // Singular only for exactly one, so 0 gives "0 games played", 1 gives "1 game
                    // played" and 5 gives "5 games played".
                    if (1L == totalPlays) {
                        playedLabel = "game played";
                    } else {
                        playedLabel = "games played";
                    }
                    ViewUtil.setText(activityField, StringUtil.format("%d %s", totalPlays, playedLabel));
                }

                //likes
                activityField = (TextView)ViewUtil.getView(parent, R.id.me_likes);
                if (activityField != null) {
                    // Same singular rule as above: 1 gives "1 like", and 0 or 3 give "0 likes" or
                    // "3 likes".
                    long totalLikes = mAppActivitySummary.getAppsRatedUp();
                    String likesLabel;
                    if (1L == totalLikes)
                        likesLabel = "like";
                    else
                        likesLabel = "likes";
                    ViewUtil.setText(activityField, StringUtil.format("%d %s", totalLikes, likesLabel));
                }

                //dislikes
                activityField = (TextView)ViewUtil.getView(parent, R.id.me_dislikes);
                if (activityField != null) {
                    // Same rule again: only a count of exactly 1 gives "dislike".
                    long totalDislikes = mAppActivitySummary.getAppsRatedDown();
                    String dislikesLabel;
                    if (1L == totalDislikes)
                        dislikesLabel = "dislike";
                    else
                        dislikesLabel = "dislikes";
                    ViewUtil.setText(activityField, StringUtil.format("%d %s", totalDislikes, dislikesLabel));
                }
            }
        }
        catch (Throwable t) {
            // As in the other sections, a failure leaves the remaining fields as they were and is
            // logged only with verbose logging on.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to setup stats.");
            }
        }
        // ------------------------------------------------------------------------------------
    }
}
