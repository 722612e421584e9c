package syvino.services.android;

import android.location.Location;

/**
 * Receives the start and end of a play session of a tracked process.
 */
public interface SessionHolder
{

	/**
	 * @param processName Name of the process that came to the foreground.
	 * @param location The device's location at the start, may be null.
	 */
	void startSession(String processName, Location location);

	/**
	 * @param processName Name of the process whose session ended.
	 */
	void endSession(String processName);
}
