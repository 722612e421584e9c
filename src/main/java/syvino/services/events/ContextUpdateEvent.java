package syvino.services.events;

import syvino.entities.security.AuthProviderType;
import syvino.entities.social.LoginResultCode;
import syvino.entities.users.MobileUser;
import syvino.entities.users.UserState;

/**
 * This could get called several ways including at
 * user login, user restore, or upon logout
 */
public final class ContextUpdateEvent 
	extends CommonAuthenticationEvent
{
	/**
	 * Construct the event with the login result information
	 * @param eventType A specific event sub-type
	 * @param authProviderType The authentication provider type
	 * @param loginResult The login result code value
	 */
	public ContextUpdateEvent(ContextUpdateEventType eventType, AuthProviderType authProviderType, LoginResultCode loginResult)
	{
		// Always
		super(eventType, authProviderType, loginResult);
	}

	/**
	 * Construct the event with all available information
	 * @param eventType A specific event sub-type
	 * @param authProviderType The authentication provider type
	 * @param loginResult The login result code value
	 * @param user The user involved in the change
	 * @param userState The current state of the user
	 */
	public ContextUpdateEvent(ContextUpdateEventType eventType, AuthProviderType authProviderType, LoginResultCode loginResult, MobileUser user, UserState userState)
	{
		// Always
		super(eventType, authProviderType, loginResult, user, userState);
	}
}
