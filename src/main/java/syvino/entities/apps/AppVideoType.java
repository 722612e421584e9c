/*
 * Lists the ways a video can be opened, with short codes from 0 to 2 in declaration order.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * How AppDetail.videoId is opened. Not registered for numeric JSON, so JSON uses the constant name (or the ordinal, equal to the code).
 */
public enum AppVideoType implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0),
    YOUTUBE((short)1),
    BROWSER((short)2);

    @JsonCreator
    AppVideoType(short value)
    {
        this.mValue = value;
    }

    private final short mValue;

    @Override
    public final Short getValue()
    {
        return this.mValue;
    }

    @Override
    public final boolean isMatch(Object value)
    {
        // Compares this code with the value as converted by TypeUtil.toShort, so a Short 1 matches
        // YOUTUBE.
        return (this.mValue == TypeUtil.toShort(value));
    }
}
