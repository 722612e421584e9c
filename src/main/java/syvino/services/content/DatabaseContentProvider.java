package syvino.services.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.google.common.base.Strings;

import syvino.framework.content.DatabaseHelper;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.StringUtil;

/**
 * Provides access to database table from context/settings providers.
 */
public abstract class DatabaseContentProvider extends ContentProvider {

    /**
     * Helper class to handle table ops.
     */
    private DatabaseHelper helper;

    /**
     * Gets database name.
     * @return database name
     */
    protected abstract String getDatabaseName();

    /**
     * Gets content uri.
     * @return content uri
     */
    protected abstract Uri getContentUri();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {

        // Only builds the helper. The database file is opened lazily by getDatabase on first use.
        helper = new DatabaseHelper(getContext(), getDatabaseName());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        try {
            String tableName = getTableName(uri);


            SQLiteDatabase db = getDatabase();

            // A missing table yields a null cursor instead of an SQL error, so callers must handle
            // null.
            if (!doesTableExist(db, tableName)) {

                return cursor;
            }

            cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to query %s", uri);
            }
            // Any other failure also yields a null cursor.
            cursor = null;
        }

        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri insertedUri = null;

        try {
            String tableName = getTableName(uri);

            long rowId;
            // Insert is the only operation that creates a missing table. Its shape comes from the
            // first row's values, with a dataKey column only when that row carries one, as
            // map-style rows do.
            SQLiteDatabase db = getDatabase();

            // If database table does not exist...
            if (!doesTableExist(db, tableName)) {

                // Re-create the missing table...with a simple data table schema.
                if (values.containsKey("dataKey"))
                    createTable(StringUtil.format("create table if not exists %s (_id integer primary key autoincrement, dataKey text not null, data text not null);", tableName));
                else
                    createTable(StringUtil.format("create table if not exists %s (_id integer primary key autoincrement, data text not null);", tableName));
            }

            // SQLiteDatabase.insert returns -1 on failure, so the returned URI can end in -1
            // rather than being null.
            rowId = db.insert(tableName, null, values);

            insertedUri = Uri.withAppendedPath(getContentUri(), String.valueOf(rowId));

        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to insert %s", uri);
            }
        }

        return insertedUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        try {
            String tableName = getTableName(uri);


            SQLiteDatabase db = getDatabase();

            // Deleting from a missing table reports zero rows.
            if (!doesTableExist(db, tableName)) return result;

            result = db.delete(tableName, selection, selectionArgs);

        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to delete %s", uri);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int result = 0;
        try {
            String tableName = getTableName(uri);


            SQLiteDatabase db = getDatabase();

            // Updating a missing table reports zero rows, which the map wrapper treats as a cue to
            // insert.
            if (!doesTableExist(db, tableName)) return result;

            result = db.update(tableName, values, selection, selectionArgs);

        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to delete %s", uri);
            }
        }

        return result;
    }

    /**
     * Gets table name from uri path.
     *
     * @param uri content uri
     * @return table name
     */
    private static String getTableName(Uri uri) {
        String tableName = uri.getPath();
        return Strings.isNullOrEmpty(tableName)
                ? null
                : tableName.replace("/", "");
    }

    /**
     * Checks against the SQL schema to see if the requested table exists.
     *
     * @param db        Readable local database
     * @param tableName Table name, for ex: GameSession
     * @return Boolean true if table exists, otherwise false
     * @throws SQLException throws in case of an SQL error
     */
    private static boolean doesTableExist(SQLiteDatabase db, String tableName) throws
            SQLException {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sqlite_master",
                    new String[]{
                            "name"
                    },
                    "type = ? AND name = ?",
                    new String[]{
                            "table",
                            tableName
                    },
                    null,
                    null,
                    null
            );

            // A table counts as existing only when a row for it is found and its name matches
            // exactly.
            return (cursor != null && cursor.moveToFirst() && tableName.equals(cursor.getString(0)));
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Creates SQL table given the provided SQL create table script.
     *
     * @param createScript SQL create table script
     * @throws SQLException throws in case of an SQL error
     */
    private void createTable(String createScript) throws
            SQLException {
        getDatabase().execSQL(createScript);
    }

    /**
     * Gets the database, which should be writable, or throws an SQLException.
     *
     * @return Writable database.
     * @throws SQLException throws in case of an SQL error
     *                      <p>
     *                      The “file is encrypted or is not a database” exception from SQLite is handled here.
     */
    private SQLiteDatabase getDatabase() throws SQLException {
        SQLiteDatabase database = null;

        /*
            On an unreadable database file, delete it and try again with a new helper.
         */
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException sqlite) {
            // Only the "file is encrypted or is not a database" failure is recovered, by deleting
            // the file and reopening once with a new helper. Any other SQLiteException leaves
            // database null, which becomes an SQLException below.
            if (handleSQLiteException(sqlite)) {
                try {
                    helper = new DatabaseHelper(getContext(), getDatabaseName());
                    database = helper.getWritableDatabase();
                } catch (Exception ex) {
                    LogManager.logError(ex, "Unresolvable exception while getting writeable database.");
                }
            }
        }
        if (database == null) {
            throw new SQLException("Unable to get database instance.");
        } else {
            // The read-only handle is closed before throwing so it is not left open.
            if (database.isReadOnly()) {
                database.close();
                throw new SQLException("Unable to get writable database.");
            } else {
                return database;
            }
        }
    }

    /**
     * Handles an SQLite exception by deleting the database if its file is unreadable.
     *
     * @param sqlite error
     * @return boolean value: Returns true if exception was handled, otherwise false by default.
     */
    private boolean handleSQLiteException(SQLiteException sqlite) {
        boolean handled = false;
        if (sqlite != null && !Strings.isNullOrEmpty(sqlite.getMessage())) {
            try {
                // Matches on SQLite's exact message text.
                if (sqlite.getMessage().contains("file is encrypted or is not a database")) {
                    helper.deleteDatabase();
                    handled = true;
                }
            } catch (Throwable ex) {
                // A failure while deleting leaves handled false, so no reopen is attempted.
                LogManager.logError(sqlite, "Exception while handling SQLite exception.");
            }
        }
        return handled;
    }
}
