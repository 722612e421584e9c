/*
 * Loads the syvinoConfig.properties resource once, in the constructor, into a concurrent map of
 * TypedNameValue entries keyed by property name. The overridden get and both containsKey overloads
 * read only that map. getEnvironmentType maps the Build.Environment string, obtained through the
 * inherited getString, to an EnvironmentType. Load failures are logged and leave the map partly
 * filled or empty rather than throwing.
 */
package syvino.framework.configurations;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Strings;

import syvino.framework.collections.TypedNameValue;
import syvino.framework.collections.TypedNameValueMap;
import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class FrameworkConfig extends TypedNameValueMap
{
    /**
     * Casts to String and delegates to the String overload, so a key of any other type throws
     * ClassCastException.
     */
    @Override
    public boolean containsKey(Object key)
    {
        return containsKey((String)key);
    } // containsKey() --[ key: Object ] : boolean--

    /**
     * ConcurrentHashMap rejects null keys and values, which is why the loader filters them out;
     * transient and JsonIgnore keep the map out of serialization.
     */
    @JsonIgnore
    private final transient Map<String, TypedNameValue<String>> entries = new ConcurrentHashMap<String, TypedNameValue<String>>();

    @SuppressWarnings("unchecked")
    @Override
    protected TypedNameValue get(Object key)
    {
        // A name with no entry returns null; a key that is not a String throws ClassCastException
        // at this cast.
        String name = (String)key;
        return ((null == this.entries) ? null : this.entries.get(name));
    } // get() --[ key: Object ] : TypedNameValue--

    /**
     * Base constructor.
     */
    public FrameworkConfig()
    {
        AppDiagnostics.startTimer("FrameworkConfig: Constructor");

        Properties props = new Properties();

        InputStream stream = null;
        try {
            // A relative resource name, resolved against this class's package path.
            stream = FrameworkConfig.class.getResourceAsStream("syvinoConfig.properties");
            if (null == stream) {
                LogManager.logError("Failed to load syvino configuraiton properties.");
                // With no resource the constructor ends here with an empty map, skipping the entry
                // count log and stopTimer.
                return;
            }

            props.load(stream);
            // Transcribe the properties into entry objects.
            Enumeration<Object> keys = props.keys();

            String key = "N/A";
            while (keys.hasMoreElements()) {
                try {
                    // Reset before each read so that a failing cast logs an empty name rather than
                    // the previous key; for example, an Integer key fails at the cast while key is
                    // still empty.
                    key = "";
                    Object keyObj = keys.nextElement();
                    Object value = props.get(keyObj);
                    key = (String)keyObj;
                    // Empty names and null values are skipped.
                    if ((!Strings.isNullOrEmpty(key)) &&
                        (null != value)) {
                        entries.put(key, new TypedNameValue<String>(key, value));
                    }
                }
                catch (Throwable e) {
                    LogManager.logError(e, "Failed to read key %s from framework configuration information.", key);
                }
            }
        }
        catch (IOException e) {
            LogManager.logError(e, "Failed to read framework configuration configuration.");
        }
        catch (Throwable e) {
            // Entries read before a failure stay in the map.
            LogManager.logError(e, "Failed to read framework configuration configuration.");
        }
        finally {
            if (null != stream) {
                try {
                    stream.close();
                }
                catch (Throwable e) {
                    LogManager.logError(e, "Failed to close framework configuration stram.");
                }
            }
        }

        Log.d(LogManager.logTag, StringUtil.format("Loaded %d configuration entries.", entries.size()));

        AppDiagnostics.stopTimer("FrameworkConfig: Constructor");

    } // FrameworkConfig()

    /**
     * Utility method to test if the configuration map contains a given name.
     */
    public final boolean containsKey(String name)
    {
        return (null == entries) ? false : entries.containsKey(name);
    } // containsKey() --[ name: String ] : boolean--

    /**
     * Getters for specific commonly used configuration information.
     */

    //
    // ENVIRONMENT

    /**
     * Get the execution environment of the framework.
     */
    public final EnvironmentType getEnvironmentType()
    {
        EnvironmentType type;
        try {
            // Matching is case insensitive, so "Live" gives LIVE; a missing or unrecognised value
            // gives UNKNOWN, and so does any exception from the lookup.
            type = EnvironmentType.getType(this.getString("Build.Environment"));
        }
        catch (Throwable e) {
            // Return the most fail safe setting.
            type = EnvironmentType.UNKNOWN;
        }
        return type;
    } // getEnvironmentType() : EnvironmentType

} // class FrameworkConfig
