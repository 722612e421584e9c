/*
 * Shows the details page for one game. The fragment receives a UserApp and a relation source
 * through its arguments, loads general app detail and user-specific detail with two loaders,
 * merges both into the UserApp, and fills a GameDetailsView once both loads have returned. A
 * shared atomic counter tracks the outstanding loads, and the user detail result is kept in a
 * field so it can be merged whichever load ends first. Menu items skip, save, unsave, install,
 * play, uninstall, rate and share the game; skip, save and unsave go through the app service and
 * are applied to the local UserApp on success. Install and uninstall events from the event
 * dispatcher, as well as menu preparation, refresh which action items are visible.
 */
package syvino.apps.sashimi.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.GameDetailsView;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.RateItDialog;
import syvino.apps.toro.utils.ActionBarHelper;
import syvino.apps.toro.utils.GamePageHelper;
import syvino.apps.toro.utils.SocialUtils;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.AppUserDetail;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.StringUtil;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.libs.ui.utils.Toaster;
import syvino.services.ServiceManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.AppActivity;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;
import syvino.services.loaders.AppDetailLoader;
import syvino.services.loaders.AppUserDetailLoader;
import syvino.services.loaders.LoaderTypes;
import syvino.services.social.facebook.FacebookService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inflates the necessary controls for the game details UI
 */
public class GameDetailsFragment extends SashimiFragment implements IFrameworkEventListener, IRateAppListener {

    /**
     * Created in onCreateView; it is filled with the merged UserApp only after both loads have
     * reported back through decrementCallsInProgress.
     */
    private GameDetailsView newGameDetailsView;

    private static int loaderCount = 0;

    // we need two of these, since we'll be loading AppDetail and AppUserDetail
    private UserApp userApp;
    /**
     * Holds the user detail result so the app detail callback can merge it if that callback runs
     * second; it stays null until the user detail load finishes.
     */
    private AppUserDetail appUserDetail;

    /**
     * Held weakly so the fragment does not keep the menu alive. It stays null until
     * onCreateOptionsMenu runs, and setupActionBarVisibilityForApp does nothing while it is null
     * or cleared.
     */
    private WeakReference<Menu> menu;

    /**
     * Starts as APP_DETAILS, but init replaces it with whatever parseEnum returns for the stored
     * argument.
     */
    private UserAppRelationSource relationSource = UserAppRelationSource.APP_DETAILS;

    /**
     * Keeps track of outstanding calls so that we know when they're all complete.
     */
    private final AtomicInteger callsInProgress = new AtomicInteger(0);

    /**
     * Static factory method.
     * @param userApp info to display
     * @param relationSource source identifier
     * @return the fragment
     */
    public static GameDetailsFragment newInstance(UserApp userApp,
                                                 UserAppRelationSource relationSource) {
        // need to create the instance
        final GameDetailsFragment fragment = new GameDetailsFragment();

        // we need to stuff the entity into the arguments
        final Bundle args = new Bundle();

        // stuff in the application itself
        args.putParcelable("userApp", userApp);

        // a null relationSource is only logged and left out of the arguments
        if (relationSource == null) {
            // With a null source the "relationSource" key is never written, so init later reads 0
            // for it, because Bundle.getInt returns 0 for a missing key.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("NewGameDetailsFragment: [newInstance] relationSource is null.");
            }
        }

        else {
            // Stored as an int built from the enum's numeric value; init turns it back into the
            // enum through EnumUtil.parseEnum.
            args.putInt("relationSource", relationSource.getValue().shortValue());
        }

        // Arguments are set before the fragment is attached, so they are kept if the fragment is
        // recreated; init reads them back from here.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the view for the host activity, with this fragment passed in. The cast requires the
     * host to be an AppActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newGameDetailsView = GameDetailsView.newInstance((AppActivity) getActivity(), this);
        return newGameDetailsView;
    }

    /**
     * Registers for install and uninstall events, then copies the arguments into userApp and
     * relationSource. Both loaders' onCreateLoader read those fields, so this must run before
     * display.
     */
    @Override
    protected final void init() {

        // Any failure while registering is only logged, so argument unpacking below still runs.
        try {
            // listen to user app events
            final ServiceManager serviceManager = getServiceManager();

            if (serviceManager != null) {
                final EventDispatcher eventDispatcher = serviceManager.getEventDispatcher();

                if (eventDispatcher != null) {
                    eventDispatcher.addEventListener(UserAppEventType.USER_INSTALLED_APP, this);
                    eventDispatcher.addEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);
                }
            }
        }

        catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [addListeners] Exception.");
            }
        }

        // let's unpack those arguments
        final Bundle args = this.getArguments();
        if (args != null) {
            try {
                // If either read throws, the whole try is abandoned and relationSource may keep
                // its default.
                this.userApp = (UserApp) args.getParcelable("userApp");
                // When no source was stored, getInt yields 0 and that value is handed to parseEnum
                // unchanged.
                this.relationSource = EnumUtil.parseEnum(UserAppRelationSource.class, args.getInt("relationSource"));
            } catch (Throwable e) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "GameDetailsFragment: [unpackBundle] Exception.");
                }
            }
        }
    }

    /**
     * Undoes the registration done in init, so the dispatcher holds no reference to this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // stop listening to user app events
            final ServiceManager serviceManager = getServiceManager();

            if (serviceManager != null) {
                final EventDispatcher eventDispatcher = serviceManager.getEventDispatcher();

                if (eventDispatcher != null) {
                    eventDispatcher.removeEventListener(UserAppEventType.USER_INSTALLED_APP, this);
                    eventDispatcher.removeEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);
                }
            }
        }

        catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [removeListeners] Exception.");
            }
        }
    }

    /**
     * Displays the contents of the fragment.
     */
    @Override
    public final void display() {
        // Starts the app detail loader and the user detail loader. Each started loader adds one to
        // callsInProgress, and each onLoadFinished takes one away. For example, the count goes 0,
        // 1, 2; if the user detail finishes first it drops to 1 and nothing is shown; when the app
        // detail finishes it reaches 0 and the view is filled.
        try {
            // get the 2 loaders going
            LoaderManager loaderManager = getLoaderManager();

            // load the detail first
            Loader<AppDetail> loader = loaderManager.initLoader(LoaderTypes.APP_DETAIL.getValue(), this.getArguments(), new InlineAppDetailLoader());
            // initLoader reuses an existing loader with the same id and skips onCreateLoader in
            // that case. forceLoad then asks for a fresh load either way.
            if (loader != null) {
                incrementCallsInProgress();

                loader.forceLoad();
            }

            // load the user detail
            Loader<AppUserDetail> userDetailLoader = loaderManager.initLoader(LoaderTypes.APP_USER_DETAIL.getValue(), this.getArguments(), new InlineAppUserDetailLoader());
            if (loader != null) {
                incrementCallsInProgress();

                userDetailLoader.forceLoad();
            }
        }

        catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [display] Exception.");
            }
        }
    }

    /**
     * Paired with decrementCallsInProgress; each increment expects exactly one matching
     * onLoadFinished.
     */
    private void incrementCallsInProgress() {
        if (this.callsInProgress != null) {
            this.callsInProgress.incrementAndGet();
        }
    }

    /**
     * Loads up game detail info.
     */
    private final class InlineAppDetailLoader implements LoaderManager.LoaderCallbacks<AppDetail> {
        /**
         * Ignores the loader id and bundle and builds the loader from the userApp field that init
         * filled.
         */
        @Override
        public final Loader<AppDetail> onCreateLoader(int i, Bundle bundle) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("GameDetailsFragment.InlineAppDetailLoader: [onCreateLoader]");
            }

            return new AppDetailLoader(getAppActivity(), userApp);
        }

        @Override
        public final void onLoadFinished(Loader<AppDetail> appDetailLoader, AppDetail appDetails) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("GameDetailsFragment.InlineAppDetailLoader: [onLoadFinished]");
            }

            try {
                // With no UserApp there is nothing to attach the detail to, so only a warning is
                // logged and the counter is not decremented here.
                if (userApp == null) {
                    LogManager.logWarning("GameDetailsFragment.InlineAppDetailLoader: [onLoadFinished] userApp is null");
                }

                else {
                    // Sets the general detail first; any user detail already received is merged
                    // after it, so user-specific values are applied on top whichever load finished
                    // first.
                    userApp.setAppDetail(appDetails);

                    if (appUserDetail != null) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("GameDetailsFragment.InlineAppDetailLoader: [onLoadFinished] got AppUserDetail results already, merging.");
                        }

                        userApp.mergeAppUserDetails(appUserDetail);
                    }

                    // Counts this load as done; if the user detail has also reported back, this
                    // call fills the view.
                    decrementCallsInProgress();
                }
            } catch (Throwable e) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "GameDetailsFragment.InlineAppDetailLoader: [onLoadFinished] Exception.");
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<AppDetail> appDetailLoader) {
            // Do nothing.
        }
    }

    /**
     * Loads up the user-specific details for the app.
     */
    private final class InlineAppUserDetailLoader implements LoaderManager.LoaderCallbacks<AppUserDetail> {
        /**
         * Reads userApp.getRecommendationDetail() while building the loader, so userApp must
         * already be set by init.
         */
        @Override
        public final Loader<AppUserDetail> onCreateLoader(int i, Bundle bundle) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("GameDetailsFragment.InlineAppUserDetailLoader: [onCreateLoader]");
            }

            return new AppUserDetailLoader(getAppActivity(),
                                           userApp,
                                           relationSource,
                                           userApp.getRecommendationDetail());
        }

        @Override
        public final void onLoadFinished(Loader<AppUserDetail> appDetailLoader, AppUserDetail appUserDetail) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("GameDetailsFragment.InlineAppUserDetailLoader: [onLoadFinished]");
            }

            try {
                // The parameter shadows the field, so the outer instance is named explicitly.
                // Keeping the result lets the app detail callback merge it if that callback runs
                // later.
                GameDetailsFragment.this.appUserDetail = appUserDetail;

                if (userApp != null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("GameDetailsFragment.InlineAppUserDetailLoader: [onLoadFinished] Updating game page with AppUserDetail result.");
                    }

                    // Merged straight away. If the app detail arrives afterwards, its callback
                    // merges this result again after setting the detail.
                    userApp.mergeAppUserDetails(appUserDetail);
                } else {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("GameDetailsFragment.InlineAppUserDetailLoader: [onLoadFinished] Got AppUserDetail result but game info page is not ready yet.");
                    }
                }

                // Decrements even when userApp was null, so this load always counts as finished
                // once its result is delivered.
                decrementCallsInProgress();
            } catch (Throwable e) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "GameDetailsFragment.InlineAppUserDetailLoader: [onLoadFinished] Exception.");
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<AppUserDetail> appDetailLoader) {
            // Do nothing.
        }
    }

    /**
     * Decrements calls in progress and displays the page when all calls have been received.
     */
    private void decrementCallsInProgress() {
        // Fills the view only when the count reaches zero, meaning both loads have reported back.
        if (this.callsInProgress != null) {
            if (this.callsInProgress.decrementAndGet() <= 0) {
                try {
                    // Resets the counter to zero in case an extra decrement pushed it below zero,
                    // so the next pair of increments starts from a clean count.
                    this.callsInProgress.set(0);

                    hideLoadingIndicator();

                    // update the UI
                    this.newGameDetailsView.setContents(this.userApp);
                }

                catch (Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "GameDetailsFragment: [decrementCallsInProgress] Exception.");
                    }
                }
            }
        }
    }

    @Override
    public final void handleEvent(FrameworkEvent frameworkEvent) {
        // Only UserAppEvent instances are handled; any other event is ignored.
        if (frameworkEvent != null && frameworkEvent instanceof UserAppEvent) {
            UserAppEvent userAppEvent = (UserAppEvent) frameworkEvent;

            if (userAppEvent != null) {
                try {
                    // The cast assumes that a UserAppEvent carries a UserAppEventType. A
                    // ClassCastException is caught and logged below.
                    UserAppEventType userAppEventType = (UserAppEventType) userAppEvent.getEventType();

                    switch (userAppEventType) {
                        case USER_INSTALLED_APP:
                        case USER_UNINSTALLED_APP:
                            // Installing or uninstalling changes which actions apply to the game,
                            // such as play or uninstall, so the menu visibility is recalculated.
                            setupActionBarVisibilityForApp();

                            break;
                    }
                }

                catch (Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "GameDetailsFragment: [handleUserAppEvent] Exception.");
                    }
                }
            }
        }
    }

    /**
     * Does nothing until both the UserApp and the menu exist, and also does nothing once the
     * weakly held menu has been collected. This makes it harmless to call from event handlers,
     * menu preparation and service callbacks.
     */
    private void setupActionBarVisibilityForApp() {
        if (this.userApp != null && this.menu != null) {
            Menu targetMenu = this.menu.get();
            if (targetMenu != null) {
                try {
                    UserAppRelationSource targetRelationSource = this.relationSource;
                    // The visibility rules live in GamePageHelper; this method only supplies the
                    // view context, menu, app and source.
                    GamePageHelper.setupActionBarVisibilityForApp(this.newGameDetailsView.getContext(), targetMenu, this.userApp, targetRelationSource);
                }

                catch (Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "GameDetailsFragment: [setupActionBarVisibilityForApp] Exception.");
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch below assigns this, including both catch paths, so it is always set before
        // the return.
        boolean handled;

        try {
            switch (item.getItemId()) {
                // Skip is the only action that passes true for finishFragment, so the page closes
                // after the server accepts it.
                case R.id.menu_skip: {
                    trackClickEvent("selected_action_skip");

                    updateStatusForAction(AppUserActionType.SKIPPED, this.relationSource, true);

                    handled = true;
                    break;
                }

                case R.id.menu_save: {
                    trackClickEvent("selected_action_save");

                    updateStatusForAction(AppUserActionType.SAVED, this.relationSource, false);

                    handled = true;
                    break;
                }

                case R.id.menu_unsave: {
                    trackClickEvent("selected_action_unsave");

                    // Unsaving is sent as a DELETED action.
                    updateStatusForAction(AppUserActionType.DELETED, this.relationSource, false);

                    handled = true;
                    break;
                }

                case R.id.menu_install: {
                    trackClickEvent("selected_action_install");

                    // this logic takes care of routing to the appropriate places
                    this.newGameDetailsView.gamePlayOrInstall(this.newGameDetailsView, this.userApp, this.relationSource);

                    handled = true;
                    break;
                }

                case R.id.menu_play: {
                    trackClickEvent("selected_action_save");

                    // this logic takes care of routing to the appropriate places
                    this.newGameDetailsView.gamePlayOrInstall(this.newGameDetailsView, this.userApp, this.relationSource);

                    handled = true;
                    break;
                }

                case R.id.menu_uninstall: {
                    trackClickEvent("selected_action_uninstall");

                    // Without a UserApp there is no package name for the uninstall intent, so only
                    // an error is logged. The item still counts as handled.
                    if (userApp == null) {
                        Class fragmentClass = this.getClass();

                        if (fragmentClass != null) {
                            LogManager.logError("%s - Displayed app is null, can't handle selection", fragmentClass.getSimpleName());
                        } else {
                            LogManager.logError("Displayed app is null, can't handle selection. Class was null.");
                        }
                    } else {
                        try {
                            // ACTION_DELETE with a "package:" URI asks the system to start
                            // uninstalling that package, so the actual removal happens outside
                            // this app.
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + userApp.getPackageName()));
                            startActivity(intent);
                        }

                        catch (Throwable e) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(e, "GameDetailsFragment: [uninstallGame] Exception.");
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                case R.id.menu_rate: {
                    trackClickEvent("selected_action_rate");

                    try {
                        // This fragment is passed in as the IRateAppListener, so onPostRate runs
                        // after a successful rating.
                        RateItDialog rateItDialog = new RateItDialog((AppActivity) this.getActivity(), this.userApp, this);
                        rateItDialog.setDimming();
                        rateItDialog.show();
                    }

                    catch (Throwable e) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(e, "NewGameDetailsFragment: Failed to start game details rate it action.");
                        }
                    }

                    handled = true;
                    break;
                }

                case R.id.menu_share: {
                    trackClickEvent("selected_action_share");

                    if (this.userApp != null) {
                        try {
                            final AppActivity appActivity = (AppActivity) getActivity();

                            // The event name includes the app id; for example, app id 42 gives
                            // "game_details__share__app_id_42".
                            getServiceManager()
                                    .getAnalyticsService()
                                    .trackClickEvent(appActivity, StringUtil.format("game_details__share__app_id_%d", this.userApp.getAppId()));

                            FacebookService facebookService = getServiceManager().getFacebookService();

                            // Sharing needs a valid Facebook session. Without one, the login
                            // dialog is shown instead and the share is not retried here.
                            if (facebookService.isSessionValid()) {
                                if (LogManager.getVerboseLogging()) {
                                    LogManager.logVerbose("NewGameDetailsFragment: FB Session is valid, sharing the game.");
                                }

                                SocialUtils.shareGameRecommendation(facebookService, appActivity, userApp);
                            }

                            else {
                                if (LogManager.getVerboseLogging()) {
                                    LogManager.logVerbose("NewGameDetailsFragment: FB Session is NOT valid :(.");
                                }

                                MainActivity mainActivity = getMainActivity();

                                if (mainActivity == null) {
                                    if (LogManager.getVerboseLogging()) {
                                        LogManager.logVerbose("NewGameDetailsFragment: MainActivity is null when sharing game.");
                                    }
                                }

                                else {
                                    mainActivity.showLoginDialog();
                                }
                            }
                        }

                        catch (Throwable e) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(e, "GameDetailsFragment: [shareGame] Exception.");
                            }
                        }
                    }

                    handled = true;
                    break;
                }

                // Items not handled here, such as home, go to the base fragment.
                default: {
                    handled = super.onOptionsItemSelected(item);
                    break;
                }
            }
        }

        catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [onOptionsItemSelected] Exception.");
            }

            // After a failure inside a case, the base class gets a chance to handle the item; if
            // that also throws, the item is reported as not handled.
            try {
                handled = super.onOptionsItemSelected(item);
            }

            catch (Throwable e1) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "GameDetailsFragment: [onOptionsItemSelected] Exception in try/catch.");
                }

                handled = false;
            }
        }

        return handled;
    }

    /**
     * The menu is inflated before super is called, and only then is it captured, so
     * setupActionBarVisibilityForApp works with the inflated items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            // load the new menu
            menuInflater.inflate(R.menu.sashimi_game_details_menu, menu);

            super.onCreateOptionsMenu(menu, menuInflater);

            // wrap the menu in a weak reference
            this.menu = new WeakReference<>(menu);
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [onCreateOptionsMenu] Exception.");
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Visibility is recomputed each time the menu is prepared, so it reflects the latest
            // action status and install state.
            setupActionBarVisibilityForApp();
            ActionBarHelper.onPrepareOptionsMenu(menu, (AppActivity) this.getActivity());
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [onPrepareOptionsMenu] Exception.");
            }
        }
    }

    /**
     * Updates the app's action status; when finishFragment is set, navigates the user backward once done.
     * @param finishFragment whether to remove fragment from view
     */
    private void updateStatusForAction(final AppUserActionType targetAction, final UserAppRelationSource relationSource, final boolean finishFragment) {
        // make sure we have values
        if (targetAction == null || relationSource == null) {
            // Without an action or a source there is nothing to send, so the method returns
            // without any UI change.
            return;
        }

        try {
            // get the activity we're working with
            final AppActivity appActivity = (AppActivity) this.getActivity();
            // A detached fragment has no activity; in that case the call is skipped silently.
            if (appActivity == null) {
                return;
            }

            // get the service manager
            final ServiceManager serviceManager = appActivity.getServiceManager();
            if (serviceManager == null) {
                return;
            }

            // track the event for analytics
            try {
                // Analytics failures are caught separately, so they never stop the status update
                // itself.
                Map<AnalyticsEventParamName, String> params = new HashMap<>();
                params.put(AnalyticsEventParamName.APP_ID, Long.toString(this.userApp.getAppId()));
                // The action is sent as the byte form of its numeric value.
                params.put(AnalyticsEventParamName.APP_USER_ACTION_TYPE, Byte.toString(targetAction.getValue().byteValue()));
                serviceManager.getAnalyticsService().trackEvent(appActivity, AnalyticsEventType.USER_APP_ACTION, params);
            }

            catch (Throwable e) {
                LogManager.logWarning(e, "AnalyticsService failed to handle user application action.");
            }

            try {
                // The indicator shown here is hidden in both onResponse and onFailure.
                SashimiFragmentManager sashimiFragmentManager = this.getSashimiFragmentManager();
                if (sashimiFragmentManager != null) {
                    sashimiFragmentManager.showLoadingIndicator();
                }
            }

            catch (Throwable e) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "SashimiFragment: [showLoadingIndicator] Exception.");
                }
            }

            // make the call to update the action status
            serviceManager.getAppService()
                          .setAppActionStatus(this.userApp,
                                              targetAction,
                                              this.relationSource, new HttpRequestCallback() {
                @Override
                public final void onResponse(Object response) {
                    // Runs once the server accepts the new status.
                    hideLoadingIndicator();

                    if (finishFragment) {
                        MainActivity mainActivity = getMainActivity();

                        if (mainActivity == null) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose("NewGameDetailsFragment: Main activity was null when setting action status.");
                            }

                            // With no MainActivity, this return also skips the local setActionType
                            // and the menu refresh below.
                            return;
                        }

                        final SashimiFragmentManager sashimiFragmentManager = mainActivity.getSashimiFragmentManager();
                        if (sashimiFragmentManager == null) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose("NewGameDetailsFragment: Sashimi fragment manager was null when setting action status.");
                            }

                            return;
                        }

                        // Going back removes this page. The local update below still runs
                        // afterwards on this fragment instance.
                        mainActivity.onBackPressed();
                    }

                    // update the local version
                    userApp.setActionType(targetAction);

                    // update the action bar
                    setupActionBarVisibilityForApp();
                }

                @Override
                public final void onFailure(Throwable error) {
                    hideLoadingIndicator();
                    // On failure the local action type is left unchanged, so the menu still shows
                    // the previous state.
                    Toaster.makeToast(getActivity());
                }
            });
        }

        catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "GameDetailsFragment: [updateStatusForAction] Exception.");
            }
        }
    }

    /////////////////////////////////////////////
    // IRateAppListener implementation
    /////////////////////////////////////////////

    @Override
    public final void onPreRate(UserApp context, short oldRatingValue, short newRatingValue) {}

    /**
     * Only the rating part of the view is redrawn, using the fragment's UserApp rather than the
     * context passed in.
     */
    @Override
    public final void onPostRate(UserApp context, short oldRatingValue, short newRatingValue) {
        if (context != null) {
            // refresh the rating display
            GameDetailsView.setupRating(this.newGameDetailsView, this.userApp);
        }
    }

    @Override
    public final void onRateFailure(UserApp context, short oldRatingValue, short newRatingValue) {}

    /**
     * Each time the page resumes, the home icon and up navigation are restored. The
     * single-argument setDisplayOptions replaces the whole option mask, so any flag not listed
     * here is turned off.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            ActionBar supportActionBar = mainActivity.getSupportActionBar();
            if (supportActionBar != null) {
                // restore action bar
                supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
    }
}
