/*
 * Names the game-list filters, each with a short code from 0 to 3 in declaration order; getValue
 * hands out the code and isMatch compares against it.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Which of the user's games a list shows, sent as the filterType parameter. Not registered for numeric JSON, so JSON uses the constant name (or the ordinal, equal to the code).
 */
public enum AppFilterType implements AbstractBaseEnum<Short>
{
    ALL((short)0),
    NOT_RATED_BY_USER((short)1),
    RATED_UP_BY_USER((short)2),
    RATED_DOWN_BY_USER((short)3);

    @JsonCreator
    AppFilterType(short value)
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
        // RATED_UP_BY_USER.
        return (this.mValue == TypeUtil.toShort(value));
    }
}
