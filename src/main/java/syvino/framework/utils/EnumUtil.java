package syvino.framework.utils;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.diagnostics.LogManager;

import java.util.Set;

/**
 * Provides various <c>Enum</c> utilities.
 */
final public class EnumUtil
{
	/**
	 * Parses a given value into an <c>Enum</c> object, if valid for the specific <c>Enum</c> type.
	 * @param enumClass Type of <c>Enum</c> to obtain.
	 * @param value Value to interpret and use to retrieve the <c>Enum</c> object.
	 * @return Instance of the specified <c>Enum</c> or null, if not found.
	 */
	public static <T extends AbstractBaseEnum<?>> T parseEnum(Class<T> enumClass,Object value)
	{
		if(null == enumClass)
		{
			if(LogManager.getVerboseLogging())
			{
				LogManager.logVerbose("Failure parsing enum value.");
			}
			return null;
		}

		if(null != value)
		{
			for(T e : enumClass.getEnumConstants())
			{
				// Scanning stops at the first null constant. The first match in declaration order
				// wins.
				if(null == e)
				{
					break;
				}
				if(e.isMatch(value))
				{
					return e;
				}
			}
		}

		return null;
	}
	
	/**
	 * Attempts to parse a given value into an <c>Enum</c> object, if valid for the specific
	 * <c>Enum</c> type. If parsing throws, the specified <c>defaultValue</c> will be returned.
	 * @param enumClass Type of <c>Enum</c> to obtain.
	 * @param value Value to interpret and use to retrieve the <c>Enum</c> object.
	 * @param defaultValue The default <c>Enum</c> value to return if parsing fails.
	 * @return Instance of the specified <c>Enum</c>, null if not found, or the specified <c>defaultValue</c> on failure.
	 */
	public static <T extends AbstractBaseEnum<?>> T tryParseEnum(Class<T> enumClass, Object value, T defaultValue)
	{
		// The default is kept only when parseEnum throws. A value with no match returns null, not
		// defaultValue.
		T retValue = defaultValue;
		
		try
		{
			retValue = parseEnum(enumClass, value);
		}
		catch (Throwable e)
		{
		}
		
		return retValue;
	}

	/**
	 * Reduces a list of values for an <c>Enum</c> type to an aggregate numeric representation.
	 * @param <T> A numeric type to represent the binary sum of an <c>Enum</c> type.
	 * @param flags List of <c>Enum</c> values to reduce to a numeric representation.
	 * @return Aggregate binary representation of a list of <c>Enum</c> values.
	 */
	static public <T extends Number,E extends AbstractBaseEnum<T>> long getFlagsValue(Set<E> flags)
	{
		long retFlags = 0;

		if((null != flags) && (flags.size() > 0))
		{
			try
			{
				for(E e : flags)
				{
					// Values are OR'd, so overlapping bits collapse: 1 and 3 give 3. A null
					// element or null value throws, and the catch returns only the bits gathered
					// so far, in Set iteration order.
					retFlags |= e.getValue().longValue();
				}
			}
			catch(Throwable e)
			{
			}
		}

		return retFlags;
	}
}
