package syvino.apps.sashimi.activities;

import syvino.framework.utils.AppUtil;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.startup.StartupActivity;

/**
 * This class acts as the startup activity launcher for the Sashimi app context.
 */
public class SashimiStartupActivity extends StartupActivity {

    /**
     * Returning false means the installed version is not accepted, and the user has already been
     * sent to the app store.
     */
    @Override
    protected final boolean validateAppVersion() {
        // Assume that the installed version is valid.
        boolean appStateStatus = true;

        // Make sure that the framework is loaded before checking if the
        // installed version is too old.
        UiApplication uiApplication = this.getFrameworkApplication();
        // A missing application object is treated the same as an outdated version.
        if (uiApplication == null || uiApplication.isInstalledVersionTooOld()) {
            // The installed version is out of date, so go to the app store.
            AppUtil.goToAppStoreForHooked(this, true);

            // Return false.
            appStateStatus = false;
        }

        // Return the appStateStatus, whether it is true or false.
        return appStateStatus;
    }
}
