package syvino.services.content;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.framework.caching.CacheItem;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.SpiPartial;

/**
 * Implements basic caching functionality for a call,
 * --that is if service response is cached--.
 *
 * @param <T> the type of the cached result
 */

public final class CachedCall<T> {

    /**
     * The result of the cached call. Stored in a wrapper with expiration functionality.
     */
    private CacheItem<T> mResult;

    /**
     * Database item key
     */
    private String mItemKey;

    /**
     * Timeout value in ms.
     */
    private int mTimeoutInMs;

    /**
     * Model type for object call.
     */
    private TypeReference<T> mTypeOfT;

    /**
     * Persistent storage wrapper for retrieving and storing call results.
     */
    private CacheDatabaseWrapper mWrapper;

    /**
     * @param contextProvider      the context provider
     * @param serviceProxy           the service proxy
     * @param cacheTimeoutInMs A cache timeout, in milliseconds
     */
    public CachedCall(final IContextProvider contextProvider, final IBaseServiceProxy serviceProxy, int cacheTimeoutInMs) {

        TypeReference typeOfResponse = serviceProxy.getTypeOfResponse();
        mTypeOfT = typeOfResponse;

        mTimeoutInMs = cacheTimeoutInMs;

        // The Android context is weakly held by the provider and may already be null here.
        mWrapper = new CacheDatabaseWrapper(contextProvider.getAndroidContext());

        final String endpoint = serviceProxy.getRelativeEndpoint(contextProvider);
        final String method = serviceProxy.getSpiPart(contextProvider, SpiPartial.METHOD);
        final String version = serviceProxy.getSpiPart(contextProvider, SpiPartial.VERSION);

        // Example: endpoint "games/", method "list" and version "2" give the key "games/list/2".
        // Calls sharing all three parts share one persisted row.
        mItemKey = endpoint + method + "/" + version;
    }

    /**
     * Gets the in-memory cached call result. Returns null if no valid result
     * is available.
     *
     * @return the cached result or null
     */
    public final T getCachedResult() {
        // An expired in-memory result reads as null but stays in place until it is replaced or
        // cleared.
        return mResult != null && !mResult.hasExpired(mTimeoutInMs) ? mResult.getValue() : null;

    }

    /**
     * Returns last known result if result is not null, not expired, or retrievable
     * from persistent cache.
     *
     * @return Last known (ie. cached, or stored in the cache database) result
     */
    public final T getLastKnownResult() {

        // Tries memory first, then the persisted row. The persisted row is not checked against the
        // timeout, so it can be older than the timeout allows. Any failure yields null.
        T lastResult = null;
        try{
            lastResult = getCachedResult();
            if(lastResult == null){
                lastResult = mWrapper.getObject(mItemKey, mTypeOfT);

            }
        }
        catch (Throwable t){
            if (LogManager.getVerboseLogging()) {LogManager.logVerbose(t, "Couldn't retrieve last known result for %s", mItemKey);}
        }

        return lastResult;
    }

    /**
     * Stores the cached result
     *
     * @param result the result
     */
    public final void setCachedResult(T result){

        try{
            // Memory is replaced before the persist is queued, so the in-memory copy is current
            // even if the asynchronous write fails.
            mResult = new CacheItem<T>(result);
            mWrapper.putObject(mItemKey, result);
        }
        catch (Throwable ex){
            if (LogManager.getVerboseLogging()) {LogManager.logVerbose(ex, "Couldn't store cached call result for %s", mItemKey);}
        }
    }

    /**
     * Updates a cached result,if already stored, otherwise stores it.
     * @param result Cached call result
     */
    public final void updateCachedResult(T result) {

        if(mResult == null){
            setCachedResult(result);
        }
        else{
            try{
                mResult.setValue(result);
                mWrapper.putObject(mItemKey, result);
            }
            catch (Throwable ex){
                if (LogManager.getVerboseLogging()) {LogManager.logVerbose(ex, "Couldn't store cached call result for %s", mItemKey);}
            }

        }

    }

    /**
     * Clears cached result.
     */
    public final void clearCachedResult(){
        try{
            // Memory is cleared at once. The persisted row is removed asynchronously, so
            // getLastKnownResult can still return it until the delete runs.
            mResult = null;
            mWrapper.clearObject(mItemKey);
        }
        catch (Throwable ex){
            if (LogManager.getVerboseLogging()) {LogManager.logVerbose(ex, "Couldn't clear cached call result for %s", mItemKey);}
        }
    }
}
