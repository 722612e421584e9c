/*
 * Pairs each source with a short code for the server and a lower-case name for analytics; getValue
 * and isMatch use the code and getString the name.
 */
package syvino.entities.apps;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * The screen or feature through which the user reached an app, sent as the relationSrc parameter.
 */
public enum UserAppRelationSource implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0, "unknown"),
    RECOMMENDATION((short)1, "recommendation"),
    SEARCH((short)2, "search"),
    MY_GAMES((short)3, "my_games"),
    APP_DETAILS((short)4, "app_details"),
    DEVICE_NOTIFICATION((short)5, "device_notification");

    UserAppRelationSource(short value, String string)
    {
        this.mValue = value;
        this.mString = string;
    }

    private final short mValue;

    private final String mString;

    @Override
    public final Short getValue()
    {
        return this.mValue;
    }

    @Override
    public final boolean isMatch(Object value)
    {
        // Matches on the numeric code only, never on the analytics name; for example, a Short 3
        // matches MY_GAMES.
        return (this.mValue == TypeUtil.toShort(value));
    }

    /**
     * The name used for analytics click events.
     */
    public final String getString()
    {
        return this.mString;
    }
}
