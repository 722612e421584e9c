/*
 * Supplies one Jackson ObjectMapper, shared by every instance and built once in a static block,
 * that skips JSON properties with no matching field instead of failing; getTypeFromUpdateKey
 * resolves no action to a type.
 */
package syvino.framework.io;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import syvino.framework.diagnostics.LogManager;

/**
 * Implementation of the {@code SerializationManager} interface that uses a
 * generic or base configuration for the object mapper.
 * 
 */
public final class BaseSerializationManager implements SerializationManager {

    private static ObjectMapper mapper;

    static {
        try {
            mapper = new ObjectMapper();

            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        catch (Throwable ex) {
            LogManager.logInfo("Failed to initialize object mapper.", ex);
        }
    }

    public final ObjectMapper getObjectMapper() {
        return mapper;
    }

    @Override
    public final TypeReference<?> getTypeFromUpdateKey(String action) {
        return null;
    }

}
