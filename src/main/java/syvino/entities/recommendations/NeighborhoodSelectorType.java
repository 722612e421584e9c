package syvino.entities.recommendations;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Neighborhood Selector Type enum.
 */
public enum NeighborhoodSelectorType implements AbstractBaseEnum<Short>
{
	// Selector types.
	@SuppressWarnings("unused")
	UNKNOWN((short) 0),

	/**
	 * Neighborhood selected for the App that was rated by the User.
	 */
	APP_RATED((short) 1),

	/**
	 * Neighborhood selected for the App that was installed by the User.
	 */
	APP_INSTALLED((short) 2),

	/**
	 * Neighborhood selected for the App that was saved by the User
	 */
	APP_SAVED((short) 3),

	/**
	 * Neighborhood based on a User Set.
	 */
	USER_SET((short) 4),

	/**
	 * Neighborhood selected for the App that was rated down by the User
	 */
	APP_RATED_DOWN((short) 5),

	/**
	 * Neighborhood selected for the App that was skipped by the User
	 */
	APP_SKIPPED((short) 6),

	/**
	 * Neighborhood selected for the App that was two thumbs up rated by the User
	 */
	APP_TWO_THUMBS_UP((short) 7),

	/**
	 * Neighborhood selected for the App that was two thumbs down rated by the User
	 */
	APP_TWO_THUMBS_DOWN((short) 8),

	/**
	 * Neighborhood selected for the App that is above the average session duration by the User
	 */
	APP_ABOVE_AVERAGE_SESSION_DURATION((short) 11),

	/**
	 * Neighborhood selected for the App that is below the average session duration by the User
	 */
	APP_BELOW_AVERAGE_SESSION_DURATION((short) 12);

	/**
	 * Value.
	 */
	private final short value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            Value.
	 */
	@SuppressWarnings("unused")
	@JsonCreator
	private NeighborhoodSelectorType(short value)
	{
		this.value = value;
	}

	/**
	 * Returns the numeric code rather than ordinal(). Codes stay fixed when constants are
	 * reordered, while ordinals shift.
	 */
	@Override
	public final Short getValue()
	{
		return value;
	}

	/**
	 * Compares this constant's code with the argument after TypeUtil.toShort converts it. This is
	 * how a raw numeric code is mapped to a constant.
	 */
	@Override
	public final boolean isMatch(Object value)
	{
		return this.value == TypeUtil.toShort(value);
	}
}
