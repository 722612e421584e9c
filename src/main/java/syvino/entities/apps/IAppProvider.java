/*
 * Lets items of different kinds hand over their App and its name through one type.
 */
package syvino.entities.apps;

/**
 * Anything that can hand out an App and its display name.
 */
public interface IAppProvider
{
	App getApp();

	String getAppName();
}
