/*
 * Reads a UserState from JSON whose "state" member is either an array of Key/Value objects or an
 * object of name-to-number fields. Each entry is stored through setValue as a long. A parse
 * failure is logged, not thrown, and the state built so far is returned.
 */
package syvino.entities.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;

import java.util.Iterator;
import java.util.Map;

public class WCFUserStateDeserializer extends StdDeserializer<UserState> {
    private static final long serialVersionUID = 8841983201962943318L;

    public WCFUserStateDeserializer() {
        super(UserState.class);
    }

    @Override
    public UserState deserialize(final JsonParser parser, final DeserializationContext ctx) {
        // Returns null only when the parser is null; otherwise an empty UserState is returned even
        // when "state" is missing.
        UserState userState = null;

        if (null != parser) {
            // Created before parsing so entries read before a failure stay in the returned object.
            userState = new UserState();

            try {
                final JsonNode rootNode = parser.readValueAsTree();

                if (null != rootNode) {
                    final JsonNode stateNode = rootNode.get("state");
                    if (null != stateNode) {
                        // Array form, for example [{"Key":"a","Value":5}], sets a to 5.
                        if (stateNode.isArray()) {
                            final Iterator<JsonNode> valueIterator = stateNode.elements();

                            if (null != valueIterator) {
                                while (valueIterator.hasNext()) {
                                    final JsonNode valueNode = valueIterator.next();

                                    // An element without Key or Value makes get return null and
                                    // throws here; the catch below keeps the entries already set.
                                    final String key = valueNode.get("Key").asText();
                                    final long value = valueNode.get("Value").asLong();

                                    userState.setValue(key, value);
                                }
                            }
                        } else if (stateNode.isContainerNode()) {
                            final Iterator<Map.Entry<String, JsonNode>> valueIterator = stateNode.fields();

                            if (null != valueIterator) {
                                while (valueIterator.hasNext()) {
                                    final Map.Entry<String, JsonNode> valueNode = valueIterator.next();

                                    if (null != valueNode) {
                                        userState.setValue(valueNode.getKey(), valueNode.getValue().asLong());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (final Throwable t) {
                // The error is logged and swallowed, so callers never see a parse exception from
                // this method.
                LogManager.logError(t, "Failed to parse user state");
            }
        }

        return userState;
    }
}
