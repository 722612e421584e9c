/*
 * Names the parts of a user detail that can be requested, each as one bit or as all bits, so that
 * several parts can be asked for in one int.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Bit flags for selecting the parts of an AppUserDetail the server returns; values are combined
 * with bitwise OR.
 */
public enum AppUserDetailFields implements AbstractBaseEnum<Integer>
{
	RATING(0x01),

	ACTION_TYPE(0x02),

	/**
	 * The hex literal sets all 32 bits of an int, so the int value is -1.
	 */
	ALL(0xFFFFFFFF);

	@JsonCreator
	private AppUserDetailFields(final int value)
	{
		mValue = value;
	}

	private final int mValue;

	@Override
	public final Integer getValue()
	{
		return mValue;
	}

	/**
	 * True when every bit of this flag is set in the value.
	 */
	@Override
	public final boolean isMatch(final Object value)
	{
		final long input = TypeUtil.toLong(value).longValue();
		// Example: a value of 3 gives 1 & 3 = 1 for RATING, a match; a value of 2 gives 1 & 2 = 0,
		// no match.
		return this.getValue() == (this.getValue() & input);
	}
}
