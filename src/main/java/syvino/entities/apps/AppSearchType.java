/*
 * Lists the kinds of app search, each with a short code from 0 to 7 in declaration order that
 * getValue sends.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Kind of app search or listing, sent as the searchType parameter.
 */
public enum AppSearchType implements AbstractBaseEnum<Short>
{
    RELEVANT((short)0),
    NEWEST((short)1),
    TOPRATED((short)2),
    INSTALLED((short)3),
    USAGE((short)4),
    PENDINGRATING((short)5),
    HASRATED((short)6),
    SAVED((short)7);

    @JsonCreator
    AppSearchType(short value)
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
        // Compares this code with the value as converted by TypeUtil.toShort, so a Short 5 matches
        // PENDINGRATING.
        return (this.mValue == TypeUtil.toShort(value));
    }
}
