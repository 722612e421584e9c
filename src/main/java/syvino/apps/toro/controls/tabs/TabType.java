/*
 * Screens and menu states that TabHolder can record as the active tab.
 */
package syvino.apps.toro.controls.tabs;

/**
 * Type of tabs available
 */
public enum TabType {
    NO_MENU,
    MENU_ONLY,
    LANDING,
    RECOMMENDED,
    WHATS_HOT,
    MY_GAMES,
    PARTNERURL,
    FEEDBACK,
    GAME_DETAILS,
    SEARCH,
    SETTINGS
}
