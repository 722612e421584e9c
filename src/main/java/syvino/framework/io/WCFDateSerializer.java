/*
 * Writes Date values into JSON as a string of the form /Date(millis)/, with millis taken from
 * getTime. Errors raised while writing the string are logged and not rethrown.
 */
package syvino.framework.io;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.DateUtil;
import syvino.framework.utils.StringUtil;

import java.io.IOException;
import java.util.Date;

public final class WCFDateSerializer extends JsonSerializer<Object> {

    @Override
	public final void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		Date input = (Date)value;
		// A null date gives /Date(0)/, and a date whose getTime is 1500 gives /Date(1500)/. The
		// cast above sits outside the try, so a value that is not a Date fails before anything is
		// written.
		String dateString = StringUtil.format("/Date(%s)/", (input == null ? "0" : Long.toString(input.getTime())));
		
		try {
			jgen.writeString(dateString);
			
			if (dateString.equals("/Date(?????????????)/")) {
				LogManager.logWarning("Error serializing date. format is invalid, Date: %s", DateUtil.toString(input));
			}
		}
		catch (Throwable e) {
			LogManager.logError(e, "Error serializing date");
		}
	}

}
