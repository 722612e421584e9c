package syvino.services.content;

import syvino.framework.configurations.EnvironmentType;
import syvino.framework.configurations.FrameworkConfig;

import java.util.Date;

/**
 * An interface for a context provider.
 * 
 */
public interface IContextProvider extends IContextOnlyProvider {
    
    /**
     * Gets the framework configuration.
     * 
     * @return
     *      The framework configuration.
     */
    FrameworkConfig getConfig();
    
    /**
     * Gets the key of the environment for which the current process is running.
     * 
     * @return
     *      The key of the environment for which the current process is running.
     */
    EnvironmentType getEnvironmentType();
    
    /**
     * Gets a boolean value for the specified name.
     * 
     * @param key
     *      The name that identifies the boolean value.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    Boolean getBoolean(String key, boolean defaultValue);
    
    /**
     * Gets a date for the specified name.
     * 
     * @param key
     *      The name that identifies the date value.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    Date getDate(String key, Date defaultValue);
    
    /**
     * Gets a float value for the specified name.
     * 
     * @param key
     *      The name that identifies the float value.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    Float getFloat(String key, float defaultValue);
    
    /**
     * Gets an integer value for the specified name.
     * 
     * @param key
     *      The name that identifies the integer value.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    Integer getInt(String key, int defaultValue);
    
    /**
     * Gets a short value for the specified name.
     * 
     * @param key
     *      The name that identifies the short value.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    Short getShort(String key, short defaultValue);

    /**
     * Gets a String value for the specified name.
     * 
     * @param key
     *      The name that identifies the String object.
     * @param defaultValue
     *      The value to return if the requested value does not exist.
     *      
     * @return
     *      The value for the name provided if it exists, or the default value otherwise.
     */
    String getString(String key, String defaultValue);
}
