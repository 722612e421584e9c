/*
 * Logs the user out of the auth provider and then of the Syvino player service. getHandler builds
 * a Facebook or Google subclass from an explicit provider type or from the context's current one,
 * and the subclass supplies getSocialService. resetUser sends the player-service logout along with
 * the installed package names. It reports to an optional listener with message 1 on a confirmed
 * sign-out and 2 otherwise, and a confirmed sign-out also dispatches CONTEXT_UPDATE_LOGGED_OUT.
 */
package syvino.services.social;

import android.os.Handler;

import syvino.entities.contexts.SyvinoContext;
import syvino.entities.security.AuthProviderType;
import syvino.entities.social.LoginResultCode;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.services.ServiceManager;
import syvino.services.events.ContextUpdateEvent;
import syvino.services.events.ContextUpdateEventType;
import syvino.services.social.facebook.FacebookLogoutHandler;
import syvino.services.social.google.GoogleLogoutHandler;

import java.util.List;

public abstract class LogoutHandler
{
	/**
	 * May be null; each send is guarded.
	 */
	private Handler logoutListener;
	protected ServiceManager serviceManager;

	public LogoutHandler (final ServiceManager serviceManager, final Handler logoutListener)
	{
		this.serviceManager = serviceManager;
		this.logoutListener = logoutListener;
	}

	/**
	 * A provider logout failure is only logged, so the Syvino reset still runs. The reset is not
	 * forced, so it runs only when the context is authenticated.
	 */
	public final void logout ()
	{
		try
		{
			getSocialService().logout();
		}
		catch (final Throwable e)
		{
			LogManager.logError(e, "Exception while attempting to logout out of social session");
		}

		resetUser(serviceManager, logoutListener, false);
	}

	public static LogoutHandler getHandler (final ServiceManager serviceManager, final Handler logoutListener)
	{
		return LogoutHandler.getHandler(serviceManager, logoutListener, null);
	}

	/**
	 * When no handler can be chosen, nothing runs, not even the Syvino reset. No listener is
	 * attached, so no result message is sent.
	 */
	public static void logout (final AuthProviderType identityProviderType, final ServiceManager serviceManager)
	{
		final LogoutHandler logoutHandler = LogoutHandler.getHandler(serviceManager, null, identityProviderType);
		if (logoutHandler != null)
			logoutHandler.logout();
	}

	/**
	 * With forceResetState true, the player logout is sent even for an unauthenticated context. An
	 * exception before the request, such as from reading installed apps, is only logged, and the
	 * listener gets no message.
	 */
	public static void resetUser (final ServiceManager serviceManager, final Handler logoutListener,
		final boolean forceResetState)
	{
		try
		{
			final SyvinoContext syvinoContext = serviceManager.getContextProvider().getSyvinoContext();
			if (forceResetState || syvinoContext.isAuthenticated())
			{
				final HttpRequestCallback<Boolean> responseHandler = new HttpRequestCallback<Boolean>()
				{
					@Override
					public final void onResponse (final Boolean isSignedOue)
					{
						// Only Boolean.TRUE yields 1; null and false both yield 2, like onFailure.
						int messageCode = 1;
						if ((isSignedOue != null) && isSignedOue)
						{
							// The provider type comes from the context read before the request was
							// sent.
							serviceManager.getEventDispatcher().dispatchEvent(
								new ContextUpdateEvent(ContextUpdateEventType.CONTEXT_UPDATE_LOGGED_OUT,
									syvinoContext.getAuthProviderType(), LoginResultCode.UNKNOWN));
						}
						else
						{
							messageCode = 2;
						}

						if (logoutListener != null)
							logoutListener.sendEmptyMessage(messageCode);
					}

					@Override
					public final void onFailure (final Throwable error)
					{
						if (logoutListener != null)
							logoutListener.sendEmptyMessage(2);
					}
				};

				final List<String> installedPackageNames = AppUtil.getInstalledApps(serviceManager.getContextProvider()
					.getAndroidContext());
				serviceManager.getPlayerService().logout(installedPackageNames, responseHandler);
			}
		}
		catch (final Throwable e)
		{
			LogManager.logError(e, "Failed to reset user.");
		}
	}

	/**
	 * A null type is resolved from the context. If the context has no type, or the type is neither
	 * FACEBOOK nor GOOGLE, the result is null.
	 */
	private static LogoutHandler getHandler (final ServiceManager serviceManager, final Handler logoutListener,
		AuthProviderType authProviderType)
	{
		LogoutHandler logoutHandler = null;

		if (authProviderType == null)
		{
			final SyvinoContext syvinoContext = serviceManager.getContextProvider().getSyvinoContext();
			authProviderType = syvinoContext.getAuthProviderType();

			if (authProviderType == null)
				return logoutHandler;
		}

		switch (authProviderType)
		{
			case FACEBOOK:
				logoutHandler = new FacebookLogoutHandler(serviceManager, logoutListener);
				break;

			case GOOGLE:
				logoutHandler = new GoogleLogoutHandler(serviceManager, logoutListener);
				break;
		}

		return logoutHandler;
	}

	protected abstract SocialService getSocialService ();
}
