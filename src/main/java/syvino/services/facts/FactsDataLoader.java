package syvino.services.facts;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import syvino.entities.products.ProductAttributes;
import syvino.framework.diagnostics.LogManager;
import syvino.services.ServiceManager;
import syvino.services.app.GameService;
import syvino.services.remote.dataloaders.RemoteDataLoader;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the daily facts refresh of the remote data handler while facts are enabled. No source
 * is named for a facts database, so there is nothing to download.
 */
public final class FactsDataLoader
    extends RemoteDataLoader
{
    private final boolean factsEnabled;

    public FactsDataLoader(GameService gameService) {
        super(gameService);
        factsEnabled = gameService.getServiceManager().getContextProvider()
            .getBoolean(ProductAttributes.ATTRIBUTE_FACTS_ENABLED, true);
    }

    /**
     * The user facts are fetched by the handler right after this.
     */
    @Override
    public final void refresh(final ServiceManager serviceManager) {
        if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose("Refreshing facts data.");
        }
    }

    /**
     * Sends the facts refresh message every 24 hours, starting one minute from now.
     */
    @Override
    public final void startSampling(final ScheduledExecutorService executorService, final Handler gameHandler) {
        if (!factsEnabled) {
            return;
        }

        // Throwables are swallowed because scheduleWithFixedDelay stops all later runs once a run throws.
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    gameHandler.sendEmptyMessage(3);
                } catch (Throwable ex) {
                    // Do nothing, scheduled task.
                }
            }
        }, 60L, 86400L, TimeUnit.SECONDS);
    }

    @Override
    protected final boolean validateData(final SQLiteDatabase database) {
        return database.isOpen();
    }

    @Override
    protected final String getOutputFileName() {
        return "gamookfacts_database";
    }
}
