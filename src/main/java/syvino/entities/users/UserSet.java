/*
 * Maps a user set from JSON and passes it between Android components as a Parcelable, writing the
 * id and then the display name.
 */
package syvino.entities.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The set (segment) a user belongs to, such as a quiz result persona.
 */
public class UserSet implements Parcelable {

	@JsonProperty("userSetId") private int userSetId;
	@JsonProperty("displayName") private String displayName;

	public UserSet() {}

	/**
	 * Reads the id, then the display name, the order writeToParcel writes them.
	 */
	public UserSet(Parcel in) {

		this.userSetId = in.readInt();
		this.displayName = in.readString();

	}

	/**
	 * Android looks up this field by name when rebuilding a UserSet from a Parcel.
	 */
	public static final Parcelable.Creator<UserSet> CREATOR = new Parcelable.Creator<UserSet>() {
		public UserSet createFromParcel(Parcel in) {
			return new UserSet(in);
		}

		public UserSet[] newArray(int size) {
			return new UserSet[size];
		}
	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.userSetId);
		dest.writeString(this.displayName);

	}

	public String getDisplayName() {
		return displayName;
	}
}
