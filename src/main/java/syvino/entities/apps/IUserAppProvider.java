/*
 * Adds access to the UserApp behind the provided App.
 */
package syvino.entities.apps;

/**
 * An item that wraps a UserApp.
 */
public interface IUserAppProvider extends IAppProvider
{
	UserApp getUserApp();
}
