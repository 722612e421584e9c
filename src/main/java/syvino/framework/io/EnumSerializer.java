package syvino.framework.io;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.diagnostics.LogManager;

import java.io.IOException;

/**
 * Serializes enums that implement {@code AbstractBaseEnum} to their correct
 * JSON value.
 * 
 */
public final class EnumSerializer<T extends AbstractBaseEnum<?>> extends
		com.fasterxml.jackson.databind.JsonSerializer<Object> {

	@Override
	public final void serialize(Object e, JsonGenerator generator,
			SerializerProvider serializer) throws IOException,
			JsonProcessingException {

		// The cast is outside the try, so a value not implementing AbstractBaseEnum throws
		// ClassCastException to the caller.
		final AbstractBaseEnum<?> baseEnum = (AbstractBaseEnum<?>) e;
		
		try
		{
			// We don't know what kind of value is expected; we only know what
			// is in the enum. If the value's type is different from what the
			// caller expects, we will get an exception.
			if(baseEnum == null)
			{
				// We can't serialize NULL; it has to be a number.
				generator.writeNumber(0);
			}
			else
			{
			    final Object value = baseEnum.getValue();

				// Strings are written as JSON strings. Any Number is written as a long, so a Short
				// 2 becomes 2.
				if (value instanceof String) {
					generator.writeString((String)value);
				} else if(value instanceof Number) {
					generator.writeNumber(((Number)value).longValue());
				}
			}
		}
		catch(Throwable thr)
		{
			// Write errors are logged and not rethrown.
			LogManager.logError(thr, "Error serializing enum");
		}
	}
	
}
