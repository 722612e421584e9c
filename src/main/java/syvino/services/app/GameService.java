package syvino.services.app;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import syvino.framework.app.FrameworkService;
import syvino.framework.receivers.IScreenStateChangeSubscriber;
import syvino.framework.receivers.ScreenStateChangeReceiver;
import syvino.framework.utils.SystemUtil;
import syvino.services.ServiceManager;
import syvino.services.android.AppSessionHolder;
import syvino.services.android.TrackableCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Background service of the game application. Subclasses add their worker threads through the
 * configure, start and stop hooks, which run when the service is created and destroyed. The
 * service itself polls the running processes while the screen is on, so the play sessions of
 * trackable apps are recorded.
 */
public abstract class GameService extends FrameworkService implements IScreenStateChangeSubscriber {

	private static final long PROCESS_POLL_INTERVAL_MS = 10000L;

	private final Handler processPollHandler = new Handler(Looper.getMainLooper());
	private TrackableCache trackableCache;
	private ProcessTracker processTracker;
	private final ScreenStateChangeReceiver screenStateChangeReceiver = new ScreenStateChangeReceiver(this);

	private final Runnable processPoll = new Runnable() {
		@Override
		public void run() {
			pollProcesses();
			processPollHandler.postDelayed(this, PROCESS_POLL_INTERVAL_MS);
		}
	};

	public GameService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Once per service instance, so repeated start requests do not start the threads again.
		configureThreads();
		startThreads();
		trackableCache = new TrackableCache(getServiceManager());
		processTracker = new ProcessTracker(new AppSessionHolder(getServiceManager()));
		processPollHandler.post(processPoll);
		final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateChangeReceiver, screenFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenStateChangeReceiver);
		processPollHandler.removeCallbacks(processPoll);
		stopThreads();
		super.onDestroy();
	}

	@Override
	public void screenOn() {
		processPollHandler.removeCallbacks(processPoll);
		processPollHandler.post(processPoll);
	}

	@Override
	public void screenOff() {
		processPollHandler.removeCallbacks(processPoll);
	}

	/**
	 * The service runs in the application's process and shares its services.
	 */
	public final ServiceManager getServiceManager() {
		return ((GameApplication) getApplication()).getServiceManager();
	}

	/**
	 * Splits the running processes into foreground and background, keeps the trackable ones and
	 * hands them to the process tracker.
	 */
	private void pollProcesses() {
		final Set<String> foreground = new HashSet<String>();
		final Set<String> background = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			(SystemUtil.isAppImportanceBackground(process.importance) ? background : foreground).add(process.processName);
		}
		final Set<String> running = new HashSet<String>(foreground);
		running.addAll(background);
		trackableCache.verify(running, new TrackableCache.VerifyCallback() {
			@Override
			public void onVerify() {
				trackableCache.filterTrackable(foreground);
				trackableCache.filterTrackable(background);
				processTracker.update(foreground, background, lastKnownLocation());
			}
		});
	}

	private Location lastKnownLocation() {
		try {
			return ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// Without a location permission the session is stored without a location.
			return null;
		}
	}

	protected void configureThreads() {
	}

	protected void startThreads() {
	}

	protected void stopThreads() {
	}
}
