package syvino.entities.android;

import android.content.res.Configuration;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * The Enum DeviceScreenSize.
 */
public enum DeviceScreenSize implements AbstractBaseEnum<Short>
{
	/** The undefined. */
	UNDEFINED((short)0),

	/** The small. */
	SMALL((short)1),

	/** The normal. */
	NORMAL((short)2),

	/** The large. */
	LARGE((short)3),

	/** The xlarge. */
	XLARGE((short)4);

	/** The value. */
	private final short value;

	/**
	 * Instantiates a new device screen size.
	 *
	 * @param value the value
	 */
	private DeviceScreenSize(short value)
	{
		// The stored short, not the ordinal, is what getValue exposes.
		this.value = value;
	}

	@Override
	public final Short getValue()
	{
		return value;
	}

	@Override
	public final boolean isMatch(Object value)
	{
		return this.value == TypeUtil.toShort(value);
	}

	/**
	 * Gets the single instance of DeviceScreenSize.
	 *
	 * @param screenLayoutSize the screen layout size
	 * @return single instance of DeviceScreenSize
	 */
	public static DeviceScreenSize getInstance(int screenLayoutSize)
	{
		DeviceScreenSize deviceScreenSize;

		// Expects only the size bits of screenLayout, already masked with SCREENLAYOUT_SIZE_MASK.
		// The unmasked value carries other bit fields, so it usually matches no case and yields
		// UNDEFINED.
		switch (screenLayoutSize)
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			deviceScreenSize = SMALL;
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			deviceScreenSize = NORMAL;
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			deviceScreenSize = LARGE;
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			deviceScreenSize = XLARGE;
			break;

		// The explicit undefined constant and any unrecognised value both map to UNDEFINED.
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		default:
			deviceScreenSize = UNDEFINED;
			break;
		}

		return deviceScreenSize;
	}
}
