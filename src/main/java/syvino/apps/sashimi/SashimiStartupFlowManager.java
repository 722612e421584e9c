package syvino.apps.sashimi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.dialogs.UpdateAppDialog;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.startup.StartupFlowAction;
import syvino.libs.ui.startup.StartupFlowManager;
import syvino.services.app.ActivityManager;
import syvino.services.entities.StartupInitializationResult;

/**
 * This class launches the startup flows for the Sashimi app context.
 */
public final class SashimiStartupFlowManager extends StartupFlowManager {

    public SashimiStartupFlowManager(StartupActivity startupActivity) {
        super(startupActivity);
    }



    /**
     * Any exception thrown while launching is only logged, and only under verbose logging. In that
     * case no next screen is started from here.
     */
    @Override
    protected final void launchFlow(StartupFlowAction action) {
        try {
            // Get the startup activity from the base class.
            StartupActivity startupActivity = this.getStartupActivity();

            switch (action) {
            case DEFAULT:
                // Launch the default action.
                ActivityManager.Instance.startAction(startupActivity, startupActivity.getFrameworkApplication()
                        .getDefaultAction(), true);
                break;
            // Same default action as DEFAULT, but with Boolean.TRUE passed as startup data. That
            // value is the only difference between the two flows.
            case TUTORIAL:
                // Launch the default action, passing true as its startup data.
                ActivityManager.Instance.startAction(startupActivity, startupActivity.getFrameworkApplication()
                        .getDefaultAction(), Boolean.valueOf(true), true);
                break;
            case CUSTOM:
                // Launch a custom activity. We'll use the intent from the startup activity
                // to find the data to pass to it.
                String nextActivityStartupData = null;
                String nextActivityStartupDataType = null;
                // With no intent, or when an extra is missing, null is passed on for that value.
                Intent startupIntent = startupActivity.getIntent();
                if (startupIntent != null) {
                    nextActivityStartupData = startupIntent
                            .getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA");
                    nextActivityStartupDataType = startupIntent
                            .getStringExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA_TYPE");
                }
                // The target class comes from the base class field nextActivityClass.
                ActivityManager.Instance.startActivity(startupActivity, this.nextActivityClass, nextActivityStartupData,
                        nextActivityStartupDataType);
                break;
            default:
                break;
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose(e, "SashimiStartupFlowManager: [launchFlow] Exception.");
        }
    }



    /**
     * Returns null when no update is available or when reading initResult throws. A null
     * initResult is caught the same way and also yields null.
     */
    @Override
    public final Dialog getInitialDialog(StartupInitializationResult initResult,
            DialogInterface.OnClickListener clickListener) {
        Dialog dialog = null;
        try {
            // If an app update is available, then show the update dialog.
            if (initResult.getAppUpdateAvailable()) {
                dialog = new UpdateAppDialog(this.getStartupActivity(), clickListener);
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "SashimiStartupFlowManager: [getInitialDialog] Exception.");
            }
        }

        return dialog;
    }
}
