/*
 * Writes a map key as a JSON field name: the key's own JSON text when a plain ObjectMapper can
 * serialize its class, otherwise its toString. It is registered alongside EntitiesKeyDeserializer,
 * which parses the field name back as JSON.
 */
package syvino.entities.io;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializer;

import java.io.IOException;
import java.io.StringWriter;

public class EntitiesKeySerializer extends StdKeySerializer {
    @Override
    public void serialize(final Object value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException, JsonGenerationException {
        final ObjectMapper objectMapper = new ObjectMapper();
        // The field name is the full JSON text, so a String key abc becomes a field name that
        // includes its quote characters, "abc", which the key deserializer can read back as JSON.
        if (objectMapper.canSerialize(value.getClass())) {
            final StringWriter writer = new StringWriter();
            objectMapper.writeValue(writer, value);
            jgen.writeFieldName(writer.toString());
        } else {
            jgen.writeFieldName(value.toString());
        }
    }
}
