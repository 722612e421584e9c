package syvino.framework.utils;

import java.util.List;

/**
 * Collection of methods to aid in interacting with <c>List</c> objects.
 */
final public class ListUtil
{
	/**
	 * Attempts to return an object of the provided type at a specified index.
	 * @param <T> The type of object to return from the list.
	 * @param input The list of elements to use to extract an object from.
	 * @param location The location in which to extract an object from.
	 * @return The object at the specified <c>location</c> in <c>input</c>, 
	 * or <c>null</c> if missing.
	 */
	public static <T> T getAt(List<T> input,int location)
	{
		// A null list or out-of-range index returns null. Callers cannot tell that apart from a
		// null element stored in the list.
		return (((input != null) && (location >= 0) && (location < input.size()))
			? input.get(location) : null);
	}
}
