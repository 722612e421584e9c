package syvino.apps.sashimi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.fragments.HotTrendsFragment;
import syvino.apps.toro.PhoneTestBase;
import syvino.apps.toro.R;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.services.app.RunningApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tablet UI (MainActivity and its fragments) started from the launcher on an xlarge screen
 * against the stand-in server, driven with the phone tests' launcher-driving base.
 */
@Config(qualifiers = "xlarge-land")
public abstract class TabletTestBase extends PhoneTestBase {

    /** Launches the app and waits for the default tab, Hot Trends, with its lists shown. */
    protected MainActivity launchTablet() throws Exception {
        run.launch(null);
        untilFragment(HotTrendsFragment.class);
        untilCells(R.id.whats_hot_fragment_gridview);
        return main();
    }

    protected MainActivity main() {
        return (MainActivity) run.screen;
    }

    /**
     * Recreates the main screen as Android does on a process restore (or a configuration change it
     * does not handle): saves its state, destroys it and makes it anew, its fragments from that state.
     */
    protected void recreate() throws Exception {
        run.screen = ((ActivityController<?>) RunningApp.field(shadowOf(main()), "controller")).recreate().get();
    }

    /** Runs the app until the content area shows a resumed fragment of this type. */
    protected <T extends Fragment> T untilFragment(Class<T> type) throws Exception {
        until(() -> run.screen instanceof MainActivity && type.isInstance(main().getSashimiFragmentManager().getDisplayedFragment())
                && main().getSashimiFragmentManager().getDisplayedFragment().isResumed());
        return type.cast(main().getSashimiFragmentManager().getDisplayedFragment());
    }

    /** Runs the app until the grid (or list) shows cells, and returns it. */
    protected AdapterView<?> untilCells(int id) throws Exception {
        until(() -> shown(id) && ((ViewGroup) view(id)).getChildCount() > 0);
        return (AdapterView<?>) view(id);
    }

    /** The game names the grid's cells show. */
    protected List<String> names(int gridId) throws Exception {
        ViewGroup grid = untilCells(gridId);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_summary_item_name)).getText().toString());
        return names;
    }

    /** Taps the grid's cell at this position. */
    protected void tapCell(int gridId, int position) throws Exception {
        AdapterView<?> grid = untilCells(gridId);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    /** Opens the search dialog from the menu, types the term, taps the given toggles and searches. */
    protected void search(String term, int... toggles) throws Exception {
        menu(R.id.menu_search);
        View dialog = untilDialogFragment("searchDialog");
        ((EditText) dialog.findViewById(R.id.search_editText)).setText(term);
        for (int toggle : toggles)
            dialog.findViewById(toggle).performClick();
        dialog.findViewById(R.id.search_searchButton).performClick();
    }

    /** Runs the app until the dialog fragment with this tag shows, and returns its view. */
    protected View untilDialogFragment(String tag) throws Exception {
        until(() -> {
            Fragment dialog = main().getSupportFragmentManager().findFragmentByTag(tag);
            return dialog instanceof DialogFragment && dialog.isResumed() && ((DialogFragment) dialog).getDialog().isShowing();
        });
        return ((DialogFragment) main().getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Taps the item of a list or grid under root that shows this text. */
    protected static void tapItem(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no item shows " + text + " in " + texts(root), view);
        while (!(view.getParent() instanceof AdapterView))
            view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** Flings across a view, right to left (to the next tab) or left to right (to the previous one). */
    protected void swipe(int viewId, boolean toNext) {
        View view = view(viewId);
        long t = SystemClock.uptimeMillis();
        float from = toNext ? 800 : 100, to = toNext ? 100 : 800;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 300, 0));
    }

    /** Signs in from the menu's login dialog with the Facebook button, until both the server and the app have the user. */
    @SuppressWarnings("unchecked")
    protected void signIn() throws Exception {
        menu(R.id.menu_login);
        untilDialog(LoginDialog.class).findViewById(syvino.libs.ui.R.id.loginDlg_FacebookButton).performClick();
        Object store = RunningApp.field(run.server, "store");
        Map<String, Object> logins = (Map<String, Object>) RunningApp.field(store, "usersByLogin");
        until(() -> !logins.isEmpty() && serverUserField(null) == logins.values().iterator().next()
                && main().getFrameworkApplication().getContextProvider().getSyvinoContext().isAuthenticated());
    }

    /** The stand-in server's record of what this device's user did with a game (kept from now on). */
    protected Object serverRelation(long appId) throws Exception {
        Object store = RunningApp.field(run.server, "store");
        Object user = serverDevice("user");
        Object game = method(store, "game", long.class).invoke(store, appId);
        return method(store, "relation", user.getClass(), game.getClass()).invoke(store, user, game);
    }

    protected static void set(Object owner, String field, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static Method method(Object owner, String name, Class<?>... types) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }
}
