/*
 * Defines the four sentiment categories, each tied to a fixed byte code that getValue reports and
 * isMatch compares against.
 */
package syvino.entities.nlp;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

public enum SentimentType implements AbstractBaseEnum<Byte> {
	UNKNOWN (Fields.VALUE_UNKNOWN),
	POSITIVE (Fields.VALUE_POSITIVE),
	NEGATIVE (Fields.VALUE_NEGATIVE),
	NEUTRAL (Fields.VALUE_NEUTRAL);
	
	private final byte value;
	
	@JsonCreator
	private SentimentType(byte value) {
		this.value = value;
	}
	
	@Override
	public final Byte getValue() {
		return this.value;
	}
	
	@Override
	public final boolean isMatch(Object value) {
		// The argument is first turned into a byte by TypeUtil.toByte and then compared with this
		// constant's code, so for example NEGATIVE matches a value that converts to 2.
		return this.value == TypeUtil.toByte(value);
	}

	private static final class Fields {
		public static final byte VALUE_UNKNOWN = 0;
		public static final byte VALUE_POSITIVE = 1;
		public static final byte VALUE_NEGATIVE = 2;
		public static final byte VALUE_NEUTRAL = 3;
	}
}
