/*
 * Enumerates three referrer kinds, each backed by a short code that getValue boxes and isMatch
 * compares after converting the argument with TypeUtil.toShort.
 */
package syvino.framework.entities;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum AppCustomReferrerType implements AbstractBaseEnum<Short> {
    NONE((short)0),
    MARKET_PARAMETERS((short)1),
    REDIRECT_URL((short)2);

    private final short mValue;

    @JsonCreator
    AppCustomReferrerType(short value) {
        mValue = value;
    }

    /**
     * Boxes the primitive code, so MARKET_PARAMETERS yields Short 1.
     */
    public final Short getValue() {
        return mValue;
    }
    
    public final boolean isMatch(Object value) {
        return mValue == TypeUtil.toShort(value);
    }
}
