/* Stand-in for the Google IMA ads SDK v3 (not served by Maven Central): an ad service with no ad
 * to show. Only the members the app calls; no network. */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}
