package syvino.entities.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.UserApp;

import java.util.ArrayList;
import java.util.List;

public class MobileUserDetail implements Parcelable {

	@JsonProperty("userSet") private UserSet userSet;
	@JsonProperty("recentApps") private List<UserApp> recentApps; 
	@JsonProperty("userFriends") private List<MobileUser> userFriends; 

	/**
	 * Both lists start empty, not null. userSet stays null.
	 */
	public MobileUserDetail() {
		
		super();

		recentApps = new ArrayList<UserApp>();
		userFriends = new ArrayList<MobileUser>();

	}
	
	
	
	
	/**
	 * Stores the given references as they are, including null. Later changes to the caller's lists
	 * show up here.
	 */
	public MobileUserDetail(UserSet userSet, List<UserApp> recentApps, List<MobileUser> userFriends) {
		
		this.userSet = userSet;
		this.recentApps = recentApps;
		this.userFriends = userFriends;

	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                          Parcelable                                    ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////


	public MobileUserDetail(final Parcel in) {
		
		// Reads in the order writeToParcel writes: recent apps, then friends, then the user set.
		this.recentApps = in.createTypedArrayList(UserApp.CREATOR);
		this.userFriends = in.createTypedArrayList(MobileUser.CREATOR);
		this.userSet = in.readParcelable(UserSet.class.getClassLoader());
		
	}
	
	
	/**
	 * The interface that must be supported for serialization.
	 */
	public static final Parcelable.Creator<MobileUserDetail> CREATOR = new Parcelable.Creator<MobileUserDetail>() {
		public MobileUserDetail createFromParcel(final Parcel in) {
			return new MobileUserDetail(in);
		}

		public MobileUserDetail[] newArray(final int size) {
			return new MobileUserDetail[size];
		}
	}; 
	 
	
	/**
	 * {@inheritDoc}
	 */
	public int describeContents() { return 0; }

	
	
	/**
	 * {@inheritDoc}
	 */
	public void writeToParcel(final Parcel dest, final int flags) {

		// Write the list
		dest.writeTypedList(recentApps);
		// Write order: recent apps, then friends, then the user set.
		dest.writeTypedList(userFriends);
		
		// Write the sets
		dest.writeParcelable(userSet, flags);
		
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////                                      Parcelable - End                                  ////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	

	/**
	 * @return the userSet
	 */
	public UserSet getUserSet() {
		return userSet;
	}

	
	/**
	 * @param userSet the userSet to set
	 */
	public void setUserSet(UserSet userSet) {
		this.userSet = userSet;
	}
	
	
	/**
	 * @return the recentApps
	 */
	public List<UserApp> getRecentApps() {
		return recentApps;
	}

	
	/**
	 * @param recentApps the recentApps to set
	 */
	public void setRecentApps(List<UserApp> recentApps) {
		this.recentApps = recentApps;
	}

	
	/**
	 * @return the userFriends
	 */
	public List<MobileUser> getUserFriends() {
		return userFriends;
	}

	
	/**
	 * @param userFriends the userFriends to set
	 */
	public void setUserFriends(List<MobileUser> userFriends) {
		this.userFriends = userFriends;
	}
	
	// ///
	// Other methods
	// ///
	
	
	/**
	 * Finds a required user friend.
	 */
	public MobileUser getUserFriend(final long userId){
		
		// Linear scan. The first friend with a matching id wins. A null list or no match returns
		// null.
		if( this.userFriends != null ){
			
			for( final MobileUser user : this.userFriends ){
				
				if( userId == user.getUserId() ){
					
					return user;
					
				}
			}
			
		}
		
		return null;
		
	}

}
