/*
 * Maps each rating source to the lower-case string that getValue passes on.
 */
package syvino.entities.apps;

import syvino.framework.AbstractBaseEnum;

/**
 * Where a rating was given; the value is reported to analytics as the rating source. Client-side
 * only, never sent as JSON.
 */
public enum AppRatingSource implements AbstractBaseEnum<String>
{
    UNKNOWN("unknown"),
    TUTORIAL("tutorial"),
    RECOMMENDED_UNRATED("recommended_unrated"),
    RECOMMENDED_ITEM("recommended_item");

    AppRatingSource(String value)
    {
        this.mValue = value;
    }

    private final String mValue;

    @Override
    public final String getValue()
    {
        return this.mValue;
    }

    @Override
    public final boolean isMatch(Object value)
    {
        // Plain String equality, so only a String with exactly the same case-sensitive text
        // matches; a numeric code or a null argument gives false.
        return this.mValue.equals(value);
    }
}
