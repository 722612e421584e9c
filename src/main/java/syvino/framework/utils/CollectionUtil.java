package syvino.framework.utils;

public final class CollectionUtil
{
    /**
     * Checks if an input {@link java.util.Collection} is empty (meaning it is null or has 0 items)
     * @param input Input collection
     * @return Empty status
     */
    public static <T> Boolean isNullOrEmpty(final java.util.Collection<T> input)
    {
        // Null and empty both return true, as a boxed Boolean.
        if(input == null)
        {
            return true;
        }

        if(input.isEmpty())
        {
            return true;
        }

        return false;
    }

    /**
     * Represents a map in a string
     * @param input Map
     * @return Input map in string format
     */
    public static <TKey, TValue> String toString(final java.util.Map<TKey, TValue> input)
    {
        final StringBuilder stringValue= new StringBuilder();
        int index= 0;
        // Joined as "a=1&b=2" in the map's iteration order, without escaping. A null key or value
        // throws NullPointerException.
        for(final java.util.Map.Entry<TKey, TValue> eachEntry : input.entrySet())
        {
            if(index++ != 0)
            {
                stringValue.append('&');
            }

            stringValue.append(eachEntry.getKey().toString());
            stringValue.append('=');
            stringValue.append(eachEntry.getValue().toString());
        }

        return stringValue.toString();
    }
}
