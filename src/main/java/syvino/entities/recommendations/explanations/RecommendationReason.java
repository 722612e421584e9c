package syvino.entities.recommendations.explanations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Common base of all recommendation reasons. RecommendationReasonDeserializer picks the concrete
 * subclass from the type code.
 */
public abstract class  RecommendationReason implements Parcelable,Cloneable{
	
	@JsonProperty(value="type")
	/// <summary>
	/// 	The type of reason.
	/// </summary>
	private ReasonType reasonType;
	
	@JsonProperty(value="priority")
	/// <summary>
	/// 	Contains the priority of the reason.
	/// </summary>
	private int priority;

	/* 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return hashCode();
	}

	/* 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is written as one byte, which holds the current codes 0 to 10. reasonType must
		// be set before writing.
		byte reasonTypeVal = getReasonType().getValue().byteValue();
 		dest.writeByte(reasonTypeVal);
    	// Parcel order is the type byte, then the priority int. Any reader must consume them in
    	// this order.
    	dest.writeInt(getPriority());
	}

	public ReasonType getReasonType() {
		return reasonType;
	}

	public void setReasonType(ReasonType reasonType) {
		this.reasonType = reasonType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
