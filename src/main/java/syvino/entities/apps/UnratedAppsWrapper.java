/*
 * Keeps the two unrated lists in step as the user rates apps: remove drops the id and any App with
 * that id. Both lists start empty, and Jackson replaces them when the payload carries them.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The installed apps the user has not rated yet: the ids of all of them, and basic App data for
 * the first ones (the server may send fewer apps than ids).
 */
public class UnratedAppsWrapper
{
	@JsonProperty("appIds")
	private List<Long> appIds;

	@JsonProperty("apps")
	private List<App> apps;

	public UnratedAppsWrapper()
	{
		this.appIds = new ArrayList<Long>();
		this.apps = new ArrayList<App>();
	}

	public List<Long> getAppIds()
	{
		return appIds;
	}

	public List<App> getApps()
	{
		return apps;
	}

	/**
	 * A null list and an empty list of ids both count as empty.
	 */
	@JsonIgnore
	public boolean isEmpty()
	{
		return (null == appIds) || appIds.isEmpty();
	}

	/**
	 * Drops a rated app: its id and, if present, its App.
	 *
	 * @return True when the id was among the unrated ids.
	 */
	public boolean remove(long appId)
	{
		if (null != apps)
		{
			// An iterator lets matches be removed while walking the list; every App with the id is
			// removed and null entries are skipped.
			final Iterator<App> iterator = apps.iterator();
			while (iterator.hasNext())
			{
				final App app = iterator.next();
				if ((null != app) && (app.getAppId() == appId))
				{
					iterator.remove();
				}
			}
		}

		// Long.valueOf selects List.remove(Object), so the id is removed by value rather than by
		// index; only the first equal id is removed.
		return (null != appIds) && appIds.remove(Long.valueOf(appId));
	}
}
