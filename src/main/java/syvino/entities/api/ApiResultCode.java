package syvino.entities.api;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * The numbers are the values compared by isMatch and returned by getValue, so they must not be
 * renumbered. No constant uses 3, so a code of 3 matches none of them. UNKNOWN uses -1, outside
 * the range of the other codes.
 */
public enum ApiResultCode implements AbstractBaseEnum<Short>
{
	/** The unknown. */
	UNKNOWN(((short)-1)),

	/** The success. */
	SUCCESS(((short)0)),

	/** The invalid request. */
	INVALID_REQUEST(((short)1)),

	/** The server error. */
	SERVER_ERROR(((short)2)),

	/** The invalid credentials. */
	INVALID_CREDENTIALS(((short)4)),

	/** The validation error. */
	VALIDATION_ERROR(((short)5)),

	/** The user name invalid length. */
	USER_NAME_INVALID_LENGTH(((short)6)),

	/** The user name invalid characters. */
	USER_NAME_INVALID_CHARACTERS(((short)7)),

	/** The user name invalid words. */
	USER_NAME_INVALID_WORDS(((short)8)),

	/** The user name is taken. */
	USER_NAME_IS_TAKEN(((short)9)),

	/** The user name and password are the same. */
	USER_NAME_PASSWORD_ARE_SAME(((short)10)),

	/** The email address is taken. */
	EMAIL_ADDRESS_IS_TAKEN(((short)11)),

	/** The email invalid characters. */
	EMAIL_INVALID_CHARACTERS(((short)12)),

	/** The email invalid words. */
	EMAIL_INVALID_WORDS(((short)13)),

	/** The password invalid length. */
	PASSWORD_INVALID_LENGTH(((short)14)),

	/** The password invalid characters. */
	PASSWORD_INVALID_CHARACTERS(((short)15)),

	/** The unvalidated. */
	UNVALIDATED(((short)16)),

	/** The authentication failure. */
	AUTHENTICATION_FAILURE(((short)17)),

	/** The suspicious activity. */
	SUSPICIOUS_ACTIVITY(((short)18)),
	
	/** The already played competition. */
	ALREADY_PLAYED_COMPETITION(((short)19)),
	
	/** The invalid auth values. */
	INVALID_AUTH_VALUES(((short)20)),
	
	/** The invalid arguments. */
	INVALID_ARGUMENTS(((short)21)),
	
	/** The invalid session. */
	INVALID_SESSION(((short)22));

	/** The m value. */
	private final short mValue;

	/**
	 * Instantiates a new result code.
	 *
	 * @param value the value
	 */
	private @JsonCreator ApiResultCode(short value)
	{
		mValue = value;
	}

	@Override
	public final Short getValue()
	{
		return mValue;
	}

	/**
	 * Matches by number after TypeUtil.toShort, so a Short, an Integer or any other value that
	 * helper accepts can be compared.
	 */
	@Override
	public final boolean isMatch(Object value)
	{
		return mValue == TypeUtil.toShort(value);
	}
}
