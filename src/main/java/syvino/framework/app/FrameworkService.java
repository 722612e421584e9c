/*
 * Base Service that returns no binder, so clients start it rather than bind to it, and that
 * exposes a static FrameworkConfig through getConfiguration.
 */
package syvino.framework.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import syvino.framework.configurations.FrameworkConfig;

public abstract class FrameworkService extends Service {

	/*** ---------------------------------------------------------- CLASS FIELDS ---------------------------------------------------------- ***/

	protected static final FrameworkConfig SYVINO_CONFIG = new FrameworkConfig();

	/*** ---------------------------------------------------------- UTILITY METHODS ---------------------------------------------------------- ***/

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means a bindService call cannot connect to this service.
		return null;
	}

	/**
	 * Returns this class's own FrameworkConfig instance, separate from
	 * FrameworkApplication.SYVINO_CONFIG.
	 */
	public static FrameworkConfig getConfiguration() {
		return FrameworkService.SYVINO_CONFIG;
	}

}
