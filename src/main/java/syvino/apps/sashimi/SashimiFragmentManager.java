package syvino.apps.sashimi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.LoadingView;
import syvino.apps.toro.R;
import syvino.apps.toro.entities.SashimiTab;
import syvino.apps.toro.utils.ActionBarHelper;
import syvino.framework.diagnostics.LogManager;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppFragment;
import syvino.services.app.IActionResolver;
import syvino.services.app.IActivityLaunchActionType;

import java.lang.ref.WeakReference;

/**
 * The SashimiFragmentManager class is used to manage which fragments are
 * currently displayed.
 */
public class SashimiFragmentManager implements FragmentManager.OnBackStackChangedListener {

    // Fields.
    private static boolean DEBUG_ENABLED = false;

    // This reference should be passed in as a new instance is created in
    // MainActivity.onCreate(...).
    protected MainActivity mainActivity;

    // Reference to the action resolver. Set this in the constructor.
    protected IActionResolver actionResolver;

    // Reference to a supportFragmentManager instance. Set this in the
    // constructor.
    public FragmentManager manager;

    // This represents the container where the fragments will be swapped in and
    // out as the activity is used. Set this in the constructor.
    protected int contentContainerId;

    // keep a reference to the current loadingView for display purpose.
    private WeakReference<LoadingView> loadingView = null;



    /**
     * Called by the support FragmentManager after every commit or pop, because the constructor
     * registers this instance as its back stack listener.
     */
    @Override
    public void onBackStackChanged() {
        // Log the back stack whenever it changes (only when debugging is enabled).
        debugBackStack();
    }



    /**
     * Constructor that accepts the main activity whose support fragment
     * manager is used to swap the fragments and registers this instance as its
     * back stack listener.
     *
     * @param mainActivity
     *            the main activity
     */
    public SashimiFragmentManager(MainActivity mainActivity) {
        // Set the class's object to the main activity.
        this.mainActivity = mainActivity;

        // Set the action resolver.
        this.actionResolver = ActivityManager.Instance.getActionResolver();

        // Every fragment started through startAction replaces the content of this view, and
        // getDisplayedFragment looks it up by the same id, so both must keep using one container.
        this.contentContainerId = R.id.sashimi_main_content;

        // This listener event is used whenever a fragment is added to a
        // FragmentManager's back stack.
        this.manager = this.mainActivity.getSupportFragmentManager();
        // Registering here makes onBackStackChanged fire for every later change, including pops
        // done by the activity's own back handling.
        this.manager.addOnBackStackChangedListener(this);

        // If the debugging flag is enabled, then have the fragment manager
        // produce debugging output.
        if (DEBUG_ENABLED) {
            // enableDebugLogging is static on FragmentManager, so it turns on fragment logging for
            // the whole process, not only for this manager.
            FragmentManager.enableDebugLogging(true);
        }
    }



    /**
     * This method gets the current entry in the back stack. This expects that
     * the fragments added to the back stack have a name (tag) associated with
     * them.
     *
     * @return the name (tag) associated with the current back stack item (current screen)
     */
    public final String getCurrentBackStackTag() {
        // Get the current FragmentManager's back stack entry.
        FragmentManager.BackStackEntry backStackEntry = this.getBackStackEntryAtOffset(0);

        // Return the tag from the fragmentBackStackEntry.
        return backStackEntry == null ? null : backStackEntry.getName();
    }



    /**
     * Returns the tag of the entry just below the top, which is the entry that becomes current
     * after one pop. Returns null when there are fewer than two entries or that entry was added
     * without a tag.
     */
    public final String getNextBackStackTag() {
        // Get the back stack entry just below the current one.
        FragmentManager.BackStackEntry backStackEntry = this.getBackStackEntryAtOffset(1);

        // Return the tag from the fragmentBackStackEntry.
        return backStackEntry == null ? null : backStackEntry.getName();
    }



    /**
     * This method gets the amount of back stack entries that exist.
     *
     * @return the number of entries in the back stack
     */
    public final int getBackStackCount() {
        // Returning 0 for a missing manager makes getBackStackEntryAtOffset return null instead of
        // throwing.
        return this.manager == null ? 0 : this.manager.getBackStackEntryCount();
    }



    /**
     * This method is used during the onHomePress action. This method does the
     * following: 1. Pop the back stack entries on top that are NOT associated
     * with a tab (based on the tag field) 2. Leave the first stack entry that
     * IS associated with a tab displayed 3. Select the tab matching that entry
     */
    public final void onHomePress() {
        // If the manager is null, then log an error and return.
        if (this.manager == null) {
            LogManager.logError("SashimiFragmentManager: [prepareForHomePress] this.manager is null.");

            return;
        }

        // Create a variable to store the back stack entry id that we want to
        // pop to.
        int id = -1;

        // Loop through the current back stack entries.
        for (int i = 0; i < this.manager.getBackStackEntryCount(); i++) {
            // Get the back stack entry for the current index.
            FragmentManager.BackStackEntry backStackEntry = this.getBackStackEntryAtOffset(i);

            // If the backStackEntry is null, then break out of the loop.
            if (backStackEntry == null) {
                // Offset i counts down from the top, so the loop keeps the id of the deepest
                // untagged entry above the first tagged one. Example, bottom to top [A tagged, B
                // untagged, C untagged]: i=0 saves C, i=1 saves B, i=2 meets A and stops. The
                // inclusive pop to B then leaves A on top. If no entry has a tag, id ends as the
                // bottom entry and the pop empties the stack.
                break;
            }

            // If this tab does not have a tag, then it should be popped off the
            // stack.
            if (backStackEntry.getName() == null) {
                // Save the tab's id.
                id = backStackEntry.getId();
            } else {
                // Otherwise, the tab does have a tag.
                // Break out of the loop and continue with the popBackStack
                // method call.
                break;
            }
        }

        // If the id value is not equal to -1, then pop the entries off the stack.
        if (-1 != id) {
            // Pop the back stack down to and including the entry with the id.
            this.manager.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // If the main activity is null, then log an error and return.
            if (this.mainActivity == null) {
                // The pop above is immediate, so the tag read below already reflects the reduced
                // stack. If the stack was emptied, that tag is null. Returning here leaves the pop
                // done but the tab not reselected.
                LogManager.logError("SashimiFragmentManager: [onHomePress] this.mainActivity is null.");

                return;
            }

            // Get the main activity's support action bar.
            ActionBar supportActionBar = this.mainActivity.getSupportActionBar();

            // If the support action bar is not null, perform steps to set the
            // action bar and select the tab in the ActionBarHelper class.
            if (supportActionBar != null) {
                // Set the action bar's custom view.
                ActionBarHelper.setActionBarCustomView(supportActionBar);

                // Set the display options of the action bar.
                supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

                // Get the highest-up tag in the back stack.
                String tabTag = this.getCurrentBackStackTag();

                // Select the sashimi tab with the corresponding label.
                SashimiTab.selectTabByTag(this.mainActivity, tabTag);
            }
        }
    }



    /**
     * This method accepts an offset and returns the corresponding backStackEntry
     * or null if we were unable to get the back stack entry.
     *
     * @param offset
     *            the offset from the top entry, ex, 1 would be 1 before the last entry
     * @return the corresponding back stack entry
     */
    private FragmentManager.BackStackEntry getBackStackEntryAtOffset(int offset) {
        // Convert the offset into a negative value counted from the end of the
        // back stack. For example: 0 => -1, 1 => -2, 2 => -3, ...
        offset = -(offset + 1);
        // Get the number of entries in the back stack.
        int lastIndex = this.getBackStackCount();
        // If the back stack is empty, then return null early.
        if (lastIndex <= 0) {
            // Also reached when the manager is null, because getBackStackCount then reports 0.
            return null;
        }
        // If the offset reaches past the bottom of the back stack, then return null early.
        if ((-offset) > lastIndex) {
            // Example with 3 entries: offset 2 becomes -3 and maps to index 0, the bottom entry.
            // Offset 3 becomes -4, and 4 > 3, so null is returned.
            return null;
        }

        // The target index is equal to the sum of the entry count of the back
        // stack and the offset, which is a negative integer at this point.
        int targetIndex = lastIndex + offset;

        // Use the fragmentManager to try to get the backStackEntry at the
        // corresponding index.
        return this.manager.getBackStackEntryAt(targetIndex);
    }



    /**
     * This method starts an action.
     *
     * @param actionType
     *            the action to perform
     *@param customAnimations
     *            the custom animation data to perform on leaving the screen
     * @param initializer
     *            the starting data
     */
    public final AppFragment startAction(IActivityLaunchActionType actionType,
            Animations.CustomAnimation customAnimations, Object... initializer) {
        // Variable to store the fragment. This method attempts to return the
        // created fragment whenever possible.
        AppFragment fragment = null;

        // If the fragment manager is null, then do nothing and return.
        if (this.manager == null) {
            // With no manager nothing is committed, no loading indicator is shown and null is
            // returned.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("SashimiFragmentManager: [startAction] this.manager is null.");
            }
        } else {
            // Otherwise, the fragment manager is NOT null, so attempt to perform
            // the transaction.

            // Get the fragment transaction from the fragment manager.
            FragmentTransaction ft = this.manager.beginTransaction();

            // If the fragment transaction is NOT null, then attempt to perform
            // operations on it.
            if (ft != null) {
                // Any exception thrown inside this block is logged and null is returned, leaving
                // the transaction uncommitted and no loading indicator shown. The early return
                // inside the block skips both, and the transaction begun above is never committed.
                try {
                    /*
                     * Determine the name of the tab for this current fragment
                     * (based on actionType)
                     */
                    SashimiTab sashimiTab = SashimiTab.getSashimiTabHavingAction(actionType);
                    // If the sashimiTab is NOT null, then ensure the tab is NOT already displayed (based on tag).
                    if (sashimiTab != null) {
                        // If the action belongs to the tab whose tag is already on top, nothing is
                        // pushed and null is returned. Re-selecting the current tab therefore
                        // never stacks a duplicate entry. A null current tag never matches.
                        if (sashimiTab.getTabTag(this.mainActivity.getResources()).equals(this.getCurrentBackStackTag())) {
                            return fragment;
                        }
                    }

                    // Get the main activity's action bar.
                    ActionBar supportActionBar = this.mainActivity.getSupportActionBar();
                    // If the support action bar is NOT null, then select the corresponding tab.
                    if (supportActionBar != null && sashimiTab != null) {
                        // If the current back stack tag is null, then setup the action bar.
                        if (this.getCurrentBackStackTag() == null) {
                            // Set the action bar.
                            ActionBarHelper.setActionBarCustomView(supportActionBar);

                            // Set the display options of the action bar.
                            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                        }

                        // Select the sashimi tab at the corresponding sashimiTab position.
                        SashimiTab.selectTab(this.mainActivity, sashimiTab.getPosition());
                    }

                    // If the customAnimations is null, then replace without animations. Else replace with animations.
                    if (customAnimations == null) {
                        // If the fragment transaction is null, do nothing. Else replace the contents container with the desired start fragment.
                        if (ft == null) {
                            fragment = null;
                        } else {
                            // The varargs array is passed on as a single array, so the resolver
                            // receives the initializer values unchanged rather than wrapped in
                            // another array.
                            AppFragment frag = this.actionResolver.resolveActionToFragment(actionType, initializer);
                            // When the resolver returns null, nothing replaces the container, but
                            // addToBackStack below still records an entry for this transaction.
                            if (frag != null) {
                                fragment = frag;
                                ft.replace(this.contentContainerId, frag);
                            }
                        }
                    } else {
                        // If the fragment transaction is null, do nothing. Else replace the contents container with the desired start fragment.
                        if (ft == null) {
                            fragment = null;
                        } else {
                            // If the customAnimations is null, do nothing. Else
                            // replace the contents container with the desired
                            // start fragment and customAnimations.
                            if (customAnimations == null) {
                                fragment = null;
                            } else {
                                AppFragment frag = this.actionResolver.resolveActionToFragment(actionType, initializer);
                                if (frag != null) {
                                    fragment = frag;

                                    // Get the reverse animation.
                                    Animations.CustomAnimation finalAnimation = Animations.ToLeft();
                                    if (finalAnimation != null) {
                                        // If the original animation equals the
                                        // ToLeft animation, then reverse the
                                        // order and set the reverse animation
                                        // to ToRight. Else, use ToLeft.
                                        if (finalAnimation.oldAnimation == customAnimations.oldAnimation &&
                                                finalAnimation.newAnimation == customAnimations.newAnimation) {
                                            // Entering with ToLeft gives a ToRight pop. Any other
                                            // entrance gives a ToLeft pop. Leaving the screen then
                                            // slides in the opposite direction to how a ToLeft
                                            // screen arrived. Fields are compared rather than
                                            // objects because each factory call returns a new
                                            // instance.
                                            finalAnimation = Animations.ToRight();
                                        } else {
                                            finalAnimation = Animations.ToLeft();
                                        }
                                    }

                                    // Set the custom animations.
                                    ft.setCustomAnimations(customAnimations.oldAnimation, customAnimations.newAnimation, finalAnimation.oldAnimation, finalAnimation.newAnimation);

                                    // setCustomAnimations only applies to operations added after
                                    // it, so it must stay before this replace. The order passed is
                                    // enter, exit, pop enter, pop exit.
                                    ft.replace(this.contentContainerId, frag);
                                }
                            }
                        }
                    }

                    // Use a String to store the desired tag.
                    String backStackTag = null;
                    // If the sashimiTab is NOT null, then grab the pre-defined tab tag value. Else leave it as null.
                    if (sashimiTab != null) {
                        // Only actions that map to a tab get a tag. Untagged entries are the ones
                        // onHomePress pops, and a null top tag is what makes startAction and the
                        // touch listener treat the screen as not being a tab.
                        backStackTag = sashimiTab.getTabTag(this.mainActivity.getResources());
                    }
                    // Add the current fragment to the back stack.
                    ft.addToBackStack(backStackTag);
                } catch (Throwable e) {
                    // Catch and log a Throwable (fatal) message.
                    LogManager.logError(e, "Could not start action");
                    return null;
                }

                // Run the debugBackStack() method.
                this.debugBackStack();

                // Commit the FragmentTransaction.
                ft.commit();

                // Show the Loading Indicator while the new fragment loads.
                this.showLoadingIndicator();
            }
        }

        // Return the created fragment (or null).
        return fragment;
    }



    /**
     * Fragments placed in the content container are expected to be AppFragment instances; any
     * other fragment there fails this cast.
     */
    public final AppFragment getDisplayedFragment() {
        Fragment fragment = this.manager.findFragmentById(this.contentContainerId);
        return (AppFragment)fragment;
    }



    /**
     * Hides any earlier indicator first, so at most one tracked LoadingView is attached at a time.
     * The view is added to the activity's root content view, so it is laid over the inflated
     * layout.
     */
    public final void showLoadingIndicator() {
        try {
            // only allow 1 at a time.
            this.hideLoadingIndicator();

            if (this.mainActivity != null) {
                View contentView = this.mainActivity.findViewById(android.R.id.content);
                ViewGroup content = (ViewGroup)contentView;
                if (content != null) {
                    LoadingView loadingViewTemp = new LoadingView(this.mainActivity);
                    // While the view is attached, its parent keeps it alive. The weak reference
                    // alone does not keep a removed view from being collected.
                    this.loadingView = new WeakReference<LoadingView>(loadingViewTemp);
                    content.addView(loadingViewTemp);
                }
            }
        } catch (Throwable e) {
            // Failures only affect the indicator, so they are logged under verbose logging and
            // otherwise ignored.
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose(e, "Exception while showing loading indicator");
        }
    }



    /**
     * Does nothing if no indicator was shown or its view was already collected. The reference is
     * not cleared, but removing a view that is no longer a child of the content view has no
     * effect, so repeat calls do no harm.
     */
    public final void hideLoadingIndicator() {
        try {
            if (this.mainActivity != null) {
                View contentView = this.mainActivity.findViewById(android.R.id.content);
                ViewGroup content = (ViewGroup)contentView;
                if (content != null && this.loadingView != null) {
                    LoadingView loadingViewTemp = this.loadingView.get();
                    if (loadingViewTemp != null) {
                        content.removeView(loadingViewTemp);
                    }
                }
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose(e, "Exception while hiding loading indicator");
        }
    }



    /**
     * Logs the id and name of every back stack entry when debugging is enabled.
     */
    private void debugBackStack() {
        // If the Logging flag is set and the fragmentManager debugging flag is
        // set, then log the back stack entries.
        if (LogManager.getVerboseLogging() && SashimiFragmentManager.DEBUG_ENABLED) {
            // Attempt to retrieve the number of entries in the back stack.
            int count = this.manager.getBackStackEntryCount();

            // If the count is zero or less, then log that the back stack is
            // empty.
            if (count <= 0) {
                // Entries below are logged bottom first, index 0 being the oldest entry.
                LogManager.logDebug("SashimiFragmentManager: [debugBackStack]  empty");
            }
            // Otherwise, the count is greater than zero. Attempt to loop through
            // each back stack entry and log some information about each
            // back stack entry.
            else {
                // Loop through each index in the back stack.
                for (int i = 0; i < count; i++) {
                    // Get the back stack entry at the current index.
                    FragmentManager.BackStackEntry backStackEntry = this.manager.getBackStackEntryAt(i);
                    // Log the debug message with the id and tag from the back
                    // stack entry.
                    LogManager.logDebug("SashimiFragmentManager: [debugBackStack]  %s %s", backStackEntry.getId(), backStackEntry.getName());
                }
            }
        }
    }



    // Inner classes.
    public static final class Animations {

        /**
         * startAction passes oldAnimation as the enter animation and newAnimation as the exit
         * animation of the transaction.
         */
        public static final class CustomAnimation {
            public int oldAnimation;
            public int newAnimation;
        }



        /**
         * Uses the platform's built-in slide animations. Each call returns a new instance, so
         * callers compare the fields rather than the objects.
         */
        public static CustomAnimation ToLeft() {
            CustomAnimation animg = new CustomAnimation();

            animg.oldAnimation = android.R.anim.slide_in_left;
            animg.newAnimation = android.R.anim.slide_out_right;

            return animg;
        }



        /**
         * Uses the app's own slide resources, the mirror of ToLeft.
         */
        public static CustomAnimation ToRight() {
            CustomAnimation animg = new CustomAnimation();

            animg.oldAnimation = R.anim.slide_in_right;
            animg.newAnimation = R.anim.slide_out_left;

            return animg;
        }
    }
}
