/*
 * Maps the tab payload. The constructor starts with an empty list, so getAppLists is not null
 * before Jackson fills it, and renderPersonalizedFirst is false unless the payload sets it.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the What's-Hot tab: its app lists and whether the personalized lists go first.
 */
public class HotTrendsTabWrapper {
	@JsonProperty("appLists")
	private List<AppList> appLists;
	@JsonProperty("renderPersonalizedFirst")
	private boolean renderPersonalizedFirst;

	public HotTrendsTabWrapper() {
		this.appLists = new ArrayList<AppList>();
	}

	public List<AppList> getAppLists() {
		return appLists;
	}

	public boolean isRenderPersonalizedFirst() {
		return renderPersonalizedFirst;
	}
}
