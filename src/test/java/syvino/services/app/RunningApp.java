/*
 * Wraps one test's run of the app. The constructor resets the statics a new process would start
 * without, starts a BackendServer on a free port and points the app's settings at it. launch and
 * open build activities with Robolectric and record the latest one in screen. until runs the main
 * looper and opens each activity the app starts until a condition holds. stop waits for network
 * requests, stops the server and lets queued database writes finish.
 */
package syvino.services.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syvino.framework.app.FrameworkApplication;
import syvino.framework.app.FrameworkService;
import syvino.framework.collections.TypedNameValue;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.dialogs.DisconnectDialog;
import syvino.libs.ui.storage.UiSettings;
import syvino.services.content.DatabaseWrapper;
import syvino.services.content.XPreferencesDatabaseWrapper;
import syvino.services.social.SocialSession;
import syvino.stubs.server.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app from the manifest (ToroApplication) running against the stand-in server: lets the main
 * looper and the network run and opens each activity the app starts, as Android would. As a test's
 * {@code @Rule} it stops after the test.
 */
public final class RunningApp extends ExternalResource {

    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** The activity shown last. */
    public Activity screen;

    public RunningApp() {
        try {
            // Runs before the server and settings are set up, so state left by an earlier test is
            // gone first.
            freshProcess();
            // A spinner reports a choice once, on its next layout pass, as on a device (by default Robolectric
            // also reports it at once from setSelection, so the app reloads its list a second time).
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            // Port 0 lets the server pick a free port; getBaseUrl then carries it into the
            // settings.
            server = new BackendServer(0);
            // Both URL settings point at the same server, so API and media requests reach it.
            setting("Url.Confluence", server.getBaseUrl());
            setting("Url.Media", server.getBaseUrl());
            // A returning user, who has seen the first-run tutorial.
            stored(UiSettings.GAME_DISCOVERY_TUTORIAL_DISPLAYED, true);
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so the constructor, used in field
            // initializers, declares none.
            throw new AssertionError(e);
        }
    }

    /** Stores a preference of the app as an earlier run left it (the app reads it when it first needs it). */
    public void stored(UiSettings preference, boolean value) throws Exception {
        // The boolean is stored as its text under the preference's key.
        new XPreferencesDatabaseWrapper(app).putString(preference.getValue(), Boolean.toString(value), false);
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * Clears what the app keeps in statics of its own, which Robolectric does not reset between tests
     * but a new process starts without: the social session kept in memory beside the (reset) saved
     * one, ActivityManager's launch state (its action resolver is the new application's), the flag
     * that keeps a second DisconnectDialog from showing, and verbose logging (off until the app reads
     * its stored setting).
     */
    private static void freshProcess() throws Exception {
        // Static fields take a null owner.
        reset(SocialSession.class, null, "socialSession", null);
        reset(ActivityManager.class, ActivityManager.Instance, "loadingActivity", false);
        reset(ActivityManager.class, ActivityManager.Instance, "currentActionStateId", null);
        ((Map<?, ?>) field(ActivityManager.Instance, "actionStates")).clear();
        ((Set<?>) field(ActivityManager.Instance, "launchedActivities")).clear();
        reset(DisconnectDialog.class, null, "sDisplayed", false);
        LogManager.setVerboseLogging(false);
    }

    private static void reset(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // With a null owner this sets a static field; for an instance field, owner must be an
        // instance of type.
        field.set(owner, value);
    }

    /** Puts a value into the settings the app reads (both configurations). */
    @SuppressWarnings("unchecked")
    public static void setting(String key, String value) throws Exception {
        // entries is private in FrameworkConfig and is read through reflection; the same Field
        // serves both configurations.
        Field entries = FrameworkConfig.class.getDeclaredField("entries");
        entries.setAccessible(true);
        // Written into both configurations, so the setting holds whichever one a component reads.
        for (FrameworkConfig config : new FrameworkConfig[] { FrameworkApplication.getConfiguration(), FrameworkService.getConfiguration() })
            ((Map<String, TypedNameValue<String>>) entries.get(config)).put(key, new TypedNameValue<String>(key, value));
    }

    /** Changes a setting the server hands the app with each session. */
    @SuppressWarnings("unchecked")
    public void serverSetting(String key, int value) throws Exception {
        // store is a private field of the server and settings a map inside it; a new int replaces
        // any earlier value for the key.
        Object store = field(server, "store");
        ((Map<String, JsonNode>) field(store, "settings")).put(key, IntNode.valueOf(value));
    }

    /** A field of the server's (package-private) state. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the manifest's launcher activity with the given extras (or none). */
    public RunningApp launch(Intent extras) {
        // The manifest's launcher intent; extras are merged into it before it is opened.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        return open(intent);
    }

    /** Opens the activity the intent names, as Android does for a started activity. */
    public RunningApp open(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without one cannot be
            // opened here.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume at once; screen then
            // refers to it.
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /** Runs the app, opening the activities it starts, until the condition holds (at most 30 s). */
    public RunningApp until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s from now; the condition is checked first, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Condition not met; showing " + screen.getClass().getName());
            // Each round runs the main looper's queued work, sleeps 20 ms so background threads
            // can post, then opens at most one activity the app started.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are taken off the queue but not opened.
            if (next != null && next.getComponent() != null)
                open(next);
        }
        return this;
    }

    /** Runs the app until a screen of this type shows. */
    public RunningApp untilShown(Class<? extends Activity> type) throws InterruptedException {
        return until(() -> type.isInstance(screen));
    }

    /**
     * Lets the requests in flight end (at most 10 s; one that failed later would show its error in the
     * next test), stops the server, and lets the database writes the app queued in this test end in it:
     * run after the test, a write would start the next test's database provider on this test's files.
     */
    public void stop() {
        try {
            // Waits while the network executor has active tasks, up to 10 s; passing the deadline
            // does not fail.
            for (long end = System.currentTimeMillis() + 10000; ExecutorUtil.getNetworkRequestExecutor().getActiveCount() > 0
                    && System.currentTimeMillis() < end;)
                Thread.sleep(20);
            // Stopped only after that wait.
            server.stop();
            // getAsyncWriter is private and static, hence invoke(null). An empty task is submitted
            // and waited on for up to 30 s, and a timeout throws.
            Method writer = DatabaseWrapper.class.getDeclaredMethod("getAsyncWriter");
            writer.setAccessible(true);
            ((ExecutorService) writer.invoke(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure here fails the test from after().
            throw new AssertionError(e);
        }
    }
}
