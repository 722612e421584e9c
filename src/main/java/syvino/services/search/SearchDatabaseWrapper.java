package syvino.services.search;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import syvino.entities.search.SearchableAppItem;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.services.content.DatabaseContentProviderType;
import syvino.services.content.DatabaseMapWrapper;
import syvino.services.content.DatabaseWrapper;
import syvino.services.remote.dataloaders.RemoteDataHandler;
import syvino.services.remote.dataloaders.RemoteDataLoaderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains methods for both internal and external access
 * into the auto-complete meta-data.
 */
public final class SearchDatabaseWrapper
    extends DatabaseMapWrapper
{
    /**
     * Initializes a new instance of the SearchDatabaseWrapper class.
     *
     * @param context Context
     */
    public SearchDatabaseWrapper(Context context) {
        super(context, DatabaseContentProviderType.GAMOOKSTRAP_DATABASE);
    }

    /**
     * Gets the name of the table.
     *
     * @return Table base name
     */
    @Override
    protected final String getTableBaseName() {
        // AutoCompleteDataLoader.validateData queries searchData_data, so keep this base name in
        // step with that table.
        return "searchData";
    }

    /**
     * Asynchronously stores a list of items.
     *
     * @param data Data to store
     */
    public final <T> void putObjects(final List<T> data)
        throws FrameworkException
    {
        // Returns once the task is queued on the async writer; the writes happen later. Errors
        // inside the task are logged only when verbose logging is on.
        DatabaseWrapper.getAsyncWriter().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Filter the data.
                    final List<String> appsToPurge = new ArrayList<>();
                    // Elements must be SearchableAppItem. Any other element throws here and ends
                    // the whole batch.
                    for (final SearchableAppItem item : (List<SearchableAppItem>) data) {

                        final Long appId = item.getAppId();
                        if (item.getIsActive()) {
                            final String appName = item.getMarketId();
                            // Active items with no market id are skipped, not purged, so any
                            // existing row for them stays.
                            if (appName != null) {
                                merge("data", appId.toString(), appName);
                            }

                        } else {
                            // Keys are the app id as a decimal string, the same key that merge
                            // writes.
                            appsToPurge.add(appId.toString());
                        }
                    }

                    // Purge apps flagged as inactive.
                    if (appsToPurge.size() > 0) {
                        // Queues a separate task on the async writer, so the purge is not part of
                        // this task.
                        clearObjects(appsToPurge);
                    }

                } catch (Throwable ex) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(ex, "Failed to store objects asynchronously.");
                    }
                }
            }
        });
    }

    /**
     * Asynchronously clears a list of items.
     *
     * @param keys Data to clear
     */
    public final void clearObjects(final List<String> keys)
        throws FrameworkException
    {
        DatabaseWrapper.getAsyncWriter().execute(new Runnable() {
            @Override
            public void run() {
                // An exception from clear stops the remaining keys. Each purge is logged at debug
                // level whether verbose logging is on or not.
                for (final String key : keys) {
                    LogManager.logDebug("clearObjects() -- purged key=" + key);
                    clear("data", key);
                }
            }
        });
    }

    /**
     * Gets a cursor of up to ten entries matching the filter text, first by prefix
     * and then, if needed, by substring.
     *
     * @param filterText Filter text
     * @return Merged cursor, or null if none could be obtained
     */
    public final Cursor getAutoCompleteCursor(String filterText) {

        Cursor mergedCursor = null;
        // Returns null while the auto-complete loader is still initializing, so callers must
        // handle null.
        if (RemoteDataHandler.getInitializationInProgress(RemoteDataLoaderType.AUTO_COMPLETE)) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Failed to get valid auto-complete cursor, initialization still in progress.");
            }
        } else {

            int queriesFulfilled = 0;
            Cursor cursor = null;
            Cursor expansionCursor = null;
            try {
                final Uri tableUri = getTableUri("data");
                final String[] fields = new String[] { "_id", "dataKey", "data" };
                List<String> includedNames = new ArrayList<>();
                // The first pass is a prefix match ("abc%") with LIMIT 10. filterText goes into
                // the pattern as given, so any % or _ in it act as wildcards.
                String selection = generateSelectionQuery(0, includedNames);
                String[] selectionArgs_default = { filterText + "%" };
                cursor = getResolver().query(tableUri, fields, selection, selectionArgs_default, null);
                if (cursor == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Failed to obtain valid auto-complete cursor.");
                    }
                    return null;
                }
                queriesFulfilled++;

                // Expand the query to fulfill return size quantity if necessary.
                final int resultCount = cursor.getCount();
                // The substring pass runs only when the prefix pass returns fewer than 10 rows.
                // With 3 prefix hits it uses "%abc%", LIMIT 7, and excludes those 3 names, so the
                // merged result stays at 10 rows or fewer.
                if (resultCount < 10) {

                    final int recordsNeeded = 10 - resultCount;
                    LogManager.logDebug("Expanding query to get " + recordsNeeded + " more results.");

                    // Names are read from column 2, which is "data" in fields. Reordering fields
                    // breaks this.
                    includedNames = getNamesOfAlreadyIncludedApplications(cursor, resultCount);
                    selection = generateSelectionQuery(resultCount * -1, includedNames);
                    String[] selectionArgs_expanded = new String[1];
                    selectionArgs_expanded[0] = "%" + filterText + "%";

                    expansionCursor = getResolver().query(tableUri, fields, selection, selectionArgs_expanded, null);
                    if (expansionCursor != null) {
                        queriesFulfilled++;
                        LogManager.logDebug("Expanded query results found=" + expansionCursor.getCount());
                    }
                }

                // Create a merged cursor using the cursors produced by the queries.
                final Cursor[] cursors = new Cursor[queriesFulfilled];
                // queriesFulfilled is 1 or 2. The array has a second slot only when
                // expansionCursor is non-null.
                cursors[0] = cursor;
                if (expansionCursor != null) {
                    cursors[1] = expansionCursor;
                }
                // MergeCursor lists the prefix rows first, then the substring rows.
                mergedCursor = new MergeCursor(cursors);

            } catch (Throwable ex) {
                LogManager.logWarning(ex, "Failed to get auto-complete cursor.");
            }
        }
        return mergedCursor;
    }

    /**
     * Gets the names of all already-included apps in a query set.
     *
     * @param cursor Original query cursor
     * @param cursorCount Number of results in the original query
     * @return Names of apps already included in the query
     */
    private static List<String> getNamesOfAlreadyIncludedApplications(Cursor cursor, int cursorCount) {

        List<String> includedNames;
        try {
            includedNames = new ArrayList<>();

            // Collect the names already returned by the cursor.
            if (cursorCount > 0) {
                // Walks every row, then rewinds so the cursor reaches MergeCursor positioned at
                // the start.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    includedNames.add(cursor.getString(2));
                    cursor.moveToNext();
                }
            }
            cursor.moveToFirst();

        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "SearchDatabaseWrapper: [getNamesOfAlreadyIncludedApplications] Failed to get application names from cursor.");
            }
            // On failure nothing is excluded, so the substring pass may repeat rows from the
            // prefix pass.
            includedNames = new ArrayList<>(0);
        }
        return includedNames;
    }

    /**
     * Generates a selection query based on the provided limit and the applications
     * that have already been included in the results.
     *
     * @param queryLimitOffset Query return limit offset
     * @param includedNames Names of apps already included in the original query
     */
    private static String generateSelectionQuery(int queryLimitOffset, List<String> includedNames) {

        final StringBuilder sb = new StringBuilder();
        sb.append("data LIKE ?");

        // Names are inlined as quoted literals with each ' doubled. Only the LIKE pattern is a
        // bound argument.
        if ((includedNames != null) && (includedNames.size() > 0)) {
            sb.append(" AND data NOT IN (");
            for (int i = 0; i < includedNames.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                // Escape single quotes so names are kept as SQL string literals.
                sb.append("'" + String.valueOf(includedNames.get(i)).replace("'", "''") + "'");
            }
            sb.append(")");
        }
        sb.append(" GROUP BY _id");
        // The offset is 0 or minus the prefix count. The expansion runs only below 10 hits, so the
        // limit stays between 1 and 10.
        sb.append(" LIMIT " + (10 + queryLimitOffset));

        return sb.toString();
    }
}
