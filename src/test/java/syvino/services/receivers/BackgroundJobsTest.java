/*
 * Drives the app's background service and broadcast receivers under Robolectric, checking both
 * what the app does on the device and what the backend behind run.server keeps in its store.
 * Server state is read through RunningApp.field by field name, so these tests depend on the names
 * of the server's and the app's fields. Broadcasts and delayed work only run when the main looper
 * is idled, so most steps idle or advance the looper by hand. Work that ends on other threads or
 * over HTTP is then awaited by polling with run.until.
 */
package syvino.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import syvino.apps.toro.ToroService;
import syvino.apps.toro.pages.WhatsHotPage;
import syvino.entities.contexts.SyvinoContext;
import syvino.framework.graphics.NetworkImageCache;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;
import syvino.services.content.PersistentContextProvider;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The service and the receivers, started and handed broadcasts as Android does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class BackgroundJobsTest {

    /**
     * Gives each test run.app, run.server, run.screen and the launch, open and until helpers used
     * below.
     */
    @Rule
    public final RunningApp run = new RunningApp();

    private GameApplication app() {
        return (GameApplication) run.app;
    }

    /** The service Android would start for the intent: the one the manifest declares for it. */
    private String resolvedService(Intent intent) {
        assertNotNull(intent);
        // Resolving through the package manager checks the manifest's mapping from the intent to a
        // service class, not just that some intent was sent.
        return run.app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    /** The server's record of the user of the app's session. */
    private Object serverUser() throws Exception {
        Object store = RunningApp.field(run.server, "store");
        // Users are keyed by the uid in the app's own session data, so this finds a user only once
        // the app holds a session the server knows.
        return ((Map<?, ?>) RunningApp.field(store, "usersByUid")).get(app().getSessionData().getUId());
    }

    // 28
    @Test
    public void afterStartupTheServiceStartsAndFetchesTheAutoCompleteData() throws Exception {
        List<String> fetched = new ArrayList<String>();
        ((HttpServer) RunningApp.field(run.server, "server")).createContext("/Mobile/Data/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        run.launch(null).untilShown(WhatsHotPage.class);

        // Five seconds after startup the startup handler asks for the service by its action.
        Intent[] start = new Intent[1];
        // idleFor moves Robolectric's looper clock past the five-second delay, so the delayed
        // startup work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The one-element array lets the lambda hand the captured intent out, since locals used in
        // a lambda must be effectively final.
        run.until(() -> (start[0] = shadowOf(run.app).getNextStartedService()) != null);
        assertEquals(ToroService.class.getName(), resolvedService(start[0]));

        // A device with room for the downloaded data.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The service is built from the very intent the app sent and given one start command
        // (flags 0, start id 1), with the free-space stats registered just above already in place.
        Robolectric.buildService(ToroService.class, start[0]).create().startCommand(0, 1);
        run.until(() -> !fetched.isEmpty());
        // Only the first request is checked, so the search items database must be the first file
        // the service asks for.
        assertEquals("/Mobile/Data/gp_searchappitems.db", fetched.get(0));
    }

    // 29
    @Test
    public void anInstalledGameIsReportedToTheServerAndTheScreensAreTold() throws Exception {
        run.launch(null).untilShown(WhatsHotPage.class);
        List<Object> installed = new ArrayList<Object>();
        app().getEventDispatcher().addEventListener(UserAppEventType.USER_INSTALLED_APP,
                event -> installed.add(((UserAppEvent) event).getPackageName()));

        // The manifest's receiver gets the system broadcast (Robolectric drops its filter's package scheme, so it is handed over here).
        new GameStartupReceiver().onReceive(run.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordlattice")));
        run.until(() -> !installed.isEmpty());

        assertEquals("com.example.wordlattice", installed.get(0));
        // The server's side is read from the user's games map: the entry under the Long key 1003
        // must have its installed flag set.
        Object relation = ((Map<?, ?>) RunningApp.field(serverUser(), "games")).get(1003L);
        assertTrue((Boolean) RunningApp.field(relation, "installed"));
    }

    // 30
    @Test
    public void bootStartsTheService() {
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery; idling the main looper runs the manifest's receiver,
        // whose start request is then read back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ToroService.class.getName(), resolvedService(shadowOf(run.app).getNextStartedService()));
    }

    // 31
    @Test
    public void anInstallReferredByAnotherGameIsReportedToTheServer() throws Exception {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER");
        // The referrer extra names the referring package after the _pkgref_ prefix.
        referral.putExtra("referrer", "_pkgref_com.example.cometdash");
        run.app.sendBroadcast(referral);

        List<?> referred = (List<?>) RunningApp.field(RunningApp.field(run.server, "store"), "referredInstalls");
        run.until(() -> !referred.isEmpty());
        // The server records the pair as "referring package > this app's package", so the
        // assertion checks both sides of the referral.
        assertEquals("com.example.cometdash > syvino.apps.toro", referred.get(0));
    }

    // 32
    @Test
    public void aDeviceIdQueryIsAnsweredWithTheDeviceId() {
        String[] answer = new String[1];
        // An ordered broadcast with a final receiver: the app's receiver sets the result, and the
        // final receiver reads it last. Starting from RESULT_CANCELED means a query no receiver
        // answered leaves answer[0] null, which the assertNotNull below catches.
        run.app.sendOrderedBroadcast(new Intent("syvino.services.customintents.QUERY_DEVICE_ID"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultCode() == Activity.RESULT_OK ? getResultData() : null;
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer[0]);
        // The id handed out is the app's external notify key.
        assertEquals(GameApplication.getExternalNotifyKey(), answer[0]);
    }

    // 33
    @Test
    public void anAuthChangeReloadsTheContextAndUnmountedMediaMovesTheImageCache() throws Exception {
        // Another component stores a changed context; the broadcast makes the app read it again.
        PersistentContextProvider other = new PersistentContextProvider(GameApplication.SYVINO_CONFIG, GameApplication.getProductIdFromConfig());
        other.setAndroidContext(run.app);
        SyvinoContext changed = other.getSyvinoContext();
        changed.setPlayerId(77L);
        other.setSyvinoContext(changed);
        // Before the broadcast the app still holds its own copy, with player id 0, so the 77 below
        // can only come from reading the store again.
        assertEquals(0L, app().getContextProvider().getSyvinoContext().getPlayerId());
        run.app.sendBroadcast(new Intent("syvino.services.customintents.AUTHENTICATION_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(77L, app().getContextProvider().getSyvinoContext().getPlayerId());

        // The storage state is set before the broadcast, so any check the receiver makes of it
        // sees the media unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        run.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        // After the unmount the image cache must sit in internal storage: under the app's cache
        // dir or its data dir, the parent of files. The message shows the actual path on failure.
        String cacheDir = (String) RunningApp.field(NetworkImageCache.getInstance(), "imageCacheDir");
        assertTrue(cacheDir, cacheDir.startsWith(run.app.getCacheDir().getAbsolutePath())
                || cacheDir.startsWith(run.app.getFilesDir().getParentFile().getAbsolutePath()));
    }

    // 39
    @Test
    public void aTrackedGamePlayedWhileTheServiceRunsIsStoredAsAPlaySession() throws Exception {
        run.launch(null).untilShown(WhatsHotPage.class);
        // The game comes to the foreground in place of the app's screen.
        new Instrumentation().callActivityOnPause(run.screen);
        // The app's process is marked cached and the game's foreground, so the process list shows
        // the game in front; pausing the screen above makes the app's own activity agree.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(run.app.getPackageName(), 4241, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.cometdash", 4242, null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager processes = shadowOf((ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE));
        processes.setProcesses(Arrays.asList(self, game));

        // The service's first look finds the game in the foreground, and a later one finds it gone.
        ServiceController<ToroService> service = Robolectric.buildService(ToroService.class).create();
        // Idling once after create lets the service's first check see the game in front; the list
        // is changed only afterwards, so the next check finds the game gone.
        shadowOf(Looper.getMainLooper()).idle();
        processes.setProcesses(Collections.singletonList(self));
        List<?> sessions = (List<?>) RunningApp.field(serverUser(), "sessions");
        // Each poll moves the looper clock ten seconds so the service's periodic checks keep
        // running, until the server has stored a session.
        run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return !sessions.isEmpty();
        });

        assertEquals("com.example.cometdash", ((JsonNode) sessions.get(0)).get("packageName").asText());

        // Played again, and left while the screen is off: the service looks again only once the screen is on.
        processes.setProcesses(Arrays.asList(self, game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        processes.setProcesses(Collections.singletonList(self));
        // Five minutes of looper time pass with the screen off and the game gone, yet no second
        // session may be closed before the screen is turned on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // A session's times are the wall clock, which idleFor does not move.
        Thread.sleep(20);
        long screenOn = System.currentTimeMillis();
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run.until(() -> sessions.size() > 1);
        // endDt is reduced to its digits and read as a long in milliseconds; being at or after
        // screenOn shows the session was closed only after the screen came back on.
        assertTrue(Long.parseLong(((JsonNode) sessions.get(1)).get("endDt").asText().replaceAll("\\D", "")) >= screenOn);

        // Stopped, the service no longer listens for the screen.
        service.destroy();
        // destroy must unregister the screen receiver the service registered, so nothing is left
        // to receive SCREEN_ON.
        assertTrue(shadowOf(run.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
    }
}
