/*
 * Signals that a keyed value could not be converted to the requested type, keeping the original
 * failure as the cause.
 */
package syvino.framework.collections;

import syvino.framework.exceptions.FrameworkException;

/**
 * Exception for <code>TypedNameValue</code> and <code>TypedNameValueMap</code> type classes.
 */
public final class TypedNameValueException extends FrameworkException
{
	public TypedNameValueException()
	{		
	}
	
	public TypedNameValueException(Object key, Throwable thr)
	{
		// The key must be non-null, because its toString() is built into the message.
		super("Typed name value for key " + key.toString() + " is not of the expected type.", thr);
	}
}
