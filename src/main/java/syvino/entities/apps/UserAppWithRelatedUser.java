/*
 * Pairs a UserApp with a MobileUser and exposes the app through both provider views, with getApp
 * and getUserApp returning the same object. The name and id getters tolerate a missing app.
 * Parcelling writes the app and then the user as nested Parcelables.
 */
package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.users.MobileUser;

/**
 * An app of an app list together with the user (friend) who relates to it.
 */
public class UserAppWithRelatedUser implements IUserAppProvider, Parcelable
{
	@JsonProperty("userApp")
	private UserApp userApp;

	@JsonProperty("user")
	private MobileUser user;

	public UserAppWithRelatedUser()
	{
	}

	public UserAppWithRelatedUser(Parcel source)
	{
		// Same order as writeToParcel.
		userApp = source.readParcelable(UserApp.class.getClassLoader());
		user    = source.readParcelable(MobileUser.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// writeParcelable records the class name before the fields, so a null userApp or user is
		// also written and read back as null.
		destination.writeParcelable(userApp, flags);
		destination.writeParcelable(user, flags);
	}

	public static final Parcelable.Creator<UserAppWithRelatedUser> CREATOR = new Parcelable.Creator<UserAppWithRelatedUser>()
	{
		@Override
		public UserAppWithRelatedUser createFromParcel(Parcel source)
		{
			return new UserAppWithRelatedUser(source);
		}

		@Override
		public UserAppWithRelatedUser[] newArray(int size)
		{
			return new UserAppWithRelatedUser[size];
		}
	};

	@Override
	public UserApp getUserApp()
	{
		return userApp;
	}

	@Override
	@JsonIgnore
	public App getApp()
	{
		// The UserApp is returned as its App supertype; no copy is made.
		return userApp;
	}

	/**
	 * The app's name, or "" when there is no app.
	 */
	@Override
	@JsonIgnore
	public String getAppName()
	{
		return (null != userApp) ? userApp.getAppName() : "";
	}

	/**
	 * The app's id, or 0 when there is no app.
	 */
	@JsonIgnore
	public long getAppId()
	{
		return (null != userApp) ? userApp.getAppId() : 0L;
	}

	public MobileUser getUser()
	{
		return user;
	}
}
