package syvino.entities.social;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Social-networks user-login identities.
 */
public enum SocialNetworkType implements AbstractBaseEnum<Byte> {

    /**
     * Known providers 
     */
    UNKNOWN( 	(byte)0), 
    HOOKED(		(byte)1), 
	FACEBOOK( 	(byte)2), 
	MYSPACE( 	(byte)3), 
	
	/**
	 * Codes 4 and 5 are unused here and GOOGLE is 6, while in AuthProviderType it is 4. The two
	 * enums cannot be converted by value.
	 */
	GOOGLE( 	(byte)6); 	// Up to 127
	

	
	// The underlying value
	private final byte mValue;
	
	/**
	 * Constructor for this object.
	 */
	@JsonCreator
	private SocialNetworkType(final byte value){
		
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
		
		return mValue == TypeUtil.toByte(val).byteValue();
		
	}
	
}
