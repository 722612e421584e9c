package syvino.services.app;

import syvino.entities.apps.AppView;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects the app views queued by AppService and sends them to the server in batches.
 */
final class AppViewQueue {

	/**
	 * Seconds between two uploads of the queued views.
	 */
	private static final long SEND_INTERVAL_SECONDS = 60L;

	private final AppService appService;
	private final List<AppView> appViews = new ArrayList<AppView>();

	AppViewQueue(final AppService appService) {
		this.appService = appService;
	}

	final void add(final AppView appView) {
		synchronized (this.appViews) {
			this.appViews.add(appView);
		}
	}

	/**
	 * Starts sending the queued views every interval; a run with an empty queue sends nothing.
	 */
	final void run() {
		ExecutorUtil.newSingleThreadScheduledBackgroundExecutor("AppViewQueue").scheduleWithFixedDelay(new Runnable() {
			@Override
			public final void run() {
				try {
					send();
				} catch (final Throwable thr) {
					// Swallowed, because a throwing run stops all later runs.
					LogManager.logWarning(thr, "Failed to send app views.");
				}
			}
		}, SEND_INTERVAL_SECONDS, SEND_INTERVAL_SECONDS, TimeUnit.SECONDS);
	}

	private void send() {
		final List<AppView> batch;
		synchronized (this.appViews) {
			if (this.appViews.isEmpty()) {
				return;
			}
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
