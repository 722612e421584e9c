/*
 * Keeps named user state values as longs in a mutable hash map. The setters store booleans as 1 or
 * 0 and a NotificationFrequency as its long value. The getters read a missing key as 0 or false,
 * and toEncodedString flattens the map into text such as "a,1;b,0".
 */
package syvino.entities.users;

import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.Map;

public class UserState {

	public UserState() {
		mState = new HashMap<String, Long>();
	}

	/**
	 * Returns the live map, so a caller's changes to it change this state directly.
	 */
	public Map<String, Long> getState()
	{
		return mState;
	}

	public void setValue(String key, NotificationFrequency value)
	{
		mState.put(key, value.getValue().longValue());
	}

	public void setValue(String key, long value)
	{
		mState.put(key, value);
	}

	public void setValue(String key, boolean value)
	{
		final long longValue = value ? 1 : 0;
		mState.put(key, longValue);
	}

	public boolean hasValue(String key)
	{
		return(mState.get(key) != null);
	}

	public long getLongValue(String key)
	{
		final Long value = mState.get(key);
		return value == null ? 0 : value.longValue();
	}

	public boolean getBooleanValue(String key)
	{
		final Long value = mState.get(key);
		// Any positive value reads as true, so a stored 0 or a negative number reads as false.
		return (value != null && 0 < value);
	}

	public String toEncodedString()
	{
		final Joiner.MapJoiner mapJoiner = Joiner.on(userStateItemSeparator).withKeyValueSeparator(userStatePairSeparator);
		// Pairs appear in HashMap iteration order, not insertion order. A map of {a=1} encodes as
		// "a,1".
		return mapJoiner.appendTo(new StringBuilder(), mState.entrySet().iterator()).toString();
	}

	public void fromEncodedString(String userState) {
	}

	private final Map<String, Long> mState;
	private static final String userStateItemSeparator = ";";
	private static final String userStatePairSeparator = ",";
}
