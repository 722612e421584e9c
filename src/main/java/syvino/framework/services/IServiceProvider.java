package syvino.framework.services;

import syvino.framework.net.NetworkRequest;

import java.util.concurrent.Future;

/**
 * Base contract for services. SyvinoService builds requests from its base URL and throws
 * UnsupportedOperationException for POST unless a subclass overrides it.
 */
public interface IServiceProvider {

    IProductContextProvider getContextProvider();

    /** Gets a default ajax request. Derives from the base url of the respective service. */
    NetworkRequest getDefaultAjaxRequest(Object requestKey, IBaseServiceProxy baseServiceProxy);

    /**
     * Async Api to perform POST requests.
     *
     * @param networkRequest NetworkRequest to configure the post request
     * @param postBody Body to be posted.
     * @param callback Callback to get notifications if the request failed or succeeded.
     * @param <T> Type to be expected from the response payload.
     */
    <T> Future<?> performPostRequest(NetworkRequest networkRequest, Object postBody, HttpRequestCallback<T> callback);
}
