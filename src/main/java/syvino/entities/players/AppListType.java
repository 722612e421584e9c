package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**************************************************************
 *
 * <summary>
 * The various types of generated lists.
 * </summary>
 *
 **************************************************************/
public enum AppListType implements AbstractBaseEnum<Short> {
	/**
	 * These codes are written to parcels by AppList and parsed back, so existing numbers must not
	 * change or be reused.
	 */
	UNKNOWN((short)0),

	// Most recent user based lists
	RECENTLY_PLAYED((short)1),
	RECENTLY_RECOMMENDED((short)2),
	MOST_PLAYED((short)3),
	MOST_LIKED((short)4),

	BEST_REVIEWED((short)5),

	// Most recent friend based lists
	FRIENDS_RECENTLY_PLAYED((short)6),
	FRIENDS_RECENTLY_RECOMMENDED((short)7),
	FRIENDS_MOST_PLAYED((short)8),
	FRIENDS_MOST_LIKED((short)9),

	// Currently playing list
	CURRENTLY_PLAYING((short)10),

	// List containing new games
	NEW_GAMES((short)11),

	// A list whose contents is flexible
	FLEXIBLE((short)12);

	private final short mValue;

	/// <summary>
	/// Instantiates an object of this type with the specified value.
	/// </summary>
	/// <param name="value">The value of the enumeration.</param>
	@JsonCreator
	private AppListType(short value) {
		this.mValue = value;
	}

	@Override
	public final Short getValue() {
		return this.mValue;
	}

	@Override
	public final boolean isMatch(Object value) {
		// The argument is converted with TypeUtil.toShort before it is compared.
		return this.mValue == TypeUtil.toShort(value);
	}
}
