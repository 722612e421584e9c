package syvino.services.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An abstract class that wraps access to a database content provider.
 */
public abstract class DatabaseWrapper 
{
	/**
	 * The static object used to synchronize the thread that 
	 * initializes the asyncWriter executor.
	 */
	private final static Object SYNCH_CREATE_EXECUTOR = new Object();
	
	/**
	 * The executor used to execute tasks asynchronously
	 * in background threads.
	 */
	private static ExecutorService asyncWriter = null;

	/**
	 * The database content resolver.
	 */
	private ContentResolver resolver;
	
	/**
	 * The Android application context used to initialize the database 
	 * resolver.
	 */
	private final Context context;
	
	/**
	 * The content provider type used to build the table URIs.
	 */
	private final DatabaseContentProviderType contentProviderType;
	
	/**
	 * Constructs a database wrapper.
	 * 
	 * @param context
	 * 		  The Android application context to initialize the database.
	 * @param contentProviderType
	 *        The type of the content provider that holds the tables.
	 */
	public DatabaseWrapper(Context context, DatabaseContentProviderType contentProviderType)
	{
		this.context = context;
		this.contentProviderType = contentProviderType;
	}
	
	/**
	 * Gets the base name of the tables, to be overridden by child classes.
	 * @return The base name of the tables.
	 */
	protected String getTableBaseName() { 
		// Subclasses are expected to override this. Otherwise getTableUri builds a path that
		// starts with "null_", because concatenating a null String gives "null".
		return null;
	}

	/**
	 * A getter for the single-threaded executor to be used for all the asynchronous
	 * tasks related to the database.
	 * 
	 * @return The executor for the asynchronous database tasks.
	 */
	protected static ExecutorService getAsyncWriter() {
	
		// This first check is done without the lock so the common case stays cheap. The check is
		// repeated inside the lock so that two racing threads create only one executor. A
		// shut-down executor is replaced rather than reused.
		if(asyncWriter == null || asyncWriter.isShutdown()) {
		
			synchronized (SYNCH_CREATE_EXECUTOR)
			{
				if(asyncWriter == null || asyncWriter.isShutdown()) {
					// A single thread runs queued database tasks one at a time, in the order they
					// were submitted.
					asyncWriter = Executors.newSingleThreadExecutor(
							ExecutorUtil.newBackgroundThreadFactory("Database Writer"));
				}
			}
		}
		return asyncWriter;
	}
	
	/**
	 * Gets the content resolver of the application context.
	 * 
	 * @return The content resolver, or null if it could not be obtained.
	 */
	public final ContentResolver getResolver() {
	    // If obtaining the resolver throws, the exception is swallowed and the field stays null.
	    // The next call tries again.
	    try{
	    	if (resolver == null) {
	    		// Initializes the resolver if it hasn't been initialized yet.
		        resolver = context == null ? null : context.getContentResolver();
	    	}
	    }
	    catch(Throwable ex) {
	    }

		return resolver;
	}

	/**
	 * 
	 * @param path
     *      The name of the path specifically defined for the requesting database table resource.
	 * @return
     *      The Uri of the database table resource.
	 */
    protected final Uri getTableUri(String path) {

	    Uri returnUri = null;
        // A missing provider type is logged only in verbose mode, and the method returns null.
        // Callers must handle a null Uri.
        if (this.contentProviderType == null) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("this.contentProviderType is null in DatabaseWrapper.getTableUri");
            }
        }
        else {
            // The segment is the base name, an underscore and the path. For example, base "prefs"
            // and path "list" give "prefs_list", appended to the provider's content URI.
            returnUri = Uri.withAppendedPath(this.contentProviderType.getContentUri(), this.getTableBaseName() + '_' + path);
        }
	    return returnUri;
    }
}
