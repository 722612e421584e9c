/*
 * Onboarding screen that collects installed package names, asks the Android service which of them
 * it supports, and lists those as apps the user can rate. If the reply is empty or null, or the
 * call fails, it hides the tutorial and opens the login dialog; the tutorial button opens the same
 * dialog. The resultsLoaded flag is set only by a non-empty reply and lets display hide the
 * loading indicator on later passes.
 */
package syvino.apps.toro.pages;

import android.view.View;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.RateAppAdapter;
import syvino.apps.toro.controls.dialogs.TutorialLoginDialog;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.apps.App;
import syvino.entities.apps.AppRatingSource;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.services.analytics.AnalyticsEventType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TutorialPage
		extends ToroActivity {

    // Dialog id of the tutorial login dialog
    private static final int TUTORIAL_LOGIN_DIALOG = 9;

    /**
     * Written by the request callback and read by display; only a non-empty reply sets it, and
     * nothing sets it back to false.
     */
    private boolean resultsLoaded = false;

	@Override
	protected final TabType getTabType() {
		return TabType.NO_MENU;
	}

	@Override
	public final int getContentView() {
		return R.layout.tutorial_layout;
	}

	@Override
	protected final void initialDisplay() {

        // Shown before the request starts and hidden only when the list view is found and filled,
        // or by display once results have loaded.
        showLoadingIndicator();

        // Collect the installed packages.
        final Set<String> installedPackages = new HashSet<String>(AppUtil.getInstalledApps(getApplicationContext()));

		ViewUtil.setOnClickListenerForView(this, R.id.tutorial_button, new View.OnClickListener() {
			public final void onClick(final View v) {
                ViewUtil.gone(TutorialPage.this, R.id.tutorial_root);
                // The activity's onCreateDialog and onPrepareDialog hooks are called directly
                // rather than through showDialog, and the tutorial root is hidden before the
                // dialog shows.
                final TutorialLoginDialog dialog = (TutorialLoginDialog) onCreateDialog(TUTORIAL_LOGIN_DIALOG);
                onPrepareDialog(TUTORIAL_LOGIN_DIALOG, dialog);
                dialog.show();
			}
		});

		getFrameworkApplication().getServiceManager().getAndroidService().supportsSessionsWithAppData(installedPackages, new HttpRequestCallback<List<App>>() {
			@Override
			public final void onResponse(List<App> data) {
				// Null and empty replies take the same path; the analytics message tells them
				// apart as nullData or emptyData.
				if (data == null || data.size() == 0) {
                    ViewUtil.gone(TutorialPage.this, R.id.tutorial_root);
                    final TutorialLoginDialog dialog = (TutorialLoginDialog) onCreateDialog(TUTORIAL_LOGIN_DIALOG);
                    onPrepareDialog(TUTORIAL_LOGIN_DIALOG, dialog);
                    dialog.show();
                    String message = data == null ? "nullData" : "emptyData";
                    getServiceManager().getAnalyticsService().trackEvent(TutorialPage.this, AnalyticsEventType.GAME_DISCOVERY_EMPTY, message);
                } else {
                    resultsLoaded = true;

                    final FrameworkListView list = (FrameworkListView) ViewUtil.getView(TutorialPage.this, R.id.tutorial_appList);
                    if (list != null) {
                        // Lists.transform returns a lazy view, so newArrayList copies it into a
                        // real list of UserApp wrappers for the adapter.
                        final List<UserApp> userApps = Lists.newArrayList(Lists.transform(data, new Function<App, UserApp>() {
                            public UserApp apply(App entry) {
                                return new UserApp(entry);
                            }
                        }));

                        final RateAppAdapter supportedAppsAdapter = new RateAppAdapter(TutorialPage.this, userApps, AppRatingSource.TUTORIAL);
                        list.setAdapter(supportedAppsAdapter);

                        // If the list view is missing, the indicator stays up until a later
                        // display pass finds resultsLoaded set.
                        hideLoadingIndicator();
                    }
                }
			}
			@Override
			public final void onFailure(final Throwable pEx) {
				LogManager.logError(pEx, "Error getting supported installed apps");
                ViewUtil.gone(TutorialPage.this, R.id.tutorial_root);
                final TutorialLoginDialog dialog = (TutorialLoginDialog) onCreateDialog(TUTORIAL_LOGIN_DIALOG);
                onPrepareDialog(TUTORIAL_LOGIN_DIALOG, dialog);
                dialog.show();
                // A failure shares the empty-result path and logs the same event with the message
                // "failure".
                getServiceManager().getAnalyticsService().trackEvent(TutorialPage.this, AnalyticsEventType.GAME_DISCOVERY_EMPTY, "failure");
			}
		});
	}

    @Override
    protected final void display() {

        // Handles a display pass that runs after the results arrived; before that, the indicator
        // stays visible.
        if (resultsLoaded) {
            hideLoadingIndicator();
        }

    }
}
