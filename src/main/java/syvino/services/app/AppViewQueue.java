/*
 * Buffers views added from any thread in a list that is also its lock. A main-looper handler
 * drains the list into one upload per interval.
 */
package syvino.services.app;

import android.os.Handler;
import android.os.Looper;

import syvino.entities.apps.AppView;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app views queued by AppService and sends them to the server in batches.
 */
final class AppViewQueue {

	/**
	 * Milliseconds between two uploads of the queued views.
	 */
	private static final long SEND_INTERVAL_MS = 60000L;

	private final AppService appService;
	private final List<AppView> appViews = new ArrayList<AppView>();

	AppViewQueue(final AppService appService) {
		this.appService = appService;
	}

	final void add(final AppView appView) {
		// The lock is shared with send, so views added while a batch is taken go into the next
		// batch.
		synchronized (this.appViews) {
			this.appViews.add(appView);
		}
	}

	/**
	 * Starts sending the queued views every interval; a run with an empty queue sends nothing. The
	 * runs post to the main looper, since requests are made from a thread with a looper.
	 */
	final void run() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				try {
					send();
				} catch (final Throwable thr) {
					LogManager.logWarning(thr, "Failed to send app views.");
				}
				// Rescheduled after every run, failed ones included. Each call of run starts its
				// own cycle, and that cycle's first send comes one interval after the call.
				handler.postDelayed(this, SEND_INTERVAL_MS);
			}
		}, SEND_INTERVAL_MS);
	}

	private void send() {
		final List<AppView> batch;
		synchronized (this.appViews) {
			if (this.appViews.isEmpty()) {
				return;
			}
			// Copied and cleared under the lock, then sent outside it, so add never waits on the
			// network call.
			batch = new ArrayList<AppView>(this.appViews);
			this.appViews.clear();
		}

		this.appService.trackAppViewServerCall(batch, new HttpRequestCallback<Integer>() {
			@Override
			public final void onFailure(final Throwable thr) {
				// The views of a failed upload are dropped.
				LogManager.logWarning(thr, "Failed to track %d app views.", batch.size());
			}
		});
	}
}
