/*
 * Turns a JSON number, or a string holding a whole number, into the enum constant of the class
 * given to the constructor by passing the number to EnumUtil.parseEnum. Jackson calls deserialize,
 * which delegates to deserializeEnum. Every failure path returns null instead of throwing, and
 * unexpected errors are logged with the target class name.
 */
package syvino.framework.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.EnumUtil;

import java.io.IOException;

/**
 * Deserializes enums that implement {@code AbstractBaseEnum} to their correct
 * interface value.
 * 
 */
public final class EnumDeserializer<T extends AbstractBaseEnum<?>> extends JsonDeserializer<Object> {

    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        return deserializeEnum(jp);
    }

    private Class<T> implementingClass;

    public EnumDeserializer(Class<T> cls) {
        implementingClass = cls;
    }

    @SuppressWarnings("unchecked")
    private T deserializeEnum(JsonParser parser) {

        try {
            if (parser == null) {
                return null;
            }

            // Map the JSON in to a tree for inspection.
            final JsonNode rootNode = parser.readValueAsTree();

            if (rootNode == null) {
                return null;
            }
            else {
                // Get the value from the tree.
                Number numberValue = null;
                if (rootNode.isNumber()) {
                    // The number keeps Jackson's own type, such as Integer, Long or Double, for
                    // parseEnum to interpret.
                    numberValue = rootNode.numberValue();
                }
                else if (rootNode.isTextual()) {
                    final String textValue = rootNode.textValue();

                    try {
                        // The text is parsed as a decimal long, so "3" becomes 3L, while "3.0" or
                        // "abc" throws and yields null.
                        numberValue = Long.valueOf(textValue);
                    }
                    catch (NumberFormatException ex) {
                        return null;
                    }
                }
                else {
                    // Booleans, objects, arrays and JSON null nodes are not enum codes and yield
                    // null.
                    return null;
                }

                return EnumUtil.parseEnum(implementingClass, numberValue);
            }
        }
        catch (Throwable e) {
            // Throwable is caught so that a bad value becomes null rather than aborting the whole
            // document being read.
            LogManager.logError(e, "Failed to parse enum for class %s", implementingClass.getName());
            return null;
        }
    }

}
