/*
 * Drives a social login as a sequence of SocialSessionCreationStatus values. Every status change
 * goes through updateCreationStatus, which records it, logs out of the social service on failure
 * or cancel statuses, and posts the status value as an empty message to the inner
 * LoginResultHandler. That handler first lets handleLoginMessage react, and only
 * GOT_USER_INFO_FROM_PROVIDER starts the Syvino login through the abstract loginToSyvino. It then
 * passes the same message to the caller's handler. Subclasses supply the provider steps, and the
 * activity must route its result into onActivityResult after the provider's external dialog
 * closes.
 */
package syvino.services.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import syvino.entities.api.ApiResultCode;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.ApiResultException;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.EnumUtil;
import syvino.services.app.AppActivity;
import syvino.services.entities.LoginWrapper;
import syvino.services.events.ContextUpdateEvent;
import syvino.services.events.ContextUpdateEventType;

public abstract class LoginHandler
{
	/**
	 * Handles every status message posted by updateCreationStatus. The caller's handler gets the
	 * message only after handleLoginMessage has returned without throwing. That handler's
	 * handleMessage is called directly, so it runs on this handler's thread, not through the
	 * caller's own message queue. Any exception is logged and swallowed so the message loop keeps
	 * running.
	 */
	private static final class LoginResultHandler extends Handler
	{
		private final Handler mCallingLoginResultHandler;
		private final LoginHandler mLoginHanlder;

		private LoginResultHandler (final LoginHandler loginHandler, final Handler callingLoginResultHandler)
		{
			mLoginHanlder = loginHandler;
			mCallingLoginResultHandler = callingLoginResultHandler;
		}

		@Override
		public final void handleMessage (final Message msg)
		{
			try
			{
				mLoginHanlder.handleLoginMessage(msg);

				if (mCallingLoginResultHandler != null)
					mCallingLoginResultHandler.handleMessage(msg);
			}
			catch (final Throwable e)
			{
				LogManager.logWarning(e, "Failed to handle login result.");
			}
		}
	}

	protected AppActivity mCallingActivity;

	/**
	 * Last status passed to updateCreationStatus; cancelLogin decides from it whether a cancel
	 * applies.
	 */
	protected SocialSessionCreationStatus mCurrentSocialCreationStatus = SocialSessionCreationStatus.NO_PROVIDER_SESSION;
	protected Handler mLoginResultHandler;
	protected SocialService mSocialService;

	public LoginHandler (final SocialService socialService, final AppActivity activity, final Handler callingLoginResultHandler)
	{
		mSocialService = socialService;
		mCallingActivity = activity;
		// Created here, so the null check in updateCreationStatus only matters if a subclass
		// clears the field.
		mLoginResultHandler = new LoginResultHandler(this, callingLoginResultHandler);
	}

	/**
	 * EXTERNAL_DIALOG_CLOSED is reported before the service sees the result. A cancelled result
	 * then also reports LOGIN_CANCELED, which logs out of the provider.
	 */
	public final void onActivityResult (final int requestCode, final int resultCode, final Intent data)
	{
		updateCreationStatus(SocialSessionCreationStatus.EXTERNAL_DIALOG_CLOSED);

		mSocialService.authorizeCallback(requestCode, resultCode, data);
		if (Activity.RESULT_CANCELED == resultCode)
			updateCreationStatus(SocialSessionCreationStatus.LOGIN_CANCELED);
	}

	/**
	 * Refreshes the current authorization state and starts the provider login if it is needed.
	 * 
	 * @return True if the login to the provider was started, false otherwise.
	 */
	public boolean initiateAuth ()
	{
		// A true result means no provider login is needed. The base refreshAuthState returns
		// false, so the base flow reports NO_PROVIDER_SESSION and then LOGGING_IN_TO_PROVIDER, and
		// returns true.
		if (refreshAuthState())
			return false;

		updateCreationStatus(SocialSessionCreationStatus.LOGGING_IN_TO_PROVIDER);
		return true;
	}

	protected void handleLoginMessage (final Message msg)
	{
		// Unrecognised codes become UNKNOWN and are ignored. Only GOT_USER_INFO_FROM_PROVIDER
		// starts the Syvino login, and it expects msg.obj to be a SocialSession.
		final SocialSessionCreationStatus status = EnumUtil.tryParseEnum(SocialSessionCreationStatus.class, msg.what,
			SocialSessionCreationStatus.UNKNOWN);

		// Every other status, including UNKNOWN, passes through with no action here.
		switch (status)
		{
			case GOT_USER_INFO_FROM_PROVIDER:
				final HttpRequestCallback<LoginWrapper> o = new HttpRequestCallback<LoginWrapper>()
				{
					@Override
					public final void onResponse (final LoginWrapper loginWrapper)
					{
						// A null wrapper is reported as ERROR_LOGGING_IN_TO_PROVIDER. That is one
						// of the statuses that also logs out of the provider.
						if (loginWrapper == null)
						{
							LogManager.logError("Received null login wrapper");
							updateCreationStatus(SocialSessionCreationStatus.ERROR_LOGGING_IN_TO_PROVIDER);

							return;
						}

						// The SUCCESS message is queued before the logged-in event is dispatched
						// to listeners.
						updateCreationStatus(SocialSessionCreationStatus.SUCCESS_LOGGING_IN_TO_SYVINO);
						mCallingActivity.getEventDispatcher().dispatchEvent(
							new ContextUpdateEvent(ContextUpdateEventType.CONTEXT_UPDATE_LOGGED_IN, loginWrapper.getAuthProviderType(),
								loginWrapper.getLoginResult(), loginWrapper.getUser(), loginWrapper.getUserState()));
					}

					@Override
					public final void onFailure (final Throwable error)
					{
						// An INVALID_SESSION result is not logged as an error, but it still
						// reports ERROR_LOGGING_IN_TO_SYVINO and so logs out of the provider.
						if (!(error instanceof ApiResultException)
							|| (ApiResultCode.INVALID_SESSION.getValue().shortValue() != ((ApiResultException)error).getResultCode()))
							LogManager.logError(error, "Failure to log in to Syvino");

						updateCreationStatus(SocialSessionCreationStatus.ERROR_LOGGING_IN_TO_SYVINO);
					}
				};

				// Anything thrown synchronously here is reported as
				// ERROR_GETTING_USER_INFO_FROM_PROVIDER and logs out of the provider. That
				// includes a ClassCastException when msg.obj is not a SocialSession.
				try
				{
					updateCreationStatus(SocialSessionCreationStatus.LOGGING_IN_TO_SYVINO);
					loginToSyvino((SocialSession)msg.obj, o);
				}
				catch (final Throwable e)
				{
					LogManager.logError(e, "Failed to login to Syvino");
					updateCreationStatus(SocialSessionCreationStatus.ERROR_GETTING_USER_INFO_FROM_PROVIDER);
				}
				break;
		}
	}

	/**
	 * Subclasses start the Syvino login for the session and report its outcome through o, which
	 * does the remaining status reporting.
	 */
	protected abstract void loginToSyvino (final SocialSession socialSession, final HttpRequestCallback<LoginWrapper> o)
		throws FrameworkException;

	protected boolean refreshAuthState ()
	{
		updateCreationStatus(SocialSessionCreationStatus.NO_PROVIDER_SESSION);
		return false;
	}

	/**
	 * The base step only reports GETTING_USER_INFO_FROM_PROVIDER.
	 */
	protected void getUserInfoAndLogin ()
	{
		updateCreationStatus(SocialSessionCreationStatus.GETTING_USER_INFO_FROM_PROVIDER);
	}

	/**
	 * Acts only while the provider login is in progress. In any later stage a cancel is ignored.
	 */
	protected final void cancelLogin ()
	{
		if (SocialSessionCreationStatus.LOGGING_IN_TO_PROVIDER == mCurrentSocialCreationStatus)
		{
			updateCreationStatus(SocialSessionCreationStatus.LOGIN_CANCELED);
		}
	}

	/**
	 * The status is stored even when it cannot be posted. For failure and cancel statuses a null
	 * mSocialService returns early, so no message is sent at all. Otherwise the provider logout
	 * runs before the post. For example, LOGIN_CANCELED first logs out, then posts what = 0x1F =
	 * 31.
	 */
	protected final void updateCreationStatus (final SocialSessionCreationStatus socialCreationStatus)
	{
		mCurrentSocialCreationStatus = socialCreationStatus;

		if (mLoginResultHandler == null)
			LogManager.logError("Failed to send creation status update. Result hander is invalid, status %d",
				mCurrentSocialCreationStatus);
		else
		{
			switch (mCurrentSocialCreationStatus)
			{
				case ERROR_LOGGING_IN_TO_PROVIDER:
				case ERROR_GETTING_USER_INFO_FROM_PROVIDER:
				case USER_NOT_SETUP_ON_PROVIDER:
				case ERROR_LOGGING_IN_TO_SYVINO:
				case LOGIN_CANCELED:
					if (mSocialService == null)
					{
						LogManager.logWarning("Social service is invalid. Will not invoke logout on social service.");
						return;
					}

					mSocialService.logout();
					break;
				default:
					break;
			}

			mLoginResultHandler.sendEmptyMessage(socialCreationStatus.getValue());
		}
	}
}
