package syvino.framework.caching;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Object implementing basic item caching logic.
 */
public final class CacheItem<T>
{
	@JsonProperty("value")
	private T value;
	
	/**
	 * Not serialized; an item built through the constructor, including by Jackson, starts its
	 * lifetime at that moment.
	 */
	@JsonIgnore
	private Date firstAccessDt;

	/**
	 * Initializes a new instance of <code>CacheItem</code>.
	 * @param value The item value.
	 */
	@JsonCreator
	public CacheItem(T value)
	{
		this.value = value;
		firstAccessDt = new Date();
	}

	/**
	 * @return Retrieves item value.
	 */
	public final T getValue()
	{
		return value;
	}
	
	/**
	 * Sets item value.
	 * @param value Item value.
	 */
	public final void setValue(T value)
	{
		// Replacing the value does not reset firstAccessDt, so the lifetime still counts from
		// construction.
		this.value = value;
	}
	
	/**
	 * Checks if the current item has expired.
	 * @param expirationDuration Number of milliseconds after which an item is considered to have expired.
	 * @return True: The item has expired. False: The item has not yet expired, or cache item lifetime is not constrained.
	 */
	public final boolean hasExpired(int expirationDuration)
	{
		boolean expired = false;
		
		// Zero disables expiry. A negative duration puts the deadline before creation, so the item
		// reads as expired at once.
		if(expirationDuration != 0)
		{
			Calendar expiredCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			expiredCal.setTime(firstAccessDt);
			expiredCal.add(Calendar.MILLISECOND, expirationDuration);
			
			// The check is strictly before. An item created at 10:00:00.000 with 5000 ms is still
			// live at 10:00:05.000 and expired one millisecond later.
			expired = expiredCal.getTime().before(new Date());
		}
		
		return expired;
	}
}
