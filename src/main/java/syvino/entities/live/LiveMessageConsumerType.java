/*
 * Live message consumer kinds, each carrying a short code that isMatch compares against a value
 * converted through TypeUtil.toShort.
 */
package syvino.entities.live;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum LiveMessageConsumerType implements AbstractBaseEnum<Short> {
    UNKNOWN((short) 0x0000),
    HOOKED_LIVE((short) 0x0006),
    HOOKED_NOTIFICATIONS((short) 0x0007),
    HOOKED_PUSH((short) 0x0008);

    private short mValue;

    @JsonCreator
    private LiveMessageConsumerType(final short value) {
        mValue = value;
    }

    @Override
    public final Short getValue() {
        return mValue;
    }

    @Override
    public final boolean isMatch(final Object value) {
        // Matches when the value, converted by TypeUtil.toShort, equals this constant's code.
        return mValue == TypeUtil.toShort(value);
    }
}
