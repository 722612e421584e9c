/*
 * Binds each UserApp to a row that shows its unescaped name, its network icon and RatingButtons,
 * caching the child views in a RateAppViewHolder stored in the row's tag. The adapter passes
 * itself to the buttons as their IRateAppListener. Of its three callbacks, only onRateFailure
 * acts, and it just logs.
 */
package syvino.apps.toro.controls.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.entities.ImageTypes;
import syvino.entities.apps.AppRatingSource;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.RatingButtons;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.services.utils.UserAppUtil;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A simple app list to show the app icon, app name and rating buttons.
 */
public final class RateAppAdapter extends ArrayAdapter<UserApp> implements IRateAppListener
{
	/**
	 * Used for image loading and button setup on every bind.
	 */
	private ToroActivity activity;
	/**
	 * Handed unchanged to every row's rating buttons.
	 */
	private AppRatingSource ratingSource;
	
	public RateAppAdapter(ToroActivity activity, final List<UserApp> apps, AppRatingSource ratingSource)
	{
		super(activity, R.layout.rate_app_simple_list_item, apps);
		
		this.activity = activity;
		this.ratingSource = ratingSource;
	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		RateAppViewHolder holder;
		if (convertView == null)
		{
            // Inflating with the parent's context and no attached root leaves adding the row to
            // the list itself.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = ViewUtil.inflate(inflater, R.layout.rate_app_simple_list_item, null, false);
            holder = new RateAppViewHolder();
            
            holder.root = (RelativeLayout)ViewUtil.getView(convertView, R.id.simpleRateAppRoot);
			holder.icon = (FrameworkImageView)ViewUtil.getView(convertView, R.id.simpleRateAppIcon);
			holder.name = (TextView)ViewUtil.getView(convertView, R.id.simpleRateAppName);
			holder.ratingButtons = (RatingButtons)ViewUtil.getView(convertView, R.id.simpleRateAppRatingButtons);
            
			if (convertView == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("convertView is null in getView");
				}
			}
			else
			{
				convertView.setTag(holder);
			}
		}
		else
		{
            // Rows built above always carry a holder in their tag, so recycled rows reuse it.
            holder = (RateAppViewHolder)convertView.getTag();
		}

		// Reads from the list passed to the super constructor.
		final UserApp app = getItem(position);
		// Rows for invalid apps are returned without rebinding and are hidden, so a recycled
		// view's earlier content is not shown.
		final boolean isValid = UserAppUtil.isValidApp(app);
		if (convertView != null)
		{
			convertView.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
		}
		if (isValid)
		{
            // Names may hold HTML entities, e.g. "&amp;" is shown as "&".
            ViewUtil.setText(holder.name, StringEscapeUtils.unescapeHtml(app.getName()));
			
			// A missing icon or button view is only logged, so the row still shows its name.
			if (holder.icon == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("holder.icon is null in getView");
				}
			}
			else
			{
				holder.icon.setNetworkImage(ImageTypes.GAMES, app.getImageUrl(), this.activity);
			}
			
			if (holder.ratingButtons == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("holder.ratingButtons is null in getView");
				}
			}
			else
			{
				// Passing this adapter as the listener routes rating events back to the callbacks
				// below.
				holder.ratingButtons.setupButtons(this.activity, this, app, ratingSource);
			}
		}
		
		return convertView;
	}

	/**
	 * No action is taken before or after a rating.
	 */
	@Override
	public final void onPreRate(UserApp app, short oldRating, short newRating) 
	{
	}

	@Override
	public final void onPostRate(UserApp app, short oldRating, short newRating)
	{
	}

	@Override
	public final void onRateFailure(UserApp app, short oldRating, short newRating)
	{
		if (LogManager.getVerboseLogging())
		{
			LogManager.logVerbose("RateAppAdapter::onRateFailure");
		}
	}
}
