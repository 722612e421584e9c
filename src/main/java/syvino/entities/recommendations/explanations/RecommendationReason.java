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
		return 0;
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

	/**
	 * Rebuilds a reason written by writeToParcel. Subclasses inherit this CREATOR, and the type
	 * picks the subclass as RecommendationReasonDeserializer does.
	 */
	public static final Parcelable.Creator<RecommendationReason> CREATOR = new Parcelable.Creator<RecommendationReason>() {

		public RecommendationReason createFromParcel(Parcel in) {
			final ReasonType type = ReasonType.getType(in.readByte());
			final RecommendationReason reason;
			switch (type) {
				case CATEGORY: reason = new CategoryReason(); break;
				case GENERIC: reason = new GenericReason(); break;
				case POPULAR: reason = new PopularReason(); break;
				case SIMILARTOUSER: reason = new SimilarToUserReason(); break;
				default: reason = new ApplicationReason(); break;
			}
			reason.setReasonType(type);
			reason.setPriority(in.readInt());
			return reason;
		}

		public RecommendationReason[] newArray(int size) {
			return new RecommendationReason[size];
		}

	};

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
