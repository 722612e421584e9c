/*
 * Decides which screen follows the startup screen and opens it. parseStartupIntent reads the
 * launching intent first: it records whether a custom launch flag was set and, when none was,
 * which app screen was asked for. goToNextScreen then picks DEFAULT, CUSTOM or TUTORIAL from the
 * sign-in state, those fields and a stored tutorial preference, and passes the choice to
 * launchFlow. The startup activity is held weakly, so nothing is opened once it is gone.
 * Subclasses can fill in the empty hooks and the initial dialog.
 */
package syvino.libs.ui.startup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import syvino.entities.contexts.SyvinoContext;
import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.entities.StartupInitializationResult;

import java.lang.ref.WeakReference;

public class StartupFlowManager {
    protected boolean hasCustomLaunchFlags;
    protected Class<?> nextActivityClass;
    /**
     * Weak, so this manager does not keep a finished startup activity in memory;
     * getStartupActivity returns null once it is collected.
     */
    protected WeakReference<StartupActivity> startupActivityRef;

    public StartupFlowManager(StartupActivity sa) {
        this.hasCustomLaunchFlags = false;
        this.nextActivityClass = null;
        this.startupActivityRef = new WeakReference<StartupActivity>( sa );
    }

    public final StartupActivity getStartupActivity() {
        return this.startupActivityRef.get();
    }

    public final void parseStartupIntent(Intent startupIntent) {
        try /* to */ {
            // Missing extras count as false, so either flag set to true is enough.
            this.hasCustomLaunchFlags = (
                (startupIntent.getBooleanExtra( "syvino.services.customintents.flags.WASABI_LAUNCH", false /* default value */ ) ||
                 startupIntent.getBooleanExtra( "syvino.services.customintents.flags.BENTO_LAUNCH", false /* default value */ ))
            );
            // When a custom flag is set, any requested screen is ignored and nextActivityClass
            // keeps its earlier value, which is null after construction.
            if( !hasCustomLaunchFlags ) {
                if( startupIntent.hasExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE") ) {
                    // If the extra is not a Class, the cast throws; the catch below logs it and
                    // leaves nextActivityClass unchanged.
                    Class<?> nextType = (Class<?>)(startupIntent.getSerializableExtra( "syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE"));
                    /* Only the app's own screens, which send themselves here, are opened next */
                    if( AppActivity.class.isAssignableFrom( nextType ) ) {
                        this.nextActivityClass = nextType;
                    }
                }
            }
        }
        catch( Throwable thr ) {
            LogManager.logError( thr, "Exception while handling starting intent" );
        }
    }

    public final void goToNextScreen() {
        AppDiagnostics.startTimer( "StartupFlowManager:goToNextScreen" );
        StartupActivity startupActivity = getStartupActivity();
        // The activity has been collected, so there is no screen to launch from.
        if( startupActivity == null ) {
            return;
        } else {
            // A null context is treated as signed out.
            boolean isAuthenticated = false;
            SyvinoContext context = startupActivity.getContextProvider().getSyvinoContext();
            if( context == null ) {
                if( LogManager.getVerboseLogging() ) {
                    LogManager.logVerbose( "syvinoContext is null in StartupFlowManager.goToNextScreen" );
                }
            } else {
                isAuthenticated = context.isAuthenticated();
            }

            // Example: signed out, no flags and tutorial not yet shown gives TUTORIAL. Signed in
            // with no requested screen gives DEFAULT. Signed in with a requested screen gives
            // CUSTOM.
            StartupFlowAction action = StartupFlowAction.DEFAULT;
            try /* to */ {
                UiSharedPreferences uiPrefs = startupActivity.getFrameworkApplication().getUiPrefs();
                /* A custom next activity is only used once one of these conditions holds */
                if( isAuthenticated || hasCustomLaunchFlags || uiPrefs.getGameDiscoveryTutorialDisplayed() ) {
                    if( nextActivityClass == null ) {
                        action = StartupFlowAction.DEFAULT;
                    } else {
                        action = StartupFlowAction.CUSTOM;
                    }
                } else {
                    action = StartupFlowAction.TUTORIAL;
                }
                /* Invoke user specific handlers */
                handleGetUserStartupData();
                /* The sign-in promotion shows once a start; the tutorial offers sign-in itself */
                uiPrefs.setPromoteAuthenticationDialogSessionChecked( action == StartupFlowAction.TUTORIAL );

            } catch( Throwable thr ) {
                // Any failure here falls back to the default screen. The preference write above
                // may then not have happened.
                action = StartupFlowAction.DEFAULT;
            }
            // Runs on both the normal and the fallback path.
            launchFlow( action );
            AppDiagnostics.stopTimer( "StartupFlowManager:goToNextScreen" );
        }
    }

    public void handleGetUserStartupData() {
    }

    public void handleUpdateAppNotification() {
    }

    /**
     * True when neither custom launch flag was found in the intent.
     */
    public final boolean isDefaultLaunch() {
        return !hasCustomLaunchFlags;
    }

    /**
     * CUSTOM is only chosen when nextActivityClass is non-null, so that case always has a class to
     * start.
     */
    protected void launchFlow(StartupFlowAction action) {
        StartupActivity startupActivity = getStartupActivity();
        // Stops the startup animation before the next screen is opened.
        startupActivity.endAnimation();
        switch( action ) {
            case DEFAULT:
                ActivityManager.Instance.startAction( startupActivity, startupActivity.getFrameworkApplication().getDefaultAction(), true /* finish */ );
                break;
            case CUSTOM:
                // The optional startup data comes from the startup activity's own intent and stays
                // null when that intent or the extras are absent.
                String extraString = null;
                String extraStringType = null;
                Intent intent = startupActivity.getIntent();
                if( intent != null ) {
                	extraString = intent.getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA");
                	extraStringType = intent.getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA_TYPE");
                }
                ActivityManager.Instance.startActivity( startupActivity, this.nextActivityClass, extraString, extraStringType );
                break;
            case TUTORIAL:
            	// Marking the tutorial as shown makes the preference check in goToNextScreen pass
            	// on later starts, so TUTORIAL is chosen only once.
            	UiSharedPreferences uiPrefs = startupActivity.getFrameworkApplication().getUiPrefs();
            	if (uiPrefs != null) {
                    uiPrefs.setGameDiscoveryTutorialDisplayed();
            	}
            	ActivityManager.Instance.startAction( startupActivity, ActionType.TUTORIAL, true /* finish */ );
            	break;
        }
    }
    /**
     * Returns no dialog by default; subclasses can supply one based on the initialization result.
     */
    public Dialog getInitialDialog(StartupInitializationResult status, DialogInterface.OnClickListener listener) { return null; }
}
