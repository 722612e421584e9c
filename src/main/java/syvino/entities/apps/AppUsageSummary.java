package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Usage statistics of an app, carried by every App.
 */
public class AppUsageSummary implements Parcelable
{
	@JsonProperty("countUsers")
	private long countUsers;

	@JsonProperty("countSessions")
	private long countSessions;

	public AppUsageSummary()
	{
	}

	public AppUsageSummary(Parcel source)
	{
		// Same order as writeToParcel.
		countUsers    = source.readLong();
		countSessions = source.readLong();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		destination.writeLong(countUsers);
		destination.writeLong(countSessions);
	}

	public static final Parcelable.Creator<AppUsageSummary> CREATOR = new Parcelable.Creator<AppUsageSummary>()
	{
		@Override
		public AppUsageSummary createFromParcel(Parcel source)
		{
			return new AppUsageSummary(source);
		}

		@Override
		public AppUsageSummary[] newArray(int size)
		{
			return new AppUsageSummary[size];
		}
	};
}
