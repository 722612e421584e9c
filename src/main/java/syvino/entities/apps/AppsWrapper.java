/*
 * Maps one page of a paged list from JSON. The constructor starts with an empty list, index 0 and
 * no next page, and Jackson overwrites the fields from the payload.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged app list: its apps, its index and whether another page follows.
 */
public class AppsWrapper
{
	/**
	 * Jackson may replace the constructor's list with the one from the payload; isEmpty also copes
	 * with null.
	 */
	@JsonProperty("userApps")
	private List<UserApp> userApps;

	@JsonProperty("pageIndex")
	private int pageIndex;

	@JsonProperty("hasNextPage")
	private boolean hasNextPage;

	/**
	 * Starts as an empty first page with no next page.
	 */
	public AppsWrapper()
	{
		this.userApps = new ArrayList<UserApp>();
	}

	public List<UserApp> getUserApps()
	{
		return userApps;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public boolean getHasNextPage()
	{
		return hasNextPage;
	}

	/**
	 * A null list and an empty list both count as empty.
	 */
	@JsonIgnore
	public boolean isEmpty()
	{
		return (null == userApps) || userApps.isEmpty();
	}
}
