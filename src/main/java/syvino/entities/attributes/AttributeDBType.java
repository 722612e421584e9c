/*
 * Lists attribute database types, each with a fixed short code that getValue returns and isMatch
 * compares. The codes do not follow declaration order: BYTE is 3 and SHORT is 2, so ordinal()
 * cannot stand in for the code.
 */
package syvino.entities.attributes;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum AttributeDBType implements AbstractBaseEnum<Short>
{
    UNKNOWN((short)0),
    BOOLEAN((short)1),
    BYTE((short)3),
    SHORT((short)2),
    INT((short)4),
    LONG((short)5),
    STRING((short)6),
    DATETIME((short)7),
    FLOAT((short)8),
    DOUBLE((short)9),
    DECIMAL((short)10),
    AMOUNTMONEY((short)11),
    AMOUNTTIME((short)12),
    AMOUNTBYTE((short)13),
    ARRAYOFINT((short)14),
    ARRAYOFLONG((short)15),
    ARRAYOFSTRING((short)16),
    ARRAYOFAMOUNTMONEY((short)17),
    ARRAYOFAMOUNTTIME((short)18),
    ARRAYOFAMOUNTBYTE((short)19),
    HTMLENCODEDSTRING((short)20),
    URLENCODEDSTRING((short)21),
    AMOUNTVIRTUALCURRENCY((short)22);

    // Members

    private final short mValue;

    // Constructors

    @JsonCreator
    AttributeDBType(short inValue) { mValue = inValue; }

    // Abstract Base Enum implementation

    @Override
    public final Short getValue() { return mValue; }

    /**
     * Converts the argument with TypeUtil.toShort and compares it to this constant's code, so any
     * input that toShort accepts can be matched.
     */
    @Override
    public final boolean isMatch(Object inObject)
    {
        return mValue == TypeUtil.toShort(inObject);
    }
}
