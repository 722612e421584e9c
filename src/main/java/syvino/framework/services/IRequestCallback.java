package syvino.framework.services;

/**
 * Callback to be notified of when the request gets a response or fails the request.
 *
 * @param <T> Type to be assigned to response or failure.
 */
public interface IRequestCallback<T> {

    /**
     * Called upon response of a async request.
     *
     * @param response Response to the call.
     */
    void onResponse(T response);

    /**
     * Called upon failure of a request.
     *
     * @param throwable Throwable encountered during the call.
     */
    void onFailure(Throwable throwable);
}
