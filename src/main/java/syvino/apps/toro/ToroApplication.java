/*
 * Application class that picks tablet or phone behaviour and records when the app was last used.
 * The action resolver is chosen on first request and cached, while a startup flow manager is built
 * fresh for each startup activity. onCreate keeps two stored dates, current and previous, and
 * moves current into previous on the first launch of a new day.
 */
package syvino.apps.toro;

import syvino.apps.sashimi.SashimiActionResolver;
import syvino.apps.sashimi.SashimiStartupFlowManager;
import syvino.apps.toro.entities.ToroSessionData;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.DateUtil;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.startup.StartupFlowManager;
import syvino.services.app.IActionResolver;
import syvino.services.content.XPreferencesDatabaseWrapper;

import java.util.Date;

public class ToroApplication extends UiApplication {

	//******************** Localized members ********************//
	private IActionResolver actionResolver;
	
	@Override
	protected final IActionResolver getActionResolver() {
		// Cached after the first call, so the tablet check decides the resolver once per process.
		if (actionResolver == null) {
			if (AppUtil.isTablet(this)) {
				actionResolver = new SashimiActionResolver();
			}
			else {
				actionResolver = new ToroActionResolver();
			}
		}
		return actionResolver;
	}

	@Override
	public final StartupFlowManager getStartupFlowManager(StartupActivity startupActivity) {
		// Not cached: each call builds a new manager bound to the given startup activity.
		if (AppUtil.isTablet(this))
			return new SashimiStartupFlowManager(startupActivity);
		else
			return new ToroStartupFlowManager(startupActivity);
	}
	
	@Override
	protected final MobileSessionData getNewSessionInstance() { return new ToroSessionData(); }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Update the last used date
		XPreferencesDatabaseWrapper xprefs = new XPreferencesDatabaseWrapper(FrameworkApplication.getContext());
		try {
			Date newLastUsedDate = new Date();
			Date currLastUsedDate = null;
			// A read failure leaves the date null and is treated like a first launch.
			try { currLastUsedDate = xprefs.getDate("lastuseddate-current"); } catch (Throwable thr) {}
			
			if (currLastUsedDate == null) {
				// Application is starting up for the first time
				xprefs.putDate("lastuseddate-current", newLastUsedDate, false);
				if (LogManager.getVerboseLogging())
					LogManager.logVerbose("No previous last used date. The new last used date will be: " + newLastUsedDate);
			}
			else if (!DateUtil.isSameDay(newLastUsedDate, currLastUsedDate)) {
				// Application has not been opened today, so first move the older date as it will be true "previous"
				Date prevLastUsedDate = null;
				try { prevLastUsedDate = xprefs.getDate("lastuseddate-prev"); } catch (Throwable thr) {}
				// Example: current is stored as Monday and the app opens on Tuesday, so previous
				// becomes Monday and current becomes Tuesday; a second Tuesday launch hits the
				// same-day check and changes nothing.
				xprefs.putDate("lastuseddate-prev", currLastUsedDate, false);
				if (LogManager.getVerboseLogging())
					LogManager.logVerbose("Last used date is now: " + prevLastUsedDate);
				
				// Now save out the current last used date
				xprefs.putDate("lastuseddate-current", newLastUsedDate, false);
				if (LogManager.getVerboseLogging())
					LogManager.logVerbose("The new last used date will be: " + newLastUsedDate);
			}
		} catch (Throwable thr) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Exception when updating last used date.");
		}
	}
}
