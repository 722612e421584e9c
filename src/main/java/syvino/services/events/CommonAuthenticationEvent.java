package syvino.services.events;

import syvino.entities.security.AuthProviderType;
import syvino.entities.social.LoginResultCode;
import syvino.entities.users.MobileUser;
import syvino.entities.users.UserState;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventType;

/**
 * Provides common information shared by different types of authentication events
 */
public class CommonAuthenticationEvent 
	extends FrameworkEvent
{
	// Local storage
	private AuthProviderType authProviderType = AuthProviderType.UNKNOWN;
	/**
	 * The UNKNOWN defaults never survive construction: every public constructor passes through the
	 * five-argument one, which assigns all four fields. A null argument leaves the field null.
	 */
	private MobileUser user;
	private LoginResultCode loginResult = LoginResultCode.UNKNOWN;
	private UserState userState;
	
	/**
	 * Hide the default constructor
	 * @param eventType The event type
	 */
	private CommonAuthenticationEvent(IFrameworkEventType eventType)
	{
		// Initialize the base
		super(eventType);
	}
	
	/**
	 * Event constructor for events where no user or state is available
	 * @param eventType The event type
	 * @param authProviderType The authentication provider type
	 * @param loginResult The login result code
	 */
	public CommonAuthenticationEvent(IFrameworkEventType eventType, AuthProviderType authProviderType, LoginResultCode loginResult)
	{
		// Redirect to the proper instance
		this(eventType, authProviderType, loginResult,  null, null);
	}
	
	/**
	 * Complex event construction with all info provided
	 * @param eventType The event type
	 * @param authProviderType The authentication provider type
	 * @param loginResult The login result code
	 * @param user The user involved in the event
	 * @param userState The state for the user at the time of the event
	 */
	public CommonAuthenticationEvent(IFrameworkEventType eventType, AuthProviderType authProviderType, LoginResultCode loginResult, MobileUser user, UserState userState)
	{
		// Create the object with the base
		this(eventType);
		
		// Save context
		this.authProviderType = authProviderType;
		// Values are stored as given, with no null or UNKNOWN checks.
		this.loginResult = loginResult;
		this.user = user;
		this.userState = userState;
	}
	
	/**
	 * Getter for the authentication provider type
	 * @return The authentication provider type
	 */
	public final AuthProviderType getAuthProviderType()
	{
		return this.authProviderType;
	}
	
	/**
	 * Getter for the user involved in the event
	 * @return The user involved in the event
	 */
	public final MobileUser getUser()
	{
		return this.user;
	}
	
	/**
	 * Getter for the user state link for the user involved in the event
	 * @return The user state link for the user involved in the event
	 */
	public final UserState getUserState()
	{
		return this.userState;
	}
	
	/**
	 * Getter for the login result code
	 * @return The login result code
	 */
	public final LoginResultCode getLoginResult()
	{
		return this.loginResult;
	}
}
