/*
 * Shows one app list in a grid and opens game details for a tapped entry. newInstance puts the
 * list id into the arguments, init reads it back once the grid view is found, and display either
 * redraws an already loaded list or restarts the APPLIST loader. onCreateLoader builds the loader
 * from that id, and onLoadFinished hides the loading indicator, keeps the result and fills the
 * action bar title and grid adapter. init must run before display, or the loader is built with id
 * 0.
 */
package syvino.apps.sashimi.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapter;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapterHelper;
import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.StandardAppSummaryView;
import syvino.apps.toro.R;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.apps.UserAppWithRelatedUser;
import syvino.entities.players.AppList;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.AppActivity;
import syvino.services.loaders.AppListEntriesLoader;
import syvino.services.loaders.LoaderTypes;

public class AppListFragment extends SashimiFragment implements LoaderManager.LoaderCallbacks<AppList>, AdapterView.OnItemClickListener, AppSummaryAdapterHelper
{
    /**
     * Stays 0 when the grid view is missing or no arguments were set, and that 0 then goes to the
     * loader.
     */
    private int appListId;
	private GridView grid;
	/**
	 * Once set, display draws from it without loading again.
	 */
	private AppList appList;
	private AppSummaryAdapter<UserAppWithRelatedUser> adapter;

	public void onLoadFinished(Loader<AppList> loader, AppList data)
	{
		AppList appList=data;
		SashimiFragmentManager sashimiFragmnetManager = getSashimiFragmentManager();
		if (sashimiFragmnetManager!=null)
		{
			sashimiFragmnetManager.hideLoadingIndicator();
		}

		// A null result keeps any earlier list and grid contents, though the indicator is still
		// hidden.
		if (appList!=null)
		{
			this.appList=appList;
			displayApps();
		}
	}

	@Override
	public Loader<AppList> onCreateLoader(int loaderId, Bundle args)
	{
		return new AppListEntriesLoader((AppActivity) getActivity(), appListId);
	}

	public void onLoaderReset(Loader<AppList> loader)
	{

	}

    public static AppListFragment newInstance(int appListId)
    {
        AppListFragment frag = new AppListFragment();
        Bundle b = new Bundle();
        // This key must match the one init reads.
        b.putInt("appListId", appListId);
        frag.setArguments(b);
        return frag;
    }

	@Override
	protected final int getFragmentLayout()
	{
		return R.layout.app_list_fragment_layout;
	}

	@Override
	public final void init()
	{
		grid = (GridView) ViewUtil.getView(this, R.id.app_list_fragment_gridview);
		if (grid!=null)
		{
			//get configuration parameters
			Bundle b=getArguments();
			// The id is read only when the grid exists, so a missing grid leaves appListId at 0.
			if (b!=null)
			{
                appListId = b.getInt("appListId");
			}
		}
	}

	@Override
	public final void display()
	{
		try
		{
			if (appList!=null)
			{
				//we're just displaying what we already have - no need to go do the loading
				displayApps();
			}
			else
			{
				LoaderManager lm=getLoaderManager();
				//make sure we target this fragment for callbacks rather than the activity
				if (lm!=null)
				{
					// restartLoader drops any earlier loader with this id and builds a new one
					// through onCreateLoader, with this fragment as the callback target; forceLoad
					// then asks for fresh data.
					Loader<AppList> l=lm.restartLoader(LoaderTypes.APPLIST.getValue(), getArguments(), this);
					l.forceLoad();
					if (!l.isStarted())
					{
						l.startLoading();
					}
				}
			}
		}
		catch (Throwable ex)
		{
			// Failures are swallowed and logged only when verbose logging is on.
			if (LogManager.getVerboseLogging())
			{
				LogManager.logVerbose(ex, "AppListFragment: [display] Exception.");
			}
		}
	}

	private void displayApps()
	{
		try
		{
			MainActivity mainActivity = getMainActivity();

			if (mainActivity!=null)
			{
				ActionBar actionBar = mainActivity.getSupportActionBar() ;

				if (actionBar!=null)
				{
					if(appList==null)
					{
						actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
					}
					else
					{
						actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
						actionBar.setTitle(appList.getName());
					}
				}
			}

			// A new adapter is built on each call from the list's apps; a list with no apps leaves
			// the grid's earlier adapter in place.
			if (grid != null && appList.hasApps())
			{
				adapter=new AppSummaryAdapter<UserAppWithRelatedUser>((AppActivity) getActivity(), this, appList.getApps());
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(this);
			}
		}
		catch (Throwable ex)
		{
			if (LogManager.getVerboseLogging())
			{
				LogManager.logVerbose(ex, "AppListFragment: [displayApps] Exception.");
			}
		}
	}

	/**
	 * Builds views of the same class that getViewType returns.
	 */
	@Override
	public final AppSummaryView newViewInstance()
	{
		return StandardAppSummaryView.newInstance((AppActivity) getActivity());
	}

	/**
	 * Page requests do nothing here; every app comes from the single loaded list.
	 */
	@Override
	public final void onNextPageRequested(int pageParam)
	{
	}

	@Override
	public final Class<?> getViewType()
	{
		return StandardAppSummaryView.class;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
	{
		UserAppWithRelatedUser selectedApp=null;

		// A position outside 0 to count minus 1 leaves selectedApp null, so the click is ignored.
		if (adapter!=null && position>=0 && position<adapter.getCount())
		{
			selectedApp=adapter.getItem(position);
		}

		if (selectedApp!=null)
		{
			trackClickEvent( "selected_app");

			SashimiFragmentManager sashimiFragmentManager=getSashimiFragmentManager();

            UserAppRelationSource userAppRelationSource;

            // When no list has loaded yet, the source falls back to UNKNOWN and a verbose message
            // is logged.
            if(appList!=null) {
                userAppRelationSource= appList.getRelationSource();
            } else {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose("Attempting to getAppRelationSource for NewAppListFragment, but appList has not been set");
                }
                userAppRelationSource = UserAppRelationSource.UNKNOWN;
            }
            // Opens game details for the entry's user app, passing null as the second argument and
            // the relation source for the list.
            sashimiFragmentManager.startAction(ActionType.GAME_DETAILS, null, selectedApp.getUserApp(), userAppRelationSource);
		}
	}
}
