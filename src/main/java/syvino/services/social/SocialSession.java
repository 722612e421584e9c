/*
 * Base for provider sessions that carry a network id and name. A single static socialSession,
 * shared by all subclasses, backs isValidSession. restoreSession rebuilds a session for a stored
 * provider type and immediately logs it in to the player service, reporting the outcome through
 * the caller's callback.
 */
package syvino.services.social;

import android.content.Context;

import syvino.entities.security.AuthProviderType;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.IServiceProvider;
import syvino.services.ServiceManager;
import syvino.services.entities.LoginWrapper;
import syvino.services.social.facebook.FacebookSession;
import syvino.services.social.google.GoogleSession;

public abstract class SocialSession
{
	/**
	 * One slot for the whole process, so it holds at most one provider's session at a time.
	 */
	protected static SocialSession socialSession;

	public final String getNetworkId ()
	{
		return networkId;
	}

	public final String getNetworkName ()
	{
		return networkName;
	}

	protected String networkId;
	protected String networkName;

	protected SocialSession ()
	{
	}

	protected SocialSession (final String networkId, final String networkName)
	{
		this.networkId = networkId;
		this.networkName = networkName;
	}

	/**
	 * Needs exact class equality, so a subclass of sessionProvider does not match, and the session
	 * must also report itself valid.
	 */
	protected static boolean isValidSession (final Class<?> sessionProvider)
	{
		return (socialSession != null) && socialSession.getClass().equals(sessionProvider) && socialSession.isSessionValid();
	}

	/**
	 * A null provider type or service manager returns null without any request. A provider other
	 * than FACEBOOK or GOOGLE leaves session null, and login is still called with it.
	 */
	public static SocialSession restoreSession (final ServiceManager serviceManager, final Context context,
		final AuthProviderType providerType, final HttpRequestCallback<LoginWrapper> callback)
		throws FrameworkException
	{
		SocialSession session = null;
		if ((providerType == null) || (serviceManager == null))
			return session;

		switch (providerType)
		{
			case FACEBOOK:
				session = FacebookSession.restore(context);
				break;

			case GOOGLE:
				session = GoogleSession.restore(context);
				break;
		}

		serviceManager.getPlayerService().login(session, true, callback);
		return session;
	}

	public abstract boolean isSessionValid ();

	public abstract void login (IServiceProvider serviceProvider, boolean invokeDir,
		HttpRequestCallback<LoginWrapper> callback)
		throws FrameworkException;
}
