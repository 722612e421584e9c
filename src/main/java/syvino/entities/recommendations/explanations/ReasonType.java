package syvino.entities.recommendations.explanations;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Reason kinds, each tied to a fixed numeric code. The code is what gets exchanged in JSON and
 * parcels, so existing codes must not be renumbered.
 */
public enum ReasonType implements AbstractBaseEnum<Short> {

	/// <summary>
	/// 	Represents an unknown reason type.
	/// </summary>
    UNKNOWN((short) 0),

    /// <summary>
    /// 	Represents a generic reason type.
    /// </summary>
    GENERIC((short) 1),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application.
    /// </summary>
    APPLICATION((short) 2),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting a category.
    /// </summary>
    CATEGORY((short) 3),

    /// <summary>
    /// 	Represents a recommendation reason type based on similarity to a user.
    /// </summary>
    SIMILARTOUSER((short) 4),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that is 
    ///     similar to a user's positively rated apps.
    /// </summary>
    SIMILARTOPOSITIVELYRATEDAPP((short) 5),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that is 
    ///     similar to other applications that a user currently has installed.
    /// </summary>
    SIMILARTOINSTALLEDAPP((short) 6),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that is 
    ///     similar to other applications that a user has used.
    /// </summary>
    SIMILARTOUSEDAPP((short) 7),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that a 
    ///     friend likes.
    /// </summary>
    FRIENDLIKESIT((short) 8),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that is 
    ///     popular in a location.
    /// </summary>
    POPULARINLOCATION((short) 9),

    /// <summary>
    /// 	Represents a recommendation reason type specifically suggesting an application that is 
    ///     popular.
    /// </summary>
    POPULAR((short) 10);

    /**
     * Codes must stay unique, because getType returns the first constant whose code matches.
     */
    private final short mValue;

    @JsonCreator
    private ReasonType(final short value) {
        mValue = value;
    }

    @Override
    public final Short getValue() {
        return mValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see syvino.framework.AbstractBaseEnum#isMatch(java.lang.Object)
     */
    @Override
    public final boolean isMatch(final Object value) {
        // Compares by numeric code rather than by constant, so a raw number can match this type.
        return mValue == TypeUtil.toShort(value);
    }

    /**
     * Maps a numeric code back to its constant by scanning all values. A code with no constant,
     * such as 11, gives null, and callers must handle that.
     */
    public static ReasonType getType(final short value) {
        for (final ReasonType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return null;
    }
};
