/*
 * Lists apps, each shown with the user it is related to. The adapter swaps in its own helper. That
 * helper first draws the standard app row. It then writes the related user's name into the status
 * line in green, and falls back to dark gray when no user is present. Its click listener only
 * passes clicks through for apps that pass UserAppUtil.isValidApp.
 */
package syvino.apps.toro.controls.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.apps.UserAppWithRelatedUser;
import syvino.entities.users.MobileUser;
import syvino.framework.diagnostics.LogManager;
import syvino.services.utils.UserAppUtil;

import java.util.List;

/**
 * "What's Hot Main Games" adapter.
 * 
 * Shows apps together with the related user.
 */
public final class WhatsHotMainGamesAdapter extends ExtendedGamesAdapter<UserAppWithRelatedUser> {

    /**
     * This will create a new WhatsHotMainGamesAdapter object.
     *
     * @param argActivity - Activity that uses the adapter
     * @param argAppProviders - The apps to display
     * @param argRelationSource - The list items source
     */
    public WhatsHotMainGamesAdapter(final ToroActivity argActivity, final List<UserAppWithRelatedUser> argAppProviders, final UserAppRelationSource argRelationSource) {

        // The base constructor sets up the data and a default helper, which the next line
        // replaces.
        super(argActivity, argAppProviders, argRelationSource);
        
        // The helper is replaced after super returns, so row drawing and click handling go through
        // the overrides below.
        this.helper = new WhatsHotMainGamesAdapterHelper(argActivity, argRelationSource);
    }
    
    
    /**
     * Helper for WhatsHotMainGamesAdapter
     *
     */
    final class WhatsHotMainGamesAdapterHelper extends ExtendedGamesAdapterHelper {

        /**
         * This will create a new view model object.
         *
         * @param argActivity
         * @param argRelationSource
         */
        WhatsHotMainGamesAdapterHelper(final ToroActivity argActivity,
                final UserAppRelationSource argRelationSource) {
            super(argActivity, argRelationSource);
        }

        /**
         * The provider is cast to UserAppWithRelatedUser, so any other provider type makes this
         * method throw a ClassCastException.
         */
        @Override
        protected void drawView(final ExtendedGamesAdapterHelper.ViewHolder argHolder, 
                final IUserAppProvider argAppWrapper, 
                final int argPosition, 
                final ViewGroup argParent) {
            
            final UserAppWithRelatedUser appWrapper = (UserAppWithRelatedUser) argAppWrapper;
            
            // The base row is drawn first, so the status text and color set below take the place
            // of whatever the base helper put there.
            super.drawView(argHolder, appWrapper, argPosition, argParent);
            
            if (argHolder != null && appWrapper != null && UserAppUtil.isValidApp(appWrapper)) {
                try {

                    // Dark gray is the default. Only when a user is present is the color switched
                    // to green and the name written. Without a user, the status text is left as
                    // the base helper set it.
                    int color = R.color.DarkGray;
                    final MobileUser user = appWrapper.getUser();
                    if (user != null) {

                        color = R.color.Hooked_Default_Green;
                        argHolder.status.setText(user.getDisplayName());
                    }
                    
                    try {

                        // The color is looked up through the row's root view resources. A failure
                        // here only skips the color change and is logged at debug level when
                        // verbose logging is on.
                        final Resources resources = argHolder.root.getResources();
                        argHolder.status.setTextColor(resources.getColor(color));
                        
                    } catch (Throwable t) {
                    
                        if (LogManager.getVerboseLogging()) {
                            
                            LogManager.logDebug(t, "Failed to set text color of status text.");
                        }
                    }

                } catch (Throwable t) {

                    if (LogManager.getVerboseLogging()) {

                        LogManager.logVerbose(t,
                                "Failed to draw view for the WhatsHotNewGamesAdapter %s.", appWrapper.getAppName());
                    }
                }
            }
        }
        
        /**
         * This is an override from super class ExtendedGamesAdapter.
         * 
         * Clicks on invalid apps are only logged and not passed on.
         */
        @Override
        protected View.OnClickListener getAppClickListener(final IUserAppProvider argAppProvider) {

            // The base listener is created up front and wrapped.
            final UserAppWithRelatedUser appWrapper = (UserAppWithRelatedUser) argAppProvider;
            final View.OnClickListener appClickListener = super.getAppClickListener(appWrapper);

            // Validity is checked when the click happens, not when the listener is made, so an app
            // that becomes invalid later has its clicks logged and dropped.
            return new View.OnClickListener() {

                @Override
                public void onClick(final View argView) {

                    if (!UserAppUtil.isValidApp(appWrapper)) {
                        
                        LogManager.logWarning("Got click, but null app/id");

                    } else {
                        
                        appClickListener.onClick(argView);
                    }
                }
            };
        }
    }
}
