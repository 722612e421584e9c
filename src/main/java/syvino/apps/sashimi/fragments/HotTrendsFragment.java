package syvino.apps.sashimi.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.controls.AppListView;
import syvino.apps.sashimi.controls.adapters.AppListAdapter;
import syvino.apps.sashimi.controls.adapters.AppListAdapterHelper;
import syvino.apps.toro.R;
import syvino.entities.players.AppList;
import syvino.entities.players.AppListMap;
import syvino.entities.players.HotTrendsTabWrapper;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.AppActivity;
import syvino.services.loaders.HotTrendsLoader;
import syvino.services.loaders.LoaderTypes;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows app lists in a grid, with group 1 lists first. Tapping a list starts a FLEXIBLE_APP_LIST
 * action for that list's id.
 */
public class HotTrendsFragment extends SashimiFragment 
	implements LoaderManager.LoaderCallbacks, 
			   AdapterView.OnItemClickListener,
			   AppListAdapterHelper {
	
	AppListAdapter<AppList> adapter;
	private GridView grid;
	
	///////////////////////////////////////////////////
	//loader methods
	///////////////////////////////////////////////////
	
	// this method is executed on the UI thread
	//its name needs to be this
	public void onLoadFinished(Loader loader, Object data) {
		
		//explicitly recast to concrete object
		HotTrendsTabWrapper appLists = (HotTrendsTabWrapper) data;
		
		//done loading
		getSashimiFragmentManager().hideLoadingIndicator();
		
		// The loading indicator is already hidden at this point, so a null result just leaves the
		// grid as it is.
		if (appLists == null) return;
		
		if (grid != null) {
			
			// The adapter is built again on every result, so a rebuilt grid and fresh data are
			// always shown; the click listener is hooked again as well.
			{
				
				//create new array list to preserve original object
				ArrayList<AppList> results = new ArrayList<AppList>();
				
				// The same collection is walked twice, so it must give the same order on both
				// passes.
				Collection<AppList> items = appLists.getAppLists();
				
				//lists of group 1 are put on top, so do two loops
				//first loop through and add the group 1 lists
				
				for (AppList item : items) {
					
					// Nulls are dropped, and group 1 goes ahead of all other groups. Each group
					// keeps its own order, so groups [2,1,3,1] become [1,1,2,3].
					if (item != null && 
						AppListMap.MAIN_GROUP == item.getGroup()) {
						
						results.add(item);
					}
				}
				
				//loop again to get everything else
				
				for (AppList item : items) {
					
					if (item != null &&
						AppListMap.MAIN_GROUP != item.getGroup()) {
						
						results.add(item);
					}
				}

				//create custom adapter over the ordered lists
				adapter = new AppListAdapter<AppList>(
					(AppActivity) getActivity(), 
					this, 
					results);
				
				grid.setAdapter(adapter);
			}
			
			grid.setOnItemClickListener(this);
		}
	}
	
	// this method is executed on the UI thread
	//its name needs to be this
	public Loader<HotTrendsTabWrapper> onCreateLoader(int id, Bundle args) {
		return new HotTrendsLoader((AppActivity) this.getActivity());
	}
	
	// this method is executed on the UI thread
	//its name needs to be this
	public void onLoaderReset(Loader loader) {
		//do nothing
	}
	
	///////////////////////////////////////////////////
	//item methods
	///////////////////////////////////////////////////

	//the Fragment implements OnItemClickListener
	public void onItemClick(AdapterView<?> parent, View item, int position, long rowId) {
		
		//range check
		if (position >= 0 &&
		     position < adapter.getCount()) {
			
			// A null item is skipped without tracking or starting an action.
			AppList appParam = adapter.getItem(position);
			
			if (appParam != null) {
				
				// The tracked event name carries the list name, so each list is counted under its
				// own key.
				this.trackClickEvent("selected_app_list_" + appParam.getName());
				
				//start this as a new action on the passed list
				this.getSashimiFragmentManager().startAction(
						ActionType.FLEXIBLE_APP_LIST,
						null,
						appParam.getAppListId());
			}
		}
	}
	
	///////////////////////////////////////////////////
	//view methods
	///////////////////////////////////////////////////
	
	public final AppListView newViewInstance() {
		return AppListView.newInstance((AppActivity) getActivity());
	}
	
	///////////////////////////////////////////////////
	//lifecycle methods
	///////////////////////////////////////////////////
		
	@Override
	protected final int getFragmentLayout() {
		return R.layout.whats_hot_fragment_layout;
	}
	
	public static HotTrendsFragment newInstance() {
		HotTrendsFragment fragment = new HotTrendsFragment();
	    
	    Bundle args = new Bundle();
	    fragment.setArguments(args);
	    		    
	    return fragment;
	}
	
	@Override
	public final void init() {
		
		// Any failure during setup is swallowed and only logged in verbose mode, so the grid may
		// stay empty with no error shown.
		try {
			//init the grid
			this.grid = (GridView) ViewUtil.getView(this, R.id.whats_hot_fragment_gridview);
			
			//make sure it isn't null
			if (grid == null) return;
			
			//listen to touches from the view so the gesture listener can detect it
			this.grid.setOnTouchListener(this.getMainActivity().gestureListener);
			
			//get the loader manager
			LoaderManager loadManager = this.getLoaderManager();
			
			//make sure it isn't null
			if (loadManager == null) return;
			
			//init the loader
			Loader<HotTrendsTabWrapper> listLoader = 
					loadManager.restartLoader(
							LoaderTypes.APPLIST.getValue(), 
							null, 
							this);
			
			// forceLoad fetches even if the restarted loader already has data; startLoading then
			// runs only when the loader is not yet started.
			listLoader.forceLoad();
			
			//always make sure it is running
			if (!listLoader.isStarted()) listLoader.startLoading();
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "HotTrendsFragment: [init] Exception.");
			}
		}
	}
	
}
