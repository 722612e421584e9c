/*
 * Builds one static Jackson ObjectMapper, shared by every instance, that ignores unknown
 * properties and reads and writes java.util.Date through WCFDateSerializer and
 * WCFDateDeserializer. getTypeFromUpdateKey returns null for every action, so callers must supply
 * their own type references.
 */
package syvino.framework.io;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import syvino.framework.diagnostics.LogManager;

import java.util.Date;

/**
 * Implementation of the {@code SerializationManager} interface that converts
 * to and from dates with the specified converters.
 * 
 */
public final class DateSerializationManager implements SerializationManager {

    private static ObjectMapper mapper;

    static {
        try {
            mapper = new ObjectMapper();

            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Both converters are added before registerModule, so the mapper takes them up when
            // the module is registered.
            final SimpleModule module = new SimpleModule("EnumModule", new Version(1, 0, 0, null, null, null));
            module.addSerializer(Date.class, new WCFDateSerializer());
            module.addDeserializer(Date.class, new WCFDateDeserializer());

            mapper.registerModule(module);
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
