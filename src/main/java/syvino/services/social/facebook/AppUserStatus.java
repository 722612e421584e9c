package syvino.services.social.facebook;

/**
 * Filter of a friend query on whether the friends use this app.
 */
public enum AppUserStatus
{
	NOT_APP_USER
}
