/*
 * States for initialization: UNKNOWN, SUCCESS, NETWORK_ISSUE or GENERAL_FAILURE.
 */
package syvino.framework.app;

public enum FrameworkInitializationState {

	UNKNOWN,

	SUCCESS,

	NETWORK_ISSUE,

	GENERAL_FAILURE
}
