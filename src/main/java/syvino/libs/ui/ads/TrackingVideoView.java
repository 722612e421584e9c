/*
 * Routes VideoView's single completion listener to a CompleteCallback that can be replaced at any
 * time.
 */
package syvino.libs.ui.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Video view that tells its CompleteCallback when a video has played to its end.
 */
public class TrackingVideoView extends VideoView {
	public interface CompleteCallback {
		void onComplete();
	}

	private CompleteCallback completeCallback = null;

	public TrackingVideoView(Context context) {
		super(context);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// The callback is read when playback ends, so it may be set or cleared after
				// construction; with none set, the end is ignored. Setting another completion
				// listener on the view would replace this one.
				if (completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		});
	}

	public void setCompleteCallback(CompleteCallback callback) {
		completeCallback = callback;
	}
}
