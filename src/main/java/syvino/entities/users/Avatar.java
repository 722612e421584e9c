/*
 * Carries a user's avatar id, name and picture URL, read from JSON by Jackson and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: id, then name, then URL. The downloaded icon is transient, is ignored
 * in JSON and is never parceled, so it is gone after a parcel round trip.
 */
package syvino.entities.users;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class Avatar implements Parcelable {

	// Symbolic data
	@JsonProperty("AvatarId")	private long avatarId;
	@JsonProperty("AvatarName") private String avatarName;
	@JsonProperty("PictureUrl") private String pictureUrl;
	
	// Downloaded data
	private transient Drawable icon;

	public Avatar(){}
	
	public Avatar(String avatarName, String pictureUrl){

		this.avatarName = avatarName;
		this.pictureUrl = pictureUrl;

	}
	
	/**
	 * Builds an icon-only avatar whose id stays 0 and whose name and URL stay null.
	 */
	public Avatar(Drawable icon){

		this.icon = icon;

	}
	
	
	/**
	 * Reads in writeToParcel's order; changing one side without the other misreads every later
	 * field.
	 */
	public Avatar(Parcel in) {
		
		this.avatarId = in.readLong();
		
		this.avatarName = in.readString();
		this.pictureUrl = in.readString();
		
	}


	/**
	 * {@inheritDoc}
	 */
	public final int describeContents() { return 0; }

	/**
	 * Lets Parcel.readParcelable rebuild an Avatar through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {

		public Avatar createFromParcel(Parcel in) {
			return new Avatar(in);
		}

		public Avatar[] newArray(int size) {
			return new Avatar[size];
		}

	};

	

	/**
	 * {@inheritDoc}
	 */
	public final void writeToParcel(Parcel out, int flags) {
		
		out.writeLong(this.avatarId);
		
		out.writeString(this.avatarName);
		out.writeString(this.pictureUrl);
		
	}
	
	
	/**
	 * @return the identity
	 */
	public final long getAvatarId() {
		return avatarId;
	}

	
	/**
	 * @param identity the identity to set
	 */
	public final void setAvatarId(final long identity) {
		this.avatarId = identity;
	}

	
	/**
	 * @return the avatarName
	 */
	public final String getAvatarName() {
		return avatarName;
	}

	
	/**
	 * @param avatarName the avatarName to set
	 */
	public final void setAvatarName(final String avatarName) {
		this.avatarName = avatarName;
	}
	
	
	/**
	 * @return the pictureUrl
	 */
	public final String getPictureUrl() {
		return pictureUrl;
	}

	
	/**
	 * @param pictureUrl the pictureUrl to set
	 */
	public final void setPictureUrl(final String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	
	/**
	 * @return the icon
	 */
	@JsonIgnore
	public final Drawable getIcon() {
		return icon;
	}

}
