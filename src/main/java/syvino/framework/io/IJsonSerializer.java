package syvino.framework.io;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Convenience wrapper around JSON serialization and deserialization used by
 * application components.
 * 
 */
public interface IJsonSerializer {
    /**
     * Converts the JSON to a object-representation.
     * 
     * @param       <T>
     *              The type to which to deserialize the JSON object.
     * @param json
     *              A JSON-encoded string representation of the object.
     * @type        typeOfT
     *              The class to which to deserialize the JSON object.
     * @return      An instance of typeOfT populated with the supplied JSON.
     */
    public <T> T parseJson(String json, TypeReference<?> typeOfT);
    
    /**
     * Converts the object to a JSON string representation.
     * 
     * @param        source The object to format.
     * @param       useMicrosoftDateFormat Flag indicating if we should use
     *              a Microsoft-formatted Date value.
     * @return      The JSON-encoded string representation of the object.
     */
    public String toJson(Object source, boolean useMicrosoftDateFormat);
}
