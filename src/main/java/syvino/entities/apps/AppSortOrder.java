/*
 * Lists the sort orders, each with a short code from 0 to 3 in declaration order.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Sort order of app lists, sent as the sortOrder parameter.
 */
public enum AppSortOrder implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0),
    APPNAME((short)1),
    MOSTUSED((short)2),
    RECENTLYUSED((short)3);

    @JsonCreator
    AppSortOrder(short value)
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
        // Compares this code with the value as converted by TypeUtil.toShort, so a Short 2 matches
        // MOSTUSED.
        return (this.mValue == TypeUtil.toShort(value));
    }
}
