/*
 * Declares an empty Serializable type that IActionResolver uses to identify launch actions.
 */
package syvino.services.app;

import java.io.Serializable;

public interface IActivityLaunchActionType extends Serializable {
	// Marker interface
}
