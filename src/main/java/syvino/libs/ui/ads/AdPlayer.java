/*
 * Stacks a full-size video view and a full-size control container, added in that order so the
 * container draws above the video. pauseContent and resumeContent bracket an ad. The content's
 * position is saved before pausing and sought back before playing again, and contentPlaying
 * records which of the two ran last.
 */
package syvino.libs.ui.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The splash screen's video player: a video view with a container above it, where the ad SDK
 * puts its own ad controls. The position of the playing video is kept across a pause of the
 * activity, and the content is paused while an ad plays and resumed after it.
 */
public class AdPlayer extends RelativeLayout implements VideoAdPlayer {
	private final TrackingVideoView videoView;
	private final FrameLayout uiContainer;
	/**
	 * Stays 0 until savePosition runs, so a restorePosition before any save seeks to the start.
	 */
	private int savedPosition = 0;
	/**
	 * Changed only by pauseContent and resumeContent; playback started or stopped in other ways
	 * does not update it.
	 */
	private boolean contentPlaying = false;

	public AdPlayer(Context context) {
		super(context);

		videoView = new TrackingVideoView(context);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, videoParams);

		uiContainer = new FrameLayout(context);
		addView(uiContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setCompletionCallback(TrackingVideoView.CompleteCallback callback) {
		videoView.setCompleteCallback(callback);
	}

	public ViewGroup getUiContainer() {
		return uiContainer;
	}

	public boolean isContentPlaying() {
		return contentPlaying;
	}

	public void savePosition() {
		// In milliseconds, as VideoView reports the position.
		savedPosition = videoView.getCurrentPosition();
	}

	public void restorePosition() {
		videoView.seekTo(savedPosition);
	}

	public void pauseContent() {
		savePosition();
		videoView.pause();
		contentPlaying = false;
	}

	public void resumeContent() {
		restorePosition();
		videoView.start();
		contentPlaying = true;
	}
}
