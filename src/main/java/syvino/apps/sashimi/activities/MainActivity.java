package syvino.apps.sashimi.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.sashimi.SashimiActivity;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.fragments.SearchResultsFragment;
import syvino.apps.sashimi.fragments.dialog.ProfileDialog;
import syvino.apps.sashimi.fragments.dialog.SearchDialog;
import syvino.apps.sashimi.fragments.settings.SettingsDialog;
import syvino.apps.sashimi.listener.SearchSubmitListener;
import syvino.apps.toro.R;
import syvino.apps.toro.entities.SashimiTab;
import syvino.apps.toro.listeners.SashimiTabListeners;
import syvino.apps.toro.utils.ActionBarHelper;
import syvino.entities.apps.AppSearchCriteria;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.utils.UrlUtil;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.utils.FragmentUtil;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppFragment;
import syvino.services.events.UserAuthenticationEventType;
import syvino.services.utils.ToastExtended;

/**
 * Main activity for the Sashimi app.
 */
public class MainActivity extends SashimiActivity implements SearchSubmitListener {
    // Fields.
    // Main.
    private SashimiFragmentManager fragmentManager;

    // Analytics
    private AnalyticsService analyticsService;

    // Authentication listener registered with the app-wide dispatcher.
    private IFrameworkEventListener updateListener;

    // Gestures.
    public GestureDetector gestureDetector;

    /**
     * Forwards touches to gestureDetector only while the top back stack entry has a tab tag.
     */
    public View.OnTouchListener gestureListener;



    // Methods.
    // Override Getters
    @Override
    public final UiApplication getFrameworkApplication() {
        // This cast assumes the application object is a UiApplication, and every caller of
        // getFrameworkApplication in this class relies on it.
        return (UiApplication)super.getFrameworkApplication();
    }



    /**
     * This method returns the class's stored fragmentManager object.
     *
     * @return the stored fragmentManager object
     */
    public final SashimiFragmentManager getSashimiFragmentManager() {
        return this.fragmentManager;
    }



    /**
     * The analytics service is looked up on first use and then reused.
     */
    public final void trackClickEvent(String label) {
        if (this.analyticsService == null) {
            this.analyticsService = this.getFrameworkApplication().getServiceManager().getAnalyticsService();
        }

        this.analyticsService.trackClickEvent(this, label);
    }



    /**
     * The layout must be set before SashimiFragmentManager is created, because its transactions
     * replace fragments inside R.id.sashimi_main_content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call super.onCreate(...).
        super.onCreate(savedInstanceState);

        // Sets the content view.
        setContentView(R.layout.sashimi_main);

        // Instantiate the sashimiFragmentManager.
        this.fragmentManager = new SashimiFragmentManager(this);

        // Get the current SupportActionBar.
        ActionBar supportActionBar = this.getSupportActionBar();
        // If the support action bar is NOT null, then set the action bar and perform operations on the tabs.
        if (supportActionBar != null) {
            // Set the action bar.
            ActionBarHelper.setActionBarCustomView(supportActionBar);

            // Set the display options of the action bar.
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

            // Don't show the title for the ActionBar.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        // Create a new GestureDetector and Touch Listener.
        this.gestureDetector = new GestureDetector(new SashimiTabListeners(this));
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        // This happens when the current screen is not a tab, when no manager exists yet, or when
        // anything here throws.
        this.gestureListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // If an exception is thrown in this method, then just return
                // false so the code defaults back to the super. Default the
                // returnValue to false.
                boolean returnValue = false;
                try {
                    // Get the fragment manager.
                    SashimiFragmentManager fragmentManager = MainActivity.this.getSashimiFragmentManager();
                    // If the fragment manager is null or the current key in the back stack is null then return early.
                    if (fragmentManager == null || fragmentManager.getCurrentBackStackTag() == null) {
                        return false;
                    }

                    // Set the returnValue by passing the MotionEvent on to the gestureDetector.
                    returnValue = MainActivity.this.gestureDetector.onTouchEvent(event);
                } catch (Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "MainActivity.onCreate(...).new OnTouchListener() {...}: [onTouch] Exception.");
                    }
                }

                // Return the returnValue.
                return returnValue;
            }
        };

        // Setup listener for login/logout authentication.
        try {
            // Both login and logout trigger invalidateOptionsMenu, so onPrepareOptionsMenu runs
            // again and the menu reflects the new authentication state.
            IFrameworkEventListener updateListener = new IFrameworkEventListener() {
                @Override
                public final void handleEvent(FrameworkEvent event) {
                    MainActivity.this.invalidateOptionsMenu();
                }
            };
            this.getFrameworkApplication().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_IN, updateListener);
            this.getFrameworkApplication().getEventDispatcher().addEventListener(UserAuthenticationEventType.USER_LOGGED_OUT, updateListener);
            this.updateListener = updateListener;
        } catch (Throwable ste) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ste, "MainActivity: [setupAuthListeners] Exception.");
            }
        }

        // Cancel any active toasts.
        ToastExtended.cancel();

        // Ensure the default tab is selected. Then ensure the default tab listeners are set properly.
        SashimiTabListeners.selectTab(this, SashimiTab.DEFAULT_TAB.getPosition());
        // The default tab is selected before its listeners are installed, so that selection does
        // not go through those listeners.
        SashimiTab.setDefaultTabListeners(this);
    }



    /**
     * Creates options menu.
     *
     * @param menu
     *            the menu
     * @return true, if successful
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keep a variable to store the return value of this method.
        boolean returnValue = false;

        // Perform a series of steps to create the options menu.
        try {
            // Get the supportMenuInflater.
            MenuInflater menuInflater = this.getSupportMenuInflater();

            // If the support menu inflater is NOT null, then inflate the menu.
            if (menuInflater != null) {
                menuInflater.inflate(R.menu.sashimi_base_menu, menu);

                // Returning true is what makes the inflated menu show. On failure no menu is
                // displayed.
                returnValue = true;
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "MainActivity: [onCreateOptionsMenu] Exception.");
            }
        }

        // Return the returnValue.
        return returnValue;
    }



    /**
     * Returns true when the item was handled and false when the dialog could not be shown or an
     * exception was thrown. Help, login and logout return early and never reach the dialog code
     * below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keep a variable to store the return value of this method. Default
        // this value to true.
        boolean returnValue = true;

        // Perform a series of steps to choose which dialog will be displayed.
        try {
            // Store a dialog variable and a tag.
            String tag = "";
            DialogFragment dialog = null;

            // Get the item's itemId and enter a switch statement.
            switch (item.getItemId()) {
            // Goes through onHomePress, which pops the untagged screens above the nearest tab
            // screen and reselects that tab.
            case android.R.id.home:
                // The home action bar item was selected.

                // Track a click event.
                this.trackClickEvent("selected_action_home");

                // Perform the on home press logic.
                if (this.fragmentManager != null) {
                    this.fragmentManager.onHomePress();
                }

                break;
            case R.id.menu_search:
                // The search action bar item was selected.

                // Track a click event.
                this.trackClickEvent("selected_action_search");

                // Get the fragment manager's displayed fragment.
                AppFragment fragment = this.fragmentManager.getDisplayedFragment();
                // If the fragment is NOT null and it is an instance of
                // SearchResultsFragment, then get the search criteria from it.
                AppSearchCriteria appSearchCriteria = null;
                // The search dialog is pre-filled only when a search results screen is displayed.
                // Otherwise it opens with null criteria.
                if (fragment != null && fragment instanceof SearchResultsFragment) {
                    appSearchCriteria = ((SearchResultsFragment)fragment).getSearchCriteria();
                }

                // Create the new dialog.
                dialog = new SearchDialog(this, appSearchCriteria, this, (byte) 0);
                tag = "searchDialog";
                break;
            case R.id.menu_help:
                this.trackClickEvent("selected_action_help");

                // Fall back to the default FAQ url.
                String url = this.getFrameworkApplication().getContextProvider()
                        .getString("Url.FAQ", "http://app.example/mobile/Faq.aspx");
                UrlUtil.goToUrl(this, url);
                // Help opens a URL instead of a dialog, so it skips the dialog display code below.
                return returnValue;
            case R.id.menu_settings:
                // The settings action bar item was selected.

                // Track a click event.
                this.trackClickEvent("selected_action_settings");

                // Set the dialog to a new SettingsDialog and set the tag
                // value.
                dialog = new SettingsDialog(this);
                tag = "settingsDialog";
                break;
            case R.id.menu_login:
                this.trackClickEvent("selected_action_login");
                this.showLoginDialog();
                return returnValue;
            case R.id.menu_logout:
                this.trackClickEvent("selected_action_logout");
                this.showLogoutDialog();
                return returnValue;
            case R.id.menu_profile:
                this.trackClickEvent("selected_action_profile");
                // Set the fragment to new ProfileDialog and set the tag value.
                dialog = new ProfileDialog();
                tag = "profileDialog";
                break;
            // Items not handled here are passed on to the base class, and its result is returned
            // as is.
            default:
                // None of the desired values were selected and therefore
                // should pass the item in question on to the super method.
                // Return early with the value returned from the super.
                return super.onOptionsItemSelected(item);
            }

            // Get the fragmentManager (sometimes can be null).
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            // If the fragment manager is null, log an error and return false.
            if (fragmentManager == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("MainActivity: [onOptionsItemSelected] fragmentManager is null.");
                }

                // False tells the framework that the item was not handled.
                returnValue = false;
            }
            // Else if the dialogFragment is null, log an error and return false.
            else if (dialog == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("MainActivity: [onOptionsItemSelected] dialogFragment is null.");
                }

                returnValue = false;
            }
            // Else, the dialogFragment is NOT null. Perform the logic to
            // display the dialog.
            else {
                // The tag identifies the dialog inside the support FragmentManager.
                FragmentUtil.showDialog(fragmentManager, dialog, tag);
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "MainActivity: [onOptionsItemSelected] Exception.");
            }

            returnValue = false;
        }

        // Return the returnValue.
        return returnValue;
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return ActionBarHelper.onPrepareOptionsMenu(menu, this);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    protected void onDestroy() {
        try {
            if (this.updateListener != null) {
                this.getFrameworkApplication().getEventDispatcher().removeEventListener(UserAuthenticationEventType.USER_LOGGED_IN, this.updateListener);
                this.getFrameworkApplication().getEventDispatcher().removeEventListener(UserAuthenticationEventType.USER_LOGGED_OUT, this.updateListener);
                this.updateListener = null;
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "MainActivity: [onDestroy] Exception.");
            }
        }

        super.onDestroy();
    }



    @Override
    public final void submitSearch(AppSearchCriteria appSearchCriteria) {
        try {
            // Null animations mean the results screen replaces the current one with no custom
            // transition, and the criteria reach the resolver as the initializer.
            this.fragmentManager.startAction(ActionType.SEARCH_RESULTS, null, appSearchCriteria);
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "MainActivity: [submitSearch] Exception.");
            }
        }
    }



    /**
     * With exactly one entry left, popping it would undo its replace and leave the content
     * container empty, so the activity finishes instead and returns without calling super.
     */
    @Override
    public void onBackPressed() {
        try {
            // If the fragment manager is NOT null and the back stack entry
            // count is equal to 1, then finish the activity.
            if (this.fragmentManager != null && 1 == this.fragmentManager.getBackStackCount()) {
                this.finish();
                return;
            }

            // Run the prepareActionBarForBackPressed() method.
            this.prepareActionBarForBackPressed();
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "MainActivity: [onBackPressed] Exception.");
            }
        }

        // Always call the super method outside the try-catch block so the
        // fragments are removed from the back stack.
        super.onBackPressed();
    }

    /**
     * Runs before super.onBackPressed pops the stack, which is why it reads the next tag at offset
     * 1: the entry that will be on top after the pop. Returns true when there was nothing to
     * update or the tab was reselected, and false on a missing manager, a missing action bar or an
     * exception.
     */
    private boolean prepareActionBarForBackPressed() {
        boolean returnValue = false;

        // Use a try-catch statement so that updating the action bar never leads to a crash.
        try {
            // If the sashimiFragmentManager is null, log a message and return.
            if (this.fragmentManager == null) {
                // Log the error if we're supposed to be in verbose logging
                // mode.
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("MainActivity: [updateActionBarUsingBackStack] sashimiFragmentManager is null.");
                }

                returnValue = false;
            }
            // Else, the sashimiFragmentManager is NOT null so resume with the rest of the method.
            else {
                // Get the getSupportActionBar.
                ActionBar supportActionBar = this.getSupportActionBar();
                // If the supportActionBar is null then log the error and return early.
                if (supportActionBar == null) {
                    // Log the error if we're supposed to be in verbose logging mode.
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("MainActivity: [updateActionBarUsingBackStack] supportActionBar is null.");
                    }

                    returnValue = false;
                }
                // Else, the supportActionBar is NOT null so resume with the rest of the method.
                else {
                    // Get the tag of the entry shown after the back press.
                    String tabTag = this.fragmentManager.getNextBackStackTag();
                    // Attempt to select the tab using the tabTag.
                    if (tabTag == null) {
                        // An untagged next entry is not a tab screen, so no tab is reselected.
                        returnValue = true;
                    } else {
                        // Set the action bar's custom view.
                        ActionBarHelper.setActionBarCustomView(supportActionBar);

                        // Set the display options of the action bar.
                        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

                        // Select the sashimi tab with the corresponding label.
                        SashimiTab.selectTabByTag(this, tabTag);

                        returnValue = true;
                    }
                }
            }
        } catch (Throwable t) {
            // Log the error if we're supposed to be in verbose logging mode.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "MainActivity: [prepareActionBarForBackPressed] Exception.");
            }

            returnValue = false;
        }

        // Return the returnValue.
        return returnValue;
    }
}
