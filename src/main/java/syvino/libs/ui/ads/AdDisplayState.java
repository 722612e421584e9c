/*
 * States of the splash screen's ad; the two DONE values record whether the ad was shown.
 */
package syvino.libs.ui.ads;

/**
 * State of the splash screen's video ad: STARTUP until the ad is either shown (AD_PLAYING, then
 * DONE_AD_DID_PLAY) or given up (DONE_AD_DID_NOT_PLAY).
 */
public enum AdDisplayState {
	STARTUP,
	AD_PLAYING,
	DONE_AD_DID_PLAY,
	DONE_AD_DID_NOT_PLAY
}
