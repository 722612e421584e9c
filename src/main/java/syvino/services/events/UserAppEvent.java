package syvino.services.events;

import syvino.entities.apps.App;
import syvino.entities.apps.AppUserActionType;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventType;

public final class UserAppEvent
	extends FrameworkEvent
{
	// Local storage
	private long appId;
	private String packageName;
	private short oldRating;
	private short newRating;
	
	/**
	 * Create an instance of the class
	 * @param eventType The event type
	 */
	public UserAppEvent(IFrameworkEventType eventType)
	{
		super(eventType);
	}
	
	/**
	 * Create an instance of the class
	 * @param eventType The event type
	 * @param appId The application id for the event, if known
	 * @param oldRating The old (current) rating of the app for the user for a change to the rating, if known
	 * @param newRating The new rating that the user is being asked to confirm and save, if known
	 */
	public UserAppEvent(IFrameworkEventType eventType, long appId, short oldRating, short newRating)
	{
		// Call the more generic base class inherited constructor
		this(eventType);
		
		// Save the context locally
		this.oldRating = oldRating;
		this.newRating = newRating;
		this.appId = appId;
	}
	
	/**
	 * Create an instance of the class
	 * @param eventType The event type
	 * @param appId The application id for the event, if known
	 */
	private UserAppEvent(IFrameworkEventType eventType, long appId)
	{
		// Call the more generic base class inherited constructor
		this(eventType, appId, (short)0, (short)0);
	}
	
	/**
	 * Create an instance of the class
	 * @param eventType The event type
	 * @param packageName The package name of the application (unique key for apps on Android)
	 */
	public UserAppEvent(IFrameworkEventType eventType, String packageName)
	{
		// Call the base class inherited constructor
		this(eventType, (long)0);
		
		// Save the package name
		this.packageName = packageName;
	}
	
	/**
	 * Getter for the application id specific to the event
	 * @return The application id specific to the event
	 */
	public final long getAppId()
	{
		return this.appId;
	}
	
	/**
	 * Getter for the old rating specific to the event
	 * @return The old rating specific to the event
	 */
	public final short getOldRating()
	{
		return this.oldRating;
	}
	
	/**
	 * Getter for the new rating specific to the event
	 * @return The new rating specific to the event
	 */
	public final short getNewRating()
	{
		return this.newRating;
	}
	
	/**
	 * Getter for the package name specific to the event
	 * @return The package name specific to the event
	 */
	public final String getPackageName()
	{
		return this.packageName;
	}
	
	/**
	 * Generate an event based on the type and pass through other info
	 * @param action The user action type value
	 * @param app The application involved in the action
	 * @param preResponse True if this is pre, false for post
	 * @return An instance of the event
	 */
	public static UserAppEvent getInstance(AppUserActionType action, App app, boolean preResponse)
	{
		// Transform type
		UserAppEventType eventType = UserAppEventType.UNKNOWN;
		switch (action)
		{
			case DELETED:
			{
				// Use the appropriate enum for pre vs post
				if (preResponse)
				{
					eventType = UserAppEventType.PRE_USER_DELETED_APP;
				}
				else
				{
					eventType = UserAppEventType.USER_DELETED_APP;
				}
				break;
			}
			case SAVED:
			{
				// Use the appropriate enum for pre vs post
				if (preResponse)
				{
					eventType = UserAppEventType.PRE_USER_SAVED_APP;
				}
				else
				{
					eventType = UserAppEventType.USER_SAVED_APP;
				}
				break;
			}
			case SKIPPED:
			{
				// Use the appropriate enum for pre vs post
				if (preResponse)
				{
					eventType = UserAppEventType.PRE_USER_SKIPPED_APP;
				}
				else
				{
					eventType = UserAppEventType.USER_SKIPPED_APP;
				}
				break;
			}
			default:
			{
				// Other actions have no corresponding event type
				break;
			}
		}
		return new UserAppEvent(eventType, app.getAppId());
	}
}
