package syvino.apps.sashimi.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.controls.adapters.AmazingAppSummaryAdapter;
import syvino.apps.sashimi.controls.adapters.AppSummaryAdapterHelper;
import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.LastPlayedAppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.PlayTimeAppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.RatingAppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.SavedAppSummaryView;
import syvino.apps.sashimi.controls.appsummaries.StandardAppSummaryView;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.MyGamesCustomizeDialog;
import syvino.apps.toro.pages.MyGamesSearchOptions;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppRating;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.AmazingGridView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.ServiceManager;
import syvino.services.app.AppActivity;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;
import syvino.services.loaders.LoaderTypes;
import syvino.services.loaders.SearchLoader;

import java.util.List;

/**
 * Paged grid of the user's apps. The spinner position picks both the search options and the item
 * view type. Rating and uninstall events can flag a full reload, which runs on the next resume.
 */
public class MyGamesFragment extends SashimiFragment
	implements LoaderManager.LoaderCallbacks, 
				AdapterView.OnItemClickListener,
				AdapterView.OnItemSelectedListener,
				AppSummaryAdapterHelper,
				RatingAppSummaryView.RatingAppSummaryListener,
				MyGamesCustomizeDialog.MyGamesCustomizeDialogListener,
				IFrameworkEventListener {
	
	///////////////////////////////////////////////////
	//members
	///////////////////////////////////////////////////
	
	private AppSearchCriteria searchCriteria;
	/**
	 * Copied into searchCriteria each time a loader is created, so edits take effect on the next
	 * page request.
	 */
	private MyGamesSearchOptions searchOptions;
	
	//start with false so that we don't change the selection on initial load
	private boolean initialSpinnerValueSet = false;
	
	//keep track of the position of the spinner
	private int spinnerPosition = 0;
	
	//a flag that we set when we know we'll need to refresh the list when the user comes back
	private boolean reloadAfterResume = false;
	
	//created after we get the first results back
	AmazingAppSummaryAdapter<UserApp> adapter;
	
	private AmazingGridView grid;
	
	//page tracking
	private int lastDisplayedPage;
	
	///////////////////////////////////////////////////
	//loader methods
	///////////////////////////////////////////////////
	
	// this method is executed on the UI thread
	//its name needs to be this
	public void onLoadFinished(Loader loader, Object data) {
		
		//explicitly recast to concrete object
		AppsWrapper userApps = (AppsWrapper) data;
		
		// A page is added only when its index is above lastDisplayedPage. Resetting that to -1
		// lets page 0 through, and a repeated or older page is dropped. The indicator is hidden
		// before the null check, so it is hidden even on an empty result.
		try {
			//done loading
			getSashimiFragmentManager().hideLoadingIndicator();
			
			//if empty, don't do anything
			if (userApps == null) return;
	
			//see if we've navigated away from the page
			if (grid != null) {
				
				//only add if we do not have this page yet
				if (lastDisplayedPage < userApps.getPageIndex()) {
					
					//remember the current page
					lastDisplayedPage = userApps.getPageIndex();
					
					// Created once on the first accepted page; later pages are appended to the
					// same adapter.
					if (adapter == null) {
						
						//set up the adapter without a datasource first
						//and also send self so it can create the item views
						adapter = new AmazingAppSummaryAdapter<UserApp>((AppActivity) getActivity(), this);
						
						grid.setAdapter(adapter);
					}
				
					//add the apps
					adapter.addAppProviders(userApps.getUserApps(), userApps.getHasNextPage());
					
					grid.setOnItemClickListener(this);
					
					//check for no results
					this.checkForNoResults();
				}
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onLoadFinished] Exception.");
			}
		}
	}

	// this method is executed on the UI thread
	//its name needs to be this
	public Loader<AppsWrapper> onCreateLoader(int id, Bundle args) {
		// Defaults to page 0 when there are no args or no "page" key. The key must match the one
		// written in onNextPageRequested.
		int nextPage = 0;
		if (args != null) {
			nextPage = args.getInt("page", 0);
		}
		
		//copy the current search options into the criteria
		searchCriteria.setSearchType(searchOptions.searchType);
		searchCriteria.setSortOrder(searchOptions.sortOrder);
		
		searchCriteria.setCategoryIds(searchOptions.categoryIds);
		searchCriteria.setFilterType(searchOptions.filterType);
		// searchCriteria is one shared object changed in place, so init must have set it and
		// searchOptions before any loader is created.
		searchCriteria.setPageIndex(nextPage);
		return new SearchLoader((AppActivity) getActivity(), searchCriteria);
	}
	
	// this method is executed on the UI thread
	//its name needs to be this
	public void onLoaderReset(Loader loader) {
		//do nothing
	}
	
	///////////////////////////////////////////////////
	//item methods
	///////////////////////////////////////////////////
	
	public void onItemClick(AdapterView<?> parent, View item, int position, long rowId) {
		try {
			//range check
			if (position >= 0 &&
			    position < adapter.getCount()) {
				
				// A null item is skipped.
				UserApp appParam = (UserApp) adapter.getItem(position);
				
				if (appParam != null) {
					
					this.trackClickEvent("selected_app");
					
					//start this as a new action on the passed app
					this.getSashimiFragmentManager().startAction(
							ActionType.GAME_DETAILS,
							null,
							appParam,
							UserAppRelationSource.MY_GAMES);
				}
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onItemClick] Exception.");
			}
		}
	}
	
	///////////////////////////////////////////////////
	//select methods
	///////////////////////////////////////////////////
	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View parent, int index, long id) {
		
		if (spinner != null) {
			
			try {
				//the first call comes from setting the initial value
				if (!this.initialSpinnerValueSet) {
					// Setting the selection in init fires this callback once. That first call is
					// ignored, so the restored position does not reset the list or get tracked as
					// a click.
					this.initialSpinnerValueSet = true;
				}
				//on all the other iterations, this code path will execute
				else {
					//save off the index... just used to determine item type
					this.spinnerPosition = spinner.getSelectedItemPosition();
					
					//set the search option from this position
					searchOptions.setOptionsFromSpinnerPosition(spinnerPosition);
					
					//show the filter button depending on whether or not this criteria supports filtering
					try {
						// The filter menu item is shown only for options that support
						// customization.
						if (searchOptions.supportsCustomization) {
							ViewUtil.visible((AppActivity) getActivity(), R.id.menu_filter);
						}
						else ViewUtil.gone((AppActivity) getActivity(), R.id.menu_filter);
					}
					catch (Throwable t) {
						//only log in verbose logging mode
						if (LogManager.getVerboseLogging()) {
							LogManager.logVerbose(t, "MyGamesFragment: [showConfigureButton] Exception.");
						}
					}
					
					//just reset the page counter and reload list
					if (adapter != null) {
						// Reload order: clear the adapter, set lastDisplayedPage to -1, then
						// request page 0, so the first page passes the guard in onLoadFinished.
						adapter.resetAdapter();
					}			
					
					//this tells the load that we need to advance one page
					lastDisplayedPage = -1;
					
					//load the next page
					this.onNextPageRequested(lastDisplayedPage+1);
					
					//handle tracking
					this.trackClickEvent("selected_spinner_" + this.spinnerPosition);
				}
			}
			catch (Throwable t) {
				//only log in verbose logging mode
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(t, "MyGamesFragment: [onItemSelected] Exception.");
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//do nothing
	}
	
	//////////////////////////////////////////////
	//rating methods
	//////////////////////////////////////////////
	
	public final void onRate(final IUserAppProvider appProvider, final short oldRating, final short newRating) {
		
		// Nothing is sent for a null provider or app, or when the new rating is 0. The PRE event
		// goes out before the service call. USER_RATED_APP is raised only on success, and failure
		// changes nothing locally.
		try {
			//make sure we have a rating to send
			if (appProvider != null && 
				appProvider.getApp() != null &&
				newRating != 0) {
				
				EventDispatcher eventDispatcher = ((AppActivity) getActivity()).getEventDispatcher();
				
				//raise 'pre' event... let listeners know that a rating action has started
				long appId = appProvider.getApp().getAppId();
				eventDispatcher.dispatchEvent(
					new UserAppEvent(UserAppEventType.PRE_USER_RATED_APP,
									 appId,
									 oldRating,
									 newRating));
				
				//call the service here
				((AppActivity) getActivity()).getServiceManager().getAppService().rateApp(
					appId,
					newRating,
					new HttpRequestCallback() {

						//if success...
						public final void onResponse(Object object) {
							// Updates the local rating only after the service accepts it. Removal
							// is decided by the spinner position at response time, not when the
							// rating was made.
							UserApp userApp = appProvider.getUserApp();
							userApp.setRating(new AppRating(newRating));
							
							//remove the app if it no longer matches the spinner choice
							if (shouldRemoveAfterRating(oldRating, newRating)) {
								adapter.removeAppProvider(userApp);
							}
							
							//update the UI if needed
							checkForNoResults();
							
							//raise user rated app event
							eventDispatcher.dispatchEvent(
								new UserAppEvent(UserAppEventType.USER_RATED_APP,
												 appId,
												 oldRating,
												 newRating));
						}
						
						//if failure...
						public final void onFailure(Throwable error) {
							//nothing to do
						}
					});
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onRate] Exception.");
			}
		}
	}
	
	///////////////////////////////////////////////////////
	//implement apphelper
	///////////////////////////////////////////////////////
	
	public final AppSummaryView newViewInstance() {
		
		// This mapping must stay in step with getViewType. Positions 0 and 2 share one view, 3 to
		// 5 share another, and any unlisted position falls to the standard view.
		AppSummaryView view = null;
		
		//the view type depends on the spinner choice
		switch (spinnerPosition) {
			case 0:
			case 2:
				view = PlayTimeAppSummaryView.newInstance((AppActivity) getActivity());
				break;
			case 1:
				view = LastPlayedAppSummaryView.newInstance((AppActivity) getActivity());
				break;
			case 3:
			case 4:
			case 5:
				view = RatingAppSummaryView.newInstance((AppActivity) getActivity(), this);
				break;
			case 6:
				view = SavedAppSummaryView.newInstance((AppActivity) getActivity());
				break;
			default:
				view = StandardAppSummaryView.newInstance((AppActivity) getActivity());
				break;
		}
		
		return view;
	}
	
	//implementation of the abstract lazy loader method
	public final void onNextPageRequested(int nextPage) {
		// restartLoader replaces any loader with the same id, so the new page bundle is used. It
		// is then forced and started as in the initial load.
		try {
			LoaderManager loadManager = this.getLoaderManager();
			
			//restart the loader with the requested page
			Bundle pageBundle = new Bundle();
			pageBundle.putInt("page", nextPage);
			Loader<AppsWrapper> loader = loadManager.restartLoader(LoaderTypes.SEARCH.getValue(), pageBundle, this);
			
			loader.forceLoad();
			if (!loader.isStarted()) loader.startLoading();
			
			//show loading indicator
			SashimiFragmentManager fragmentMan = this.getSashimiFragmentManager();
			// Hidden again in onLoadFinished.
			if (fragmentMan != null) fragmentMan.showLoadingIndicator();
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onNextPageRequested] Exception.");
			}
		}
	}

	/**
	 * Must return the class newViewInstance builds for the same spinnerPosition.
	 */
	public final Class<?> getViewType() {
		
		Class c = null;
		
		switch (spinnerPosition) {
			case 0:
			case 2:
				c = PlayTimeAppSummaryView.class;
				break;
			case 1:
				c = LastPlayedAppSummaryView.class;
				break;
			case 3:
			case 4:
			case 5:
				c = RatingAppSummaryView.class;
				break;
			case 6:
				c = SavedAppSummaryView.class;
				break;
			default:
				c = StandardAppSummaryView.class;
				break;
		}
		
		return c;
	}
	
	///////////////////////////////////////////////////////
	//implement dialog callback
	///////////////////////////////////////////////////////
	
	public final void onSubmit(List<Integer> genres, AppFilterType filterType) {
		try {
			// Stores the dialog's choices, then reloads from page 0 so the next loader copies them
			// into the criteria.
			searchOptions.categoryIds = genres;
			searchOptions.filterType = filterType;
			
			//clear the list
			if (adapter != null) adapter.resetAdapter();
			
			//this tells the load that we need to advance one page
			lastDisplayedPage = -1;
			
			//load the next page
			this.onNextPageRequested(lastDisplayedPage+1);
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onSubmit] Exception.");
			}
		}
	}
	
	///////////////////////////////////////////////////////
	//implement event listener callback
	///////////////////////////////////////////////////////

	//handle event method
	public final void handleEvent(FrameworkEvent eventParam) {
		
		if (eventParam != null) {
			
			try {
				// Only USER_RATED_APP and USER_UNINSTALLED_APP are registered, so every event seen
				// here is one of those two.
				UserAppEvent appEvent = (UserAppEvent) eventParam;
				
				if (appEvent != null) {

					//if we've uninstalled an app, we'll just reload the entire set of data
					if (UserAppEventType.USER_UNINSTALLED_APP == eventParam.getEventType()) {
						
						//reload all data on resume
						this.reloadAfterResume = true;
					}
					else if (UserAppEventType.USER_RATED_APP == eventParam.getEventType()) {
						
						//old/new rating compare
						short oldRating = appEvent.getOldRating();
						short newRating = appEvent.getNewRating();
						
						//see if the app is here at all
						boolean appExists = this.adapter.containsItem(appEvent.getAppId());
						
						//if app is not already in list, then we'll only reload if it should be added
						if (!appExists) {
							
							//depending on the spinner choice, we'll RELOAD if the rating is now in our filter
							boolean doReloadForAdd = false;
							
							// An app not in the list causes a reload only when its new rating
							// moves it into this position's set. Position 3: nonzero to 0.
							// Position 4: 0 or below to above 0 (0 to 1 reloads). Position 5: 0 or
							// above to below 0. Other positions never reload here.
							switch (this.spinnerPosition) {
								case 3:
									doReloadForAdd = 
										(oldRating != 0 &&
										 newRating == 0);
									break;
								case 4:
									doReloadForAdd =
										(oldRating <= 0 &&
										 newRating > 0);
									break;
								case 5:
									doReloadForAdd =
										(oldRating >= 0 &&
										 newRating < 0);
									break;
							}
							
							//reload if true
							if (doReloadForAdd) {
								this.reloadAfterResume = true;
								// Returning skips the removal check, which only applies to apps
								// already in the list.
								return;
							}
						}
						
						// A listed app that no longer matches causes a full reload rather than a
						// single removal.
						if (appExists &&
							this.shouldRemoveAfterRating(oldRating, newRating)) {
						
							//reload all data on resume
							this.reloadAfterResume = true;
						}
					}
				}
			}
			catch (Throwable t) {
				//only log in verbose logging mode
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(t, "MyGamesFragment: [handleEvent] Exception.");
				}
			}
		}
	}
	
	///////////////////////////////////////////////////
	//lifecycle methods
	///////////////////////////////////////////////////
	
	@Override
	protected final int getFragmentLayout() {
		return R.layout.my_games_fragment_layout;
	}
	
	public static MyGamesFragment newInstance() {
		
		//instantiate new fragment
		MyGamesFragment fragment = new MyGamesFragment();
	    
	    Bundle args = new Bundle();
	    fragment.setArguments(args);
	    		    
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//load the spinner position from the previous save state
		this.spinnerPosition = MyGamesSearchOptions.getSavedSpinnerPosition(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (super.onCreateView(inflater, container, savedInstanceState));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is cleared before reloading, so each flagged event causes one reload.
		try {
			//reload all data if flagged
			if (this.reloadAfterResume) {
				
				//reset flag
				this.reloadAfterResume = false;
	
				//clear the list
				adapter.resetAdapter();
				
				//this tells the load that we need to advance one page
				lastDisplayedPage = -1;
				
				//load the next page
				this.onNextPageRequested(lastDisplayedPage+1);
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onResume] Exception.");
			}
		}
	}
	
	@Override
	public void onPause() {
		
		//save the spinner position
		Bundle outState = new Bundle();
		this.onSaveInstanceState(outState);
		
		//call parent
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		try {
			//get the spinner
			Spinner spinner = (Spinner) ViewUtil.getView(this, R.id.my_games_fragment_spinner);
			// Without the spinner, nothing is written for the position, but the parent save still
			// runs.
			if (spinner == null) return;
			
			//get the value
			int position = spinner.getSelectedItemPosition();
			LogManager.logVerbose("Saving position: %d", position);
			
			//set the value in the bundle
			MyGamesSearchOptions.saveSpinnerPosition(position, outState);
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Exception while saving spinner state");
			}
		}
		
		//call parent
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Order matters: options before criteria, because the criteria take the options' search type;
	 * page tracker at -1; spinner; grid; listeners; then page 0.
	 */
	@Override
	public final void init() {
		
		//should call this first
		super.init();
		
		try {
			//initialize default options
			if (this.searchOptions == null) {
				// Created only when absent, so a repeated init keeps the current options and
				// criteria.
				this.searchOptions = 
					new MyGamesSearchOptions((AppActivity) this.getActivity());
			}
			
			//set default search properties
			if (this.searchCriteria == null) {
				this.searchCriteria = 
					new AppSearchCriteria(this.searchOptions.searchType);
			}
			
			//set page tracker for no loads yet
			this.lastDisplayedPage = -1;
			
			//init the spinner
			try {
				//get an adapter that uses the string array and default layout
				ArrayAdapter<CharSequence> adapter =
						ArrayAdapter.createFromResource(
								(AppActivity) this.getActivity(),
								R.array.me_spinner_choices, 
								R.layout.simple_spinner_item);
				
				//set dropdown layout
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				//set spinner contents from adapter
				Spinner spinner = (Spinner) ViewUtil.getView(this, R.id.my_games_fragment_spinner);
				// Without the spinner, the options keep their constructor defaults.
				if (spinner == null) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose("rated spinner is null");
				}
				else {
					//set adapter
					spinner.setAdapter(adapter);
					
					//set default value from last state if there is one
					spinner.setSelection(this.spinnerPosition);
					
					//hook the change event
					spinner.setOnItemSelectedListener(this);
					
					//update options from the selected position
					this.searchOptions.setOptionsFromSpinnerPosition(spinner.getSelectedItemPosition());
				}
			}
			catch (Throwable t) {
				//only log in verbose logging mode
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(t, "MyGamesFragment: [initSpinner] Exception.");
				}
			}
			
			//init the grid
			this.grid = (AmazingGridView) ViewUtil.getView(this, R.id.my_games_fragment_gridview);
			
			//make sure it isn't null
			if (grid == null) return;
			
			//listen to touches from the view so the gesture listener can detect it
			this.grid.setOnTouchListener(this.getMainActivity().gestureListener);
			
			//hook up event listeners for rating and uninstall events
			ServiceManager serviceMan = this.getServiceManager();
			// An early return here also skips the first page request.
			if (serviceMan == null) return;
			
			//get the dispatcher
			EventDispatcher dispatcher = serviceMan.getEventDispatcher();
			if (dispatcher == null) return;
			
			//we'll listen to all rating events so that we can know which ones to add/remove
			dispatcher.addEventListener(UserAppEventType.USER_RATED_APP, this);
			dispatcher.addEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);
			
			//get the next page
			this.onNextPageRequested(this.lastDisplayedPage + 1);
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [init] Exception.");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		
		try {
			//get the service manager
			ServiceManager serviceMan = this.getServiceManager();
			if (serviceMan == null) return;
			
			//get the dispatcher
			EventDispatcher dispatcher = serviceMan.getEventDispatcher();
			if (dispatcher == null) return;
			
			//unhook all events
			dispatcher.removeEventListener(UserAppEventType.USER_RATED_APP, this);
			// Removes the same two registrations made in init.
			dispatcher.removeEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onDestroy] Exception.");
			}
		}
		
		//call parent
		super.onDestroy();
	}
	
	//////////////////////////////////////////////
	//option menu methods
	//////////////////////////////////////////////
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//call inflater
		inflater.inflate(R.menu.sashimi_filter_menu, menu);
		 
		//chain up
		super.onCreateOptionsMenu(menu,inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		
		try {
			// Only the filter item is handled here; every other item goes to the parent.
			switch (item.getItemId()) {
				//if user hit the configure button, then pop the dialog
				case R.id.menu_filter:
					
					//track it
					this.trackClickEvent("selected_action_filter");
					
					//open the dialog with the current filters
					MyGamesCustomizeDialog dialog = 
							new MyGamesCustomizeDialog(
								(AppActivity) getActivity(), 
								this, 
								this.searchOptions.categoryIds, 
								this.searchOptions.filterType);
					
					dialog.setDimming();
					// The animation is set before show so it applies to this dialog.
					dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_CustomizeScreen;
					dialog.show();
						
					//set flag
					isHandled = true;
					break;
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [onOptionsItemSelected] Exception.");
			}
		}
		
		//if not handled, call parent
		if (!isHandled) isHandled = super.onOptionsItemSelected(item);
		
		//return whatever we decided on
		return isHandled;
	}
	
	///////////////////////////////////////////////////
	//helper method
	///////////////////////////////////////////////////
	
	private boolean shouldRemoveAfterRating(short oldRating, short newRating) {
		
		// A listed app leaves the current set when its rating moves out. Position 3: 0 to nonzero.
		// Position 4: above 0 to below 0 (2 to -1 removes, 1 to 0 does not). Position 5: below 0
		// to above 0. Other positions never remove.
		boolean shouldRemove = false;	/* the default will be false here unless the criteria is met below */
		
		switch (spinnerPosition) {
			case 3:
				shouldRemove = 
					(oldRating == 0 &&
					 newRating != 0);
				break;
			case 4:
				shouldRemove =
					(oldRating > 0 &&
					 newRating < 0);
				break;
			case 5:
				shouldRemove =
					(oldRating < 0 &&
					 newRating > 0);
				break;
		}
		
		return shouldRemove;
	}
	
	/**
	 * Does nothing until the adapter exists. With zero items, the grid is hidden and the options'
	 * no-results text is shown instead.
	 */
	private void checkForNoResults() {
		
		try {
			if (this.adapter != null) {
				
				TextView noResults = (TextView) ViewUtil.getView(this, R.id.my_games_fragment_no_results);
						
				//if no results, then show the text view with the right message
				if (this.adapter.getCount() == 0) {
					
					ViewUtil.gone(this.grid);
					ViewUtil.visible(noResults);
					ViewUtil.setText(noResults, this.searchOptions.noResultsText);
				}
				//if results, then hide the message and show the results
				else {
					ViewUtil.visible(this.grid);
					ViewUtil.gone(noResults);
				}
			}
		}
		catch (Throwable t) {
			//only log in verbose logging mode
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "MyGamesFragment: [checkForNoResults] Exception.");
			}
		}
	}
}
