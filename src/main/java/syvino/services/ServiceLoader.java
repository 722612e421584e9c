/*
 * Loader that runs one service request at a time, each tracked by a UUID. A forced load either
 * drops a delayed start that has not yet run, or cancels the running Future and this loader's
 * network requests. It then calls executePendingLoad, which starts at once or, when an update
 * throttle is set, posts the start for mUpdateThrottle ms after the last completed load.
 * Subclasses override startLoad, call super to get a fresh id, and report through loadComplete
 * with that id. Completions carrying an older id are dropped.
 */
package syvino.services;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import syvino.framework.diagnostics.LogManager;
import syvino.services.app.AppActivity;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * A customized {@link Loader} that executes a web service request.
 *
 * @param <T> The {@link Loader} result type.
 * @see #startLoad()
 * @see #loadComplete(UUID, Object)
 */
public abstract class ServiceLoader<T> extends Loader<T> {

	private Handler mHandler;
	private volatile Runnable mDelayedRequest;
	protected ServiceManager mServiceManager;
	private long mUpdateThrottle;

	private volatile UUID mRequestId = null;
	private volatile UUID mCancelledRequestId = null;
	/**
	 * Starting at -10000 means any throttle of 10000 ms or less never delays the first load. For
	 * example, with a throttle of 5000, postAtTime is -5000, which is below any uptime.
	 */
	private long mLastLoadCompleteTime = -10000;

	private Future<?> mLoaderFuture = null;

	private ServiceLoader(final Context context, final ServiceManager serviceManager) {
		super(context);
		mServiceManager = serviceManager;
	}

	public ServiceLoader(final AppActivity activity) {
		this(activity, activity.getServiceManager());
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();

		// A delayed start has not begun, so no network call needs cancelling; removing the
		// callback is enough before executePendingLoad schedules again.
		if (mDelayedRequest != null) {
			//Stop delayed execution.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("%s: dropping delayed request.", this.getClass().getSimpleName());
			mHandler.removeCallbacks(mDelayedRequest);
			mLoaderFuture = null;
			mDelayedRequest = null;
		} else {
			if (mLoaderFuture == null ? false : mLoaderFuture.cancel(true)) {
				if (LogManager.getVerboseLogging()) LogManager.logVerbose("%s: cancelled pending network request tasks.", this.getClass().getSimpleName());
			}

			// This loader is used as the request key, so only requests keyed to it are aborted.
			if (mServiceManager.cancelNetworkRequests(this, true)) {
				if (LogManager.getVerboseLogging()) LogManager.logVerbose("%s: cancelled network requests.", this.getClass().getSimpleName());
			}

			mLoaderFuture = null;
			mRequestId = null;
		}

		this.executePendingLoad();
	}

	private void executePendingLoad() {
		// While a request id is set, a load is in flight and no new one starts.
		if (mRequestId == null) {
			if (mDelayedRequest != null) {
				mHandler.removeCallbacks(mDelayedRequest);
				mDelayedRequest = null;
			}

			if (0 < mUpdateThrottle) {
				final long now = SystemClock.uptimeMillis();
				// For example, with the last completion at 100000, a throttle of 3000 and now at
				// 101000, the start is posted for 103000.
				final long postAtTime = mLastLoadCompleteTime + mUpdateThrottle;
				if (now < postAtTime) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose("Waiting until " + postAtTime + " to execute: " + this.getLoaderName());

					mDelayedRequest = new Runnable() {
						public final void run() {
							executeLoadInternal();
						}
					};
					mHandler.postAtTime(mDelayedRequest, postAtTime);
					return;
				}
			}

			this.executeLoadInternal();
		}
	}

	protected final UUID getRequestId() {
		return mRequestId;
	}

	/**
	 * Overrides must call super so that mRequestId is set, and should return the request's Future
	 * so that onForceLoad can cancel it.
	 */
	protected Future<?> startLoad() {
		mRequestId = UUID.randomUUID();
		return null;
	}

	protected final void loadComplete(final UUID requestId, final T data) {
		// Ids are compared as references, so callers must pass back the same instance that
		// getRequestId returned.
		if (mRequestId != requestId) {
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("%s: Load complete of old request, will cancel.", this.getClass().getSimpleName());

			if (mCancelledRequestId == requestId) {
				if (LogManager.getVerboseLogging()) LogManager.logVerbose("%s: Cancelled request is now canceled!", this.getClass().getSimpleName());

				//Request was already cancelled. We will now unblock the Loader manager.
				mLastLoadCompleteTime = SystemClock.uptimeMillis();
				mCancelledRequestId = null;

				this.executePendingLoad();
			}
		} else {
			mLoaderFuture = null;
			mRequestId = null;
			mDelayedRequest = null;

			// An abandoned loader clears its state but neither delivers nor updates the throttle
			// time.
			if (!isAbandoned()) {
				mLastLoadCompleteTime = SystemClock.uptimeMillis();
				deliverResult(data);
			}
		}
	}

	protected abstract String getLoaderName();

	private void executeLoadInternal() {
		mLoaderFuture = this.startLoad();
	}
}
