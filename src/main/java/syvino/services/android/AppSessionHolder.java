/*
 * Keeps open sessions in a map keyed by process name between startSession and endSession. Each
 * ended session is sent on its own through AndroidService.storeSessions.
 */
package syvino.services.android;

import android.location.Location;

import syvino.entities.android.AppSession;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the start of each tracked process's session and posts the session to the service when
 * it ends.
 */
public final class AppSessionHolder implements SessionHolder
{
	private Map<String, AppSession> openSessions = new HashMap<String, AppSession>();
	private AndroidService androidService;

	public AppSessionHolder(ServiceManager serviceManager)
	{
		this.androidService = serviceManager.getAndroidService();
	}

	@Override
	public final void startSession(String processName, Location location)
	{
		// A second start for the same process replaces the open session. Without a location, the
		// coordinates are 0, 0.
		this.openSessions.put(processName, (location == null) ? new AppSession(processName, new Date(), 0, 0)
				: new AppSession(processName, new Date(), location.getLatitude(), location.getLongitude()));
	}

	@Override
	public final void endSession(final String processName)
	{
		// endSession must follow a startSession for the same name, as remove gives null otherwise.
		AppSession session = this.openSessions.remove(processName);
		session.setEndDt(new Date());
		this.androidService.storeSessions(Collections.singletonList(session), new HttpRequestCallback<Boolean>()
		{
			@Override
			public final void onFailure(Throwable thr)
			{
				// A failed upload is only logged; the session is already out of the map and is not
				// sent again.
				LogManager.logWarning(thr, "Failed to store the session of process: %s.", processName);
			}
		});
	}
}
