/*
 * Turns the HTTP client's answer to one NetworkRequest into a BaseApiResult and settles the
 * RequestProcessor given through setRequestProcessor. On success the body is decoded as UTF-8,
 * parsed by createApiResult and shown to processResponse. The processor is then completed with the
 * result's data, or failed with an ApiResultException that carries the result code and message
 * summary. Transport failures go first to the optional NetworkErrorHandler, then to the processor.
 * setRequestProcessor must be called before any response arrives, since both outcome paths use the
 * processor.
 */
package syvino.framework.services;

import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import syvino.framework.entities.ApiResultException;
import syvino.framework.entities.BaseApiResult;
import syvino.framework.net.NetworkRequest;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * HTTP client response handler of one request: builds the API result from the response body,
 * lets the subclass process it, then completes the linked {@link RequestProcessor}.
 */
public abstract class APIResultCallback<T> extends AsyncHttpResponseHandler {

    protected final NetworkRequest request;
    private final NetworkErrorHandler errorHandler;
    private RequestProcessor requestProcessor;
    /** Whether the client's handler exists: this callback was built on a thread with a looper. */
    private final boolean onLooper = Looper.myLooper() != null;

    public APIResultCallback(NetworkRequest request, NetworkErrorHandler errorHandler) {
        this.request = request;
        this.errorHandler = errorHandler;
    }

    public final void setRequestProcessor(RequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    protected final IBaseServiceProxy getServiceProxy() {
        return request.getServiceProxy();
    }

    /**
     * The client's handler holds this callback only weakly, and nothing else holds it once the
     * request is done: collected before the looper takes the message, the response would be lost.
     * So each message goes to the looper in a runnable that holds the callback.
     */
    @Override
    protected final void sendMessage(final Message message) {
        // With no looper there is nothing to post to, and in synchronous mode the library handles
        // the message on the calling thread, so both cases keep the library's own delivery. An
        // interrupted thread posts nothing.
        if (!onLooper || getUseSynchronousMode()) {
            super.sendMessage(message);
        } else if (!Thread.currentThread().isInterrupted()) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    /** Called when the processor starts working on the request. */
    public void requestInitiated() {}

    /** Called when the request has been handed to the HTTP client. */
    public void requestDispatched() {}

    protected abstract BaseApiResult<T> createApiResult(String jsonValue) throws JSONException;

    public abstract void processResponse(BaseApiResult<T> result);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String json = null;
            // Only a present body is counted through updateRxBytes and decoded; with no body,
            // createApiResult receives null and must accept it.
            if (responseBody != null) {
                DefaultRequestManager.updateRxBytes(responseBody.length);
                json = new String(responseBody, "UTF-8");
            }

            BaseApiResult<T> result = createApiResult(json);
            processResponse(result);
            // processResponse sees every result, failed ones too, before the processor is settled.
            if (result.isSuccess()) {
                requestProcessor.complete(result.getData());
            } else {
                requestProcessor.failure(new ApiResultException(result.getResultCode(), result.getMessageSummary()));
            }
        } catch (Throwable thr) {
            // Catches anything thrown while decoding, parsing or processing, such as a
            // JSONException from createApiResult, so the request ends as a failure instead of the
            // exception reaching the client.
            requestProcessor.failure(thr);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The error handler is optional, and it sees the error before the processor fails.
        if (errorHandler != null) {
            errorHandler.onError(error);
        }
        requestProcessor.failure(error);
    }
}
