/*
 * Reads the startup Intent and, when it came from a notification, sends a NOTIFICATION_CLICK
 * analytics event with the app id and message type. The activity is held through a WeakReference,
 * and parseStartupIntent reaches the analytics service through it. All failures are logged and
 * swallowed, so startup goes on even when tracking throws.
 */
package syvino.libs.ui.startup;

import android.content.Intent;

import syvino.framework.diagnostics.LogManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

final class StartupAnalyticsManager {
    private WeakReference<StartupActivity> startupActivity;

    StartupAnalyticsManager(StartupActivity sa) {
        this.startupActivity = new WeakReference<StartupActivity>( sa );
    }

    final void parseStartupIntent(Intent startupIntent) {
        try /* to */ {
            if( startupIntent.hasExtra("syvino.services.customintents.FROM_MESSAGE_TYPE") ) {
                // A missing app id extra reads as 0, and that 0 is still reported.
                long appId = startupIntent.getLongExtra("syvino.services.customintents.SHOW_GAME_DETAILS", 0);
                try /* to */ {
                    // Handle notification
                    int messageType = startupIntent.getIntExtra("syvino.services.customintents.FROM_MESSAGE_TYPE", 0);
                    // A type of 0, which is also the default for a missing extra, or below sends
                    // no event.
                    if( messageType > 0 ) {
                        Map<AnalyticsEventParamName, String> parms = new HashMap<AnalyticsEventParamName, String>();
                        parms.put( AnalyticsEventParamName.APP_ID, Long.toString(appId) );
                        parms.put( AnalyticsEventParamName.MESSAGE_TYPE, Integer.toString(messageType) );
                        // If the activity has already been collected, getStartupActivity returns
                        // null and the exception is caught below as a warning.
                        getStartupActivity().getServiceManager().getAnalyticsService().trackEvent( getStartupActivity(), AnalyticsEventType.NOTIFICATION_CLICK, parms );
                    }
                }
                catch(Throwable thr) {
                    LogManager.logWarning( thr, "Failed to handle tracking entry via notification." );
                }
            }
        }
        catch(Throwable thr) {
            // The outer catch covers a null intent or a failing hasExtra and logs it as an error;
            // tracking failures are only warnings.
            LogManager.logError(thr, "Failed to handle analytics operations as part of startup intent");
        }
    }

    private StartupActivity getStartupActivity() {
        return startupActivity.get();
    }
}
