package syvino.entities.facts;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Declare call-to-action values and the values they map to
 *
 */
public enum CallToActionType implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0),

    GAME_DETAILS((short)1),

    RECOMMENDATIONS((short)2);

    // Members

    private final short mValue;

    // Constructors

    @JsonCreator
    CallToActionType(short inValue) { mValue = inValue; }

    // Abstract Base Enum implementation

    @Override
    public final Short getValue() { return mValue; }

    /**
     * True when TypeUtil.toShort converts the argument to this constant's code; for example,
     * GAME_DETAILS matches an argument that converts to 1.
     */
    @Override
    public final boolean isMatch(Object inObject)
    {
        return mValue == TypeUtil.toShort(inObject);
    }
}
