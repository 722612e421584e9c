package syvino.services.content;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import syvino.entities.io.EntitiesSerializationManager;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;

/**
 * Handles storage and retrieval of simple map of "key-value" data from database.
 */

public class DatabaseMapWrapper extends DatabaseWrapper {

    /**
     * Initializes a new instance of the DatabaseMapWrapper class.
     * @param context Android application context
     */
    public DatabaseMapWrapper(Context context, DatabaseContentProviderType contentProviderType) {
        super(context, contentProviderType);
    }

    /**
     * Deletes data from a data schema.
     *
     * @param tableName Data table name. For ex: Cache
     * @param keyName   Data key for which the data will be removed
     */
    protected final void clear(final String tableName, final String keyName) {
        // Built before the table check so every warning below can include it.
        String clause = getWhereClause(keyName);

        if (Strings.isNullOrEmpty(tableName))
            return;

        try {
            final Uri uri = getTableUri(tableName);

            // Each failure path logs a warning and returns. Nothing is thrown to the caller.
            if (uri == null) {

                LogManager.logWarning("Table uri is invalid. Failed to clear row. Type %s, Selection %s.", tableName, clause);

            } else if (!releaseClient(getResolver().acquireContentProviderClient(uri))) {

                LogManager.logWarning("No valid content provider. Failed to clear row. Uri %s, Type %s, Selection %s.", uri.toString(), tableName, clause);
            } else {

                getResolver().delete(uri, clause, getWhereArgs(keyName));
            }
        } catch (Throwable ex) {
            LogManager.logWarning(ex, "Failed to clear row. Type %s, Selection %s.", tableName, clause);
        }
    }

    /**
     * Gets data from a data schema.
     *
     * @param tableName Data table name. For ex: Cache
     * @param keyName   Data key
     * @param typeOfT type of t
     * @return Deserialized object or null if no row is found
     */
    protected final <T> T read(final String tableName, final String keyName, TypeReference<T> typeOfT) {

        // Unlike clear, this does not catch, so query or JSON parse failures reach the caller.
        Cursor cursor = null;
        T result = null;
        try {

            final Uri uri = getTableUri(tableName);

            cursor = getResolver().query(uri, new String[]{"data"}, getWhereClause(keyName), getWhereArgs(keyName), null);
            if (cursor != null) {
                // Only the first matching row is used. A missing row or a missing table yields
                // null.
                if (cursor.moveToFirst()) {
                    String resultString = cursor.getString(0);
                    result = JsonSerializer.getInstance().parseJson(resultString, typeOfT, EntitiesSerializationManager.getInstance());
                }
            }
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    /**
     * Stores or updates data from provided key/value pair.
     *
     * @param tableName Data table name. For ex: Cache
     * @param keyName   Data key
     * @param value     Data value
     */
    protected final void merge(final String tableName, final String keyName, final Object value) {
        // Tries an update first and inserts only when no row changed. A null value takes the
        // same update path.
        int recordUpdateCount = 0;
        final Uri uri = getTableUri(tableName);

        if (uri == null)
            return;

        {
            ContentValues values = getContentValues(keyName, value);

            if (values != null)
                recordUpdateCount = getResolver().update(uri, values, getWhereClause(keyName), getWhereArgs(keyName));
        }

        // Zero updated rows means the key or the table is absent. The insert then creates the
        // table with a dataKey column, because these values carry one.
        if (recordUpdateCount <= 0) {
            final Uri insertUri = getTableUri(tableName);
            ContentValues insertValues = getContentValues(keyName, value);

            if (insertValues != null)
                getResolver().insert(insertUri, insertValues);
        }
    }

    private static boolean releaseClient(final ContentProviderClient client) {
        if (client == null)
            return false;
        client.release();
        return true;
    }

    /**
     * Gets the where clause that matches the "dataKey" column against a bound key value.
     *
     * @return Where clause value: dataKey = ?
     */
    private static String getWhereClause(final String key) {
        // The key itself is not used. It is bound through getWhereArgs, so the key text never
        // becomes part of the SQL.
        return "dataKey = ?";
    }

    /**
     * Gets the selection arguments binding the key for the where clause.
     *
     * @param key The required match key column value
     * @return Selection arguments
     */
    private static String[] getWhereArgs(final String key) {
        // String.valueOf turns a null key into the text "null", so a null key matches rows stored
        // under "null".
        return new String[]{String.valueOf(key)};
    }

    /**
     * Gets ContentValues associated to the given key,value pair or null in case of failure.
     *
     * @param key    Data key
     * @param object Data value
     * @return ContentValues of key value
     */
    private static ContentValues getContentValues(final String key, final Object object) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("dataKey", key);
            values.put("data", JsonSerializer.getInstance().toJson(object, EntitiesSerializationManager.getInstance()));
        } catch (Throwable ex) {
            values = null;
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to get content value from key, value. Key %s", key);
            }
        }
        return values;
    }
}
