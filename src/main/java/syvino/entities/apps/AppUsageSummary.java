/*
 * Parcels as nothing: writeToParcel writes no bytes and CREATOR reads none. Any field placed here
 * must be written and read in both, in the same order.
 */
package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Usage statistics of an app, carried by every App. The app reads none of them.
 */
public class AppUsageSummary implements Parcelable
{
	@Override
	public int describeContents()
	{
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
	}

	public static final Parcelable.Creator<AppUsageSummary> CREATOR = new Parcelable.Creator<AppUsageSummary>()
	{
		@Override
		public AppUsageSummary createFromParcel(Parcel source)
		{
			return new AppUsageSummary();
		}

		@Override
		public AppUsageSummary[] newArray(int size)
		{
			return new AppUsageSummary[size];
		}
	};
}
