/* Stand-in for the Google IMA ads SDK v3 (not served by Maven Central): an ad service with no ad
 * to show. Only the members the app calls; no network. */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * The player the ads would play in. With no ad to show, nothing is played through it.
 */
public interface VideoAdPlayer {
}
