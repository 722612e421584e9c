package syvino.entities.android;

import android.util.DisplayMetrics;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * The Enum DeviceDpiType.
 */
public enum DeviceDpiType implements AbstractBaseEnum<Short>
{
	/** The default. */
	DEFAULT((short)0),

	/** The low. */
	LOW((short)1),

	/** The medium. */
	MEDIUM((short)2),

	/** The high. */
	HIGH((short)3),

	/** The xhigh. */
	XHIGH((short)4);

	/** The value. */
	private final short value;

	/**
	 * Instantiates a new device dpi.
	 *
	 * @param value the value
	 */
	private DeviceDpiType(short value)
	{
		this.value = value;
	}

	@Override
	public final Short getValue()
	{
		return value;
	}

	/**
	 * Compares the stored number, not the ordinal, with the given value converted by
	 * TypeUtil.toShort.
	 */
	@Override
	public final boolean isMatch(Object value)
	{
		return this.value == TypeUtil.toShort(value);
	}

	/**
	 * Gets the single instance of DeviceDpi.
	 *
	 * @param densityDpi the density dpi
	 * @return single instance of DeviceDpi
	 */
	public static DeviceDpiType getInstance(int densityDpi)
	{
		DeviceDpiType deviceDpi;

		// Only the four exact DisplayMetrics constants map to named types. Any other density falls
		// to DEFAULT, for example 160 gives MEDIUM but 200 gives DEFAULT.
		switch (densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			deviceDpi = LOW;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			deviceDpi = MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			deviceDpi = HIGH;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			deviceDpi = XHIGH;
			break;
		default:
			deviceDpi = DEFAULT;
			break;
		}

		return deviceDpi;
	}
}
