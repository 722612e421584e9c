/*
 * Holds a rate-app row's child views, filled once when RateAppAdapter inflates that row.
 */
package syvino.apps.toro.controls.adapters;

import android.widget.RelativeLayout;
import android.widget.TextView;

import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.RatingButtons;

public final class RateAppViewHolder 
{
	public RelativeLayout root;
	public FrameworkImageView icon;
	public TextView name;
	public RatingButtons ratingButtons;
}
