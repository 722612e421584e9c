/*
 * Connects a search field and button to the search-results screen and attaches app-name
 * auto-complete to the field. The button, or an Enter key press, runs doSearch: it puts the
 * trimmed text into the shared criteria, creating default criteria if there are none, and starts
 * the SEARCH_RESULTS action. Picking a suggestion builds fresh criteria from the chosen name,
 * clears the field, and opens results after a short WaitTask, then closes the suggestion cursor.
 * Expected order is construct, initializeHandler to attach the adapter, and cleanupHandler to
 * release the cursor. The activity is held weakly and every entry point stops once it is gone.
 */
package syvino.apps.toro.utils;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.google.common.base.Strings;

import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.search.SearchAutoCompleteTextView;
import syvino.apps.toro.search.SearchCursorAdapter;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.InputMethodManagerUtil;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SearchHandler implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

	
	///////////////////////////////////////////////////////////////////////////
	//	Constants
	///////////////////////////////////////////////////////////////////////////

	private final int AUTOCOMPLETE_INIT_DELAY = 2000;
	
	
	///////////////////////////////////////////////////////////////////////////
	//	Instance Properties
	///////////////////////////////////////////////////////////////////////////

	private final WeakReference<ToroActivity> activityRef;
	private SearchAutoCompleteTextView searchText;
	private final ImageButton searchButton;
	
	
	/**
	 * Adapter and cursor are created together in initializeHandler; the cursor is opened only
	 * while this field is null and is closed by cleanupHandler.
	 */
	private SearchCursorAdapter autoCompleteCursorAdapter;
	private Cursor autoCompleteCursor;

	/**
	 * Shared criteria mutated by every doSearch, so the object passed in as initCriteria has its
	 * search term overwritten; it is created on first search if it was null.
	 */
	private AppSearchCriteria searchCriteria;


	///////////////////////////////////////////////////////////////////////////
	//	Constructors
	///////////////////////////////////////////////////////////////////////////

	public SearchHandler(final ToroActivity currentActivity, final SearchAutoCompleteTextView searchText, final ImageButton searchButton, final AppSearchCriteria initCriteria) {
		activityRef = new WeakReference<ToroActivity>(currentActivity);
		this.searchText = searchText;
		this.searchButton = searchButton;
		searchCriteria = initCriteria;

		if (null != this.searchText) {
			// Suggestions appear only after at least two characters are typed.
			this.searchText.setThreshold(2);
			this.searchText.setOnKeyListener(this);
		}
		
		if (null != this.searchButton) {
			this.searchButton.setOnClickListener(this);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//	OnClickListener Implementation
	///////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		this.doSearch();
	}



	///////////////////////////////////////////////////////////////////////////
	//	OnKeyListener Implementation
	///////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		boolean result = false;

		// Only the down event of Enter searches, so one press runs one search; the up event and
		// all other keys return false and reach the view normally.
		if (KeyEvent.ACTION_DOWN == event.getAction()) {
			if (KeyEvent.KEYCODE_ENTER == keyCode) {
				this.doSearch();
				result = true;
			}
		}

		return result;
	}



	///////////////////////////////////////////////////////////////////////////
	//	OnItemClickListener Implementation
	///////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			// A CursorAdapter item is its cursor moved to that row; columns 1 and 2 hold the app
			// id and name.
			final Cursor selectedItem = (Cursor) parent.getItemAtPosition(position);
			if (null != selectedItem) {
				final ToroActivity currActivity = activityRef.get();
				if (null == currActivity) {
					; // Do nothing
				} else {
					final String appId = selectedItem.getString(1);
					final String appName = selectedItem.getString(2);

					LogManager.logDebug("AutoComplete::onItemClick() -- (appId=" + appId + ") user chose appName=" + appName);

					// Fresh criteria rather than the shared ones: relevant order, medium maturity,
					// no categories, all cost types, with the chosen name as the exact term.
					final AppSearchCriteria relevantSearchCriteria = new AppSearchCriteria(AppSearchType.RELEVANT, AppContentRating.MEDIUM_MATURITY, new ArrayList<Integer>());
					relevantSearchCriteria.setAppCostType(AppCostType.ALL);
					relevantSearchCriteria.setSearchTerm(appName);

					// Clearing the field and keyboard before the task runs means returning to this
					// screen shows an empty search box.
					this.searchText.setText("");
					InputMethodManagerUtil.hideSoftInputFromWindow(currActivity);
					(new WaitTask(currActivity, relevantSearchCriteria)).execute(0);

					// The cursor is closed once a choice is made; the WaitTask needs only its own
					// criteria.
					this.cleanupHandler();
				}
			}
		} catch (final Throwable thr) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "Failed to handle on item click in auto complete text view.");
			}
		}
	}



	///////////////////////////////////////////////////////////////////////////
	//	Public Methods
	///////////////////////////////////////////////////////////////////////////

	public final SearchAutoCompleteTextView getSearchText() {
		return searchText;
	}

	/**
	 * Clears the search text and attaches the auto-complete adapter after a short delay.
	 */
	public final void initializeHandler() {
		if (null != searchText) {

			try {

				// Clearing immediately removes text left from a previous visit, before the delayed
				// setup runs.
				searchText.setText("");

				(new Handler()).postDelayed(new Runnable() {
					public final void run() {
						final ToroActivity currActivity = activityRef.get();
						if (null == currActivity) {
							; // abort
						} else {

							// Opened only if no cursor is held; the empty term reads the full app
							// list as the starting data, and a failure leaves it null.
							if (null == autoCompleteCursor) {
								final ToroActivity activity = activityRef.get();
								if (null == activity) {
									; // Do nothing.
								} else {
									try {
										autoCompleteCursor = activity.getServiceManager().getSearchService().readAppListCursor("");
									} catch (final Throwable thr) {
										if (LogManager.getVerboseLogging()) {
											LogManager.logVerbose(thr, "Failed to configure auto-complete cursor");
										}
									}

									if (null == autoCompleteCursor) {
										if (LogManager.getVerboseLogging()) {
											LogManager.logVerbose("Auto-complete cursor is not available for search.");
										}
									}
								}
							}

							if (null != autoCompleteCursor) {
								// Adapter and item-click listener are attached only when a cursor
								// exists; without them the field still works as plain input and
								// Enter still searches.
								autoCompleteCursorAdapter = new SearchCursorAdapter(currActivity, autoCompleteCursor);
								searchText.setAdapter(autoCompleteCursorAdapter);
								searchText.setOnItemClickListener(SearchHandler.this);
							}

						}
					}
				}, AUTOCOMPLETE_INIT_DELAY);

			} catch (final Throwable thr) {
				LogManager.logWarning(thr, "Failed to initialize search handler.");
			}
		}
	}

	public final void cleanupHandler() {
		try {
			// The isClosed check makes repeated calls harmless; the field keeps its reference to
			// the closed cursor.
			if (null != autoCompleteCursor && !autoCompleteCursor.isClosed()) {
				autoCompleteCursor.close();
			}
		} catch (final Throwable thr) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "Failed to close auto-complete cursor.");
			}
		}
	}

	public final void closeDropDown() {
		try {
			if (null != this.searchText) {
				searchText.dismissDropDown();
			}
		} catch (final Throwable thr) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "Failed to close auto-complete dropdown.");
			}
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//	Private Methods
	///////////////////////////////////////////////////////////////////////////

	private void doSearch() {
		final ToroActivity currActivity = activityRef.get();
		if (null == currActivity) {
			; // Do nothing
		} else {
			try {

				String searchTerm = null;

				if (null != searchText) {
					// Hides the caret and keyboard before reading the text so the UI is settled
					// when results open.
					searchText.resetView();
					InputMethodManagerUtil.hideSoftInputFromWindow(currActivity, searchText, 0);
					searchTerm = searchText.getText().toString().trim();
				}

				// Blank or whitespace-only text leaves the criteria's previous term untouched, and
				// the results action still starts with whatever criteria exist, possibly null.
				if (!Strings.isNullOrEmpty(searchTerm)) {
					if (null == searchTerm) {
						searchTerm = "";
					} else {
						searchTerm = searchTerm.trim();
					}

					if (null != searchCriteria) {
						searchCriteria.setSearchTerm(searchTerm);
					} else {
						// Same defaults as the criteria built in onItemClick.
						AppContentRating contentRating = AppContentRating.MEDIUM_MATURITY;
						AppSearchType searchType = AppSearchType.RELEVANT;
						AppCostType costType = AppCostType.ALL;
						List<Integer> appCategoryIds = new ArrayList<Integer>();
						searchCriteria = new AppSearchCriteria(searchType, contentRating, appCategoryIds);
						searchCriteria.setAppCostType(costType);
						searchCriteria.setSearchTerm(searchTerm);
					}
				}

				ActivityManager.Instance.startAction(currActivity, ActionType.SEARCH_RESULTS, searchCriteria);
			} catch (final Throwable thr) {
				LogManager.logWarning(thr, "Failed to do search.");
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	//	Tasks
	//////////////////////////////////////////////////////////////////////////

	private final class WaitTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Set only when the sleep is interrupted; onPostExecute then skips opening results.
		 */
		private boolean isTaskAborted = false;

		private final AppActivity currActivity;
		private final AppSearchCriteria currSearchCriteria;


		///////////////////////////////////////////////////////////////////////////
		//	Constructors
		///////////////////////////////////////////////////////////////////////////

		public WaitTask(final AppActivity currentActivity, final AppSearchCriteria appSearchCriteria) {
			currActivity = currentActivity;
			currSearchCriteria = appSearchCriteria;
		}



		///////////////////////////////////////////////////////////////////////////
		//	Protected Methods
		///////////////////////////////////////////////////////////////////////////

		/*
		 * Background thread part.
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final Void doInBackground(final Object... params) {
			try {
				// A 100 ms pause on the background thread; onPostExecute then opens results on the
				// UI thread.
				Thread.sleep(100); // Add a slight delay
			} catch (final InterruptedException iex) {
				isTaskAborted = true;		
			} catch (final Throwable thr) {
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(thr, "Failed to delay sending rating");
				}
			}

			return null;
		}

		/*
		 * UI thread part.
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected final void onPostExecute(final Void result) {
			// Results open only if the wait completed without interruption.
			if (!this.isTaskAborted) {
				ActivityManager.Instance.startAction(currActivity, ActionType.SEARCH_RESULTS, currSearchCriteria);
			}
		}

	}

}
