/*
 * Collects the parameters of one app search and gives every field a default. The empty constructor
 * therefore yields searchType RELEVANT, filter ALL, cost ALL, sort order and content rating
 * UNKNOWN, page 0 and 25 apps per page, with no categories, search term or app id. The other
 * constructors first chain through the one taking searchType and then override only the fields
 * they take. Setters change single fields before the criteria is sent.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * All parameters of an app search (GetApps). Travels as startup data between screens, so it is
 * JSON-mapped. None of the enum fields is ever null by default, because AppService reads their
 * values unchecked.
 */
public class AppSearchCriteria
{
	/** Page size used when the caller gives none. */
	private static final short DEFAULT_PAGE_SIZE = 25;

	@JsonProperty("searchType")
	private AppSearchType searchType = AppSearchType.RELEVANT;

	@JsonProperty("filterType")
	private AppFilterType filterType = AppFilterType.ALL;

	@JsonProperty("sortOrder")
	private AppSortOrder sortOrder = AppSortOrder.UNKNOWN;

	@JsonProperty("appCostType")
	private AppCostType appCostType = AppCostType.ALL;

	@JsonProperty("contentRating")
	private AppContentRating contentRating = AppContentRating.UNKNOWN;

	/**
	 * Null unless a constructor or setter supplies a list; the list is stored as given, so later
	 * changes the caller makes to it show here.
	 */
	@JsonProperty("categoryIds")
	private List<Integer> categoryIds;

	@JsonProperty("searchTerm")
	private String searchTerm;

	/**
	 * Only JSON sets it; there is no setter, so criteria built in code keep 0.
	 */
	@JsonProperty("appId")
	private long appId;

	@JsonProperty("pageIndex")
	private int pageIndex;

	@JsonProperty("pageSize")
	private short pageSize = DEFAULT_PAGE_SIZE;

	public AppSearchCriteria()
	{
	}

	public AppSearchCriteria(AppSearchType searchType)
	{
		// Callers must pass a non-null type, because the class keeps its enum fields non-null.
		this.searchType = searchType;
	}

	/**
	 * Leaves filterType ALL, sortOrder UNKNOWN, pageIndex 0 and pageSize 25.
	 */
	public AppSearchCriteria(AppSearchType searchType, AppContentRating contentRating, List<Integer> categoryIds)
	{
		this(searchType);

		this.contentRating = contentRating;
		this.categoryIds = categoryIds;
	}

	/**
	 * Takes the page index and size from the caller; a pageSize of 0 is stored as is and is not
	 * replaced by the default.
	 */
	public AppSearchCriteria(AppSearchType searchType, AppFilterType filterType, List<Integer> categoryIds, int pageIndex, short pageSize)
	{
		this(searchType);

		this.filterType = filterType;
		this.categoryIds = categoryIds;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public AppSearchType getSearchType()
	{
		return searchType;
	}

	public void setSearchType(AppSearchType searchType)
	{
		this.searchType = searchType;
	}

	public AppFilterType getFilterType()
	{
		return filterType;
	}

	public void setFilterType(AppFilterType filterType)
	{
		this.filterType = filterType;
	}

	public AppSortOrder getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(AppSortOrder sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public AppCostType getAppCostType()
	{
		return appCostType;
	}

	public void setAppCostType(AppCostType appCostType)
	{
		this.appCostType = appCostType;
	}

	public AppContentRating getContentRating()
	{
		return contentRating;
	}

	public void setContentRating(AppContentRating contentRating)
	{
		this.contentRating = contentRating;
	}

	public List<Integer> getCategoryIds()
	{
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds)
	{
		this.categoryIds = categoryIds;
	}

	public String getSearchTerm()
	{
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm)
	{
		this.searchTerm = searchTerm;
	}

	public long getAppId()
	{
		return appId;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public short getPageSize()
	{
		return pageSize;
	}
}
