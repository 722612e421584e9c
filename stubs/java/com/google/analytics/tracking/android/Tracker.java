/* Stand-in for the Google Analytics v2 SDK (not served by Maven Central): a tracker that drops every
 * hit. Only the members the app calls; no network. */
package com.google.analytics.tracking.android;

public class Tracker {
    public void setStartSession(boolean startSession) {
    }

    public void setCustomDimension(int index, String value) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendView(String appScreen) {
    }
}
