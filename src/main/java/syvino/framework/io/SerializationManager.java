package syvino.framework.io;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Interface for a class that manages JSON serialization and de-serialization.
 *
 */
public interface SerializationManager {
    /**
     * Gets the {@code ObjectMapper} instance used to convert the object to and
     * from JSON data.
     *
     */
    ObjectMapper getObjectMapper();

    /**
     * Gets the {@code Type} definition for the action that is being processed.
     *
     * @param action
     *            The event being processed
     * @return The {@code Type} definition for the action being processed.
     */
    TypeReference<?> getTypeFromUpdateKey(String action);

}
