/*
 * Holds the two image URLs of a screenshot and moves them between Android components as a
 * Parcelable, writing and reading the two strings in one fixed order.
 */
package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One screenshot of an app, in normal and high resolution.
 */
public class AppScreenshot implements Parcelable
{
	@JsonProperty("imageUrl")
	private String imageUrl;

	@JsonProperty("highResImageUrl")
	private String highResImageUrl;

	public AppScreenshot()
	{
	}

	public AppScreenshot(Parcel source)
	{
		// Same order as writeToParcel.
		imageUrl        = source.readString();
		highResImageUrl = source.readString();
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		destination.writeString(imageUrl);
		destination.writeString(highResImageUrl);
	}

	/**
	 * Android looks up this static field by name to rebuild screenshots from a Parcel, so it must
	 * stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<AppScreenshot> CREATOR = new Parcelable.Creator<AppScreenshot>()
	{
		@Override
		public AppScreenshot createFromParcel(Parcel source)
		{
			return new AppScreenshot(source);
		}

		@Override
		public AppScreenshot[] newArray(int size)
		{
			return new AppScreenshot[size];
		}
	};

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getHighResImageUrl()
	{
		return highResImageUrl;
	}
}
