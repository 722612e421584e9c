package syvino.services.app;

import syvino.framework.app.FrameworkService;
import syvino.services.ServiceManager;

/**
 * Background service of the game application. Subclasses add their worker threads through the
 * configure, start and stop hooks, which run when the service is created and destroyed.
 */
public abstract class GameService extends FrameworkService {

	public GameService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Once per service instance, so repeated start requests do not start the threads again.
		configureThreads();
		startThreads();
	}

	@Override
	public void onDestroy() {
		stopThreads();
		super.onDestroy();
	}

	/**
	 * The service runs in the application's process and shares its services.
	 */
	public final ServiceManager getServiceManager() {
		return ((GameApplication) getApplication()).getServiceManager();
	}

	protected void configureThreads() {
	}

	protected void startThreads() {
	}

	protected void stopThreads() {
	}
}
