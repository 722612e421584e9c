/*
 * Base for loaders that download a remote file into the app's database directory and keep it there
 * while it validates. Subclasses set sourceUri and supply the file name, validateData, sampling
 * and refresh logic. initialize queues work on one static single-thread executor shared by all
 * loaders, so downloads run one at a time. If dbExists finds no file that opens read-only and
 * passes validateData, load streams the source URL into the database path.
 * initializationInProgress marks that work while it runs.
 */
package syvino.services.remote.dataloaders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.common.base.Strings;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.services.ServiceManager;
import syvino.services.app.GameService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RemoteDataLoader
{
    private static final Object SYNCH_CREATE_EXECUTOR = new Object();

    /**
     * Shared by every loader; created lazily, and recreated by getAsyncDownloader if it has been
     * shut down.
     */
    private static ExecutorService asyncDownloader = null;

    protected String sourceUri;

    /**
     * Set to true only when the queued task starts, so it reads false while the task waits behind
     * another loader's download.
     */
    protected AtomicBoolean initializationInProgress = new AtomicBoolean(false);

    protected Context appContext;

    public RemoteDataLoader(GameService host)
    {
        this.appContext = host == null ? null : host.getApplicationContext();
    }

    final boolean getInitializationInProgress()
    {
        return this.initializationInProgress.get();
    }

    public abstract void startSampling(ScheduledExecutorService loaderThread, Handler handler);

    /**
     * When an existing file validates, the queued task only logs and downloads nothing.
     */
    protected final void initialize()
    {
        ExecutorService downloader = getAsyncDownloader();

        downloader.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                initializationInProgress.set(true);
                if (!dbExists()) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Remote data hasn't been initialized, doing it now.");
                    }

                    load();
                } else {
                    LogManager.logDebug("Remote data has previously been initialized, no-op.");
                }
                initializationInProgress.set(false);
            }
        });
    }

    public abstract void refresh(ServiceManager serviceManager);

    protected abstract String getOutputFileName();

    private String getOutputUri()
    {
        return this.appContext.getDatabasePath(this.getOutputFileName()).getPath();
    }

    /**
     * Returns true only when the whole source stream was copied; an empty output path or an
     * unavailable source returns false without creating a file.
     */
    private boolean load()
    {
        InputStream istream = null;
        OutputStream ostream = null;
        boolean success = false;
        String outputFileName = this.getOutputUri();

        if (Strings.isNullOrEmpty(outputFileName)) {
            return success;
        }

        try {
            istream = getSourceStream();
            if (istream == null) {
                return success;
            }

            ostream = new FileOutputStream(outputFileName);

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Creating file " + outputFileName);
            }

            int length;
            int totalBytes = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream; copying stops there or on a zero-length read.
            while ((length = istream.read(buffer)) > 0) {

                ostream.write(buffer, 0, length);
                totalBytes += length;

            }

            success = true;
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Wrote %d bytes to %s.", totalBytes, outputFileName);
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Failed to load data into " + outputFileName);
            }
        } finally {

            // Streams are closed even after a failed copy; a partly written file is kept and is
            // reused only if a later dbExists opens and validates it.
            if (ostream != null) {
                try {
                    ostream.flush();
                    ostream.close();
                } catch (Throwable thr) {
                    // No Op.
                }
            }

            if (istream != null) {
                try {
                    istream.close();
                } catch (Throwable thr) {
                    // No Op.
                }
            }
        }

        return success;
    }

    /**
     * Returns true only when validateData accepts the existing file; a missing file, a failure to
     * open it or any exception gives false, and an opened database is always closed.
     */
    private boolean dbExists()
    {
        SQLiteDatabase db = null;

        try {
            String dbPath = getOutputUri();
            String fileName = getOutputFileName();

            if (Strings.isNullOrEmpty(dbPath) || Strings.isNullOrEmpty(fileName)) {
                return false;
            }

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Checking if database file %s exists.", fileName);
            }

            File dbFile = this.appContext.getDatabasePath(fileName);
            if (dbFile == null || !dbFile.exists()) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logDebug("Database file %s doesn't exist.", fileName);
                }

                return false;
            }

            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null)
                return false;

            return validateData( db);

        } catch (Throwable e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    protected abstract boolean validateData(SQLiteDatabase db);

    /**
     * Returns null for an empty source URI or when connecting or reading the response fails; the
     * caller must close the returned stream.
     */
    private InputStream getSourceStream()
    {
        if (Strings.isNullOrEmpty(sourceUri)) {
            return null;
        }

        BufferedInputStream bis = null;

        try {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Fetching remote data from " + sourceUri);
            }

            HttpURLConnection urlconn = (HttpURLConnection) new URL(sourceUri).openConnection();
            bis = new BufferedInputStream(urlconn.getInputStream());
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logError(thr, "Failed to load remote data from %s", sourceUri);
            }
        }

        return bis;
    }

    private static ExecutorService getAsyncDownloader()
    {
        // Checked again under SYNCH_CREATE_EXECUTOR, so two threads that both see a missing or
        // shut-down executor create only one replacement.
        if (RemoteDataLoader.asyncDownloader == null || RemoteDataLoader.asyncDownloader.isShutdown()) {
            synchronized (SYNCH_CREATE_EXECUTOR)
            {
                if (RemoteDataLoader.asyncDownloader == null || RemoteDataLoader.asyncDownloader.isShutdown()) {
                    RemoteDataLoader.asyncDownloader = Executors.newSingleThreadExecutor(
                            ExecutorUtil.newBackgroundThreadFactory("Remote Data Downloader"));
                }
            }
        }

        return asyncDownloader;
    }

}
