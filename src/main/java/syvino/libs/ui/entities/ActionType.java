package syvino.libs.ui.entities;

import syvino.services.app.IActivityLaunchActionType;

/**
 * What type of action to be taken, when a particular navigation path is chosen.
 */
public enum ActionType implements IActivityLaunchActionType {
    /**
     * Navigate to the game details page.
     */
    GAME_DETAILS,

    /**
     * Navigate to the game details page, with the intent to focus on the rating button/stars to allow users to immediately provide a new rating to a game.
     */
    GAME_DETAILS_RATE_IT,

    /**
     * Navigate to recommended games page.
     */
    RECOMMENDED,

    /**
     * Navigate to what's hot games page.
     */
    WHATS_HOT,

    /**
     * Open an URL.
     */
    OPENURL,

    /**
     * Open the feedback activity.
     */
    FEEDBACK,

    /**
     * Open the list of games activity.
     */
    FLEXIBLE_APP_LIST,

    /**
     * Open the landing activity.
     */
    LANDING,

    /**
     * Navigate to my games page.
     */
    MY_GAMES,

    /**
     * Open the network diagnostics activity page.
     */
    NETWORK_DIAGNOSTICS,

    /**
     * Open the notifications activity.
     */
    NOTIFICATIONS,

    /**
     * Launch the recommendation reasons activity page.
     */
    RECOMMENDATION_REASONS,

    /**
     * Open the search page.
     */
    SEARCH,

    /**
     * Launch the search filtering.
     */
    SEARCH_FILTER,

    /**
     * Navigate to the results of the search page.
     */
    SEARCH_RESULTS,

    /**
     * Navigate to the settings page.
     */
    SETTINGS,

    /**
     * Navigate to the settings privacy page.
     */
    SETTINGS_PRIVACY,

    /**
     * Navigate to the settings notifications page.
     */
    SETTINGS_NOTIFICATION,

    /**
     * Navigate to the settings developer page.
     */
    SETTINGS_DEVELOPER,

    /**
     * Navigate to the similar app recommendations page.
     */
    SIMILAR_GAMES,

    /**
     * Open the tutorial activity page.
     */
    TUTORIAL;
}
