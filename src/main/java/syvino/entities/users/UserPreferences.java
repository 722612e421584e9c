/*
 * Holds a user's app filtering preferences read from JSON: categories to exclude and whether free
 * or paid apps are included. The no-argument constructor defaults to free apps only with no
 * excluded-category list; the other constructor stores its arguments as given, and the getters
 * return the list as held.
 */
package syvino.entities.users;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.AppCategory;

import java.util.List;

public class UserPreferences {

	@JsonProperty("excludedCategories") private List<AppCategory> excludedCategories;
	@JsonProperty("includeFreeApps") private boolean includeFreeApps;
	@JsonProperty("includePaidApps") private boolean includePaidApps;
	
	
	public UserPreferences() {
		
		super();
		// getExcludedCategories returns null until a list is set, so code iterating it has to
		// handle null.
		this.excludedCategories = null;
		this.includeFreeApps = true;
		this.includePaidApps = false;
		
	}
	
	
	/**
	 * The list reference is kept, not copied, so later changes by the caller show through here.
	 */
	public UserPreferences(List<AppCategory> excludedCategories, boolean includeFreeApps, boolean includePaidApps){
		
		this.excludedCategories = excludedCategories;
		this.includeFreeApps = includeFreeApps;
		this.includePaidApps = includePaidApps;
		
	}


	/**
	 * @return the excludedCategories
	 */
	public List<AppCategory> getExcludedCategories() {
		return excludedCategories;
	}

	
	/**
	 * @param excludedCategories the excludedCategories to set
	 */
	public void setExcludedCategories(List<AppCategory> excludedCategories) {
		this.excludedCategories = excludedCategories;
	}
	
	
	/**
	 * @return the includeFreeApps
	 */
	public boolean getIncludeFreeApps() {
		return includeFreeApps;
	}

	
	/**
	 * @param includeFreeApps the includeFreeApps to set
	 */
	public void setIncludeFreeApps(boolean includeFreeApps) {
		this.includeFreeApps = includeFreeApps;
	}
	
	
	/**
	 * @return the includePaidApps
	 */
	public boolean getIncludePaidApps() {
		return includePaidApps;
	}

	
	/**
	 * @param includePaidApps the includePaidApps to set
	 */
	public void setIncludePaidApps(boolean includePaidApps) {
		this.includePaidApps = includePaidApps;
	}

}
