/*
 * Adds this app's endpoints and request plumbing to the framework service. Base URLs come from
 * context-provider string settings, each with a default. The CDN is always enabled outside the
 * LOCAL environment. Requests without a key are keyed to the current activity so that they can be
 * cancelled as a group. Every request goes through performRequest, which wraps the callback in a
 * ServiceAPIResultCallback that carries the shared static UpdateHandler. The cached GET variants
 * fall back to the CachedCall's last known result. The timed variant also registers its task in
 * TASK_MAP so that cancelRequestTasks can find it by key.
 */
package syvino.services;

import android.content.Context;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.io.IJsonSerializer;
import syvino.framework.net.SyvinoCookieStore;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.DefaultRequestManager;
import syvino.framework.services.SyvinoService;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.utils.CollectionUtil;
import syvino.services.content.CachedCall;
import syvino.services.content.IContextOnlyProvider;
import syvino.services.content.IContextProvider;
import syvino.services.content.XPreferencesDatabaseWrapper;
import syvino.services.net.ServiceAPIResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

public abstract class BaseService extends SyvinoService {

	/**
	 * Shared by every service instance and handed to each ServiceAPIResultCallback; stays null
	 * until configureUpdateHandler has run.
	 */
	private static UpdateHandler updateHandler;

	/**
	 * Keys are request keys, usually activities, held weakly so that an entry disappears once its
	 * key is collected; every read and write synchronizes on the map itself.
	 */
	protected static final WeakHashMap<Object, List<CachedCallCallbackTask<?>>> TASK_MAP = new WeakHashMap<Object, List<CachedCallCallbackTask<?>>>();

	protected BaseService(final IContextOnlyProvider contextProvider, final INetworkErrorHandlerProvider errorHandler) {
		super(contextProvider, errorHandler);
	}

	public final IContextProvider getContextProvider() {
		// The URL and request methods all go through this cast, so the provider given to the
		// constructor must really be an IContextProvider, otherwise a ClassCastException is thrown
		// here.
		return (IContextProvider)this.contextProvider;
	}

	@Override
	protected final String getServiceBaseUrl() {
		return this.getContextProvider().getString("Url.Confluence", "http://confluence.example");
	}

	@Override
	protected final String getCdnServiceBaseUrl() {
		return this.getContextProvider().getString("Url.Confluence.Cached", "http://cdn-confluence.example");
	}

	@Override
	protected final boolean isCdnEndpointEnabled() {
		final boolean isEnabled;

		// Only the LOCAL environment lets the setting turn the CDN off, and the setting defaults
		// to enabled.
		switch (this.getContextProvider().getEnvironmentType()) {
			case LOCAL:
				isEnabled = this.getContextProvider().getBoolean("Service.Endpoint.CDNEnabled", true);
				break;
			default:
				isEnabled = true;
		}

		return isEnabled;
	}

	@Override
	public final NetworkRequest getDefaultAjaxRequest(Object requestKey, final IBaseServiceProxy proxy) {
		if (requestKey == null) {
			// Keying to the current activity lets ServiceManager.cancelNetworkRequests, which
			// applies the same null-to-activity rule, cancel this request later.
			requestKey = this.contextProvider == null ? null : this.getContextProvider().getCurrentActivity();
		}
		return super.getDefaultAjaxRequest(requestKey, proxy);
	}

	@Override
	public final NetworkRequest getDefaultAjaxRequest(Object requestKey, final IBaseServiceProxy proxy, final boolean includeCookies) {
		if (requestKey == null) {
			requestKey = this.contextProvider == null ? null : this.getContextProvider().getCurrentActivity();
		}
		return super.getDefaultAjaxRequest(requestKey, proxy, includeCookies);
	}

	@Override
	public final NetworkRequest getCdnAjaxRequest(Object requestKey, final IBaseServiceProxy proxy) {
		if (requestKey == null) {
			requestKey = this.contextProvider == null ? null : this.getContextProvider().getCurrentActivity();
		}
		return super.getCdnAjaxRequest(requestKey, proxy);
	}

	@Override
	public final <T> Future<?> performPostRequest(final NetworkRequest request, final Object requestBody, final HttpRequestCallback<T> wrappedCallback) {
		request.setRequestBody(requestBody);
		return this.performRequest(request, wrappedCallback);
	}

	@Override
	public final <T> Future<?> performGetRequest(final NetworkRequest request, final HttpRequestCallback<T> requestCallback) {
		return this.performRequest(request, requestCallback);
	}

	/**
	 * A non-null response refreshes the cache. A null response or a failure is answered with the
	 * last known result. onFailure reaches the caller only when no cached value exists.
	 */
	public final <T> Future<?> performCachedGetRequest(final NetworkRequest request, final HttpRequestCallback<T> callback, final CachedCall<T> cachedCall) {
		final HttpRequestCallback<T> wrappedCallback = new HttpRequestCallback<T>() {
			@Override
			public final void onResponse(T result) {
				if (result == null) {
					// The fallback may itself be null, in which case the caller receives null
					// through onResponse.
					result = cachedCall.getLastKnownResult();
				} else {
					cachedCall.setCachedResult(result);
				}

				if (callback != null) {
					callback.onResponse(result);
				}
			}

			@Override
			public final void onFailure(final Throwable exception) {
				if (callback != null) {
					final T result = cachedCall.getLastKnownResult();
					if (result == null) {
						callback.onFailure(exception);
					} else {
						callback.onResponse(result);
					}
				}
			}
		};

		return this.performRequest(request, wrappedCallback);
	}

	/**
	 * If the network takes longer than cacheTimeoutInMs, the task delivers the cached value
	 * instead. The task is registered before execute so that a cancel issued right away can still
	 * find it.
	 */
	public final <T> void performCachedGetRequest(final NetworkRequest request, final HttpRequestCallback<T> callback,
	  final CachedCall<T> cachedCall, final int cacheTimeoutInMs) {
		final CachedCallCallbackTask<T> requestTask = new CachedCallCallbackTask<T>(this, request, callback, cachedCall, cacheTimeoutInMs);

		Object requestKey = request.getRequestKey();
		if (requestKey == null) {
			requestKey = this.getContextProvider().getCurrentActivity();
		}

		synchronized (BaseService.TASK_MAP) {
			List<CachedCallCallbackTask<?>> mappedTasks = BaseService.TASK_MAP.get(requestKey);
			if (mappedTasks == null) {
				mappedTasks = new ArrayList<CachedCallCallbackTask<?>>();
				BaseService.TASK_MAP.put(requestKey, mappedTasks);
			}

			mappedTasks.add(requestTask);
		}

		// AsyncTask.execute must be called on the main thread, and it runs onPreExecute, which
		// starts the network request, before returning.
		requestTask.execute();
	}

	/**
	 * Any exception while building or submitting the request is logged and passed to
	 * callback.onFailure, and the method then returns null, so callers must accept a null Future.
	 */
	private <T> Future<?> performRequest(final NetworkRequest request, final HttpRequestCallback<T> callback) {
		Future<?> result = null;

		try {
			final ServiceAPIResultCallback<T> callbackWrapper =
			  new ServiceAPIResultCallback<T>(request, this.getNetworkRequestManager().getNetworkErrorHandler(), updateHandler);

			result = super.performRequest(request, callbackWrapper, callback);
		} catch (final Throwable e) {
			LogManager.logError(e, "Failed to execute request.");
			callback.onFailure(e);
		}

		return result;
	}

	static boolean cancelRequestTasks(final Object requestKey) {
		boolean result = false;

		try {
			final List<CachedCallCallbackTask<?>> mappedTasks;
			synchronized (BaseService.TASK_MAP) {
				// The key's whole list is removed under the lock, and the tasks are cancelled
				// outside it. The returned value is the result of the last non-null task's cancel
				// call.
				mappedTasks = BaseService.TASK_MAP.remove(requestKey);
			}
			if (CollectionUtil.isNullOrEmpty(mappedTasks)) {
				return result;
			}

			for (final CachedCallCallbackTask<?> task : mappedTasks) {
				if (task != null) {
					result = task.cancel(true);
				}
			}
		} catch (final Throwable e) {
			//Don't bother logging.
		}

		return result;
	}

	protected static void configureForContext(final Context context, final IJsonSerializer jsonSerializer) {
		if (context == null) {
			LogManager.logError("Failed to configure context (cookie store will be invalid).");
		} else {
			// Only the first call with a non-null context creates, upgrades and installs the
			// cookie store; later calls only log. A null context leaves the store unset.
			synchronized (SYNC_OBJECT) {
				if (COOKIE_STORE != null) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose("Cookie store is already configured.");
				} else {
					COOKIE_STORE = new SyvinoCookieStore(jsonSerializer, new XPreferencesDatabaseWrapper(context, "CookiePrefsFile"));
					COOKIE_STORE.upgradeStore(context);

					DefaultRequestManager.setCookieStore(COOKIE_STORE);
				}
			}
		}
	}

	static void configureUpdateHandler(final EventDispatcher eventDispatcher) {
		// A handler is rebuilt whenever a dispatcher is given, or when none exists yet, which
		// yields a handler that ignores updates. A null call after a non-null one keeps the
		// existing handler.
		if (eventDispatcher != null || updateHandler == null) {
			updateHandler = new UpdateHandler(eventDispatcher);
		}
	}
}
