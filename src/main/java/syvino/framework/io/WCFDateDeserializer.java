package syvino.framework.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.DateUtil;

import java.io.IOException;
import java.util.Date;

/**
 * Custom WCFDateDeserialize class that converts a WCF-style date-time string to
 *  a native Java Date object.
 *
 */
public final class WCFDateDeserializer extends StdDeserializer<Date> {

    @Override
    public final Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        return deserializeDate(jp);
    }

    public WCFDateDeserializer() {
        // Reports Date as the type this deserializer handles.
        super(Date.class);
    }

    private static Date deserializeDate(JsonParser p) {

        try {
            if (p == null) {
                return null;
            }

            // Get the raw text value of this date node. If we are looking at a
            // Microsoft-style date, it has to be processed on a string level.
            final String textValue = p.getText();
            // DateUtil.parseWCFDate parses the WCF form; a null result falls through to the
            // default below.
            final Date wcfDate = DateUtil.parseWCFDate(textValue);

            if (wcfDate != null) {
                return wcfDate;
            }
        }
        catch (Throwable ex) {
            LogManager.logError(ex, "Error parsing WCF-formatted date");
        }

        // Unparseable text or any error gives Date(0), the epoch, rather than null. Only a null
        // parser returns null.
        return new Date(0);
    }

}
