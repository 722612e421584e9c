package syvino.framework.content;

import syvino.framework.exceptions.FrameworkException;

/**
 * Defines a provider that can be used to store and retrieve strings for a given application.
 */
public interface ISyvinoSharedPreferences {

    /**
     * Gets the string associated with the given key.
     *
     * @param key
     *      the key for the value set
     * @return
     *      the string value for the given key
     * @throws FrameworkException
     *      thrown when an exception occurs
     */
    String getString(final String key) throws FrameworkException;

    /**
     * Gets the stored string for the given key.
     *
     * @param key
     *      the key for the value set
     * @return
     *      the string value for the given key
     * @throws FrameworkException
     *      thrown when an exception occurs
     */
    String getStoredString(final String key) throws FrameworkException;

    /**
     * Puts the value for the given key as a string pair.
     *
     * @param key
     *      the key for the value to put
     * @param value
     *      the value to store for the given key
     * @param okToClearSavedValue
     *      {@code true} if it's okay to clear a saved value if it exists currently
     * @throws FrameworkException
     *      thrown when an exception occurs
     */
    void putString(final String key, final String value, final boolean okToClearSavedValue) throws FrameworkException;

    /**
     * Clears the object with the given key.
     *
     * @param key
     *      the key for the value to clear
     * @throws FrameworkException
     *      thrown when an exception occurs
     */
    void clearObject(final String key) throws FrameworkException;

}
