/*
 * Maps the numeric codes 0 to 5 to content-rating constants, each holding its code, a display text
 * built on first request, and a lookup from code back to constant. getValue returns the code as a
 * Short, and isMatch compares it with any value converted through TypeUtil.toShort.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Strings;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum AppContentRating implements AbstractBaseEnum<Short>
{
    UNKNOWN       ((short)0),
    NOT_RATED     ((short)1),
    EVERYONE      ((short)2),
    LOW_MATURITY  ((short)3),
    MEDIUM_MATURITY((short)4),
    HIGH_MATURITY ((short)5);

    @JsonCreator
    AppContentRating(short value)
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

    /**
     * Not final: getDescription fills it on first call and reuses it afterwards, so the cached
     * text is shared by every use of that constant.
     */
    private String mDescription;

    public final String getDescription()
    {
        if(!Strings.isNullOrEmpty(this.mDescription))
            return this.mDescription;

        switch(this.mValue)
        {
            case 0: this.mDescription = "Unknown"; break;
            // NOT_RATED (code 1) gets the same "Unknown" text as code 0, so the description alone
            // cannot tell the two apart.
            case 1: this.mDescription = "Unknown"; break;
            case 2: this.mDescription = "For Everyone"; break;
            case 3: this.mDescription = "Low Maturity"; break;
            case 4: this.mDescription = "Medium Maturity"; break;
            case 5: this.mDescription = "High Maturity"; break;
            default: this.mDescription = "Unknown";
        }
        return this.mDescription;
    }

    public static AppContentRating getAppContentRating(short value)
    {
        switch(value)
        {
            case 0: return UNKNOWN;
            case 1: return NOT_RATED;
            case 2: return EVERYONE;
            case 3: return LOW_MATURITY;
            case 4: return MEDIUM_MATURITY;
            case 5: return HIGH_MATURITY;
        }
        // Any code outside 0 to 5, such as 9 or -1, falls back to UNKNOWN instead of throwing.
        return UNKNOWN;
    }
}
