/*
 * Shows a list of apps, each row with an icon, an HTML-unescaped name and a set of rating buttons,
 * so the user can rate them one by one. Rows keep a view holder in the view's tag. Each bind gives
 * the buttons a new UserApp for the app plus the listener passed to the constructor, so rating
 * results go to that listener, not to this adapter.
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
import syvino.entities.apps.App;
import syvino.entities.apps.AppRatingSource;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.RatingButtons;
import syvino.libs.ui.listeners.IRateAppListener;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/** The adapter used to let the user rate apps 
 * */
public final class RecommendedRateitAdapter extends ArrayAdapter<App> {
	public final class RecommendedRateitViewHolder {
		 public RelativeLayout root;
		 public FrameworkImageView icon;
		 public TextView name;
		 public RatingButtons ratingButtons;
	}
	
	private ToroActivity activity;
	private IRateAppListener ratingListener;

	/* constructors */
	public RecommendedRateitAdapter(ToroActivity activity, List<App> unratedApps, IRateAppListener ratingListener) {
		super(activity, R.layout.recommended_unrated_item, unratedApps);
		this.activity = activity;
		this.ratingListener = ratingListener;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		/* get view from convertView or inflate view */
		final RecommendedRateitViewHolder holder;
		
		// A new row is inflated without a parent and tagged with its holder; a recycled row reuses
		// the holder stored in its tag.
		if(convertView == null) {
			final LayoutInflater vi = LayoutInflater.from(parent.getContext());
			convertView = ViewUtil.inflate(vi, R.layout.recommended_unrated_item, null, false);
			holder					= new RecommendedRateitViewHolder();
			holder.root				= (RelativeLayout)ViewUtil.getView(convertView, R.id.ratePopupRoot);
			holder.icon				= (FrameworkImageView)ViewUtil.getView(convertView, R.id.ratePopupIcon);
			holder.name				= (TextView)ViewUtil.getView(convertView, R.id.ratePopupName);
			holder.ratingButtons	= (RatingButtons)ViewUtil.getView(convertView, R.id.ratePopupRatingButtons);
			if(convertView == null) {
				if(LogManager.getVerboseLogging()) {LogManager.logVerbose("rowView is null in getView");}
			} else {
				convertView.setTag(holder);
			}
		} else {
			holder = (RecommendedRateitViewHolder)convertView.getTag();
		}
		
		/* get the app to display */
		final App app = this.getItem(position);
		ViewUtil.setText(holder.name, StringEscapeUtils.unescapeHtml(app.getName()));
		/* this is a pretty rough issue, if these hit its because something is failing to setup */
		if(holder.icon == null) {
			if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.icon is null in getView");}
		} else {
			// Unlike the inline rate row, the image is requested on every bind, even when the row
			// already shows this app's URL.
			holder.icon.setNetworkImage(ImageTypes.GAMES,
											app.getImageUrl(),
											this.activity);
		}
		
		/* this is a pretty rough issue, if these hit its because something is failing to setup */
		if(holder.ratingButtons == null) {
			if(LogManager.getVerboseLogging()) {LogManager.logVerbose("holder.ratingButtons is null in getView");}
		} else {
			// The buttons are set up again on each bind, with RECOMMENDED_UNRATED as the rating
			// source.
			holder.ratingButtons.setupButtons(this.activity, this.ratingListener, new UserApp(app), AppRatingSource.RECOMMENDED_UNRATED);			
		}
		
		return convertView;
	}
}
