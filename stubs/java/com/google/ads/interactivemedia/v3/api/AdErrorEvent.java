/* Stand-in for the Google IMA ads SDK v3 (not served by Maven Central): an ad service with no ad
 * to show. Only the members the app calls; no network. */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final Exception error;

    public AdErrorEvent(Exception error) {
        this.error = error;
    }

    /**
     * A plain Exception here; the IMA SDK's getError gives an AdError.
     */
    public Exception getError() {
        return error;
    }
}
