/*
 * Runs network requests on a shared executor and lets callers cancel them by key. performRequest
 * wraps each NetworkRequest in a RequestProcessor, registers it under its key in PROCESS_MAP when
 * the request is cancelable, and submits it. The processor's run issues the HTTP call through
 * ASYNC_HTTP_CLIENT and posts progress and results to a DefaultRequestProcessHandler, which
 * forwards them to the two callbacks. cancelRequests and abortRequests remove the key's entry,
 * cancel client calls tagged with it, and mark each live processor cancelled, so its later
 * complete or failure is dropped. The client, map and byte counters are static and shared by all
 * instances.
 */
package syvino.framework.services;

import android.content.Context;

import com.google.common.base.Strings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.net.NetworkRequest;
import syvino.framework.utils.CollectionUtil;
import syvino.framework.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Utility component responsible for executing all API requests via the HttpClient. Also provides
 * methods for cancelling/aborting requests and stats on bytes sent and received.
 */
public final class DefaultRequestManager {

    /**
     * This client is shared by every manager instance. RequestProcessor issues calls through it,
     * tagged with the request key when that is a Context; cancelRequests finds calls by their key
     * through the processor map. Each call runs in its own HttpContext over the client's (which
     * holds the cookie store): in one shared context, concurrent calls overwrite each other's
     * connection and fail with "No wrapped connection".
     */
    protected static final AsyncHttpClient ASYNC_HTTP_CLIENT =
            new AsyncHttpClient() {
                @Override
                protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                    String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    // A BasicHttpContext built on a parent answers any attribute it lacks from
                    // that parent. Client-wide attributes therefore stay visible, while the
                    // connection attributes each call sets stay in its own context.
                    return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };

    static {
        // RequestProcessor tasks submitted by performRequest run on this same executor, so the
        // processors and the client calls they issue share one pool.
        ASYNC_HTTP_CLIENT.setThreadPool(ExecutorUtil.getNetworkRequestExecutor());
    }

    /** Static map of weak reference to request process handler. */
    protected static final WeakHashMap<Object, List<WeakReference<RequestProcessor>>> PROCESS_MAP = new WeakHashMap<>();

    /**
     * Running byte totals, static, so they count traffic from every manager instance.
     */
    private static AtomicLong sRxBytes = new AtomicLong(0);
    private static AtomicLong sTxBytes = new AtomicLong(0);

    /**
     * Used here only to get the Android context and user id for the verbose call log in
     * prepareToMakeCall.
     */
    private final IProductContextProvider contextProvider;
    /**
     * May be null; getNetworkErrorHandler then returns null.
     */
    private final INetworkErrorHandlerProvider errorHandlerProvider;

    /**
     *
     * @param contextProvider IProductContextProvider implementation to be used
     */
    public DefaultRequestManager(IProductContextProvider contextProvider,
                                 INetworkErrorHandlerProvider errorHandlerProvider) {
        this.contextProvider = contextProvider;
        this.errorHandlerProvider = errorHandlerProvider;
    }

    /**
     * Gets product specific network error handler callback.
     */
    public final NetworkErrorHandler getNetworkErrorHandler() {
        // A null provider yields null rather than throwing, so callers must check the result.
        return  errorHandlerProvider == null ? null : errorHandlerProvider.getHandler();
    }

    /**
     * @param request NetworkRequest to perform.
     * @param requestCallback APIResultCallback to perform processing before finished processing.
     * @param finalCallback HttpRequestCallback for the caller to receive finished processing result.
     * @return Future for execution.
     */
    public final <T> Future<?> performRequest(NetworkRequest request, APIResultCallback<T> requestCallback,
                                              HttpRequestCallback<T> finalCallback) throws Exception {
        if (!prepareToMakeCall(request)) {
            return null;
        }

        boolean isCancelable = request.getCancelable();
        // Non-cancelable requests get a null key. They are never put in PROCESS_MAP, and the
        // processor passes no Context tag to the client, so neither cancel path can reach them.
        Object requestKey = isCancelable ? request.getRequestKey() : null;
        // RequestProcessHandler extends Handler through its no-argument constructor, which binds
        // to the calling thread's Looper. performRequest therefore needs a thread with a Looper,
        // and every callback is delivered on that thread.
        final RequestProcessor requestProcessor = new RequestProcessor(
            requestKey, request, request.getRequestBodyEntity(), requestCallback, new DefaultRequestProcessHandler<T>(
                    request, finalCallback, requestCallback));
        // The callback is linked to its processor before the task is submitted, so the link is in
        // place by the time run hands the callback to the HTTP client.
        requestCallback.setRequestProcessor(requestProcessor);
        if (isCancelable) {
            // Guarded by the map's own monitor, as in cancelHttpClientRequest, because WeakHashMap
            // is not synchronized. Several requests may share one key; for example, two calls
            // keyed on the same Context give a list of two weak references.
            synchronized (PROCESS_MAP) {
                List<WeakReference<RequestProcessor>> processors = PROCESS_MAP.get(requestKey);
                if (processors == null) {
                    processors = new ArrayList<>();
                    PROCESS_MAP.put(requestKey, processors);
                }

                // The list holds processors weakly, so registering here does not keep a finished
                // processor alive. The key is weak too, so the whole entry goes once the key is
                // collected.
                processors.add(new WeakReference<>(requestProcessor));
            }
        }

        Future<?> future;
        try {
            // If the executor rejects the task or throws, failure posts a fail result to the
            // handler and null is returned. The processor stays registered until its key is
            // cancelled or collected.
            future = ExecutorUtil.getNetworkRequestExecutor().submit(requestProcessor);
        } catch (Throwable thr) {
            requestProcessor.failure(thr);
            future = null;
        }

        return future;
    }

    /** Performs required work before an actual API call is made. */
    private <T> boolean prepareToMakeCall(NetworkRequest request) {
        if (LogManager.getVerboseLogging()) {
            try {
                // Network state and the call line are gathered only when verbose logging is on.
                // Any exception here, for example from a null service proxy, is logged and the
                // network is treated as available.
                boolean networkAvailable = NetUtil.isNetworkAvailable(contextProvider.getAndroidContext());
                LogManager.logVerbose("Calling %s[%s]: %s", request.getServiceProxy().getSpiPart(contextProvider, SpiPartial.METHOD),
                        SyvinoService.getUIdFromCookies(contextProvider), request.toUrl());
                if (!networkAvailable) {
                    LogManager.logWarning("Network is not available, will still attempt to make call %s", request.toUrl());
                }
            } catch (Throwable e) {
                LogManager.logVerbose(e, "Failed to check network availability. Will assume that network is available.");
            }
        }

        // Returns true whatever the network check finds: an unavailable network only adds a
        // warning, and the call is still attempted.
        return true;
    }

    /**
     * Set on the shared client, so the store applies to requests from every manager instance.
     */
    public static void setCookieStore(final CookieStore cookieStore) {
        ASYNC_HTTP_CLIENT.setCookieStore(cookieStore);
    }

    /**
     * Cancel and abort differ only in the flag passed to the HTTP client; both mark the key's
     * processors cancelled in the same way.
     */
    public static boolean cancelRequests(Object tag) {
        return cancelHttpClientRequest(tag, false);
    }

    public static boolean abortRequests(Object tag) {
        return cancelHttpClientRequest(tag, true);
    }

    /** Gets the bytes received from the server. If over max value of long then counter will reset. */
    public static long getRxBytes() {
        return sRxBytes.get();
    }

    /** Adds to RX bytes count and handles long overflow by resetting counter. */
    static void updateRxBytes(int packageSize) {
        // Adds while the sum fits in a long, and otherwise restarts the count at this package. For
        // example, with the total at Long.MAX_VALUE - 10 and a package of 20, the check fails and
        // the total becomes 20.
        if (sRxBytes.get() <= Long.MAX_VALUE - packageSize) {
            sRxBytes.addAndGet(packageSize);
        } else {
            sRxBytes.set(packageSize);
        }
    }

    /** Gets the bytes sent to the server. */
    public static long getTxBytes() {
        return sTxBytes.get();
    }

    /**
     * Cancel all requests and remove tag entries.
     *
     * @param tag Tag to be removed from Map.
     * @param mayInterruptIfRunning Whether the request should be forcefully cancelled.
     * @return true if any requests were cancelled, false if none.
     */
    private static boolean cancelHttpClientRequest(Object tag, boolean mayInterruptIfRunning) {
        // A null tag cancels nothing and returns false.
        if (tag == null) {
            return false;
        }

        String tagName = tag.getClass().getSimpleName();
        //try cancelling the http client requests
        try {
            // Only a Context tag can match client calls, because RequestProcessor passes the key
            // to the client only when it is a Context. Other tag types go straight to the
            // processor list.
            if (tag instanceof Context) {
                ASYNC_HTTP_CLIENT.cancelRequests((Context) tag, mayInterruptIfRunning);
            }
        } catch (ConcurrentModificationException e) {
            //Squelch.
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "%s - failed to cancel/abort http client network requests", tagName);
            }
        }

        // Counts only processors that report cancelled. Client calls cancelled above do not add to
        // it, so the result is true only when at least one registered processor was marked.
        int requestsCancelled = 0;
        try {
            List<WeakReference<RequestProcessor>> processors;
            synchronized (PROCESS_MAP) {
                // Removing the entry means a second cancel with the same tag finds nothing and
                // returns false. Requests started later under this tag register a fresh list.
                processors = PROCESS_MAP.remove(tag);
            }
            // An absent or empty list returns false, since the count is still zero.
            if (CollectionUtil.isNullOrEmpty(processors)) {
                return requestsCancelled > 0;
            }

            StringBuilder stringBuilder = new StringBuilder();

            for (WeakReference processorReference : processors) {
                if (processorReference == null) {
                    continue;
                }

                try {
                    RequestProcessor requestProcessor = (RequestProcessor) processorReference.get();
                    // Cleared references are skipped. cancel returns true for a processor not yet
                    // finished, and also for one already cancelled earlier; one that finished
                    // normally returns false and is not counted. For example, three references
                    // (one cleared, one finished, one pending) give a count of 1.
                    if (requestProcessor != null
                            && requestProcessor.cancel()) {
                        stringBuilder.append("\n\tUrl: " + Strings.nullToEmpty(requestProcessor.getNetworkRequestUrl()));
                        requestsCancelled++;
                    }
                } catch (Throwable thr) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(thr, "Failed to cancel http client request.");
                    }
                }
            }

            // The summary and the collected URLs are logged only when at least one processor was
            // cancelled.
            if (LogManager.getVerboseLogging() && requestsCancelled > 0) {
                LogManager.logVerbose("%s - %s %d http client request(s)", tagName,
                        mayInterruptIfRunning ? "aborting" : "cancelling", requestsCancelled);
                LogManager.logVerbose("Cancelled urls: %s", stringBuilder.toString());
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "%s - failed to notify client requests about cancel/abort", tagName);
            }
        }

        return requestsCancelled > 0;
    }

    /** Default implementation of RequestProcessHandler. */
    private static final class DefaultRequestProcessHandler<T> extends RequestProcessor.RequestProcessHandler {
        private final APIResultCallback<T> mAPIRequestCallback;
        private final NetworkRequest mRequest;
        private final HttpRequestCallback<T> mTopLevelCallback;

        private DefaultRequestProcessHandler(NetworkRequest request, HttpRequestCallback<T> finalCallback,
                                             APIResultCallback<T> apiRequestCallback) {
            mAPIRequestCallback = apiRequestCallback;
            mRequest = request;
            mTopLevelCallback = finalCallback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onCompletionResult(int result, Object obj) {
            switch (result) {
                case RequestProcessor.RESULT_REQUEST_SUCCESS:
                    try {
                        if (mTopLevelCallback != null) {
                            // The cast to T is unchecked, so a mismatched payload fails only where
                            // the callback uses it. If that happens inside onResponse, the
                            // exception is caught and logged below.
                            mTopLevelCallback.onResponse((T) obj);
                        }
                    } catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to callback on completion. Result %d, Method %s",
                                    result, mRequest.getMethodName());
                        }
                    }
                    break;
                case RequestProcessor.RESULT_REQUEST_FAIL:
                    try {
                        if (mTopLevelCallback != null) {
                            // The cast relies on RequestProcessor.failure having put a Throwable
                            // in the message; a null payload reaches the callback as null.
                            mTopLevelCallback.onFailure((Throwable) obj);
                        }
                    } catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to callback on completion. Result %d, Method %s",
                                    result, mRequest.getMethodName());
                        }
                    }
                    break;
                // Posted by run before the request goes to the HTTP client, with the URL as
                // payload, which this branch does not use.
                case RequestProcessor.RESULT_REQUEST_PROCORESSING:
                    try {
                        mAPIRequestCallback.requestInitiated();
                    } catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to callback on completion. Result %d, Method %s",
                                    result, mRequest.getMethodName());
                        }
                    }
                    break;
                // Posted by run once the client call has been dispatched, not when the response
                // arrives; the outcome comes later through complete or failure.
                case RequestProcessor.RESULT_REQUEST_PROCESSCOMPLETE:
                    try {
                        mAPIRequestCallback.requestDispatched();
                    } catch (Throwable thr) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(thr, "Failed to callback on completion. Result %d, Method %s",
                                    result, mRequest.getMethodName());
                        }
                    }
                    break;
            }
        }
    }
}
