/*
 * Base for the phone UI tests: it runs activities by hand with Robolectric ActivityControllers and
 * keeps them on a stack whose top is also run.screen. launcher() and open() push activities.
 * until() is the one loop that advances the main looper and sends each started Intent either to
 * open() or into the outside list, and closeFinished() pops finished activities. Every untilX
 * helper is until() with a condition, and the view helpers search only under run.screen. The
 * server* helpers and the service helpers read objects by reflection through RunningApp.field.
 */
package syvino.apps.toro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewRootImpl;

import syvino.apps.toro.pages.WhatsHotPage;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone UI started from the launcher against the stand-in server (RunningApp), driven as the
 * user drives it: the main looper's clock kept in step with the network, each activity the app
 * starts opened, each outside Intent (store, browser, mail, ...) kept for the test to check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public abstract class PhoneTestBase {

    /**
     * The JUnit rule supplies the app, the server and run.screen; in this class run.screen is
     * written by open() and closeFinished() and read by every view helper.
     */
    @Rule
    public final RunningApp run = new RunningApp();
    /** Intents the app started for activities outside it, in order. */
    protected final List<Intent> outside = new ArrayList<Intent>();
    /** The activities open, the shown one first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

    /** Launches the app and waits for What's Hot with its games listed. */
    protected WhatsHotPage launch() throws Exception {
        launcher();
        // The cast in the last test is reached only after shown() has found the view, so it never
        // runs on null.
        until(() -> run.screen instanceof WhatsHotPage && shown(R.id.whats_hot_main_apps)
                && ((ViewGroup) view(R.id.whats_hot_main_apps)).getChildCount() > 0);
        return (WhatsHotPage) run.screen;
    }

    /** Opens the launcher's activity, as the user does. */
    protected void launcher() {
        open(run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName()));
    }

    /** Opens the activity the intent names over the current one, which is paused and stopped, as Android does. */
    protected void open(Intent intent) {
        try {
            // push adds at the head of the deque, so peek() returns the shown activity.
            ActivityController<? extends Activity> below = stack.peek();
            // The covered activity is paused before the new one is set up and stopped after it,
            // the order Android uses when one activity starts over another.
            if (below != null)
                below.pause();
            // Only explicit Intents can be opened, because getComponent() must name a class; a
            // class missing from the classpath fails the test with AssertionError.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts and resumes the new activity and makes it visible.
            ActivityController<? extends Activity> top = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            if (below != null)
                below.stop();
            stack.push(top);
            run.screen = top.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the app until the condition holds (at most 30 s): opens the activities it starts, keeps the
     * outside Intents, closes the finished activities and resumes the one below. The looper's clock
     * goes with the real one, except on What's Hot, whose rotating gallery flings without end on a
     * clock that stands still while the looper works.
     */
    protected void until(BooleanSupplier condition) throws Exception {
        // The 30 s limit runs on the wall clock, not on the looper's clock, so it holds even while
        // the looper's clock stands still on What's Hot.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The failure message names the top activity and lists its visible texts, to show
            // where the run stopped.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Condition not met; showing " + run.screen.getClass().getName() + ": " + texts(run.screen.getWindow().getDecorView()));
            // The real sleep lets background threads move on between looper steps.
            Thread.sleep(20);
            // Elsewhere each pass sleeps 20 ms and advances the looper by 20 ms, so after 50
            // passes both clocks have moved about one second; idle() runs only the tasks already
            // due.
            if (run.screen instanceof WhatsHotPage)
                shadowOf(Looper.getMainLooper()).idle();
            else
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // One started activity is taken per pass, and Robolectric removes it from its queue,
            // so no Intent is routed twice. An Intent for this package is opened, and any other,
            // including one with no component such as a chooser, goes to outside.
            Intent next = shadowOf(run.app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(run.app.getPackageName()))
                open(next);
            else if (next != null)
                outside.add(next);
            // Run after open() in the same pass, so an activity that finishes as it starts another
            // is popped at once.
            closeFinished();
        }
    }

    /**
     * Walks the stack from the top and destroys and removes every finishing activity. Only one
     * that is on top at that moment is paused and stopped first, since those below were stopped
     * when they were covered. If the top went and one remains, it is restarted and resumed and
     * becomes run.screen. Example: with Settings over What's Hot and Settings finishing, Settings
     * is destroyed, What's Hot is restarted and resumed, and run.screen becomes What's Hot.
     */
    private void closeFinished() {
        boolean topClosed = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                // Compared before it.remove(), while peek() still returns the activity being
                // looked at if it is on top.
                topClosed |= controller == stack.peek();
                if (controller == stack.peek())
                    controller.pause().stop();
                controller.destroy();
                it.remove();
            }
        }
        // When the last activity closes nothing is resumed, and run.screen keeps the closed one.
        if (topClosed && !stack.isEmpty()) {
            stack.peek().restart().resume();
            run.screen = stack.peek().get();
        }
    }

    protected <T extends Activity> T untilShown(Class<T> page) throws Exception {
        // Waits until the top activity is of this class and returns it already cast.
        until(() -> page.isInstance(run.screen));
        return page.cast(run.screen);
    }

    /** Waits for an outside Intent and returns it. */
    protected Intent untilOutside() throws Exception {
        until(() -> !outside.isEmpty());
        // Removes the oldest kept Intent so each is returned once; a second call waits for a new
        // one.
        return outside.remove(0);
    }

    protected Dialog untilDialog(Class<? extends Dialog> type) throws Exception {
        // ShadowDialog gives the last dialog shown; isShowing() is also required so a dismissed
        // earlier dialog of the same class is not returned.
        until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected View view(int id) {
        // Searches only the current screen's views, and gives null if the id is not among them.
        return run.screen.findViewById(id);
    }

    protected boolean shown(int id) {
        View view = view(id);
        return view != null && view.isShown();
    }

    protected void click(int id) {
        View view = view(id);
        // The id is turned into its resource entry name so a failure names the missing view.
        assertNotNull("no view " + run.screen.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected void menu(int id) {
        // The shadow clicks the options menu item with this id on the current screen, as choosing
        // it from the menu does.
        shadowOf(run.screen).clickMenuItem(id);
    }

    /** The visible texts under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first in layout order. A view that is not shown, by itself or through a hidden parent,
     * ends that branch, and empty texts are skipped; buttons are TextViews, so their labels count
     * too.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Whether the current screen shows this text. */
    protected boolean showsText(String text) {
        // Needs an exact match on a whole text; part of a longer text does not count.
        return texts(run.screen.getWindow().getDecorView()).contains(text);
    }

    /** The first shown view under root whose text is the given one. */
    protected static TextView withText(View root, String text) {
        // Depth-first, like collect(); the first match in layout order wins, and hidden branches
        // are skipped.
        if (!root.isShown())
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    protected void tap(String text) {
        View view = withText(run.screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + texts(run.screen.getWindow().getDecorView()), view);
        // Climbs from a label to its nearest clickable parent, such as a row; with none it stops
        // at the root and clicks the label itself.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /** A field of what the stand-in server holds about the user of this device and a game (0 / false / null if nothing). */
    @SuppressWarnings("unchecked")
    protected Object serverHolds(long appId, String field) {
        // Walks store.usersByUid and returns the field from the first user whose games map holds
        // the id; appId is boxed to a Long, the map's key type. Null means no user holds the game,
        // and any reflection failure fails the test.
        try {
            Object store = RunningApp.field(run.server, "store");
            for (Object user : ((Map<String, Object>) RunningApp.field(store, "usersByUid")).values()) {
                Object relation = ((Map<Long, Object>) RunningApp.field(user, "games")).get(appId);
                if (relation != null)
                    return RunningApp.field(relation, field);
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sign-ins the stand-in server holds, e.g. "FACEBOOK:1000001". */
    @SuppressWarnings("unchecked")
    protected java.util.Set<String> serverLogins() {
        try {
            // keySet() is a view of the map, so it follows the logins the server adds later.
            return ((Map<String, Object>) RunningApp.field(RunningApp.field(run.server, "store"), "usersByLogin")).keySet();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the stand-in server holds about the device that started a session: a field of it. */
    @SuppressWarnings("unchecked")
    protected Object serverDevice(String field) {
        try {
            Object store = RunningApp.field(run.server, "store");
            // The first device with a non-null anonymous field is used, so with several of them
            // the result follows the map's order.
            for (Object device : ((Map<String, Object>) RunningApp.field(store, "devices")).values())
                if (RunningApp.field(device, "anonymous") != null)
                    return RunningApp.field(device, field);
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the user signed in (or anonymous) on this device, as the stand-in server holds it (null: the user). */
    protected Object serverUserField(String field) {
        try {
            Object user = serverDevice("user");
            // A null field name returns the user object itself.
            return field == null ? user : RunningApp.field(user, field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Installs a package with a launcher activity on the device. */
    protected void installOnDevice(String packageName) {
        // Registers the package, a Main activity in it and a MAIN/LAUNCHER filter for that
        // activity, so a launch Intent query for the package can find an activity.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(run.app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Taps the row of a list whose item is this text, as a finger does (the list's item click). */
    protected void tapRow(int listId, String text) throws Exception {
        android.widget.AbsListView list = (android.widget.AbsListView) view(listId);
        // Waits until the adapter holds an item whose String.valueOf equals the text, then looks
        // the row up again, since the list may have changed.
        until(() -> rowOf(list, text) >= 0);
        int row = rowOf(list, text);
        // List children cover only the visible rows, so the child index is the row minus the first
        // visible position; row 5 with position 3 first gives child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
    }

    private static int rowOf(android.widget.AbsListView list, String text) {
        // Returns -1 while the list has no adapter, so tapRow keeps waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(i))))
                return i;
        return -1;
    }

    /** The Back key. */
    protected void back() throws Exception {
        // The activity left is kept so the wait ends when run.screen changes, through
        // closeFinished() popping it or open() covering it.
        Activity left = run.screen;
        left.onBackPressed();
        until(() -> run.screen != left);
    }

    /**
     * Lets the startup handler start the background service five seconds after startup, starts it as
     * Android does, and waits until the search suggestions it downloads can be read.
     */
    protected void untilSuggestionsLoaded() throws Exception {
        // Moves the looper 5 s ahead so the delayed startup task runs and asks for the service;
        // the started service Intent is then taken to build ToroService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Gives StatFs queries on the data directory these block counts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The service is created and sent a start command by hand, with flags 0 and start id 1,
        // since the test starts it itself.
        Robolectric.buildService(ToroService.class, shadowOf(run.app).getNextStartedService()).create().startCommand(0, 1);
        until(() -> {
            // A query with an empty string counts all the stored games; the cursor is closed on
            // every pass so polling does not leave cursors open.
            Cursor all = ((GameApplication) run.app).getServiceManager().getSearchService().readAppListCursor("");
            try {
                return all != null && all.getCount() > 0;
            } finally {
                if (all != null)
                    all.close();
            }
        });
    }

    /**
     * Types into a search box and waits for the suggestions listed below it. The box lists them only
     * in a visible window (Robolectric marks windows visible with native graphics) that has the
     * focus, which the window manager gives the shown activity and is given here.
     */
    protected ListView suggestions(AutoCompleteTextView box, String text) throws Exception {
        ((ShadowViewRootImpl) Shadow.extract(box.getViewRootImpl())).callWindowFocusChanged(true);
        // Focus on the window is given first; the wait then needs both the adapter and that focus
        // before typing.
        until(() -> box.getAdapter() != null && box.hasWindowFocus());
        box.requestFocus();
        box.setText(text);
        // Typing into the focused box makes it filter and open its popup.
        until(box::isPopupShowing);
        // The latest ListPopupWindow is taken as the box's dropdown, and the wait ends once it has
        // rows laid out.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        until(() -> list.getChildCount() > 0);
        return list;
    }

    /** Signs in with Facebook from the side menu. */
    protected void signInWithFacebook() throws Exception {
        launch();
        click(R.id.sidemenu_button_signInOut);
        Dialog login = untilDialog(LoginDialog.class);
        login.findViewById(syvino.libs.ui.R.id.loginDlg_FacebookButton).performClick();
        // Sign-in is done only when the dialog is closed and the side menu button reads "Sign
        // Out".
        until(() -> !login.isShowing() && "Sign Out".equals(((TextView) view(R.id.sidemenu_button_signInOut)).getText().toString()));
    }

    /** The posts the Facebook stand-in keeps (id, type, to and what was sent), in the order made. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, String>> facebookPosts() {
        try {
            // Reads the Facebook service's facebook field, then that object's posts list.
            Object facebook = RunningApp.field(((GameApplication) run.app).getServiceManager().getFacebookService(), "facebook");
            return (List<Map<String, String>>) RunningApp.field(facebook, "posts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The events the analytics stand-in was sent, each as "category/action/label/value". */
    protected List<String> trackedEvents() {
        try {
            // Takes the first analytics wrapper whose simple class name is GoogleAnalyticsWrapper
            // and returns its tracker's sentEvents; with no such wrapper the test fails after the
            // loop.
            for (Object wrapper : (List<?>) RunningApp.field(((GameApplication) run.app).getServiceManager().getAnalyticsService(), "analyticsWrappers"))
                if (wrapper.getClass().getSimpleName().equals("GoogleAnalyticsWrapper"))
                    return ((Tracker) RunningApp.field(wrapper, "tracker")).sentEvents;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("No Google Analytics tracker.");
    }
}
