/*
 * Fills in the slide-out menu's header and wires its three buttons for the activity and user given
 * at construction. setupDisplay reads the authentication flag once. It then shows either a
 * greeting with the user's first name and network picture, or an anonymous greeting and icon, and
 * sets the sign in/out button's label and top icon to match. Click listeners go on the logo, the
 * sign in/out button and the settings button, and each records an analytics click before acting.
 * Exceptions during setup or a click are caught and logged rather than propagated.
 */
package syvino.apps.toro.controls.tabs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.entities.users.MobileUser;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;

/**
 * Side menu (slide out menu with sign in/out and settings in the app)
 */
public final class SideMenu {
    /**
     * Both fields stay null when the constructor receives a null activity; setupDisplay then fails
     * on its first dereference of mActivity and only logs an error.
     */
    protected AppActivity mActivity;
    protected MobileUser mCurrentUser;

    public SideMenu(AppActivity activity, MobileUser currentUser) {
        if (activity != null) {
            mActivity = activity;
            mCurrentUser = currentUser;
        }
    }

    public final void setupDisplay() {
        try {
            final MobileUser currentUser = mCurrentUser;
            // Read once per setupDisplay call; the sign in/out listener closes over this value and
            // currentUser, so its choice of dialog reflects the state at this call until
            // setupDisplay runs again.
            final boolean isAuthenticated = mActivity.getSyvinoContext().isAuthenticated();

            final Button signInOutButton = (Button) ViewUtil.getView(mActivity, R.id.sidemenu_button_signInOut);
            final TextView userNameView = (TextView) ViewUtil.getView(mActivity, R.id.sidemenu_user_name);
            final FrameworkImageView userIconView = (FrameworkImageView) ViewUtil.getView(mActivity, R.id.sidemenu_user_icon);

            // Display user name and image details
            if (userNameView != null && userIconView != null) {
                // Treated as signed in only when the context reports authenticated and a user
                // object exists; if either is missing, the anonymous branch runs.
                if (isAuthenticated && currentUser != null) {
                    ViewUtil.setText(userNameView, "Hi " + currentUser.getFirstName());
                    userIconView.setNetworkImage(currentUser.getPictureUrl());

                    // Set up the sign in/out button
                    if (signInOutButton != null) {
                        ViewUtil.setText(signInOutButton, "Sign Out");
                        // The drawable goes in the top slot (left, top, right, bottom), so the
                        // icon sits above the label.
                        signInOutButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_sign_out, 0, 0);
                    }
                }
                else {
                    ViewUtil.setText(userNameView, "Hi User");
                    userIconView.setImageResource(R.drawable.icon_me_unauth);

                    // Set up the sign in/out button
                    if (signInOutButton != null) {
                        ViewUtil.setText(signInOutButton, "Sign In");
                        signInOutButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_sign_in, 0, 0);
                    }
                }
            }

            // Set listeners on the components
            ViewUtil.setOnClickListenerForView(mActivity, R.id.sidemenu_logo, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        ToroActivity toroActivity = (ToroActivity) mActivity;
                        if (toroActivity != null) {
                            mActivity.getServiceManager().getAnalyticsService().trackClickEvent(toroActivity, "sidemenu_logo");
                        }

                        // Clicking the logo while the default action is already showing just
                        // toggles the menu; otherwise it navigates to the default action.
                        ActivityManager activityManager = ActivityManager.Instance;
                        IActivityLaunchActionType defaultAction = activityManager.getDefaultAction();

                        if (toroActivity != null && activityManager.isSameAction(toroActivity, defaultAction)) {
                            toroActivity.toggleMenu();
                        }
                        else {
                            activityManager.startAction(toroActivity, defaultAction);
                        }
                    }
                    catch (Throwable error) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(error, "Failed to start the default action.");
                        }
                    }
                }
            });

            ViewUtil.setOnClickListenerForView(signInOutButton, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        ToroActivity toroActivity = (ToroActivity)mActivity;
                        if (toroActivity != null) {
                            // Uses the captured flags rather than a fresh check: signed in opens
                            // the logout dialog and anything else opens the login dialog, each
                            // with its own analytics event name.
                            if (isAuthenticated && currentUser != null) {
                                mActivity.getServiceManager().getAnalyticsService().trackClickEvent(toroActivity, "sidemenu_button_signInOut__sign_out");
                                toroActivity.showLogoutDialog();
                            }
                            else {
                                mActivity.getServiceManager().getAnalyticsService().trackClickEvent(toroActivity, "sidemenu_button_signInOut__sign_in");
                                toroActivity.showLoginDialog();
                            }
                        }
                    }
                    catch (Throwable error) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(error, "Failed to start settings action.");
                        }
                    }
                }
            });

            ViewUtil.setOnClickListenerForView(mActivity, R.id.sidemenu_button_settings, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        ToroActivity toroActivity = (ToroActivity)mActivity;
                        if (toroActivity != null) {
                            mActivity.getServiceManager().getAnalyticsService().trackClickEvent(toroActivity, "sidemenu_button_settings");
                        }
                        // Navigation to settings runs even when the analytics call is skipped; an
                        // exception from either step is logged verbosely.
                        ActivityManager.Instance.startAction(mActivity, ActionType.SETTINGS);
                    }
                    catch (Throwable error) {
                        LogManager.logVerbose(error, "Failed to start settings action.");
                    }
                }
            });
        }
        catch (Throwable error) {
            // Covers everything from view lookup through listener wiring, so a failure midway
            // leaves earlier views updated and later listeners unattached.
            LogManager.logError(error, "Failed to setup display for side menu.");
        }
    }
}
