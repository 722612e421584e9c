package syvino.entities.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import syvino.entities.apps.UserApp;
import syvino.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileUser implements Parcelable {

	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                          Constants                                     ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final String DEFAULT_PICTURE_URL = "http://profile.ak.fbcdn.net/static-ak/rsrc.php/v1/yL/r/HsTZSDw4avx.gif";
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                      Constants - End                                   ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	// Identity
	@JsonProperty("userId") private long userId;
	@JsonProperty("locationName") private String locationName;
	
	// Avatar
	@JsonProperty("avatar") private Avatar avatar;
	
	// User detail information
	@JsonProperty("userDetail") private MobileUserDetail userDetail;
	
	// Short form of the avatar's name, built on first use
	private volatile String displayName;
	
	
	/**
	 * Always creates an empty detail object. The delegating getters below see a non-null detail
	 * unless setUserDetail later stores null.
	 */
	public MobileUser() {
		
		super();
		userDetail = new MobileUserDetail();
		
	}
	
	public MobileUser(long userId) {
		
		this();
		this.userId = userId;
		
	}
	
	public MobileUser(long userId, Avatar avatar, String locationName) {
		
		this(userId);
		
		this.avatar = avatar;
		this.locationName = locationName;
		
	}


	/**
	 * @param in
	 */
	public MobileUser(final Parcel in) {
		super();
		
		// Read order must match writeToParcel: userId, displayName, locationName, avatar, detail.
		// The cached display name travels with the parcel and is not recomputed after reading.
		this.userId = in.readLong();
		
		this.displayName = in.readString();
		this.locationName = in.readString();
		
		this.avatar = in.readParcelable(Avatar.class.getClassLoader());
		this.userDetail = in.readParcelable(MobileUserDetail.class.getClassLoader());
		
	}

	
	@Override
	public String toString() {
		
		return new StringBuilder().append("MobileUser - UserId: ").append(userId).append(", AvatarName: ").append((avatar == null ? "null" : avatar.getAvatarName())).toString();
		
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                         Parcelable                                     ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The interface that must be supported for serialization.
	 */

	public static final Parcelable.Creator<MobileUser> CREATOR = new Parcelable.Creator<MobileUser>() {
		public MobileUser createFromParcel(Parcel in) {
			return new MobileUser(in);
		}

		public MobileUser[] newArray(int size) {
			return new MobileUser[size];
		}
	};
	 
	
	/**
	 * {@inheritDoc}
	 */
	public int describeContents() { return 0; }

	
	
	/**
	 * {@inheritDoc}
	 */
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(this.userId);
		
		dest.writeString(this.displayName);
		dest.writeString(this.locationName);
		
		dest.writeParcelable(this.avatar, flags);
		dest.writeParcelable(this.userDetail, flags);
		
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                      Parcelable - End                                  ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	
	/**
	 * @param user id the userId to set
	 */
	public void setUserId(final long userId) {
		this.userId = userId;
	}
	
	
	/**
	 * @return the locationName
	 */
	public String getLocationName() {
		return locationName;
	}

	
	/**
	 * @param locationName the locationName to set
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	
	/**
	 * @return the userDetail
	 */
	public MobileUserDetail getUserDetail() {
		return userDetail;
	}

	
	/**
	 * @param userDetail the userDetail to set
	 */
	public void setUserDetail(MobileUserDetail userDetail) {
		this.userDetail = userDetail;
	}
	
	
	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}
	
	
	/**
	 * @return the picture url
	 */
	public String getPictureUrl() {
		// With no avatar, the default picture url is returned. With an avatar, its own url is
		// returned, even when that is null.
		return (avatar == null ? DEFAULT_PICTURE_URL : this.avatar.getPictureUrl());
	}
	

	/**
	 * @return the avatar name
	 */
	public String getAvatarName() {
		return (avatar == null ? "" : this.avatar.getAvatarName());
	}
	
	
	/**
	 * Resolves the first word in the full name of the user.
	 */
	public String getFirstName(){
		
		// Begin
		final String fullName = getAvatarName();
		// A null or empty name gives "", and so does a split that yields no words. Otherwise the
		// first word is returned.
		if( Strings.isNullOrEmpty(fullName) ){
			return "";
		}
		
		final String[] words = StringUtil.splitToWords(fullName);
		if( words == null || 1 > words.length ){
			return "";
		}
		
		return words[0];
		
	}

	
	/**
	 * Returns the avatar's first name followed by the initial of the last name.
	 */
	public String getDisplayName() {
		

		// Computed once and cached. A later setAvatar does not refresh it. Threads racing on the
		// first call may each compute it, but they store the same result.
		if( displayName == null ){
			
			// Parse real name into words
			final String[] avatarNameWords = StringUtil.splitToWords(getAvatarName());
			if( avatarNameWords == null ){
				displayName = "";
			}else if( avatarNameWords.length == 0 ){
				displayName = "";
			}else if( 1 == avatarNameWords.length ){
				displayName = avatarNameWords[0];
			}else{
				// Example: words ["Ann", "Marie", "Lee"] give "Ann L.". Middle words are dropped.
				displayName = avatarNameWords[0] + " " + avatarNameWords[avatarNameWords.length-1].charAt(0) + ".";
			}
			
		}
		
		return displayName;
		
	}
	
	
	/**
	 * Appends the user set's name in quotes, for example Ann L. the "Explorer". An empty display
	 * name gives "", and a missing or unnamed set leaves the name unchanged.
	 */
	public String getDisplayNameWithTitle(){
		
		String ret = getDisplayName();
		if( Strings.isNullOrEmpty(ret) ){
			return "";
		}
		
		final UserSet userSet = getUserSet();
		if( userSet != null ){
		
			final String setDisplayName = userSet.getDisplayName();
			if( Strings.isNullOrEmpty(setDisplayName) ){
				
				// Yup, leave as is
				
			}else{
				
				ret += " the \"" + setDisplayName + "\"";
				
			}
			
		}
		
		return ret;
		
	}
	
	
	/**
	 * @return the user set
	 */
	public UserSet getUserSet() {
		return (userDetail == null ? null : userDetail.getUserSet());
	}
	
	
	/**
	 * @return the recent apps
	 */
	public List<UserApp> getRecentApps() {
		// With no detail, a fresh empty list is returned, and additions to it are not kept.
		// Otherwise the detail's own list is returned, and that list may be null.
		return (userDetail == null ? new ArrayList<UserApp>() : userDetail.getRecentApps());
	}
	
	
	/**
	 * @return the list of user friends
	 */
	public List<MobileUser> getUserFriends() {
		return (userDetail == null ? new ArrayList<MobileUser>() : userDetail.getUserFriends());
	}
	
	
	/**
	 * Finds a required user friend.
	 */
	public MobileUser getUserFriend(final long userId){
		// Returns null when there is no detail or no friend with that id.
		return (userDetail == null ? null : userDetail.getUserFriend(userId));
	}

}
