package syvino.services.app;

import syvino.entities.sessions.MobileSessionData;

/**
 * The contract that an object must adhere to in order to participate in a startup sequence.
 */
public interface IStartupSequenceCaller {

	/**
	 * Returns the default mobile session data.
	 * @return The default mobile session data.
	 */
	MobileSessionData getDefaultSessionData();

	/**
	 * Sets the mobile session data.
	 * @param sessionData Mobile session data to use for startup
	 */
	void setSessionData(MobileSessionData sessionData);

	/**
	 * Invoked to signal that startup has been completed.
	 * @param result The result of the startup sequence.
	 */
	void startupComplete(StartupSequenceResult result);

	/**
	 * The result of the startup sequence.
	 */
	public static enum StartupSequenceResult {
		/**
		 * Authentication failure.
		 */
		AUTHENTICATION_FAILURE,

		/**
		 * No connectivity.
		 */
		NO_CONNECTIVITY,

		/**
		 * Success.
		 */
		SUCCESS
	};
}
