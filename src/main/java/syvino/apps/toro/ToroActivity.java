/*
 * Base activity that gives each screen an action bar, an optional sliding side menu with search, a
 * loading overlay, a load timeout and the sign-in, sign-out and sign-in prompt dialogs. onCreate
 * checks that the framework started and that the sign-in state is unchanged, builds the sliding
 * helper unless the tab type is NO_MENU, sets the subclass layout, shows the loading overlay and
 * calls init. init passes startup data through getInitialData to onGetInitialData, which stores
 * it, calls the initialDisplay hook and then initDone, which hides the overlay and calls display.
 * The static hierarchyRoot, set by display and shared by every instance, decides how the home and
 * back keys behave. Dialogs are built by createDialog and filled in by prepareDialog, and their
 * results arrive through AuthResultStatusHandler.
 */
package syvino.apps.toro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Strings;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityHelper;

import syvino.apps.sashimi.controls.LoadingView;
import syvino.apps.toro.controls.dialogs.PromoteAuthDialog;
import syvino.apps.toro.controls.dialogs.TutorialLoginDialog;
import syvino.apps.toro.controls.games.IInflaterProvider;
import syvino.apps.toro.controls.tabs.SideMenu;
import syvino.apps.toro.controls.tabs.TabHolder;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.apps.toro.search.SearchAutoCompleteTextView;
import syvino.apps.toro.utils.ActionBarHelper;
import syvino.apps.toro.utils.SearchHandler;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.Compatibility;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.InputMethodManagerUtil;
import syvino.framework.utils.UrlUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.dialogs.DisconnectDialog;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.libs.ui.dialogs.LogoutDialog;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.ServiceManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;
import syvino.services.handlers.InitialDataResultHandler;
import syvino.services.social.LogoutHandler;
import syvino.services.social.SocialSessionCreationStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses must supply a layout through getContentView. They can change the flow by overriding
 * getTabType, getHierarchyRootType, getAutoShowInitialLoadingIndicator, isInitializationComplete,
 * initialDisplay, getInitialData and createDialog.
 */
public abstract class ToroActivity extends AppActivity implements SlidingMenu.OnCloseListener, IInflaterProvider {
    
    /**
     * Receives the completion message from a sign-in or sign-out dialog. It uses the no-argument
     * Handler constructor, so messages run on the looper of the thread that built it, which is the
     * UI thread in prepareDialog. Holding the activity weakly means a pending message does not
     * keep a finished activity alive; if the activity has been collected, the message is dropped.
     */
    private static final class AuthResultStatusHandler extends Handler {
        private AuthResultStatusHandler(boolean isLogin, ToroActivity activity) {
            mIsLogin = isLogin; 
            mActivityRef = new WeakReference<ToroActivity>(activity);
        }
        
        private final WeakReference<ToroActivity> mActivityRef;
        private final boolean mIsLogin;
        
        @Override
        public final void handleMessage(Message msg) {
            // get() returns null once the activity has been garbage collected, and then nothing
            // below runs.
            final ToroActivity activity = null == mActivityRef 
                ? null
                : mActivityRef.get();

            if (activity != null) {
                if (mIsLogin) {
                    // For sign-in, msg.what is turned into a SocialSessionCreationStatus by
                    // handleLoginResult.
                    activity.handleLoginResult(msg);
                } else {
                    // Logout result
                    try {
                        // logoutDialog is only assigned when dialog id 7 is created, so it can
                        // still be null here.
                        if (activity.logoutDialog != null) {
                            activity.logoutDialog.dismiss();
                        }

                        // A what of 2 is treated as a failed sign-out. The toast is shown and the
                        // return skips the navigation below, so the user stays on the current
                        // screen.
                        if (2 == msg.what) {
                            final int toastDurationMillis = 0;
                            WidgetUtil.makeToast(
                                activity,
                                "Error during sign out. Please try again.",
                                toastDurationMillis);
                            return;
                        }
                    } catch(Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to dismiss logout dialog.");
                        }
                    }
                    
                    // Any other sign-out outcome, including the case where dismissing threw, sends
                    // the user to the application's default action. If this activity already shows
                    // that action it is restarted; otherwise the action is started.
                    try {
                        final IActivityLaunchActionType defaultActionType = activity.getFrameworkApplication().getDefaultAction();
                        if (ActivityManager.Instance.isSameAction(activity, defaultActionType)) {
                            ActivityManager.Instance.restartAction(activity);
                        } else {
                            ActivityManager.Instance.startAction(activity, defaultActionType, true);
                        }
                    }
                    catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to go to default action.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Is null whenever no overlay has been added by showLoadingIndicator. The delayed runnable in
     * hideLoadingIndicator sets it back to null after it removes the view.
     */
    private WeakReference<LoadingView> loadingView;

    /**
     * Static, so it is shared by every instance. display() overwrites it with the non-null
     * getHierarchyRootType of the latest screen shown, and isHierarchyRoot compares against it by
     * reference.
     */
    protected static IActivityLaunchActionType hierarchyRoot;
    /**
     * Parsed from the "startupActionId" extra by getStartupData. It stays null if that extra is
     * missing or is not a valid UUID, and it is passed to ActivityManager on resume and destroy.
     */
    private UUID actionId;
    private Object displayData;
    protected SideMenu sideMenu;
    /**
     * Is null when getTabType returns NO_MENU. Every method that uses it checks for null or
     * catches the failure.
     */
    private SlidingActivityHelper slidingHelper;
    /**
     * These four dialog fields are assigned by createDialog for their ids. prepareDialog and
     * onActivityResult read them, so they point to the most recently created instance.
     */
    protected LoginDialog loginDialog = null;
    protected PromoteAuthDialog promoteAuthenticationDialog = null;    
    private TutorialLoginDialog discoveryLoginDialog = null;
    protected LogoutDialog logoutDialog = null;
    
    /**
     * Flag to indicate whether this is the first time the page is rendered within the Activity lifecycle
     */
    private boolean initialRender = true;

    /**
     * The timeout handler and its runnable are created lazily by configureInitializationListener,
     * and onPause removes the pending callback.
     */
    protected Handler initializationCompletedListener;
    protected Runnable initializationRunnable;
    private SearchHandler searchHandler;

    /**
     * Fraction of the screen width used for the side menu. For example, a 1080 px wide screen
     * gives (int)(0.80 * 1080) = 864 px.
     */
    private static double menuWidthPercent = .80;


    /**
     * Looks in the activity's own content first and then in the sliding helper's views, so side
     * menu views such as the tab holder and the search box can be found through this method. Any
     * exception is logged and gives null.
     */
    @Override    
    public View findViewById(int id) {
        try {
            View view = super.findViewById(id);
            if (view != null) {
                return view;
            } else {
                return slidingHelper == null
                    ? null
                    : slidingHelper.findViewById(id);
            }
        } 
        catch(Throwable thr) {
            LogManager.logVerbose(thr, "Failed to find view with id %d.", id);
            return null;
        }
    }

    @Override
    public final UiApplication getFrameworkApplication() {
        // Assumes the application object is a UiApplication; any other type makes this cast throw
        // ClassCastException.
        return (UiApplication) super.getFrameworkApplication();
    }
    
    @Override
    public NetworkErrorHandler getNetworkErrorHandler() {

        // Each call returns a new handler. onError may be called off the UI thread, so the
        // disconnect dialog is posted through runOnUiThread.
        return new NetworkErrorHandler() {

            @Override
            public final void onError(final Throwable error) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(error, "Failure encountered.");
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        new DisconnectDialog(ToroActivity.this, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the disconnect dialog restarts the current action
                                // from scratch.
                                ActivityManager.Instance.restartAction(ToroActivity.this, true);
                            }
                        })
                        .show();
                    }
                });
            }
        };
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        logVerbose("onActivityResult: %d %d", requestCode, resultCode);

        // The same request and result codes go to each auth dialog that exists. A dialog that was
        // never created is null and is skipped.
        if (discoveryLoginDialog != null) {
            discoveryLoginDialog.onActivityResult(requestCode, resultCode, data);
        }

        if (promoteAuthenticationDialog != null) {
            promoteAuthenticationDialog.onActivityResult(requestCode, resultCode, data);
        }

        if (loginDialog != null) {
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClose() {

        // Hide keyboard and close the search suggestions
        preCloseSideMenu();
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The orientation request comes after super, so it is applied again on every configuration
        // change.
        super.onConfigurationChanged(newConfig);

        // Keep the activity in portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action bar setup is in its own try, so a failure here does not stop the rest of
        // onCreate.
        try {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch(final Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while setting up action bar");
            }
        }
        // May start StartupActivity and call finish(). The remaining steps still run in this call.
        validateAppStartup();
        
        try {
            // Runs before the layout is set, so a screen whose sign-in state has changed restarts
            // or finishes before anything is built.
            checkAuthState();

            if (TabType.NO_MENU != getTabType()) {
                // The helper is created and its onCreate is called before setContentView, so the
                // overridden setContentView can register the content as the view above the menu.
                slidingHelper = new SlidingActivityHelper(this);
                slidingHelper.onCreate();
            } else {
                slidingHelper = null;
            }

            final int contentViewId = getContentView();
            // A non-positive layout id skips both the content view and the side menu, and is only
            // logged.
            if (contentViewId > 0) {
                setContentView(contentViewId);
                setupSidemenu();
            } else {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Failed to get content view id for page: %s", this.getClass());
                }
            }

            // The overlay is added after the content so it sits on top of it. If init finishes
            // synchronously, initDone schedules its removal 500 ms later.
            if (getAutoShowInitialLoadingIndicator()) {
                showLoadingIndicator();
            }

            init(getStartupData());

        } catch (final Throwable thr) {
            LogManager.logError(thr, "Failed to create activity.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue = true;
        final AppActivity thisActivity = this;

        switch(item.getItemId()) {
            case android.R.id.home:
                // When neither hierarchyRoot nor getHierarchyRootType is set, null == null makes
                // every screen a root, so home toggles the menu. Otherwise home starts the root
                // action with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                // instance of that action.
                if (isHierarchyRoot()) {
                    toggleMenu();
                } else {
                    ActivityManager.Instance.startAction(thisActivity, hierarchyRoot, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case R.id.menu_login:
                // Uses constructLoginDialog instead of showDialog, so a new, unmanaged login
                // dialog is built each time and is prepared without a post-login action.
                constructLoginDialog().show();
                break;
            case R.id.menu_logout:
                // Goes through the platform's managed dialogs: onCreateDialog runs once for id 7
                // and onPrepareDialog runs before every show.
                showDialog(7);
                break;
            case R.id.menu_settings:
                try {
                    getFrameworkApplication().getServiceManager().getAnalyticsService()
                            .trackClickEvent(thisActivity, "sidemenu_button_settings");
                    ActivityManager.Instance.startAction(thisActivity,
                            syvino.libs.ui.entities.ActionType.SETTINGS);
                } catch (Throwable thr) {
                    LogManager.logVerbose(thr, "Failed to start settings action.");
                }
                break;
            case R.id.menu_help:
                // The help address comes from the context provider under "Url.FAQ", with a
                // built-in fallback when the key is absent.
                final String faqUrl = getFrameworkApplication().getContextProvider().getString("Url.FAQ", "http://help.example/mobile/Faq.aspx");
                UrlUtil.goToUrl(thisActivity, faqUrl);
                break;
            default:
                // Menu items not handled here go to the base class, and its return value is passed
                // on.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.toro_base_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Decides which menu items are visible, for example sign-in or sign-out, through
        // ActionBarHelper.
        return ActionBarHelper.onPrepareOptionsMenu(menu, ToroActivity.this);
    }

    @Override
    public Dialog onCreateDialog(int id) {

        // Managed dialogs are always created without a params bundle, so the bundle-driven options
        // in prepareDialog apply only to callers that pass one directly.
        return createDialog(id, null);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The search handler is cleaned up before the action is removed from ActivityManager's
        // registry. actionId may be null if the startup extra was missing.
        if (this.searchHandler != null)
        {
            this.searchHandler.cleanupHandler();
        }
        ActivityManager.Instance.removeAction(this.actionId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        // KEYCODE_DPAD_UP through KEYCODE_DPAD_RIGHT is the contiguous range up, down, left and
        // right. These keys are consumed and never reach the base class.
        if ((KeyEvent.KEYCODE_DPAD_UP <= keyCode) && (KeyEvent.KEYCODE_DPAD_RIGHT >= keyCode)) {

            // Ignore dpad input
            result = true;
        } else {

            // At the root screen, the first back press opens the side menu instead of leaving. A
            // second press, with the menu showing, goes to super.onKeyDown.
            if ((KeyEvent.KEYCODE_BACK == keyCode) && this.isHierarchyRoot() && !isSlidingMenuShowing()) {
                showSlidingMenu();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent newIntent) {

        super.onNewIntent(newIntent);

        // Setting initialRender back to true stops the onResume after this intent from calling
        // display() before init completes. The layout is then rebuilt and the same load path as
        // onCreate runs again.
        initialRender = true;
        final int contentViewId = getContentView();
        if (contentViewId > 0) {
            setContentView(contentViewId);
        }

        checkAuthState();
        if (getAutoShowInitialLoadingIndicator()) {
            showLoadingIndicator();
        }

        // Get new data based on the new intent.
        init(getStartupData());
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Cleaned here, and a new SearchHandler is built in onResume by configureSearch.
        if (searchHandler != null) {
            this.searchHandler.cleanupHandler();
        }
        
        // The runnable instance is reused, so removeCallbacks cancels every pending post of it and
        // no timeout screen appears while paused.
        if ((initializationCompletedListener != null) && (initializationRunnable != null)){
            initializationCompletedListener.removeCallbacks(initializationRunnable);
        }
        
        // Flag that the page has been rendered
        initialRender = false;
        hideLoadingIndicator();
        // Passing 0, 0 turns off the window transition animation. onResume does the same.
        overridePendingTransition(0, 0);

        // Hide keyboard and close the search suggestions
        preCloseSideMenu();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        try {
            // The sliding helper finishes its own setup here, after the content view exists.
            if (slidingHelper != null) {
                slidingHelper.onPostCreate();
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to process onPostCreate.");
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Always passes a null bundle, so ids 1 and 4 use the default message and post-login
        // action rules in prepareDialog.
        prepareDialog(id, dialog, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A user returning from another screen where they signed in or out gets this screen
        // restarted (at the root) or finished.
        checkAuthState();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Each resume first closes the side menu so the content is shown.
        showAbove();
        validateAppStartup();
        // The behind view and a new SideMenu are rebuilt on every resume, bound to the current
        // user.
        setupSidemenu();
        
        if (slidingHelper != null) {
            final TabType type = getTabType();

            // Found through the overridden findViewById, which also searches the sliding helper's
            // views.
            final TabHolder tabholder = ViewUtil.getView(this, R.id.sidemenu_tabholder);
            if (tabholder == null) {
                LogManager.logWarning("Unable to find tab holder even though title bar type indicates that a tab holder should be present");
            } else {
                try {
                    tabholder.setParentActivity(this);
                    tabholder.setActiveTab(type);
                } catch (final Throwable thr) {
                    LogManager.logError(thr, "Failed to get tab holder view.");
                }
            }
        }
        
        configureSearch();

        // Marks this action as current in ActivityManager. A null actionId is passed through as
        // is.
        ActivityManager.Instance.setCurrentAction(this.actionId);

        // On the first resume display() is left to initDone, so it does not run twice.
        if (!initialRender) {
            display();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outInstanceState) {

        // Any failure is logged and swallowed, in which case super.onSaveInstanceState does not
        // run.
        try {
            // Never save an empty bundle
            if (outInstanceState.isEmpty()) {
                outInstanceState.putString("WORKAROUND_FOR_BUG_1191", "BUG_FIX");
            }
            super.onSaveInstanceState(outInstanceState);
        } catch(Throwable thr) {
            LogManager.logError("Error trying to save instance");
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The hardware search key is routed to ViewUtil.performClickForView instead of the
        // platform search dialog.
        return ViewUtil.performClickForView(this);
    }


    @Override
    public void setContentView(final int layoutResID) {

        // Inflating with a null parent means the layout root's XML layout params are not applied.
        // The View overload below supplies MATCH_PARENT in both directions instead.
        if (getLayoutInflater().inflate(layoutResID, null) == null) {
            LogManager.logError("Failed to set content view. View inflation failed - Id: {0}", layoutResID);
        }

        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Full width, filling space, so that its height is defined.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {

        try {
            // Registering after super lets the sliding helper place this view above the behind
            // menu. It is skipped when there is no helper.
            super.setContentView(view, params);
            if (slidingHelper != null) {
                slidingHelper.registerAboveContentView(view);
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to set content view.");
        }
    }

    /**
     * Returns the SlidingMenu of the helper;
     *
     * @return Returns the SlidingMenu
     */
    private SlidingMenu getSlidingMenu() {

        try {
            // Returns null when there is no helper or when the helper throws.
            return slidingHelper == null
                ? null
                : slidingHelper.getSlidingMenu();
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to get sliding menu.");
            return null;
        }
    }

    /**
     * Shows the content view above the side menu.
     */
    private void showAbove() {

        try {
            if (slidingHelper != null) {
                // Slides the menu closed so the content view is shown. Failures are only logged.
                slidingHelper.showAbove();
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to show above.");
        }
    }
    
    protected IActivityLaunchActionType getHierarchyRootType() {
        // Null by default. A screen becomes a navigation root by returning its own action type
        // here.
        return null;
    }

    private boolean isHierarchyRoot() {
        // Reference comparison against the shared static. A screen whose type is null counts as
        // root only while hierarchyRoot is also null.
        return hierarchyRoot == this.getHierarchyRootType();
    }
    
    /**
     * When this returns false, onCreate and onNewIntent add no overlay and initDone removes none.
     */
    protected boolean getAutoShowInitialLoadingIndicator() {
        return true;
    }

    private void checkAuthState() {
        // Compares the current sign-in flag and user id with those recorded when this activity was
        // launched. If either differs, a root screen restarts and any other screen finishes. For
        // example, a screen launched while signed out is finished once the user signs in.
        final boolean currentAuthState = this.getSyvinoContext().isAuthenticated();
        final long currentUserId = getSyvinoContext().getCurrentUser().getUserId();
        final boolean launchedAuthState = ActivityManager.getLaunchedAuthState(this);
        final long launchedUserId = ActivityManager.getLaunchedUserId(this);
        if ((currentAuthState != launchedAuthState) || (currentUserId != launchedUserId)) {
            // auth state changed since launch: restart at root, otherwise finish this activity
            if (this.isHierarchyRoot()) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("checkAuthState - At root, restarting activity");
                }
                ActivityManager.Instance.restartAction(this);
            } else {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("checkAuthState - Finishing activity");
                }
                this.finish();
            }
        }
    }
    
    /**
     * Configure the listener which will be called if a registered page fails to update UI within a predetermined amount of time
     */
    protected void configureInitializationListener() {
        // The timeout comes from the context provider. Zero or a negative value falls back to
        // 45000 ms, so a configured 0 gives 45000.
        int defaultLoadingTimeoutMillis = getFrameworkApplication().getContextProvider().getInt("Mobile.Toro.ContentLoader.Timeout.DefaultMS", 45000);

        if (defaultLoadingTimeoutMillis <= 0) {
            defaultLoadingTimeoutMillis = 45000;
        }

        try {
            // The handler and runnable are created once and reused, so onPause can cancel them by
            // reference.
            if (initializationCompletedListener == null) {
                initializationCompletedListener = new Handler();
            }
            if (initializationRunnable == null) {
                initializationRunnable = new Runnable() {

                    @Override
                    public final void run() {
                        // By default isInitializationComplete returns true, so the base class
                        // never shows the timeout screen. Subclasses that load asynchronously
                        // override it.
                        if (!isInitializationComplete()) {
                            showTimeoutMessage();
                        }
                    }
                };
            }

            // Each call posts another run. display() calls this on every resume, and onPause
            // removes pending runs.
            initializationCompletedListener.postDelayed(initializationRunnable, defaultLoadingTimeoutMillis);
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "User timed out after" + defaultLoadingTimeoutMillis + "milliseconds.");
            }
        }
    }

    /**
     * Configure the button and textbox which allow the user to search
     */
    protected void configureSearch() {

        // Both views belong to the side menu. When either is missing, no search handler is built
        // and the previous one is kept.
        final ImageButton searchImageButton = ViewUtil.getView(this, R.id.sidemenu_search_button);
        final SearchAutoCompleteTextView autoCompleteTextView = ViewUtil.getView(this, R.id.sidemenu_search_text);

        if (searchImageButton != null && autoCompleteTextView != null) {
            // Search defaults to newest apps, medium maturity, all cost types and an empty list.
            final AppSearchCriteria searchCriteria = new AppSearchCriteria(AppSearchType.NEWEST, AppContentRating.MEDIUM_MATURITY, new ArrayList<>());
            searchCriteria.setAppCostType(AppCostType.ALL);
            searchHandler = new SearchHandler(this, autoCompleteTextView, searchImageButton, searchCriteria);
            searchHandler.initializeHandler();
        }
    }
    
    /**
     * Tracks the event paramerized by the app id.
     * @param appId id of selected app
     * @param eventName name of click event
     */
    public final void trackAppClickEvent(final long appId, final String eventName) {
        // The event name is built as name + "__app_id_" + id; for example, "tile" and 42 give
        // "tile__app_id_42". Nothing is tracked for a null or empty name, or when the analytics
        // service is unavailable.
        if (!Strings.isNullOrEmpty(eventName)) {
            final AnalyticsService analyticsService = getAnalyticsService();
            if (analyticsService != null) {
                analyticsService.trackEvent(this, AnalyticsEventType.CLICK, eventName + "__app_id_" + appId);
            }
        }
    }

    protected final LoginDialog constructLoginDialog() {

        // Calls the dialog callbacks directly instead of showDialog, bypassing the platform's
        // managed-dialog cache. Each call builds a new LoginDialog and replaces the loginDialog
        // field.
        final LoginDialog loginDlg = (LoginDialog)onCreateDialog(1);
        onPrepareDialog(1, loginDlg);
        return loginDlg;
    }

    /**
     * Ids 1 and 4 build a sign-in dialog, 2 a generic confirm alert, 5 an incompatible-device
     * notice, 7 the sign-out dialog, 8 the sign-in prompt and 9 the tutorial sign-in. Any other id
     * gives null. The auth dialogs are stored in fields that prepareDialog and onActivityResult
     * use.
     */
    protected Dialog createDialog(final int dialogId, final Bundle params) {

        switch (dialogId) {
            case 1:
            case 4: {
                loginDialog = new LoginDialog(this);

                return loginDialog;
            }
            case 2: {

                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Default title")
                        .setMessage("Default body")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Confirm closes the alert through the managed-dialog API for id
                                // 2, while Cancel dismisses the dialog instance directly.
                                dismissDialog(2);
                            }
                        });
                return alertBuilder.create();
            }
            case 5: {

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Sorry, this application is not compatible with your device.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                return builder.create();
            }
            case 7: {
                logoutDialog = new LogoutDialog(this);
                logoutDialog.setDimming();
                return logoutDialog;
            }
            case 8: {
                promoteAuthenticationDialog = new PromoteAuthDialog(this);
                return promoteAuthenticationDialog;
            }
            case 9: {
                discoveryLoginDialog = new TutorialLoginDialog(this);
                return discoveryLoginDialog;
            }
            default:
                break;
        }
        
        return null;
    }

    protected void display() {

        // Re-arms the load timeout each time a page is shown.
        this.configureInitializationListener();

        if (getHierarchyRootType() != null) {
            // A screen with no root type leaves the shared root unchanged.
            hierarchyRoot = getHierarchyRootType();
        }

        // Once per app start, the first page shown promotes sign-in to a signed-out user who did
        // not ask for no reminder.
        final UiSharedPreferences uiPrefs = getFrameworkApplication().getUiPrefs();
        if (!getSyvinoContext().isAuthenticated() && !uiPrefs.getPromoteAuthenticationDialogNoReminder()
                && !uiPrefs.getPromoteAuthenticationDialogSessionChecked()) {
            // The session flag is set before the dialog opens, so later display() calls skip the
            // prompt however the user closes it.
            uiPrefs.setPromoteAuthenticationDialogSessionChecked(true);
            showDialog(8);
        }
    }

    public final AnalyticsService getAnalyticsService() {

        // Only the lookup of the analytics service is guarded. Callers must handle a null result.
        ServiceManager sm = getFrameworkApplication().getServiceManager();
        AnalyticsService analyticsService = null;
        try {
            analyticsService = sm.getAnalyticsService();
        }
        catch(Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while getting analytics service in ToroActivity");
            }
        }
        return analyticsService;
    }

    protected final Object getDisplayData() {

        return displayData;
    }

    /**
     * The base class uses the startup data directly as display data. An override that loads data
     * asynchronously can hand its result to getInitialDataResultHandler, which follows the same
     * path.
     */
    protected void getInitialData(Object startupData) {

        onGetInitialData(startupData);
    }

    protected final InitialDataResultHandler getInitialDataResultHandler() {

        return new InitialDataResultHandler() {

            @Override
            public final void onSuccess(final Object displayData) {
                // Stores the loaded object as display data and completes init, as in the
                // synchronous case.
                onGetInitialData(displayData);
            }
        };
    }

    private DialogInterface.OnClickListener getLoginCancelListener(final IActivityLaunchActionType loginSuccessAction) {
        return new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Throwable thr) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(thr, "Failed to dismiss login dialog.");
                    }
                }

                // Even on cancel, a non-null action is started, so the user still moves on to the
                // intended screen without signing in.
                if (loginSuccessAction != null) {
                    ActivityManager.Instance.startAction(ToroActivity.this, loginSuccessAction, true);
                }
            }
        };
    }

    private Point getScreenDimensions() {

        Point point = null;
        try {
            // Returns null if the display size cannot be read. setupSidemenu then uses a fixed
            // menu width.
            point = Compatibility.getScreenDimensions(getWindowManager().getDefaultDisplay());
        } catch(Throwable thr) {
            LogManager.logWarning(thr, "Failed to get screen dimensions");
        }

        return point;
    }

    protected final Object getStartupData() {

        final Intent intent = getIntent();
        Object startupData = null;
        if (intent != null) {
            // Also records actionId as a side effect. A malformed UUID string throws
            // IllegalArgumentException, which is caught and leaves actionId unchanged.
            try {
                final String startupActionIdAsString = intent.getStringExtra("startupActionId");
                if (!Strings.isNullOrEmpty(startupActionIdAsString)) {
                    this.actionId = UUID.fromString(startupActionIdAsString);
                }
            } catch (Throwable thr) {
                LogManager.logWarning(thr, "No startup action id found for this activity.");
            }

            String startupDataString = intent.getStringExtra("startupData");
            String startupDataTypeName = intent.getStringExtra("startupDataType");
            // The "startupData" string and its "startupDataType" name are passed to
            // ActivityManager.parseStartupData with this class loader. A null intent gives null
            // startup data.
            startupData = ActivityManager.parseStartupData(getClassLoader(), startupDataString, startupDataTypeName);
        }

        return startupData;
    }

    protected TabType getTabType() {
        // MENU_ONLY by default. Returning NO_MENU stops onCreate from creating the sliding helper.
        return TabType.MENU_ONLY;
    }
    
    public void handleLoginResult(Message msg) {
        // A what value that does not map to a known status becomes UNKNOWN. Only the two error
        // statuses show a toast, for 5000 ms; every other status does nothing.
        final SocialSessionCreationStatus loginStatus = EnumUtil.tryParseEnum(SocialSessionCreationStatus.class, msg.what, SocialSessionCreationStatus.UNKNOWN);
        switch (loginStatus) {
            case ERROR_LOGGING_IN_TO_SYVINO:
            case ERROR_LOGGING_IN_TO_PROVIDER: {
                // Alert the user of the logon error.
                final int errorDisplayDurationMilliseconds = 5000;
                WidgetUtil.makeToast(this, "An error occurred, please try again", errorDisplayDurationMilliseconds);
                break;
            }
            default:
                break;
        }
    }

   protected void init(final Object startupData) {

        // Hook point: subclasses can load data here, and the base class passes straight on to
        // getInitialData.
        getInitialData(startupData);
    }

    protected void initDone() {

        // Only removes an overlay that the same flag caused to be shown.
        if (getAutoShowInitialLoadingIndicator()) {
            hideLoadingIndicator();
        }

        // Show the page
        display();
    }

    protected void initialDisplay() {
        // Do nothing, derived classes can override this.
    }

    /**
     * True by default, so the base class never reaches the timeout screen.
     */
    protected boolean isInitializationComplete() {
        return true;
    }

    private void setActionBarUpArrowVisibility(final boolean show) {
        // The up arrow is shown while the menu is closed and hidden while it is open.
        try {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(show);
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while setting up action bar");
            }
        }
    }

    private void onGetInitialData(final Object displayData) {

        // Stored first so that initialDisplay can read it through getDisplayData before initDone
        // calls display().
        this.displayData = displayData;

        // Update the display data
        initialDisplay();

        // Done with init
        initDone();
    }

    private void preCloseSideMenu() {

        try {
            // Does nothing until configureSearch has built a search handler. When one exists, it
            // hides the keyboard for the search box, closes the suggestion list and restores the
            // up arrow.
            if (this.searchHandler != null) {
                InputMethodManagerUtil.hideSoftInputFromWindow(ToroActivity.this, searchHandler.getSearchText(), 0);
                this.searchHandler.closeDropDown();
                setActionBarUpArrowVisibility(true);
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to close side-menu extras");
        }
    }

    public void prepareDialog(int id, Dialog dialog, Bundle params) {
        switch (id) {
            case 1:
                // Fall through
            case 4: {
                final Resources resources = this.getResources();
                if (resources != null) {
                    IActivityLaunchActionType activity = null;
                    int messageId = 0;
                    int buttonId = 0;

                    // Without params, id 4 uses the application's default action as the post-login
                    // action and id 1 uses none.
                    if (null == params) {
                        if (4 == id) {
                            activity = ((UiApplication) super.getFrameworkApplication()).getDefaultAction();
                        }
                    } else {
                        try {
                            // A missing int key makes getInt return 0, which the checks below
                            // replace with the defaults. A serializable of another type throws
                            // ClassCastException, which is caught, leaving any values read before
                            // the failure in place.
                            activity = (syvino.libs.ui.entities.ActionType) params.getSerializable("post_login_action");
                            messageId = params.getInt("login_message");
                            buttonId = params.getInt("cancel_caption");
                        } catch (Throwable thr) {
                            LogManager.logError(thr, "Failed to get bundle information.");
                        }
                    }

                    if (messageId <= 0) {
                        messageId = R.string.message_login_default;
                    }

                    if (buttonId <= 0) {
                        buttonId = R.string.button_caption_Cancel;
                    }

                    final String message = resources.getString(messageId);
                    resources.getString(buttonId);
                    // A handler with isLogin set to true sends results to handleLoginResult. The
                    // cancel listener starts the same post-login action.
                    loginDialog.prepare(
                            new AuthResultStatusHandler(true, this),
                            activity,
                            message,
                            getLoginCancelListener(activity));
                }
                break;
            }
            case 7: {
                // The same handler is passed to the dialog directly and is also wrapped by
                // LogoutHandler. With isLogin set to false it dismisses the dialog and either
                // reports the failure or goes to the default action.
                final Handler logoutCompleteHandler = new AuthResultStatusHandler(false, this);
                logoutDialog.prepare(
                        LogoutHandler.getHandler(getFrameworkApplication().getServiceManager(), logoutCompleteHandler),
                        logoutCompleteHandler);
                break;
            }
            case 8:
                // The sign-in prompt reports sign-in results like the sign-in dialog does.
                promoteAuthenticationDialog.prepare(new AuthResultStatusHandler(true, this));
                break;
            case 9:
                // The tutorial sign-in uses the default action both after signing in and on
                // cancel.
                discoveryLoginDialog.prepare(new AuthResultStatusHandler(true, this), ((UiApplication) super.getFrameworkApplication()).getDefaultAction(), getLoginCancelListener(((UiApplication) super.getFrameworkApplication()).getDefaultAction()));
                break;
            default:
                break;
        }
    }

    /**
     * Set the behind view content to an explicit view.
     *
     * @param view The desired content to display.
     */
    public void setBehindContentView(final View view) {

        // Set behind view
        try {
            // Without a sliding helper there is no behind view, and the call does nothing.
            if (slidingHelper != null) {
                slidingHelper.setBehindContentView(view);
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to set behind content view.");
        }
    }

    protected final void setDisplayData(final Object displayData) {

        this.displayData = displayData;
    }

    private void setupSidemenu() {
        if (slidingHelper != null) {

            try {
                // set the Behind View
                try {
                    // The behind frame is inflated separately from the content. Inflation failures
                    // are logged and setup continues.
                    this.setBehindContentView(getLayoutInflater().inflate(R.layout.sidemenu_frame, null));
                } catch (final Throwable thr) {
                    LogManager.logVerbose(thr, "Failed to set behind content view. Id %d.", R.layout.sidemenu_frame);
                }

                final SlidingMenu menu = getSlidingMenu();
                if (menu != null) {

                    final Point screenDimensions = getScreenDimensions();
                    if ((screenDimensions != null) && (screenDimensions.x > 0)) {
                        // The behind width is 80 percent of the screen width; for example, 1080 px
                        // gives 864 px. If the size is unknown or zero, a fixed 380 px is used.
                        final int menuWidth = (int)(menuWidthPercent * screenDimensions.x);
                        menu.setBehindWidth(menuWidth);
                    }
                    else {
                        // Open to exactly 380 if failed to get screen width
                        menu.setBehindWidth(380);
                    }

                    menu.setShadowDrawable(R.drawable.game_icon_border);
                    menu.setShadowWidth(10);
                    // Registering here routes menu closes to onClose, which tidies up search.
                    menu.setOnCloseListener(this);
                }
                // customize the SlidingMenu
                sideMenu = new SideMenu(this, getSyvinoContext().getCurrentUser());
                if (sideMenu != null) {
                    sideMenu.setupDisplay();
                }

            } catch (final Throwable thr) {
                LogManager.logError(thr, "Failed to setup side menu.");
            }
        }
    }

    public final void showLoginDialog() {
        constructLoginDialog().show();
    }

    /**
     * A non-null action builds a login dialog for id 4 and prepares it with that action as the
     * post-login action.
     */
    public final void showLoginDialog(final IActivityLaunchActionType loginSuccessAction) {
        // A null action follows the id 1 path. Otherwise the dialog is prepared here directly with
        // the default message, and the action is used both after signing in and on cancel.
        if (loginSuccessAction == null) {
            constructLoginDialog().show();
        } else {
            final LoginDialog loginDlg = (LoginDialog) createDialog(4, null);
            loginDlg.prepare(
                    new AuthResultStatusHandler(true, this),
                    loginSuccessAction,
                    getResources().getString(R.string.message_login_default),
                    getLoginCancelListener(loginSuccessAction));
            loginDlg.show();
        }
    }

    public final void showLogoutDialog() {
        showDialog(7);
    }

    protected final void showTimeoutMessage() {
        // Replaces the whole content with the retry layout, which is also registered above the
        // side menu. Tapping the button restarts the current action.
        setContentView(R.layout.try_again_layout);
        ViewUtil.setOnClickListenerForView(this, R.id.try_again_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.Instance.restartAction(ToroActivity.this, true);
            }
        });

        try {
            // Records a USER_TIME_OUT analytics event with TIMEOUT_TYPE set to DEFAULT. Only
            // Exception is caught, so an Error here propagates.
            final Map<AnalyticsEventParamName, String> eventParams = new HashMap<AnalyticsEventParamName, String>();
            eventParams.put(AnalyticsEventParamName.TIMEOUT_TYPE, "DEFAULT");
            getFrameworkApplication().getServiceManager().getAnalyticsService()
                    .trackEvent(this, AnalyticsEventType.USER_TIME_OUT, eventParams);
        } catch (final Exception e) {
            LogManager.logWarning(e, "AnalyticsService failed to handle tracking entry via getting page loading.");
        }
    }

    public void showLoadingIndicator() {

        try {
            // Adds the overlay only when none is recorded. It is added as a child of
            // android.R.id.content, on top of the content already there.
            if (ToroActivity.this.loadingView == null) {
                ViewGroup contentGroup = (ViewGroup) findViewById(android.R.id.content);
    
                if (contentGroup != null) {
                    LoadingView myLoadingView = new LoadingView(ToroActivity.this);
                    ToroActivity.this.loadingView = new WeakReference<LoadingView>(myLoadingView);
                    contentGroup.addView(myLoadingView);
                }
            }
         } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while showing loading indicator");
            }
         }
    }

    public void hideLoadingIndicator() {

        try {
            // The handler is bound to the calling thread's looper, and removal runs 500 ms later.
            // The field is cleared only when the view is actually removed.
            Handler delayedStopHandler = new Handler();

            Runnable delayedStopRunnable = new Runnable() {

                @Override
                public final void run() {
                    try {
                        ViewGroup contentGroup = (ViewGroup) findViewById(android.R.id.content);
                        if (contentGroup != null && ToroActivity.this.loadingView != null) {
                            LoadingView myLoadingView = ToroActivity.this.loadingView.get();
                            if (myLoadingView != null) {
                                contentGroup.removeView(myLoadingView);
                                ToroActivity.this.loadingView = null;
                            }
                        }
                     } catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Exception while hiding loading indicator");
                        }
                     }
                }
            };

            delayedStopHandler.postDelayed(delayedStopRunnable, 500); // delay 0.5 seconds
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Failed to delayed stop runnable");
            }
        }
    }

    /**
     * Show the menu view. If the menu view is already showing, then do nothing. If
     * the above view is showing the menu view will be slid to the right
     */
    public final void showSlidingMenu() {

        try {
            if (slidingHelper != null) {
                // Slides the content aside so the menu shows, then hides the up arrow.
                slidingHelper.showBehind();
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to show above.");
        }

        setActionBarUpArrowVisibility(false);
    }

    public final void hideSlidingMenu() {

        // Closes the menu and shows the up arrow again.
        showAbove();
        setActionBarUpArrowVisibility(true);

    }

    private boolean isSlidingMenuShowing() {
        boolean isShowing = false;

        try {
            // Any exception, including one from a missing helper, leaves the result false.
            final SlidingMenu menu = slidingHelper.getSlidingMenu();
            isShowing = menu.isBehindShowing();
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while determining if sliding menu is showing");
            }
        }
        return isShowing;
    }
    
    public void toggleMenu() {

        try {
            if (slidingHelper != null) {
                AppActivity activity = this;
                // Tracking and toggling share one try, so a failure getting or using the analytics
                // service also skips the toggle.
                final AnalyticsService analyticsService = getFrameworkApplication().getServiceManager().getAnalyticsService();
                analyticsService.trackClickEvent(activity, "toro_activity__sidemenu");

                // Uses the state before the toggle. If the menu is showing, it is about to close,
                // so the arrow is shown.
                setActionBarUpArrowVisibility(this.isSlidingMenuShowing());
                slidingHelper.toggle();
            }
        } catch (final Throwable thr) {
            LogManager.logVerbose(thr, "Failed to toggle.");
        }
    }

    private void validateAppStartup() {
        // If the framework did not initialize, go through the startup activity and finish this one
        if (validateAppVersion()) {
            // Runs only when validateAppVersion passes and the application reports that
            // initialization failed. It then sends the user through StartupActivity with this
            // class as the next activity, and finishes this one.
            if (!((UiApplication) super.getFrameworkApplication()).isInitializationSuccess()) {
                try {
                    final Intent splashIntent = new Intent(ToroActivity.this, StartupActivity.class);
                    splashIntent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE", this.getClass());

                    final Intent activityIntent = getIntent();
                    if (activityIntent != null) {
                        try {
                            final String startupDataString = activityIntent.getStringExtra("startupData");
                            final String startupDataTypeName = activityIntent.getStringExtra("startupDataType");

                            // Startup data is forwarded only when both the data and its type name
                            // are non-empty, so StartupActivity can rebuild this screen with the
                            // same input.
                            if (!Strings.isNullOrEmpty(startupDataString) && !Strings.isNullOrEmpty(startupDataTypeName)) {
                                splashIntent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA", startupDataString);
                                splashIntent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA_TYPE", startupDataTypeName);
                            }
                        } catch (final Throwable thr) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(thr, "Failed to get startup data.");
                            }
                        }
                    }

                    // The overlay removal is scheduled before the activity is left.
                    this.hideLoadingIndicator();
                    startActivity(splashIntent);
                    // Kill this activity
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("validateAppStartup - Finishing");
                    }
                    this.finish();
                } catch (final Throwable thr) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(thr, "Failed to ensure framework initialization.");
                    }
                }
            }
        }
    }

    @Override
    public abstract int getContentView();
    
}
