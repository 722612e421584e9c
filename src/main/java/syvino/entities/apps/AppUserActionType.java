/*
 * Lists the user's possible actions on an app, each with a byte code from 0 to 5 in declaration
 * order.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * The user's action on an app, sent as the action parameter and kept on UserApp.
 */
public enum AppUserActionType implements AbstractBaseEnum<Byte>
{
    UNKNOWN((byte)0),
    SKIPPED((byte)1),
    SAVED((byte)2),
    DELETED((byte)3),
    INSTALLED((byte)4),
    UNINSTALLED((byte)5);

    @JsonCreator
    AppUserActionType(byte value)
    {
        this.mValue = value;
    }

    private final byte mValue;

    @Override
    public final Byte getValue()
    {
        return this.mValue;
    }

    @Override
    public final boolean isMatch(Object value)
    {
        // Compares this code with the value as converted by TypeUtil.toByte, so a Byte 4 matches
        // INSTALLED.
        return (this.mValue == TypeUtil.toByte(value));
    }
}
