package syvino.apps.toro.controls.adapters;

import android.widget.ArrayAdapter;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserAppRelationSource;

import java.util.List;

/**
 * Base ArrayAdapter for user-app lists. The row layout is always whats_hot_main_games_item.
 */
public abstract class AppAdapter<T extends IUserAppProvider>
	extends ArrayAdapter<T>
{
	/**
	 * The activity that uses this adapter.
	 */
	protected ToroActivity activity;
	
	/**
	 * An instance of the UserApp dataset.
	 */
	protected List<T> userAppList;
	
	/**
	 * Relation between user and app (games, apps, friend games, etc.).
	 */
	protected UserAppRelationSource relationSource;
	
	/**
	 * Game item layout resource id.
	 */
	protected int layoutId;
	
	/**
	* <ctor>.
	* @param a The activity that uses this adapter.
	* @param l An instance of the UserApp dataset.
	* @param rs Relation between user and app (games, apps, friend games, etc.)
	*/
	public AppAdapter(final ToroActivity a, final List<T> l, final UserAppRelationSource rs)
	{
		// Save vars.
		super(a, R.layout.whats_hot_main_games_item, l);
		// layoutId repeats the layout given to super. ArrayAdapter uses that layout only in its
		// own default getView.
		this.activity = a;
		// This holds the same list object that was handed to ArrayAdapter, not a copy.
		this.userAppList = l;
		this.relationSource = rs;
		
		// Save layout id.
		this.layoutId = R.layout.whats_hot_main_games_item;
	}
}
