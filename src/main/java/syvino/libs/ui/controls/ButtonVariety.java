/*
 * Defines the button size varieties, each with an int code. getInstance turns a code back into a
 * constant and falls back to UNKNOWN when parsing yields null, so it never returns null.
 */
package syvino.libs.ui.controls;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.TypeUtil;

public enum ButtonVariety implements AbstractBaseEnum
{
	UNKNOWN(0),
	SMALL(1),
	MEDIUM(2),
	LARGE(3),
	WIDE(4);

	private final int value;
	
	@Override
	public final Object getValue()
	{
		return this.value;
	}
	
	private ButtonVariety(int value)
	{
		this.value = value;
	}
	
	@Override
	public final boolean isMatch(Object value)
	{
		// The argument is converted with TypeUtil.toInt before comparing with the stored code, so
		// MEDIUM matches any value that converts to 2.
		return this.value == TypeUtil.toInt(value);
	}
	
	public static ButtonVariety getInstance(int value)
	{
        ButtonVariety buttonVariety = EnumUtil.parseEnum(ButtonVariety.class, value);
        if (buttonVariety == null)
        {
        	buttonVariety = ButtonVariety.UNKNOWN;
        }
        return buttonVariety;
	}
}
