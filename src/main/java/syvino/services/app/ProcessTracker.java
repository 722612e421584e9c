package syvino.services.app;

import android.location.Location;

import syvino.framework.diagnostics.LogManager;
import syvino.services.android.SessionHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* Maintains internal tracking of Android process state in order to detect resumes and capture start
* and stop times of activities.
*/
public final class ProcessTracker {
	private final int EXPIRATION_IN_MINUTES = 1;

	/**
	 * Keyed by process name. An entry exists from startProcess until endProcess.
	 */
	private Map<String, ProcessState> mProcesses;
	private SessionHolder mSessionHolder;

	/**
	 * Instantiates a new ProcessTracker object.
	 */
	public ProcessTracker(SessionHolder sessionHolder) {
		mProcesses = new HashMap<String, ProcessState>();
		this.mSessionHolder = sessionHolder;
	}

	/**
	 * Updates the internal tracking set of running processes.
	 * @param foregroundProcesses The set of foreground processes.
	 * @param backgroundProcesses The set of background processes.
	 * @param location The device's current location.
	 */
	public final void update(Set<String> foregroundProcesses, Set<String> backgroundProcesses, Location location) {
		try {
			// Obtain processes that have been flushed.
			Set<String> priorProcessNames = new HashSet<String>(mProcesses.keySet());
			// Snapshot of tracked names that are absent from both sets, taken before the loops, so
			// processes started in this call are never in it. A null set throws here, and the
			// outer catch then skips the whole update.
			priorProcessNames.removeAll(foregroundProcesses);
			priorProcessNames.removeAll(backgroundProcesses);

			// Loop over the all the current foreground processes.
			for (String processName : foregroundProcesses) {
				// Each process has its own try, so one failure does not stop the rest of the loop.
				try {
					// The foreground loop runs before the background loop. A name in both sets is
					// started or resumed, then marked not running.
					if (!mProcesses.containsKey(processName)) {
						// Set this process as a new foreground process.
						startProcess(processName, location);
					} else {
						ProcessState process = mProcesses.get(processName);
						// A stopped process idle for more than a minute gets a new session. A
						// shorter pause resumes the existing one.
						if (!process.isRunning()) {
							// Does this process no longer exist?
							if (hasExpired(process.getLastStateChange())) {
								// Since this process no longer exists, treat it has a freshly running process.
								startProcess(processName, location);
							} else {
								// Activity must have been resumed since it is running again.
								process.setRunning(true);
							}
						}
					}
				} catch (Throwable t) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to set process as foreground process.");
					}
				}
			}

			// Loop over the all the current background processes.
			for (String processName : backgroundProcesses) {
				try {
					// Untracked background names are ignored, so a background sighting alone never
					// starts a session.
					if (mProcesses.containsKey(processName)) {
						ProcessState process = mProcesses.get(processName);
						// The first background sighting only marks the process stopped. Its
						// session ends on a later update, once a minute has passed since that
						// change.
						if (process.isRunning()) {
							// Process must have been suspended or is no longer running, so mark it as not running.
							process.setRunning(false);
						} else {
							// Does this process no longer exist?
							if (hasExpired(process.getLastStateChange())) {
								endProcess(processName);
							}
						}
					}
				} catch (Throwable t) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to set process as background process.");
					}
				}
			}

			// Loop over the all the flushed processes.
			for (String processName : priorProcessNames) {
				try {
					// Flushed processes end at once, with no one-minute wait.
					if (mProcesses.containsKey(processName)) {
						// Process is no longer running.
						endProcess(processName);
					}
				} catch (Throwable t) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(t, "Failed to set process as flushed.");
					}
				}
			}
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to update the current set of running processes.");
			}
		}
	}

	/**
	 * Checks to see if the last state change is more than one minute old.
	 * @return True if the last state change is expired; false otherwise.
	 */
	private static boolean hasExpired(java.util.Date dateToCheck) {
		// Expired means strictly more than one minute before now. For example, a change 90 seconds
		// ago is before the cutoff of 60 seconds ago, so it has expired.
		java.util.Calendar expiredCal = java.util.Calendar.getInstance();
		expiredCal.add(java.util.Calendar.MINUTE, -1);
		return dateToCheck.before(expiredCal.getTime());
	}

	/**
	 * Sets the process as a new foreground process by updating the process state tracking map.
	 * @param processName Name of the process that is to be set as a new foreground process.
	 * @param location The device's current location.
	 */
	private void startProcess(String processName, Location location) {
		// Obtain a session id for this process.
		mSessionHolder.startSession(processName, location);

		// Add to process state tracking map.
		ProcessState process = new ProcessState();
		// The session starts before the entry is added, so if startSession throws, the name stays
		// untracked and is retried on the next update. put replaces any earlier state for the
		// name.
		mProcesses.put(processName, process);
	}

	/**
	 * Sets the process as a flushed process by updating the process state tracking map.
	 * @param processToEnd Name of the process that is to be set as a flushed process.
	 */
	private void endProcess(String processToEnd) {
		// Terminate session.
		mSessionHolder.endSession(processToEnd);

		// Remove tracking of process.
		mProcesses.remove(processToEnd);
	}


	/**
	 * Provides information about the state of a given process.
	 */
	private final class ProcessState
	{
		/**
		 * Flag indicating whether this process is running.
		 */
		private boolean mRunning;

		/**
		 * Date of the last state change of this process. State is considered expired
		 * if the difference of now minus this date is greater than some time.
		 */
		private Date mLastStateChange;

		/**
		 * Instantiates a new instance of ProcessState.
		 */
		ProcessState() {
			// A new process counts as running from the moment it is created.
			mRunning = true;
			mLastStateChange = new Date();
		}

		/**
		 * Sets the running state.
		 * @param running New running state.
		 */
		final void setRunning(boolean running) {
			mRunning = running;
			// Every call resets the timestamp the one-minute expiry is measured from, even when
			// the state does not change.
			mLastStateChange = new Date();
		}

		/**
		 * Checks to see if the process is running.
		 * @return True if the process is running; false otherwise.
		 */
		final boolean isRunning()
		{
			return mRunning;
		}

		/**
		 * Gets the date of last process state change.
		 * @return Date of last process state change.
		 */
		final Date getLastStateChange() {
			return mLastStateChange;
		}
	}
}
