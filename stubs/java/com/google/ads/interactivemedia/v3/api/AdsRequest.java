/* Stand-in for the Google IMA ads SDK v3 (not served by Maven Central): an ad service with no ad
 * to show. Only the members the app calls; no network. */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    /**
     * Dropped in this stub; the IMA SDK's request keeps the tag for the loader.
     */
    public void setAdTagUrl(String adTagUrl) {
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
    }
}
