/*
 * Lists the states of a user's avatar, each tied to a short code from 1 to 5; getValue exposes the
 * code, and isMatch converts a value with TypeUtil.toShort and compares it.
 */
package syvino.entities.users;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 *  Status for a user's avatar
 */
public enum AvatarStatus implements AbstractBaseEnum<Short> {

    /**
     * No constant has code 0, so a converted 0 matches none of them.
     */
    ACTIVE(		(short)1), 
    PENDING( 	(short)2), 
    DISABLED(	(short)3), 
    DELETED(	(short)4), 
    DEFAULT(	(short)5);

    
	// The underlying value
	private final short mValue;
	
	/**
	 * Constructor for this object.
	 */
	@JsonCreator
	private AvatarStatus(final short value){
		
		mValue = value;		
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final Short getValue(){
		
		return mValue;
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean isMatch( final Object val ){
		
		return mValue == TypeUtil.toShort(val).shortValue();
		
	}
	
}
