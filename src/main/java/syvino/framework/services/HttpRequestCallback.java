package syvino.framework.services;

/**
 * Serves as a base callback implementation for any http request.
 *
 * @param <T> Type of the response payload.
 */
public class HttpRequestCallback<T> implements IRequestCallback<T> {

    /**
     * Both methods do nothing, so subclasses override only the outcomes they need.
     */
    @Override
    public void onResponse(T response) {}

    @Override
    public void onFailure(Throwable throwable) {}
}
