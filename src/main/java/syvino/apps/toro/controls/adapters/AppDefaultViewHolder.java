package syvino.apps.toro.controls.adapters;

import android.widget.TextView;

import syvino.framework.widgets.FrameworkImageView;

/**
 * Default view holder for the app adapters.
 */
public class AppDefaultViewHolder
{
	/**
	 * Application icon.
	 */
	public FrameworkImageView icon;
	
	/**
	 * Application name.
	 */
	public TextView name;
}
