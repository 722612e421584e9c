package syvino.services.events;

/**
 * This could get called several ways including at
 * user login, user restore, or upon logout
 */
public final class UserAuthenticationEvent 
	extends CommonAuthenticationEvent
{
	/**
	 * Construct the event from the details of another authentication event
	 * @param eventType A specific event sub-type
	 * @param commonAuthenticationEvent The event providing the authentication details
	 */
	public UserAuthenticationEvent(UserAuthenticationEventType eventType, CommonAuthenticationEvent commonAuthenticationEvent)
	{
		// Always
		super(eventType, commonAuthenticationEvent.getAuthProviderType(), commonAuthenticationEvent.getLoginResult(), commonAuthenticationEvent.getUser(), commonAuthenticationEvent.getUserState());
	}
}
