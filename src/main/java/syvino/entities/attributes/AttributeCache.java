/*
 * Stores attribute schema values in a concurrent map keyed by each value's key, and answers the
 * key lookups of TypedNameValueMap from that map. The list constructor fills the map once; after
 * that, get and containsKey only read it. The map is also read and written by Jackson under the
 * name "settings".
 */
package syvino.entities.attributes;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import syvino.framework.collections.TypedNameValue;
import syvino.framework.collections.TypedNameValueMap;
import syvino.framework.diagnostics.LogManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dynamic setting cache
 *
 *
 */
public class AttributeCache extends TypedNameValueMap<String> implements IAttributeSchemaValues
{
    // Members


    @JsonProperty("settings")
    private Map<String, AttributeSchemaValue> settings;

    // Constructors

    public AttributeCache()
    {
        settings = new ConcurrentHashMap<>();
    }

    /**
     * Copies each non-null value that has a non-empty key; a null list gives an empty cache.
     */
    public AttributeCache(List<AttributeSchemaValue> inSchemaValues)
    {
        this();
        if (inSchemaValues != null)
        {
            for (AttributeSchemaValue value : inSchemaValues)
            {
                if (value != null)
                {
                    // A single bad setting is logged and skipped
                    String key = null;
                    try
                    {
                        key = value.getKey();
                        // When two values share a key, the later one in the list replaces the
                        // earlier one.
                        if (!Strings.isNullOrEmpty(key)) settings.put(value.getKey(), value);
                    }
                    catch (Throwable t)
                    {
                        // A value whose key lookup throws is dropped, and it is logged only when
                        // verbose logging is on.
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose(t, "Failed to add attribute to settings. Key: %s", Strings.isNullOrEmpty(key) ? "null" : key);
                    }
                }
            }
        }
    }

    // Public Methods

    @Override
    public boolean containsKey(String inKey)
    {
        // Both constructors set settings, so the null check only matters if the field is later
        // replaced with null.
        return (settings == null ? false : settings.containsKey(inKey));
    }

    // TypedNameValueMap implementation

    @Override
    protected TypedNameValue<String> get(String inKey)
    {
        // Returns the stored schema value itself, with its raw data; it is not converted through
        // toTypedNameValue.
        return (settings == null ? null : settings.get(inKey));
    }
}
