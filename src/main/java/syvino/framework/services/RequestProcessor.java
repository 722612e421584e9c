package syvino.framework.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import syvino.framework.net.NetworkRequest;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * Internal runnable responsible for the actual processing of the request. Processes the request
 * via the HttpClient component.
 */
public final class RequestProcessor implements Runnable {

    private NetworkRequest request;
    private boolean cancelled = false;
    private boolean finished = false;
    private Object requestKey;
    private AbstractHttpEntity body;
    private APIResultCallback<?> callback;
    private RequestProcessHandler requestProcessHandler;

    public RequestProcessor(Object key, NetworkRequest request, AbstractHttpEntity body, APIResultCallback<?> clientCallback,
                            RequestProcessHandler requestProcessHandler) {
        this.requestKey = key;
        this.request = request;
        this.body = body;
        this.callback = clientCallback;
        this.requestProcessHandler = requestProcessHandler;
    }

    @Override
    public final void run() {
        // The URL is computed once and reused for the HTTP call and both progress messages.
        String requestURL = request.toUrl();

        // Check for sleep in the request and induce delays
        if (request.getSleepDuration() > 0)
            SystemClock.sleep(request.getSleepDuration());

        // Send message to handler indicating we've initiated processing
        Message msg = requestProcessHandler.obtainMessage(RESULT_REQUEST_PROCORESSING, requestURL);
        // Progress messages run on the handler's thread, not on this worker thread.
        requestProcessHandler.sendMessage(msg);

        // Only POST sends a body, and every other method is issued as GET. A null service proxy
        // throws here, after the processing message was already sent. The HTTP client keys its
        // requests by Context, so only a Context key reaches it.
        final Context httpKey = requestKey instanceof Context ? (Context) requestKey : null;
        switch(request.getServiceProxy().getNetworkRequestMethod()) {
            case POST:
                // The body's content encoding is forwarded as a header only when present.
                // Otherwise the headers stay null.
                Header[] contentHeader = null;
                if (body != null) {
                    Header header = body.getContentEncoding();
                    if (header != null) {
                        contentHeader = new Header[]{header};
                    }
                }

                // The client call returns once dispatched, and the response arrives later through
                // the callback. So the message below means dispatched, not finished.
                DefaultRequestManager.ASYNC_HTTP_CLIENT.post(httpKey, requestURL, contentHeader, body, null, this.callback);
                break;
            default:
                DefaultRequestManager.ASYNC_HTTP_CLIENT.get(httpKey, requestURL, this.callback);
                break;
        }

        // Send message to handler indicating that process dispatch completed
        msg = requestProcessHandler.obtainMessage(RESULT_REQUEST_PROCESSCOMPLETE, requestURL);
        requestProcessHandler.sendMessage(msg);
    }

    /**
     * Gets the network request url of the processor.
     *
     * @return request url of the processor. Null if there is no request.
     */
    public final String getNetworkRequestUrl() {
        return request == null ? null : request.toUrl();
    }

    /** Cancels the processor. */
    public final boolean cancel() {
        // Once finished, cancel has no effect and returns false unless the processor was cancelled
        // earlier. Repeated cancels keep returning true.
        if (!finished) {
            this.cancelled = true;
        }

        return this.cancelled;
    }

    /**
     * Reports a successful result.
     *
     * @param payload Payload to be passed over to the {@link HttpRequestCallback} / {@link IRequestCallback}
     */
    public final void complete(Object payload) {
        // Only the first of complete or failure is delivered, and neither is delivered after
        // cancellation or without a handler.
        if (requestProcessHandler != null && !this.cancelled && !finished) {
            finished = true;
            Message msg = requestProcessHandler.obtainMessage(RESULT_REQUEST_SUCCESS, payload);
            requestProcessHandler.sendMessage(msg);
        }
    }

    /**
     * Reports a failed result.
     *
     * @param failure Failure to be passed to the {@link IRequestCallback} via the {@link HttpRequestCallback}
     */
    public final void failure(Throwable failure) {
        if (requestProcessHandler != null && !this.cancelled && !finished) {
            finished = true;
            Message msg = requestProcessHandler.obtainMessage(RESULT_REQUEST_FAIL, failure);
            requestProcessHandler.sendMessage(msg);
        }
    }

    /**
     * The request completed successfully. The result payload is passed to the callback.
     */
    public static final int RESULT_REQUEST_SUCCESS = 0;

    /**
     * The request failed. Failure reason is passed as result to callback.
     */
    public static final int RESULT_REQUEST_FAIL = 1;

    /**
     * Indicates the HTTP request processing has been initiated.
     */
    public static final int RESULT_REQUEST_PROCORESSING = 2;

    /**
     * Indicates the HTTP request has been dispatched to the HTTP client.
     */
    public static final int RESULT_REQUEST_PROCESSCOMPLETE = 3;

    /**
     * {@link Handler} that receives the processing results of the HTTP request.
     */
    public static class RequestProcessHandler extends Handler {

        /**
         * Runs on the Looper of the thread that created the handler, and forwards the message code
         * and object unchanged.
         */
        @Override
        public void handleMessage(Message inputMessage) {
            onCompletionResult(inputMessage.what, inputMessage.obj);
        }

        /**
         * Invoked for each processing step of the request.
         *
         * @param result Describes overall outcome of the request (success, failure, processing, etc)
         *               See class constants for possible values and the expected
         *               contents of {@code obj}.
         *
         * @param obj    Contextual information depending on {@code result}:<br>
         *               {@link #RESULT_REQUEST_SUCCESS}: the response payload.<br>
         *               {@link #RESULT_REQUEST_FAIL}: a {@link Throwable} corresponding to the failure.<br>
         *               {@link #RESULT_REQUEST_PROCORESSING} and {@link #RESULT_REQUEST_PROCESSCOMPLETE}:
         *                  the request url.<br>
         */
        public void onCompletionResult(int result, Object obj) {}
    }
}
