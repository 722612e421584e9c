package syvino.libs.ui.recommendations;

import syvino.entities.users.UserPreferences;

/**
 * Display side of app recommendations: holds the preferences they use and drives the customization
 * dialog and loading indicator.
 */
public interface IRexDisplayProvider {
    /**
     * The preferences used in app recommendations.
     */
    UserPreferences getUserPreferences();


    /**
     * Sets the preferences to be used for app recommendations.
     */
    void setUserPreferences(UserPreferences preferences);

    /**
     * Shows the customization dialog.
     */
    void showCustomizeDialog(UserPreferences userPrefs);

    /**
     * Show the loading indicator.
     */
    void showLoadingIndicator();

    /**
     * Hide the loading indicator.
     */
    void hideLoadingIndicator();
}
