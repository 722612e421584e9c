package syvino.services.app;

import java.lang.reflect.Type;

/**
 * Interface for defining a contract for determining what activity should be
 * invoked when an activity is launched by user interaction.
 */
public interface IActionResolver {
	/**
	 * Gets the default action to perform when activities are launched by user interaction.
	 * @return The default action to perform when activities are launched by user interaction.
	 */
	public IActivityLaunchActionType getDefaultAction();

	/**
	 * Takes an action type and returns a Fragment.
	 * @param actionType IActivityLaunchActionType
	 * @param params Additional optional parameters.
	 * @return AppFragment object.
	 */
	AppFragment resolveActionToFragment(IActivityLaunchActionType actionType, Object ... params);

	/**
	 * Takes an action type and returns the Type object for the activity that should be launched.
	 * @param currentActivity Source calling activity
	 * @param actionType IActivityLaunchActionType object.
	 * @return Type object for the activity that should be launched.
	 */
	Type resolveActionToActivity(AppActivity currentActivity, IActivityLaunchActionType actionType);
}
