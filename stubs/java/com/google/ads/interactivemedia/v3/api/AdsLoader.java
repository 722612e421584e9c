/* Stand-in for the Google IMA ads SDK v3 (not served by Maven Central): an ad service with no ad
 * to show. Only the members the app calls; no network. */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request is answered with an ad error event to the error listeners: there is no ad.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    /**
     * Fails at once on the caller's thread in this stub; the IMA SDK loads the tag asynchronously.
     */
    public void requestAds(AdsRequest request) {
        AdErrorEvent event = new AdErrorEvent(new Exception("No ad to show."));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) {
            listener.onAdError(event);
        }
    }

    public void contentComplete() {
    }
}
