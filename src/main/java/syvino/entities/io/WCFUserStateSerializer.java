/*
 * Writes a UserState as {"state":{name:number,...}}, the object form that WCFUserStateDeserializer
 * also reads. The opening and closing of the two objects are written in separate steps, so that a
 * failure in one part is logged without skipping the others.
 */
package syvino.entities.io;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;

import java.util.Map;

public class WCFUserStateSerializer extends JsonSerializer<UserState> {
    @Override
    public void serialize(final UserState userState, final JsonGenerator jgen, final SerializerProvider provider) {
        // The wrapper is written even for a null UserState, giving {"state":{}}.
        outputPreamble(jgen);

        if (null != userState) {
            try {
                // Each key of the state map becomes one numeric field; entries written before a
                // failure stay in the output.
                final Map<String, Long> state = userState.getState();

                for (final String key : state.keySet()) {
                    final Long value = state.get(key);
                    jgen.writeNumberField(key, value);
                }
            } catch (final Throwable t) {
                LogManager.logError(t, "Error serializing user state details.");
            }
        }

        // Closes the inner state object and then the outer object, matching the two objects opened
        // in the preamble.
        outputPostamble(jgen);
    }

    private static void outputPreamble(final JsonGenerator jgen) {
        try {
            jgen.writeStartObject();
            jgen.writeFieldName("state");
            jgen.writeStartObject();
        } catch (final Throwable t) {
            LogManager.logError(t, "Error serializing user state preamble.");
        }
    }

    private static void outputPostamble(final JsonGenerator jgen) {
        try {
            jgen.writeEndObject();
            jgen.writeEndObject();
        } catch (final Throwable t) {
            LogManager.logError(t, "Error serializing user state postamble.");
        }
    }
}
