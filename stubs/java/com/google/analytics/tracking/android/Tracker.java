/* Stand-in for the Google Analytics v2 SDK (not served by Maven Central): a tracker that keeps the
 * events and page views it is sent in memory and sends nothing. Only the members the app calls; no network. */
package com.google.analytics.tracking.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    /** The events sent, each as "category/action/label/value". */
    public final List<String> sentEvents = new CopyOnWriteArrayList<String>();
    /** The page views sent. */
    public final List<String> sentViews = new CopyOnWriteArrayList<String>();

    public void setStartSession(boolean startSession) {
    }

    public void setCustomDimension(int index, String value) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
        sentEvents.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void sendView(String appScreen) {
        sentViews.add(appScreen);
    }
}
