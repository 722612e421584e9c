/*
 * Supplies app-name suggestions to the search field. newView inflates a one-line TextView row, and
 * bindView fills it from cursor column 2 after HTML unescaping. runQueryOnBackgroundThread
 * produces a new cursor for each typed constraint. The activity is held only weakly and is used at
 * query time to reach the search service; when it has been collected, or the query throws, the
 * query returns null. Both view methods swallow any error, so a failed row shows empty or, from
 * newView, is null.
 */
package syvino.apps.toro.search;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.services.app.AppActivity;
import syvino.services.search.SearchService;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringEscapeUtils;

public final class SearchCursorAdapter extends CursorAdapter {

	///////////////////////////////////////////////////////////////////////////
	//	Instance Properties
	///////////////////////////////////////////////////////////////////////////

	private WeakReference<AppActivity> activityRef = null;


	///////////////////////////////////////////////////////////////////////////
	//	Constructors
	///////////////////////////////////////////////////////////////////////////

	public SearchCursorAdapter(final AppActivity currentActivity, final Cursor cursor) {
		super(currentActivity, cursor);
		// A weak reference keeps the adapter from holding the activity in memory; every query
		// checks whether it still exists.
		activityRef = new WeakReference<AppActivity>(currentActivity);
	}



	///////////////////////////////////////////////////////////////////////////
	//	Public Methods
	///////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		try {
	        // Column 2 is the app name, the same column SearchHandler reads on item click;
	        // entities such as &amp; are turned back into plain characters before display.
	        final String appName = StringEscapeUtils.unescapeHtml(cursor.getString(2));
	        ((TextView) view).setText(appName);
		} catch (Throwable e) {};
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		TextView result = null;
		
		try {
	        // Inflated with attachToRoot false because the list adds the row itself; if inflation
	        // throws, null is returned.
	        result = (TextView) LayoutInflater.from(context).inflate(R.layout.search_autosuggest_list_item, parent, false);
	        // The raw name set here is overwritten by the unescaped one when CursorAdapter calls
	        // bindView after newView.
	        final String appName = cursor.getString(2);
	        result.setText(appName);
		} catch (Throwable e) {};

		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.CursorAdapter#runQueryOnBackgroundThread(java.lang.CharSequence)
	 */
	@Override
	public final Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
		Cursor result = null;
		
		try {
			// If the activity has been collected, no query runs and the result stays null.
			final AppActivity currentActivity = activityRef.get();
			if (null == currentActivity) {
				;
			} else {
				final SearchService searchService = currentActivity.getServiceManager().getSearchService();

				// A FilterQueryProvider set on the adapter takes precedence; the search service is
				// queried only when none is set.
				final FilterQueryProvider filter = this.getFilterQueryProvider();
				if (null != filter) {
					result = filter.runQuery(constraint);
				} else {
					// A null constraint becomes the empty term, the same term SearchHandler uses
					// to load the initial full list.
					String searchTerm = "";
					if (null != constraint) {
						searchTerm = constraint.toString();
					}
					result = searchService.readAppListCursor(searchTerm);
				}
			}
		} catch (final Throwable thr) {
			// Failures are logged only in verbose mode; the caller then receives a null cursor.
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "SearchCursorAdapter: [runQueryOnBackgroundThread] Failed to run the search query '%s'.", constraint);
			}
		}
		
		return result;
	}

}
