package syvino.framework.services;

/**
 * Handler for any network errors.
 */
public abstract class NetworkErrorHandler {

    /**
     * Called when network error is encountered.
     * @param error Error encountered.
     */
    public abstract void onError(Throwable error);
}
