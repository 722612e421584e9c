/*
 * Maps notification frequencies to long codes 0 to 4 exposed by getValue.
 */
package syvino.entities.users;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;

public enum NotificationFrequency implements AbstractBaseEnum<Long> {

	NEVER(0l),
	DAILY(1l),
	ONCE(2l),
	THRICE(3l),
	MONTHLY(4l);

    
	// The underlying value
	private final long mValue;
	
	/**
	 * Constructor for this object.
	 */
	@JsonCreator
	private NotificationFrequency(final long value){
		
		mValue = value;		
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final Long getValue(){
		
		return mValue;
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean isMatch( final Object val ){
		// Returns false for every input, so no value matches any constant here.
		return false;
	}
}
