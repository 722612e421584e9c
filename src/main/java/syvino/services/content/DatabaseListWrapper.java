package syvino.services.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles storage and retrieval of simple lists of data from a database.
 */

public class DatabaseListWrapper extends DatabaseWrapper {

    /**
     * Creates a new list database utility wrapper.
     *
     * @param context Android application context
     */
    public DatabaseListWrapper(Context context, DatabaseContentProviderType contentProviderType) {
        super(context, contentProviderType);
    }

    /**
     * Clears the target storage table of all data.
     *
     * @param tableName Target storage table name. For ex: GameSession
     */
    protected final void clearStorage(final String tableName) {
        // A null clause deletes every row in the table.
        clearStorage(tableName, null);
    }

    /**
     * Clears the target storage table of selected data.
     *
     * @param tableName  Target storage table name. For ex: GameSession
     * @param clauseName SQL Where clause column name and value, null if no conditional clause exists.
     */
    protected final void clearStorage(final String tableName, final String clauseName) {

        Uri uri = getTableUri(tableName);
        // No selection arguments are passed, so clauseName must be a complete where clause with
        // its values inline, for example "_id <= 10".
        getResolver().delete(uri, clauseName, null);
    }

    /**
     * Stores an entire collection of string values.
     *
     * @param tableName Target storage table name. For ex: GameSession
     * @param dataList  Collection of data rows
     */
    protected final void insertListStorage(final String tableName, final List<String> dataList) {
        final Uri uri = getTableUri(tableName);
        // One ContentValues is reused and cleared for each row, so no field carries over. Rows are
        // inserted one by one in list order, which fixes their _id order and therefore their read
        // order.
        ContentValues values = new ContentValues();
        for (int i = 0; i < dataList.size(); i++) {

            values.clear();
            // Only "data" is put, so a missing table is created without a dataKey column.
            values.put("data", dataList.get(i));
            getResolver().insert(uri, values);
        }
    }

    /**
     * Gets the list of data.
     * <p>
     * Does not return null, but the item list may be empty.
     *
     * @param tableName Target storage table name. For ex: GameSession
     * @return List of data
     */
    protected final List<String> readListStorage(final String tableName) {
        // A limit of 0 means no limit.
        return readListStorage(tableName, null, 0);
    }

    /**
     * Gets the list of data.
     * <p>
     * Does not return null, but the item list may be empty.
     *
     * @param tableName Target storage table name. For ex: GameSession
     * @param limit     Number of rows to retrieve
     * @return List of data
     */
    protected final List<String> readListStorage(final String tableName, final int limit) {
        return readListStorage(tableName, null, limit);
    }

    /**
     * Gets a limited number of data records from the data list.
     * <p>
     * Does not return null, but the item list may be empty.
     *
     * @param tableName  Target storage table name. For ex: GameSession
     * @param clauseName SQL Where clause column name and value, null if no conditional clause exists
     * @param limit      Number of rows to retrieve
     * @return List of data, default is an empty list
     */
    protected final List<String> readListStorage(final String tableName, final String clauseName, final int limit) {

        ArrayList<String> results = new ArrayList<String>();

        Uri uri = getTableUri(tableName);

        // sortColumnOrder set to top 'limit'
        String sortColumnOrder = "_id asc";
        // The limit rides on the sort order string. For example, a limit of 5 gives "_id asc limit
        // 5", which returns the five oldest rows. A limit of zero or below returns every row.
        if (limit > 0)
            sortColumnOrder += " limit " + limit;

        Cursor cursor = null;
        try {

            // The provider returns a null cursor for a missing table, so a missing table reads as
            // an empty list.
            cursor = getResolver().query(uri, new String[]{"data"}, clauseName, null, sortColumnOrder);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        // Column 0 is "data", the only projected column.
                        results.add(cursor.getString(0));
                    } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
        return results;
    }

    /**
     * Updates the target storage table.
     *
     * @param tableName      Target storage table name. For ex: GameSession
     * @param updatedContent Data value
     * @return Number of rows affected by the update
     */
    protected final int updateListStorage(final String tableName, final String updatedContent) {
        // A null clause sets every row to the same content.
        return updateListStorage(tableName, null, updatedContent);
    }

    /**
     * Updates the target storage table.
     *
     * @param tableName      Target storage table name. For ex: GameSession
     * @param clauseName     SQL Where clause column name and value, null if no conditional clause exists
     * @param updatedContent Data value
     * @return Number of rows affected by the update
     */
    protected final int updateListStorage(final String tableName, final String clauseName, final String updatedContent) {
        final Uri uri = getTableUri(tableName);

        // A null table URI updates nothing and reports zero rows.
        if (uri == null)
            return 0;

        ContentValues values = new ContentValues();

        values.put("data", updatedContent);
        return getResolver().update(uri, values, clauseName, null);
    }
}
