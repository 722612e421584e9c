/*
 * Application base class that publishes itself as a static context and sets up the shared
 * ImageLoader at startup. It clears the loader's memory cache when the system asks the app to trim
 * memory. It also owns one EventDispatcher per application instance and a static FrameworkConfig.
 */
package syvino.framework.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;

public abstract class FrameworkApplication extends Application {

	/*** ---------------------------------------------------------- CLASS FIELDS ---------------------------------------------------------- ***/
	private static Context context;

	public static final FrameworkConfig SYVINO_CONFIG = new FrameworkConfig();
	private final EventDispatcher eventDispatcher = new EventDispatcher();

	/*** ---------------------------------------------------------- LIFE CYCLE METHODS ---------------------------------------------------------- ***/

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getContext() returns null.
		FrameworkApplication.context = this;

		// Initialize the shared image loader with the application configuration
		try {
			// Uses 3 loader threads, LIFO order so the newest requests load first, and a 2 * 1024
			// * 1024 = 2,097,152 byte memory cache.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
					.threadPoolSize(3)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCacheSize(2 * 1024 * 1024)
					.build();
			ImageLoader.getInstance().init(config);
		}
		catch (final Throwable t) {
			// An initialization failure is logged only when verbose logging is on, and the app
			// carries on.
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "FrameworkApplication: [onCreate] Exception while initializing the ImageLoader with a config.");
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		if (LogManager.getVerboseLogging()) {
			LogManager.logInfo("Application received low memory signal, trimming memory");
		}
		// The cache is cleared whatever trim level is passed.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/*** ---------------------------------------------------------- UTILITY METHODS ---------------------------------------------------------- ***/

	public static FrameworkConfig getConfiguration() {
		return FrameworkApplication.SYVINO_CONFIG;
	}

	public static Context getContext() {
		return FrameworkApplication.context;
	}

	public final EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}
}
