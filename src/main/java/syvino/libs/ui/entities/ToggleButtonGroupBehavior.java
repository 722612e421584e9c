package syvino.libs.ui.entities;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Selection behavior of a toggle button group, held as the raw integer 1 or 2; getValue, isMatch
 * and toEnum all work with these numbers.
 */
public enum ToggleButtonGroupBehavior implements AbstractBaseEnum {
	RADIO(1),
	CHECK_BOX(2);

	private final int mValue;

	@JsonCreator
	private ToggleButtonGroupBehavior(final int enumValue) {
		mValue = enumValue;
	}


	/**
	 * Obtain the raw underlying value that corresponds to this enumeration value.
	 *
	 * @return the integer value of this enum.
	 */
	@Override
	public final Object getValue() {
		return mValue;
	}


	/**
	 * Tells whether or not this enum matches the given raw value.
	 *
	 * @param otherValue the raw value to be compared with.
	 *
	 * @return <code>true</code> if the current enum is the equivalent constant to the given value, <code>false</code> otherwise.
	 */
	@Override
	public final boolean isMatch(final Object otherValue) {
		int nativeValue = TypeUtil.toInt(otherValue);
		return mValue == nativeValue;
	}


	/**
	 * Return the <code>ToggleButtonGroupBehavior</code> object that corresponds to the given integer value.
	 *
	 * @param valueInt the integer value that needs to be converted to a ToggleButtonGroupBehavior enum.
	 *
	 * @return the {@link ToggleButtonGroupBehavior} object; {@link #RADIO} for unknown values.
	 */
	public static ToggleButtonGroupBehavior toEnum(int valueInt) {
		ToggleButtonGroupBehavior returnValue = ToggleButtonGroupBehavior.RADIO;
		switch (valueInt) {

			default:
			// Any other value, including 0 or negatives, falls through to RADIO, so toEnum never
			// returns null.
			case 1:
				returnValue = ToggleButtonGroupBehavior.RADIO;
				break;

			case 2:
				returnValue = ToggleButtonGroupBehavior.CHECK_BOX;
				break;

		}
		return returnValue;
	}
}
