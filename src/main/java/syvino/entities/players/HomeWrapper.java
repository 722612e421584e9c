/*
 * Gathers several lists of apps and users, plus an activity summary and a location name, mapped to
 * JSON by Jackson property names. The constructor creates empty lists for recommended apps, friend
 * ids, similar users and user apps, so the has-checks and the pairing methods work on a fresh
 * object. Apps to rate and recently played apps start as null. The two pairing methods match
 * friend ids or similar users with userApps by position.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.AppActivitySummary;
import syvino.entities.apps.UserApp;
import syvino.entities.users.MobileUser;
import syvino.framework.datatypes.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeWrapper
{
	@JsonProperty("recommendedApps")
	private List<UserApp> recommendedApps;
	@JsonProperty("friendUserIds")
	private List<Long> friendUserIds;
	@JsonProperty("similarUsers")
	private List<MobileUser> similarUsers;
	@JsonProperty("userApps")
	private List<UserApp> userApps;
	@JsonProperty("appsToRate")
	private List<UserApp> appsToRate;
	@JsonProperty("recentlyPlayedApps")
	private List<UserApp> recentlyPlayedApps;
	@JsonProperty("appActivitySummary")
	private AppActivitySummary appActivitySummary;
	@JsonProperty("locationName")
	private String locationName;

	/**
	 * Marked transient, so Java serialization skips it. It has no initial value and stays null
	 * until a setter stores a set.
	 */
	private transient Set<Long> newlyRecommendedApps;
	
	public HomeWrapper()
	{
		super();
		
		this.recommendedApps = new ArrayList<UserApp>();
		this.friendUserIds = new ArrayList<Long>();
		this.similarUsers = new ArrayList<MobileUser>();
		this.userApps = new ArrayList<UserApp>();
	}

	public List<UserApp> getRecommendedApps()
	{
		return recommendedApps;
	}

	public void setRecommendedApps(List<UserApp> recApps)
	{
		this.recommendedApps = recApps;
	}
	
	public List<Long> getFriendUserIds() {
		return this.friendUserIds;
	}
	
	public void setFriendUserIds(List<Long> friendUserIds)
	{
		this.friendUserIds = friendUserIds;
	}

	public List<MobileUser> getSimilarUsers()
	{
		return similarUsers;
	}
	
	public void setSimilarUsers(List<MobileUser> similarUsers)
	{
		this.similarUsers = similarUsers;
	}
	
	public List<UserApp> getUserApps() {
		return userApps;
	}

	public void setUserApps(List<UserApp> userApps) {
		this.userApps = userApps;
	}

	public List<UserApp> getAppsToRate() {
		return appsToRate;
	}
	
	public void setAppsToRate(List<UserApp> appsToRate) {
		this.appsToRate = appsToRate;
	}
	
	public List<UserApp> getRecentlyPlayedApps() {
		return recentlyPlayedApps;
	}
	
	public void setRecentlyPlayedApps(List<UserApp> recentlyPlayedApps) {
		this.recentlyPlayedApps = recentlyPlayedApps;
	}
	
	public AppActivitySummary getAppActivitySummary() {
		return appActivitySummary;
	}
	
	public void setAppActivitySummary(AppActivitySummary appActivitySummary) {
		this.appActivitySummary = appActivitySummary;
	}
	
	public String getLocationName()
	{
		return this.locationName;
	}
	
	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}
	
	public Set<Long> getNewlyRecommendedApps() {
		// When no set was stored this returns a new empty set that is not kept, so adding to it
		// does not change this object.
		return (this.newlyRecommendedApps == null) ? new HashSet<Long>() : this.newlyRecommendedApps;
	}
	
	public void setNewlyRecommendedApps(Set<Long> newlyRecommendedApps) {
		this.newlyRecommendedApps = newlyRecommendedApps;
	}
	
	/**
	 * Like the other has-checks, a null list and an empty list both count as having none.
	 */
	public boolean hasRecommendations() {
		return ((this.recommendedApps != null) && (this.recommendedApps.size() > 0));
	}
	
	public boolean hasFriends() {
		return ((this.friendUserIds != null) && (this.friendUserIds.size() > 0));
	}
	
	public boolean hasSimilarUsers() {
		return ((this.similarUsers != null) && (this.similarUsers.size() > 0));
	}
	
	/**
	 * For example, 5 friend ids and 3 user apps give 3 pairs, matching friends 0 to 2 with apps 0
	 * to 2; friends 3 and 4 are left out.
	 */
	public List<Pair<Long, UserApp>> getFriendsWithTopApp() {
		// Calculate the number of items to include, which is the smallest count as the number of apps and the number of friends
		int countApps = this.userApps.size();
		int maxCount = this.friendUserIds.size();
		if (countApps < maxCount) {
			maxCount = countApps;
		}
		
		// Create an appropriately sized collection
		List<Pair<Long, UserApp>> friendUserIdsWithTopApp = new ArrayList<Pair<Long, UserApp>>(maxCount);
		
		// Populate the collection with the calculated maximum number of items
		for (int i=0; i<maxCount; ++i) {
			// Index i stays below both sizes, so both get calls stay in range.
			friendUserIdsWithTopApp.add(new Pair<Long, UserApp>(this.friendUserIds.get(i), this.userApps.get(i)));
		}
		
		return friendUserIdsWithTopApp;
	}
	
	/**
	 * Uses the same positional pairing as for friend ids, but with MobileUser objects. For
	 * example, 2 similar users and 4 apps give 2 pairs, and apps 2 and 3 are left out.
	 */
	public List<Pair<MobileUser, UserApp>> getSimilarUsersWithTopApp() {
		// Calculate the number of items to include, which is the smallest count as the number of apps and the number of similar users
		int countApps = this.userApps.size();
		int maxCount = this.similarUsers.size();
		if (countApps < maxCount) {
			maxCount = countApps;
		}
		
		// Create an appropriately sized collection
		List<Pair<MobileUser, UserApp>> similarUsersWithTopApp = new ArrayList<Pair<MobileUser, UserApp>>(maxCount);
		
		// Populate the collection with the calculated maximum number of items
		for (int i=0; i<maxCount; ++i) {
			similarUsersWithTopApp.add(new Pair<MobileUser, UserApp>(this.similarUsers.get(i), this.userApps.get(i)));
		}
		
		return similarUsersWithTopApp;
	}
}
