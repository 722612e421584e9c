package syvino.services.content;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;

/**
 * Handles storage and retrieval of simple data from cache database.
 */

public final class CacheDatabaseWrapper extends DatabaseMapWrapper{
    /**
     * Creates a new database utility wrapper.
     *
     * @param context Android application context
     */
    public CacheDatabaseWrapper(Context context) {
        // Every cache row lives in the syvino client database.
        super(context, DatabaseContentProviderType.SYVINO_DATABASE);
    }

    /**
     * Gets the base name of the table.
     *
     * @return String value
     */
    @Override
    protected final String getTableBaseName() {
        return "cache";
    }

    /**
     * Gets object.
     *
     *
     * @param key   Data key
     * @param typeOfT type of t
     * @return null or <T> T
     *
     */
    public final <T> T getObject(final String key, final TypeReference<T> typeOfT) throws FrameworkException {

        // A synchronous read. A write queued by putObject may not have run yet, so a read right
        // after a put can return the old value or null.
        return this.read("data", key, typeOfT);
    }

    /**
     * Stores object. Note: this is an async write. If the key
     * is already stored, the value is overwritten.
     *
     * @param key   Data key
     * @param value Value
     */
    public final <T> void putObject(final String key, final T value) throws FrameworkException{

        // Returns before the write happens. Failures inside the write are only logged under
        // verbose logging and never reach the caller.
        DatabaseWrapper.getAsyncWriter().execute(new Runnable() {
            @Override
            public final void run() {
                try{
                    merge("data", key, value);
                }
                catch (Throwable ex){
                    if (LogManager.getVerboseLogging()) {LogManager.logVerbose(ex, "Failed to store object asynchronously. Key %s", key);}
                }
            }
        });
    }

    /**
     * Removes object. Note: this is an async write.
     *
     * @param key   Data key
     */
    public final void clearObject(final String key) throws FrameworkException {

        DatabaseWrapper.getAsyncWriter().execute(new Runnable() {
            @Override
            public final void run() {
                // No catch is needed here, because clear logs its own failures as warnings.
                clear("data", key);
            }
        });
    }
}
