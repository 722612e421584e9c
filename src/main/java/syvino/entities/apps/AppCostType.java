/*
 * Defines three cost categories with fixed codes 0 to 2; getValue exposes the code as a Short, and
 * isMatch tests another value after converting it through TypeUtil.toShort.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum AppCostType implements AbstractBaseEnum<Short>
{
    ALL((short)0),
    FREE((short)1),
    PAID((short)2);

    @JsonCreator
    AppCostType(short value)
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
