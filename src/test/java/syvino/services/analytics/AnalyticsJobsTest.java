/*
 * Launches the app to WhatsHotPage and inspects the Google Analytics tracker it holds, checking
 * that the page view and the device and app-version events were sent. The tracker is reached
 * through private fields of AnalyticsService and GoogleAnalyticsWrapper, read with
 * RunningApp.field.
 */
package syvino.services.analytics;

import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.apps.toro.pages.WhatsHotPage;
import syvino.services.app.GameApplication;
import syvino.services.app.RunningApp;

import java.util.List;

/** The app's analytics calls, against the Google Analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class AnalyticsJobsTest {

    private RunningApp run;

    @After
    public void stopServer() {
        // run is created inside the test rather than as a rule, so stop is called here to wait for
        // requests and writes and to stop the server.
        run.stop();
    }

    // 38
    @Test
    public void openingTheAppSendsItsDeviceAndPageViewToTheTracker() throws Exception {
        run = new RunningApp();
        run.launch(null).untilShown(WhatsHotPage.class);

        AnalyticsService analytics = ((GameApplication) run.app).getServiceManager().getAnalyticsService();
        Tracker tracker = null;
        // Of the service's wrappers, only the GoogleAnalyticsWrapper's tracker is kept.
        for (Object wrapper : (List<?>) RunningApp.field(analytics, "analyticsWrappers"))
            if (wrapper instanceof GoogleAnalyticsWrapper)
                tracker = (Tracker) RunningApp.field(wrapper, "tracker");
        // A final copy, so the lambda below can capture it.
        Tracker sent = tracker;
        // The events are read only after the page view has arrived.
        run.until(() -> sent.sentViews.contains("/view/activity/WhatsHotPage"));
        boolean device = false;
        boolean version = false;
        // The current version name from the package manager, which an event must carry between
        // slashes.
        String versionName = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), 0).versionName;
        for (String event : sent.sentEvents) {
            device |= event.startsWith("Device/");
            version |= event.contains("/AppVersion/" + versionName + "/");
        }
        assertTrue(device);
        assertTrue(sent.sentEvents.toString(), version);
    }
}
