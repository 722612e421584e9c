/*
 * Lists delivery source types, each with a short code from 1 to 5. UNKNOWN is 1 here, so a code of
 * 0 matches no constant.
 */
package syvino.entities.delivery;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum DeliverySourceType implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)1),
    RECOMMENDATION((short)2),
    PRIORITIZED_RECOMMENDATION((short)3),
    SEARCH((short)4),
    PRIORITIZED_SEARCH((short)5);

    private final short value;

    @JsonCreator
    private DeliverySourceType(short inValue)
    {
        this.value = inValue;
    }

    @Override
    public final Short getValue()
    {
        return this.value;
    }

    @Override
    public final boolean isMatch(Object inObject)
    {
        // Compares the code to the argument after converting it with TypeUtil.toShort.
        return this.value == TypeUtil.toShort(inObject);
    }
}
