/*
 * Sets up the loader that keeps the auto-complete search database current. The constructor points
 * the download at a fixed path under the configured media URL. Each refresh asks the search
 * service to fetch recently modified apps. A daily timer nudges the game handler. A downloaded
 * database is accepted only if its searchData_data table returns a row.
 */
package syvino.services.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.services.ServiceManager;
import syvino.services.app.GameService;
import syvino.services.remote.dataloaders.RemoteDataLoader;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Contains methods for updating auto-complete meta-data content.
 */
public final class AutoCompleteDataLoader
    extends RemoteDataLoader
{
    /**
     * Initializes a new instance of the AutoCompleteDataLoader class.
     * @param gameService Instance of the service obj
     */
    public AutoCompleteDataLoader(GameService gameService) {
        super(gameService);
        try {
            // Any failure here is swallowed, so sourceUri keeps whatever value the base
            // constructor gave it.
            String mediaUrl = gameService.getServiceManager().getContextProvider()
                .getString("Url.Media", "http://m.content.example");
            // A null or empty setting also leaves sourceUri unchanged instead of producing a bare
            // relative path.
            if (!Strings.isNullOrEmpty(mediaUrl)) {
                sourceUri = mediaUrl + "/Mobile/Data/gp_searchappitems.db";
            }
        } catch (Throwable ex) {
		//do nothing 
	}
    }

    /**
     * Always updates.
     */
    @Override
    public final void refresh(final ServiceManager serviceManager) {

        try {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Refreshing auto-suggest data.");
            }

            // Failures, including a missing search service, are logged only when verbose logging
            // is on.
            final SearchService searchService = serviceManager.getSearchService();
            searchService.refreshApps();
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to refresh auto-suggest data.");
            }
        }
    }

    /**
     * Always starts.
     */
    @Override
    public final void startSampling(final ScheduledExecutorService executorService, final Handler gameHandler) {

        // The first run comes after 86400 seconds (one day), and each later run starts one day
        // after the previous one ends. The task only posts message 1, so the real work runs on the
        // handler's thread.
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Swallowing errors keeps the schedule alive, because an exception escaping
                    // run() would cancel all later runs.
                    gameHandler.sendEmptyMessage(1);
                } catch (Throwable ex) {
                    // Do nothing, scheduled task.
                }
            }
        }, 86400L, 86400L, TimeUnit.SECONDS);
    }

    /**
     * Checks for good data.
     */
    @Override
    protected final boolean validateData(final SQLiteDatabase database) {
    	boolean retVal = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT _id FROM searchData_data", null);
            // A null cursor or a failed moveToFirst means zero rows, so the database counts as
            // invalid.
            if (cursor == null || !cursor.moveToFirst()) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Database exists but has no data");
                }
                retVal = false;
            } else {
                retVal = true;
            }
        } catch (Throwable ex) {
            // A query error, such as a missing table, is treated as invalid data.
            retVal = false;
        } finally {
            // Closing in finally releases the cursor on every path. Close errors are ignored so
            // they cannot change the result.
            if (cursor != null) {
                try {
					cursor.close();
				} catch (Throwable ex) {
					//do nothing
				}
            }
        }
        return retVal;
    }

    /**
     * Gets the output database file name.
     *
     * @return Database file name
     */
    @Override
    protected final String getOutputFileName() {
        return "gamookstrap_database";
    }
}
