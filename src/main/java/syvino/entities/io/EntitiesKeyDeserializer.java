/*
 * Turns a JSON object key back into a value of the configured key class by parsing the key text
 * itself as JSON with a fresh ObjectMapper, which carries none of the custom modules.
 */
package syvino.entities.io;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdKeyDeserializer;

public class EntitiesKeyDeserializer extends StdKeyDeserializer {
    private static final long serialVersionUID = -4431034718093961841L;

    protected EntitiesKeyDeserializer(Class<?> keyClass) {
        super(0, keyClass);
    }

    @Override
    protected Object _parse(String key, DeserializationContext ctx) throws Exception {
        final ObjectMapper objectMapper = new ObjectMapper();
        // A new mapper per key means the key class is read with Jackson's default handling, and a
        // key that is not valid JSON for that class throws from here.
        return objectMapper.readValue(key, _keyClass);
    }
}
