/*
 * Schedules the start of background services. It asks the startup activity for its
 * GameServiceStartupHandler and posts a task that, five seconds later, sends that handler a
 * message. The activity is held weakly and checked before use; if the activity or its handler is
 * missing, nothing is scheduled. Errors are only logged and never reach the caller.
 */
package syvino.libs.ui.startup;

import android.os.Message;

import syvino.framework.diagnostics.LogManager;
import syvino.services.handlers.GameServiceStartupHandler;

import java.lang.ref.WeakReference;

final class StartupWorker {
	private final WeakReference<StartupActivity> mStartupActivity;

	StartupWorker(StartupActivity sa) {
		this.mStartupActivity = new WeakReference<StartupActivity>( sa );
	}

	final void doBackgroundInitialization() {
		try /* to */ {
			StartupActivity sa = this.mStartupActivity.get();
			if( sa == null ) {
				if( LogManager.getVerboseLogging() ) {
					LogManager.logVerbose( "sa is null in StartupWorker.doBackgroundInitialization" );
				}
				return;
			}
			final GameServiceStartupHandler serviceHandler = sa.getServiceStartupHandler();
			if( serviceHandler == null ) {
				if( LogManager.getVerboseLogging() ) {
					LogManager.logVerbose( "serviceHandler is null in StartupWorker.doBackgroundInitialization" );
				}
				return;
			}
			/*
			 * Send the start message to the service startup handler after a delay.
			 */
			serviceHandler.postDelayed( new Runnable() {
				@Override
				public final void run() {
					// This body runs later, when the handler processes the posted task, and
					// outside the outer try, so it needs its own catch.
					try /* to */ {
						// obtainMessage with no arguments sets no what code or payload.
						Message startupMessage = serviceHandler.obtainMessage();
						serviceHandler.sendMessage( startupMessage );
					}
					catch( Throwable thr ) {
						LogManager.logWarning( thr, "Failed to send start message to Toro service startup handler." );
					}
				}
			}, 5000 /* delayMillis */ );
		}
		catch( Throwable thr ) {
			// Scheduling failures are logged only when verbose logging is on.
			if( LogManager.getVerboseLogging() ) {
				LogManager.logVerbose( thr, "Failed to request service start." );
			}
		}
	}
}
