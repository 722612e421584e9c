/*
 * Drives the remote data loaders through Android messages. start schedules an initialize message
 * five seconds later on a dedicated single-thread scheduled executor, and it hands that executor
 * and this handler to each loader's sampling. handleMessage maps what codes 1, 2 and 3 to
 * initializing all loaders, refreshing auto-complete data, or refreshing facts data. The loaders
 * live in a static map shared by all instances, which the static getInitializationInProgress reads
 * without an instance. stop shuts the executor down and drops pending messages of all three codes.
 */
package syvino.services.remote.dataloaders;

import android.os.Handler;
import android.os.Message;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;
import syvino.services.app.GameService;
import syvino.services.facts.FactsDataLoader;
import syvino.services.search.AutoCompleteDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RemoteDataHandler extends Handler
{
    /**
     * Static, so every handler instance and getInitializationInProgress see the same loaders; each
     * constructor call replaces the entries with loaders bound to its own host.
     */
    private static final Map<RemoteDataLoaderType, RemoteDataLoader> DATA_LOADERS = new HashMap<RemoteDataLoaderType, RemoteDataLoader>();

    private final GameService host;

    private ScheduledExecutorService loaderThread;

    public RemoteDataHandler(GameService host)
    {
        this.host = host;

        DATA_LOADERS.put(RemoteDataLoaderType.AUTO_COMPLETE, new AutoCompleteDataLoader(this.host));
        DATA_LOADERS.put(RemoteDataLoaderType.FACTS, new FactsDataLoader(this.host));
    }

    /**
     * Runs on the looper of the thread that created this handler; any exception is swallowed and
     * is logged only when verbose logging is on.
     */
    @Override
    public final void handleMessage(Message msg)
    {
        try {
            switch (msg.what) {
                case 1: {
                    // Kick off data initialization.
                    for (RemoteDataLoader loader : DATA_LOADERS.values()) {
                        loader.initialize();
                    }
                    break;
                }

                case 2: {
                    // Kick off search data refresh.
                    RemoteDataLoader searchDataLoader = DATA_LOADERS.get(RemoteDataLoaderType.AUTO_COMPLETE);
                    if (searchDataLoader != null) {
                        searchDataLoader.refresh(host.getServiceManager());
                    }
                    break;
                }

                case 3: {
                    // Kick off facts data refresh.
                    RemoteDataLoader factsLoader = DATA_LOADERS.get(RemoteDataLoaderType.FACTS);
                    if (factsLoader != null) {
                        factsLoader.refresh(host.getServiceManager());
                    }

                    // Also fetch the user fact wrapper.
                    host.getServiceManager().getFactService().fetchUserFactWrapper();
                    break;
                }
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Failed handle message %d.", msg.what);
            }
        }
    }

    public final void start()
    {
        // With too little storage nothing is scheduled and loaderThread stays null, which stop
        // tolerates.
        if (!SystemUtil.deviceHasEnoughStorage()) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Remote data load is not supported, device doesn't have enough storage.");
            }
            return;
        }

        loaderThread = Executors.newSingleThreadScheduledExecutor(
                ExecutorUtil.newBackgroundLooperThreadFactory("Remote Data Loader"));

        // Initialization is started after a delay.
        final long delaySeconds = 5L;

        loaderThread.schedule(new Runnable()
        {
            @Override
            public final void run()
            {
                // The message is posted back to this handler, so initialization is dispatched from
                // handleMessage rather than directly on the executor thread.
                Message initializeMessage = RemoteDataHandler.this.obtainMessage(1);
                RemoteDataHandler.this.sendMessage(initializeMessage);
            }
        }, delaySeconds, TimeUnit.SECONDS);

        // Sampling starts right away, before the delayed initialize message fires.
        for (RemoteDataLoader dataLoader : DATA_LOADERS.values()) {
            if (dataLoader != null) {
                dataLoader.startSampling(loaderThread, this);
            }
        }
    }

    public final void stop()
    {
        try {
            if (loaderThread != null) {
                loaderThread.shutdown();
                loaderThread = null;
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Failed to stop remote data loader thread.");
            }
        }

        removeMessages(1); // INITIALIZE
        removeMessages(2); // SEARCH
        removeMessages(3); // FACTS
    }

    public static boolean getInitializationInProgress(RemoteDataLoaderType type)
    {
        RemoteDataLoader dataLoader = DATA_LOADERS.get(type);
        if (dataLoader == null) {
            // A missing loader is reported as in progress.
            return true;
        }

        return dataLoader.getInitializationInProgress();
    }
}
