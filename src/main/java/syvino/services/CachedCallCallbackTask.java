/*
 * Races a network GET against a timer so that a cached value can be shown when the server is slow.
 * onPreExecute starts the request, doInBackground sleeps for the timeout, and onPostExecute
 * delivers the last known cached result if nothing has been delivered yet. The mSentResult flag
 * keeps the caller to one delivery. For example, with a 2000 ms timeout and a 3000 ms response,
 * the cached value is sent at 2000 ms and the later response only refreshes the cache. If the
 * cache is empty at the timeout, the flag stays false and the network response is still delivered.
 */
package syvino.services;

import android.os.AsyncTask;

import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.content.CachedCall;

final class CachedCallCallbackTask<T> extends AsyncTask {

	private BaseService mService;
	private NetworkRequest mRequest;
	private HttpRequestCallback<T> mRequestCallback;
	private CachedCall<T> mCachedCall;
	private int mTimeoutInMs;
	private volatile boolean mSentResult = false;

	private HttpRequestCallback<T> wrappedCallback = new HttpRequestCallback<T>() {
		@Override
		public final void onResponse(T result) {
			if (result == null) {
				result = mCachedCall.getLastKnownResult();
			} else {
				// The cache is updated even when a result was already delivered, so a late
				// response still refreshes it.
				mCachedCall.setCachedResult(result);
			}

			if (!mSentResult) {
				mSentResult = true;
				callbackOnResponse(result);
			}
		}

		@Override
		public final void onFailure(final Throwable exception) {
			if (!mSentResult) {
				mSentResult = true;
				final T result = mCachedCall.getLastKnownResult();
				if (result == null) {
					if (mRequestCallback != null) {
						mRequestCallback.onFailure(exception);
					}
				} else {
					callbackOnResponse(result);
				}
			}
		}
	};

	CachedCallCallbackTask(final BaseService service, final NetworkRequest request, final HttpRequestCallback<T> callback,
	  final CachedCall<T> cachedCall, final int timeoutInMs) {
		mService = service;
		mRequest = request;
		mRequestCallback = callback;
		mCachedCall = cachedCall;
		mTimeoutInMs = timeoutInMs;
	}

	@Override
	protected final void onPreExecute() {
		mService.performGetRequest(mRequest, wrappedCallback);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		Void result;

		try {
			Thread.currentThread().setName("AsyncTask[CachedCallCallbackTask - " + mRequest.getMethodName() + "]");
			Thread.sleep(mTimeoutInMs);
			result = null;
		} catch (final InterruptedException e) {
			// cancel(true) interrupts the sleep, and setting the flag stops any later network
			// callback from reaching the caller.
			mSentResult = true;
			result = null;
		} catch (final Throwable e) {
			//Do nothing.
			result = null;
		} finally {
			Thread.currentThread().setName("");
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// After a cancel, AsyncTask calls onCancelled instead of this method, so this path runs
		// only when the timer expires normally.
		if (!mSentResult) {
			result = mCachedCall.getLastKnownResult();
			if (result != null) {
				mSentResult = true;
				this.callbackOnResponse((T)result);
			}
		}
	}

	private void callbackOnResponse(final T result) {
		if (mRequestCallback != null) {
			mRequestCallback.onResponse(result);
		}
	}
}
