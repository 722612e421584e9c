package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Bit flags for selecting app detail sections; values are combined with bitwise OR.
 */
public enum AppDetailFields implements AbstractBaseEnum<Integer> 
{
	NONE(0x00), 
	
	BASIC_APP_DETAIL(0x01), 

	SIMILAR_APPS(0x02),
	
	USERS(0x04), 

	SCREENSHOTS_AND_VIDEOURL(0x08),

	APP_REVIEW(0x10),

	EXTENDED(0x20),

	CURRENT_USAGE(0x40),
	
	IMPLICITFACTORS(0x80),
		
	ALL(0xFFFFFFFF);

	@JsonCreator
	private AppDetailFields(final int value)
	{
		mValue = value;
	}

	private final int mValue;

	@Override
	public final Integer getValue()
	{
		return mValue;
	}
	
	/**
     * Returns whether the desired value is present in the enum flags.
     * 
     * @param value Value to compare with the enum.
     * @return If value is enabled via the flag.
     */
    @Override
    public final boolean isMatch(final Object value)
    {
        final long input = TypeUtil.toLong(value).longValue();
        // True when every bit of this flag is set in the input; for example, 0x05 matches
        // BASIC_APP_DETAIL and USERS. NONE matches any input. ALL, as int -1, matches only an
        // input equal to -1.
        return this.getValue() == (this.getValue() & input);
    }
}
