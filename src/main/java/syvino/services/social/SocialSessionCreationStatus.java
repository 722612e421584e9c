package syvino.services.social;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Values travel as Message.what and are parsed back, so they must stay unique. Gaps separate the
 * stage groups.
 */
public enum SocialSessionCreationStatus implements AbstractBaseEnum<Integer>
{
	UNKNOWN(0x00),

	// Logging in to auth provider stage (e.g. Facebook)
	LOGGING_IN_TO_PROVIDER(0x01), ERROR_LOGGING_IN_TO_PROVIDER(0x02),

	// Provider session stages
	NO_PROVIDER_SESSION(0x03), LOGGED_IN_TO_PROVIDER(0x05),

	// Gettting player info from auth provider
	GETTING_USER_INFO_FROM_PROVIDER(0x0B), ERROR_GETTING_USER_INFO_FROM_PROVIDER(0x0C), GOT_USER_INFO_FROM_PROVIDER(0x0D),
	USER_NOT_SETUP_ON_PROVIDER(0x0E),

	// Login phase stages
	LOGGING_IN_TO_SYVINO(0x15), ERROR_LOGGING_IN_TO_SYVINO(0x16), SUCCESS_LOGGING_IN_TO_SYVINO(0x17),

	// Cancellation and external dialog stages
	LOGIN_CANCELED(0x1F), EXTERNAL_DIALOG_CLOSED(0x20);

	private final int mValue;

	@JsonCreator
	SocialSessionCreationStatus (final int value)
	{
		mValue = value;
	}

	public final Integer getValue ()
	{
		return mValue;
	}

	@Override
	public final boolean isMatch (final Object rhs)
	{
		// rhs is converted through TypeUtil.toInt, so any value that converts to the same integer
		// matches.
		return mValue == TypeUtil.toInt(rhs).intValue();
	}
}
