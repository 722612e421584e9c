package syvino.apps.sashimi;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.fragments.AppListFragment;
import syvino.apps.sashimi.fragments.GameDetailsFragment;
import syvino.apps.sashimi.fragments.HotTrendsFragment;
import syvino.apps.sashimi.fragments.MyGamesFragment;
import syvino.apps.sashimi.fragments.SearchResultsFragment;
import syvino.apps.sashimi.fragments.TopPicksFragment;
import syvino.apps.toro.entities.SashimiTab;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.AppActivity;
import syvino.services.app.AppFragment;
import syvino.services.app.IActionResolver;
import syvino.services.app.IActivityLaunchActionType;

import java.lang.reflect.Type;

/**
 * This class represents an implementation of the action resolver interface.
 */
@SuppressWarnings("JavaDoc")
public final class SashimiActionResolver
        implements IActionResolver {
    /**
     * Resolves the default tab's action with no extra values.
     */
    private static AppFragment getDefaultFragmentNewInstance() {
        return resolveAnActionToAFragment(SashimiTab.DEFAULT_TAB.getActionType(), null);
    }

    @Override
    public IActivityLaunchActionType getDefaultAction() {
        return SashimiTab.DEFAULT_TAB.getActionType();
    }

    @Override
    public Type resolveActionToActivity(AppActivity activity, IActivityLaunchActionType actionType) {
        // Every action opens in MainActivity.
        return MainActivity.class;
    }

    @Override
    public AppFragment resolveActionToFragment(IActivityLaunchActionType actionType, Object... additionalInitValues) {
        //
        //  initialize
        //
        AppFragment result = resolveAnActionToAFragment(actionType, additionalInitValues);
        // A null here means the cast or the resolution threw, so the default tab is tried instead.
        if (result == null) {
            result = getDefaultFragmentNewInstance();
        }

        return result;
    }

    /**
     * Returns null only when the cast fails or something throws. Otherwise a missing or unhandled
     * case falls back to the default tab.
     */
    private static AppFragment resolveAnActionToAFragment(IActivityLaunchActionType actionType, Object... additionalInitValues) {
        if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose("SashimiActionResolver::resolveAnActionToAFragment");
        }

        //
        //  initialize
        //
        final ActionType type;
        AppFragment result = null;

        try {
            type = (ActionType) actionType;
        } catch (Throwable t) {
            LogManager.logError(t, "Failed casting IActivityLaunchActionType to ActionType");
            return null;
        }

        try {
            // A null action type passes the cast but makes this switch throw. It ends in the catch
            // below and returns null.
            switch (type) {
                case GAME_DETAILS:
                    // Needs exactly this order: UserApp, then UserAppRelationSource. A value of
                    // the wrong type throws and yields null.
                    if (additionalInitValues != null && 2 <= additionalInitValues.length) {
                        final UserApp userApp = (UserApp) additionalInitValues[0];
                        final UserAppRelationSource source = (UserAppRelationSource) additionalInitValues[1];
                        result = GameDetailsFragment.newInstance(userApp, source);
                    }
                    break;

                case FLEXIBLE_APP_LIST:
                    // Expects an Integer as the first value.
                    if (additionalInitValues != null && 1 <= additionalInitValues.length) {
                        result = AppListFragment.newInstance((Integer) additionalInitValues[0]);
                    }
                    break;

                case MY_GAMES:
                    result = MyGamesFragment.newInstance();
                    break;

                case RECOMMENDED:
                    result = TopPicksFragment.newInstance();
                    break;

                case WHATS_HOT:
                    result = HotTrendsFragment.newInstance();
                    break;

                case SEARCH_RESULTS:
                    // Expects an AppSearchCriteria as the first value.
                    if (additionalInitValues != null && 1 <= additionalInitValues.length) {
                        final AppSearchCriteria searchCriteria = (AppSearchCriteria) additionalInitValues[0];
                        result = SearchResultsFragment.newInstance(searchCriteria);
                    }
                    break;

                default:
                    break;
            }

            // Covers too few extra values and action types with no case of their own.
            if (result == null) {
                result = getDefaultFragmentNewInstance();
            }
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "SashimiActionResolver: [resolveAnActionToAFragment] Exception.");
            }
        }

        return result;
    }
}
