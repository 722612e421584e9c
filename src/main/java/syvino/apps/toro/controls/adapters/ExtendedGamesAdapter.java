package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;

import syvino.apps.toro.ToroActivity;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserAppRelationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a single view for the What's Hot New Games list.
 * Also renders the individual game views.
 */
public class ExtendedGamesAdapter<T extends IUserAppProvider>
	extends AppAdapter<T>
{
	/**
	 * Helper instance.
	 */
	protected ExtendedGamesAdapterHelper<T> helper;
	
	/**
	 * Top level constructor.
	 * @param a   A reference to the hosting Activity.
	 * @param l   An instance of the UserApp dataset.
	 * @param rs   Relation between user and app (games, apps, friend games, etc.)
	 */
	public ExtendedGamesAdapter(final ToroActivity a, final List<T> l, final UserAppRelationSource rs)
	{
		// Save vars.
		super(a, (l != null) ? l : new ArrayList<T>(), rs);
		
		// Create helper.
		this.helper = new ExtendedGamesAdapterHelper<T>(a, rs);
	}

	/**
	 * Gets an instance of the view for a WhatsHot game.
	 * Uses the view holder to avoid the view lookup bottleneck on the UI thread
	 *
	 * @param position the position in the current dataset to render the view
	 * @param v The view to draw the game view within
	 * @param parent The container to hold this view (required so that xml attributes relating to the container can be parsed)
	 * @return the view for the WhatsHot Game
	 */
	@Override
	public View getView(final int position, final View v, final ViewGroup parent)
	{
		// Get the proxy user app record.
		View view = v;
		// Positions out of range and null items return the recycled view unbound, which may be
		// null. getCount is never negative because the constructor swaps a null list for an empty
		// one.
		if ((position >= 0) && (getCount() > position))
		{
			// Get user app.
			final T userAppRecord = getItem(position);
					
			// If the record is valid, get the view.
			if (userAppRecord != null)
			{
				// Get view from helper.
				view = helper.getView(position, view, userAppRecord, parent);
			}
		}
		
		// Return the view.
		return view;
	}
}
