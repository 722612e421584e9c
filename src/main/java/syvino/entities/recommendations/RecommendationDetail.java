package syvino.entities.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import syvino.entities.recommendations.explanations.RecommendationReason;
import syvino.entities.recommendations.explanations.RecommendationReasonDeserializer;

import java.util.List;

/**
 * Recommendation detail class.
 */
public class RecommendationDetail implements Parcelable, Cloneable
{
	// Properties.
	@JsonProperty("adjustedPredictedRating")
	private float adjustedPredictedRating;

	// Tracing for a recommendation
	@JsonProperty("recommendationTrackingId")
	private String recommendationTrackingId;

	// Reason the recommendation was created.
	@JsonProperty("reasons")
	@JsonDeserialize(contentUsing = RecommendationReasonDeserializer.class)
	private List<RecommendationReason> recommendationReasons;

	/**
	 * Constructor
	 *
	 * @param in
	 *            - parcel holding the adjusted predicted rating, the tracking ID and the reasons
	 */
	public RecommendationDetail(Parcel in)
	{
		// Reads must follow the order writeToParcel writes the fields: the float first, then the
		// string, then the reasons list.
		adjustedPredictedRating = in.readFloat();
		recommendationTrackingId = in.readString();
		recommendationReasons = in.readArrayList(RecommendationReason.class.getClassLoader());
	}

	/**
	 * Used where no parcel is given, for example by Jackson. The reasons list stays null until it
	 * is set.
	 */
	public RecommendationDetail()
	{

	}

	/**
	 * Get Recommendation Tracking ID.
	 * 
	 * @return Recommendation Tracking ID.
	 */
	public String getRecommendationTrackingId()
	{
		return recommendationTrackingId;
	}

	/**
	 * Set Recommendation Tracking ID.
	 * 
	 * @param recommendationTrackingId
	 *            Recommendation Tracking ID.
	 */
	public void setRecommendationTrackingId(String recommendationTrackingId)
	{
		this.recommendationTrackingId = recommendationTrackingId;
	}

	/**
	 * Get Adjusted Predicted Rating.
	 * 
	 * @return Adjusted Predicted Rating.
	 */
	public float getAdjustedPredictedRating()
	{
		return adjustedPredictedRating;
	}

	/**
	 * Set Adjusted Predicted Rating.
	 * 
	 * @param adjustedPredictedRating
	 *            Adjusted Predicted Rating.
	 */
	public void setAdjustedPredictedRating(float adjustedPredictedRating)
	{
		this.adjustedPredictedRating = adjustedPredictedRating;
	}

	public String toString()
	{
		return "RecommendationDetail [adjustedPredictedRating=" + adjustedPredictedRating + ", recommendationTrackingId="
				+ recommendationTrackingId + "]";
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		// The float is widened to double before its bits are taken, the same way equals compares
		// it, so equal objects produce equal hashes. The reasons list is left out of both hashCode
		// and equals.
		temp = Double.doubleToLongBits(adjustedPredictedRating);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// A null tracking ID adds 0.
		result = prime * result + ((recommendationTrackingId == null) ? 0 : recommendationTrackingId.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// RecommendationDetail.
		if (getClass() != obj.getClass())
		{
			return false;
		}

		RecommendationDetail other = (RecommendationDetail) obj;

		// Comparing bits rather than using == makes NaN equal to NaN and treats 0.0 and -0.0 as
		// different.
		if (Double.doubleToLongBits(adjustedPredictedRating) != Double.doubleToLongBits(other.adjustedPredictedRating))
		{
			return false;
		}

		if (recommendationTrackingId == null)
		{
			if (other.recommendationTrackingId != null)
			{
				return false;
			}
		}
		else if (!recommendationTrackingId.equals(other.recommendationTrackingId))
		{
			return false;
		}

		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeFloat(adjustedPredictedRating);
		dest.writeString(recommendationTrackingId);
		dest.writeList(getRecommendationReasons());
	}

	/**
	 * Android finds this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<RecommendationDetail> CREATOR = new Parcelable.Creator<RecommendationDetail>()
	{

		@Override
		public final RecommendationDetail createFromParcel(Parcel in)
		{
			return new RecommendationDetail(in);
		}

		@Override
		public final RecommendationDetail[] newArray(int size)
		{
			return new RecommendationDetail[size];
		}
	};

	/**
	 * Get Recommendation Reasons.
	 * 
	 * @return Recommendation Reasons.
	 */
	public List<RecommendationReason> getRecommendationReasons()
	{
		// May be null, either when it was never set or when a null list was written to the parcel.
		return recommendationReasons;
	}

	/**
	 * Set Recommendation Reasons.
	 * 
	 * @param recommendationReasons
	 *            Recommendation Reasons.
	 */
	public void setRecommendationReasons(List<RecommendationReason> recommendationReasons)
	{
		this.recommendationReasons = recommendationReasons;
	}
}
