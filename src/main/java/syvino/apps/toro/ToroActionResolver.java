/*
 * Maps a launch action to the activity class that should show it on phones.
 * resolveActionToActivity casts the generic action to ActionType, looks up the app's UI
 * preferences and switches on the action; a failed cast, a null action and any unlisted action all
 * end on the What's Hot page. Only the recommended action uses the preferences, to choose between
 * the rated and unrated recommended pages. Fragment resolution is not supported and throws.
 */
package syvino.apps.toro;

import syvino.apps.toro.pages.FeedbackPage;
import syvino.apps.toro.pages.FlexibleAppListPage;
import syvino.apps.toro.pages.GamePage;
import syvino.apps.toro.pages.MyGames;
import syvino.apps.toro.pages.RecommendedPage;
import syvino.apps.toro.pages.RecommendedUnratedPage;
import syvino.apps.toro.pages.SearchFilterOverlay;
import syvino.apps.toro.pages.SearchPage;
import syvino.apps.toro.pages.SearchResultsPage;
import syvino.apps.toro.pages.TutorialPage;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.apps.toro.pages.diagnostics.NetworkDiagnosticsPage;
import syvino.apps.toro.pages.settings.DeveloperSettingsPage;
import syvino.apps.toro.pages.settings.NotificationSettingsPage;
import syvino.apps.toro.pages.settings.PrivacySettingsPage;
import syvino.apps.toro.pages.settings.SettingsPage;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;
import syvino.services.app.AppFragment;
import syvino.services.app.IActionResolver;
import syvino.services.app.IActivityLaunchActionType;

import java.lang.reflect.Type;

import org.apache.commons.lang.NotImplementedException;

public final class ToroActionResolver implements IActionResolver {

	@Override
	public final IActivityLaunchActionType getDefaultAction() {
		return ActionType.WHATS_HOT;
	}
	
	@Override
	public final Type resolveActionToActivity(AppActivity callingActivity, IActivityLaunchActionType actionEnum) {
		ActionType actionType;
		Type resolvedType;
		
		try {
			// An action of another enum type throws ClassCastException here and is replaced by
			// WHATS_HOT; a null action casts to null and is handled below.
			actionType = (ActionType)actionEnum;
		} catch (Throwable thr) {
			LogManager.logError(thr, "Failed casting IActivityLaunchActionType to ActionType");
			actionType = ActionType.WHATS_HOT;
		}
		
		// Get UISharedPreferences
		UiSharedPreferences toroPrefs = null;
		try {
			// This fails when the application is not a ToroApplication or callingActivity is null;
			// toroPrefs then stays null, which only the RECOMMENDED case reads.
			ToroApplication application = (ToroApplication)callingActivity.getFrameworkApplication();
			toroPrefs = application.getUiPrefs();
		} catch (Throwable thr) {
			LogManager.logVerbose(thr, "Failed to get UISharedPreferences");
		}
		
		if (actionType == null) {
			resolvedType = WhatsHotPage.class;
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("resolveActionToActivity called with null actionType for activity: %s",
						(callingActivity == null) ? "null" : callingActivity.getClass().getName());
			}
		}
		else {
			switch (actionType) {
				case FEEDBACK:
					resolvedType = FeedbackPage.class;
					break;
				case FLEXIBLE_APP_LIST:
					resolvedType = FlexibleAppListPage.class;
					break;
				case GAME_DETAILS:
					resolvedType = GamePage.class;
					break;
				case MY_GAMES:
					resolvedType = MyGames.class;
					break;
				case NETWORK_DIAGNOSTICS:
					resolvedType = NetworkDiagnosticsPage.class;
					break;
				case RECOMMENDED:
					// Without preferences the rating state is unknown, so the normal recommended
					// page is used.
					if (toroPrefs == null) {
						if (LogManager.getVerboseLogging()) {
							LogManager.logVerbose("toroPrefs is null in ToroActionResolver.resolveAction");
						}
						resolvedType = RecommendedPage.class;
					}
					else {
						// Until the recommended-page rating dialog has been shown, the unrated
						// variant is returned; after that, RecommendedPage.
						if (!toroPrefs.getRecommendedPageRatingDialogDisplayed()) {
							resolvedType = RecommendedUnratedPage.class;
						}
						else {
							resolvedType = RecommendedPage.class;
						}
					}
					break;
				case SEARCH:
					resolvedType = SearchPage.class;
					break;
				case SEARCH_FILTER:
					resolvedType = SearchFilterOverlay.class;
					break;
				case SEARCH_RESULTS:
					resolvedType = SearchResultsPage.class;
					break;
				case SETTINGS:
					resolvedType = SettingsPage.class;
					break;
				case SETTINGS_DEVELOPER:
					resolvedType = DeveloperSettingsPage.class;
					break;
				case SETTINGS_PRIVACY:
					resolvedType = PrivacySettingsPage.class;
					break;
				case SETTINGS_NOTIFICATION:
					resolvedType = NotificationSettingsPage.class;
					break;
				case TUTORIAL:
					resolvedType = TutorialPage.class;
					break;
				case WHATS_HOT:
					resolvedType = WhatsHotPage.class;
					break;
				// Any ActionType not listed above, such as OPENURL, ends on WhatsHotPage.
				default:
					resolvedType = WhatsHotPage.class;
			}
		}
		
		return resolvedType;
	}

	@Override
	public final AppFragment resolveActionToFragment(IActivityLaunchActionType actionEnum,
			Object... fragmentInits) {
		// Every call throws, so callers must go through resolveActionToActivity instead.
		throw new NotImplementedException();
	}

}
