/*
 * Only UNKNOWN, with code 0, is defined, so isMatch is true only for a value that TypeUtil.toShort
 * turns into 0.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Kind of relation between a user and an app in server payloads.
 */
public enum UserToAppRelationType implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0);

    @JsonCreator
    UserToAppRelationType(short value)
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
        return (this.mValue == TypeUtil.toShort(value));
    }
}
