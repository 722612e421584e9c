/* Stand-in for the Google Analytics v2 SDK (not served by Maven Central): an analytics service that
 * records nothing and sends nothing. Only the members the app calls; no network. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here; the SDK's debug mode logs its activity.
     */
    public void setDebug(boolean debug) {
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
