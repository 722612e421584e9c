package syvino.framework.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;

/**
 * Database helper class responsible for performing upgrades between versions of the database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String databaseName;

    /**
     * Instantiates a new instance of the {@link DatabaseHelper} class.
     *
     * @param context
     *      the application context used across any and all operations for this class
     * @param databaseName
     *      the database name that should be used here
     */
    public DatabaseHelper(final Context context, final String databaseName) {
        // The version has to be known before the super constructor runs, which is why it comes
        // from a static method rather than from the fields set below.
        super(context, databaseName, null, getDatabaseVersion(context));
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Gets the database version from a given context. The installed app code is used as the
     * database version; if it is not positive, v4 is used instead.
     *
     * @param context
     *      the application context used across any and all operations for this class
     * @return
     *      the database version
     */
    private static int getDatabaseVersion(final Context context) {
        final int installedAppCode = AppUtil.getInstalledAppCode(context);
        // SQLiteOpenHelper rejects versions below 1, so a zero or negative app code falls back to
        // 4. For example, app code 57 gives database version 57, and app code 0 gives 4. Any rise
        // in the installed app code therefore triggers onUpgrade.
        return installedAppCode > 0 ? installedAppCode : 4;
    }

    /**
     * No tables are created here, so a fresh database stays empty until other code creates them.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (db == null) {
            LogManager.logError("onUpgrade - db is null, will not attempt to clear");
            return;
        }
        // Equal versions are also sent down the downgrade path.
        final boolean upgrading = newVersion > oldVersion;
        if (!upgrading) {
            doDowngrade(db, oldVersion, newVersion);
            return;
        }
        try {
            LogManager.logInfo("Upgrading database from v%d to v%d", oldVersion, newVersion);
            // These state checks only log. None of them stops the upgrade.
            if (db.isReadOnly()) {
                LogManager.logInfo("onUpgrade - db is read only");
            }
            if (db.isDbLockedByCurrentThread()) {
                LogManager.logInfo("onUpgrade - db is locked by current thread");
            }
            if (db.isDbLockedByOtherThreads()) {
                LogManager.logInfo("onUpgrade - db is locked by other threads");
            }
            if (!db.isOpen()) {
                LogManager.logInfo("onUpgrade - db is not open");
            }
            /**
             * Upgrades from version 52 or newer drop the old cached call table.
             */
            if (52 <= oldVersion) {
                // Each step has its own catch so that a failure, such as a missing table, does not
                // skip the steps after it.
                try {
                    db.execSQL("DROP TABLE IF EXISTS prefs_cachedCall");
                } catch (final Throwable e) {
                    LogManager.logInfo(e, "Failed to drop old cached call table.");
                }
            }
            /**
             * Version 52 and newer - all upgrades will clear out cached data.
             */
            if (52 <= newVersion) {
                try {
                    // A null where clause deletes every row but keeps the table.
                    db.delete("cache", null, null);
                } catch (final Throwable e) {
                    LogManager.logInfo(e, "Failed to clear application cache, message : %s", e.getMessage());
                }
            }
            /**
             * Clears out the application startup table.
             */
            try {
                db.delete("appStartup", null, null);
            } catch (final Throwable e) {
                LogManager.logInfo(e, "Failed to clear application startup table, message : %s", e.getMessage());
            }
        } finally {
            LogManager.logInfo("Done processing database upgrade.");
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Overridden so that a lower version clears data instead of the default behaviour, which
        // throws and leaves the database unopened.
        doDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Deletes the database associated with this helper. If no database name is set, then no
     * logic will be performed by this method.
     */
    public void deleteDatabase() {
        if (!Strings.isNullOrEmpty(databaseName)) {
            context.deleteDatabase(databaseName);
        }
    }

    /**
     * Drops no table and only clears rows. Each delete is isolated in its own catch, as in
     * onUpgrade.
     */
    private static void doDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        try {
            LogManager.logInfo("Downgrading database from v%d to v%d", oldVersion, newVersion);
            /**
             * Version 52 and newer - all downgrades will clear out cached data.
             */
            if (52 <= newVersion) {
                try {
                    db.delete("cache", null, null);
                } catch (final Throwable e) {
                    LogManager.logInfo(e, "Failed to clear application cache.");
                }
            }
            /**
             * Clears out the application startup table.
             */
            try {
                db.delete("appStartup", null, null);
            } catch (final Throwable e) {
                LogManager.logInfo(e, "Failed to clear application startup table, message : %s", e.getMessage());
            }
        } finally {
            LogManager.logInfo("Done processing database upgrade.");
        }
    }

}
