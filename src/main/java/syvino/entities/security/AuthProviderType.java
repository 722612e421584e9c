package syvino.entities.security;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Provider type for authentication mechanisms.
 */
public enum AuthProviderType implements AbstractBaseEnum<Byte> {

    /**
     * Known providers 
     */
    UNKNOWN(		(byte)0),
	/**
	 * These byte codes are what getValue returns. isMatch compares by code, not name, so each must
	 * stay distinct and unchanged.
	 */
	HOOKED(		(byte)1),
	FACEBOOK(	(byte)2),
	MYSPACE(	(byte)3),
	GOOGLE(		(byte)4);
	

	
	// The underlying value
	private final byte mValue;
	
	/**
	 * Constructor for this object.
	 */
	@JsonCreator
	private AuthProviderType(final byte value){
		
		mValue = value;		
		
	}
	
	
	/**
	 * Returns a value that can be used in API parameter list.
	 */
	public final Byte getValue(){
		
		return mValue;
		
	}
	
	
	/**
	 * Indicates whether the value matches a value.
	 */
	public final boolean isMatch( final Object val ){
		
		return mValue == TypeUtil.toByte(val).byteValue();
		
	}

}
