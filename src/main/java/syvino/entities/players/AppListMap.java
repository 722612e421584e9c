package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.UserAppWithRelatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A class to represent a map which stores and retrieves collections of app lists.
 */
public class AppListMap {
	/**
	 * Group numbers used as the outer keys of orderMap.
	 */
	public static final short MAIN_GROUP = 1;
	public static final short FLEXIBLE_GROUP = 2;

	@JsonProperty("appLists")
	private List<AppList> appLists;

	/**
	 * Maps group to a map of order to list, both sorted ascending. appLists keeps insertion order,
	 * and a replacement takes over the earlier list's slot. typeMap keeps the last list added for
	 * each type.
	 */
	@JsonIgnore
	private SortedMap<Short, SortedMap<Short, AppList>> orderMap;
	@JsonIgnore
	private Map<AppListType, AppList> typeMap;

	/**
	 * Creates an empty application list map.
	 */
	public AppListMap() {
		this(new ArrayList<AppList>());
	}

	/**
	 * Creates an application list map with the specified app lists.
	 */
	public AppListMap(List<AppList> appLists) {
		this.setAppLists(appLists);
	}

	/**
	 * All three indexes are rebuilt from scratch. Entries are re-added one by one, so the given
	 * list itself is not kept. A null argument leaves the map empty.
	 */
	public void setAppLists(List<AppList> appLists) {
		this.orderMap = new TreeMap<Short, SortedMap<Short, AppList>>();
		this.typeMap = new HashMap<AppListType, AppList>();
		this.appLists = new ArrayList<AppList>();
		
		if (appLists != null) {
			for (AppList list : appLists) {
				this.addAppList(list);
			}
		}
	}

	public List<AppList> getAppLists() {
		return this.appLists;
	}

	@JsonIgnore
	public AppList getAppListByType(AppListType type) {
		return this.typeMap.get(type);
	}

	@JsonIgnore
	public Collection<AppList> getAppListsByGroup(short group) {
		SortedMap<Short, AppList> groupMap = this.orderMap.get(group);
		// Returns null, not an empty collection, for an unknown group. Values come back in
		// ascending order.
		return (groupMap == null) ? null : groupMap.values();
	}

	@JsonIgnore
	public AppList getAppListByGroupAndOrder(short group, short order) {
		SortedMap<Short, AppList> groupMap = this.orderMap.get(group);
		return (groupMap == null) ? null : groupMap.get(order);
	}

	public void addAppList(AppList list) {
		if (list == null) {
			return;
		}
		
		// Attempt to get the map of app lists in the specified grouping
		SortedMap<Short, AppList> groupMap = this.orderMap.get(list.getGroup());
		if (groupMap == null) {
			groupMap = new TreeMap<Short, AppList>();
			this.orderMap.put(list.getGroup(), groupMap);
		}
		
		// Add the app list to the specified order
		AppList replacedList = groupMap.put(list.getOrder(), list);
		if (replacedList == null) {
			// An app list with this order does not exist
			this.appLists.add(list);
		}
		else {
			// Replace the app list in the list of app lists
			int index = this.appLists.indexOf(replacedList);
			this.appLists.set(index, list);
		}

		// Add the app list to the type map
		// TODO: Throw an exception or notify the user if the type is unknown?
		this.typeMap.put(list.getType(), list);
	}

	/**
	 * True only when at least one list holds at least one app.
	 */
	public boolean hasContent() {
		if (this.appLists.size() <= 0) {
			return false;
		}

		for (AppList appList : this.appLists) {
			if ((appList != null) && (appList.hasApps())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Lists are compared position by position on group, order, type and app ids only. Names,
	 * images and other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		AppListMap that = (AppListMap)obj;
		if (that == null) {
			return false;
		}

		if (this.appLists.size() != that.appLists.size()) {
			return false;
		}

		for (int i=0; i<this.appLists.size(); i++) {
			AppList thisAppList = this.appLists.get(i);
			AppList thatAppList = that.appLists.get(i);
			
			if (
				(thisAppList.getGroup() != thatAppList.getGroup()) ||
				(thisAppList.getOrder() != thatAppList.getOrder()) ||
				(thisAppList.getType() != thatAppList.getType()))
			{
				// The application lists don't match
				return false;
			}
			
			List<UserAppWithRelatedUser> thisApps = thisAppList.getApps();
			List<UserAppWithRelatedUser> thatApps = thatAppList.getApps();
			
			if ((thisApps == null) && (thatApps == null)) {
				// Both app lists are valid, but neither has apps
				continue;
			}
			else if ((thisApps == null) || (thatApps == null)) {
				// There is a difference in whether the lists have apps
				return false;
			}

			if (thisApps.size() != thatApps.size()) {
				// Different numbers of apps
				return false;
			}
			
			for (int j=0; j<thisApps.size(); j++) {
				UserAppWithRelatedUser thisApp = thisApps.get(j);
				UserAppWithRelatedUser thatApp = thatApps.get(j);
				
				if (thisApp.getAppId() != thatApp.getAppId()) {
					// The apps don't match
					return false;
				}
			}
		}
		
		return true;
	}
}
