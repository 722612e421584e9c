/*
 * Enumerates social-network login outcomes, each tied by the @JsonCreator constructor to a fixed
 * byte code from 0 to 9; getValue exposes that code, and isMatch converts any value with
 * TypeUtil.toByte before comparing it.
 */
package syvino.entities.social;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Social-networks user-login result codes.
 */
public enum LoginResultCode implements AbstractBaseEnum<Byte> {

    UNKNOWN(					(byte)0),
    LOGGED_IN(				(byte)1),
    ACCOUNT_CREATED(			(byte)2),
    GENERAL_FAILURE(			(byte)3),
    IDENTITY_ADDED(			(byte)4),
    IDENTITY_ALREADY_IN_USE(	(byte)5),
    ACCOUNT_ALREADY_HAS_IDENTITY(	(byte)6),
    INVALID_SIGNATURE(		(byte)7),
    INVALID_SESSION(			(byte)8),
    SESSION_EXPIRED( 			(byte)9); 	// Up to 127
	
	
	// The underlying value
	private final byte mValue;
	
	/**
	 * Constructor for this object.
	 */
	@JsonCreator
	private LoginResultCode(final byte value){
		
		mValue = value;		
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final Byte getValue(){
		
		return mValue;
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean isMatch( final Object val ){
		
		// Matching is by numeric code alone, so a value converting to 5 matches
		// IDENTITY_ALREADY_IN_USE.
		return mValue == TypeUtil.toByte(val).byteValue();
		
	}
	
}
