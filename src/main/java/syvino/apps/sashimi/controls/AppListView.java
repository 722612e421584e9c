/*
 * Shows one app list as an image tile. newInstance inflates the app_list_item layout and attaches
 * the calling activity; setAppList then stores the list and fills the tile's image, either from a
 * bundled drawable or from the list's image URL. Failures in either step are caught and logged
 * only when verbose logging is on, so newInstance can return null and a failed setAppList leaves
 * the image as it was.
 */
package syvino.apps.sashimi.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import syvino.apps.toro.R;
import syvino.apps.toro.controls.adapters.WhatsHotNewGamesAdapter;
import syvino.entities.players.AppList;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.services.app.AppActivity;

public class AppListView extends RelativeLayout
{
  /**
   * Returns null when activity is null or inflation throws; the cast only succeeds when the
   * layout's root element is this class.
   */
  public static AppListView newInstance(final AppActivity activity)
  {
    AppListView view = null;

    if (null != activity)
    {
      try
      {
        view = (AppListView) LayoutInflater.from(activity).inflate(R.layout.app_list_item, null);

        if (null != view)
        {
          view.activity = activity;
        }
      }
      catch (final Throwable thr)
      {
        if (LogManager.getVerboseLogging())
        {
          LogManager.logVerbose(thr, "AppListView: [newInstance] Exception.");
        }
      }
    }

    return view;
  }

  public AppListView(final Context context)
    {
      super(context);
    }

  public AppListView(final Context context, final AttributeSet attrs)
    {
      super(context, attrs);
    }

  public AppListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
      super(context, attrs, defStyle);
    }

  /**
   * The list is stored before the try block, so it is kept even if filling the image fails.
   */
  public final void setAppList(final AppList appList)
  {
    this.appList = appList;

    try
    {
      final FrameworkImageView imageView = (FrameworkImageView) ViewUtil.getView(this, R.id.app_list_item_image);

      ViewUtil.setBackgroundResourceForView(imageView);

      // A list id present in the shared hardcodedImages map uses that local drawable and skips the
      // network load entirely; any other id loads its image URL.
      if (WhatsHotNewGamesAdapter.hardcodedImages.containsKey(appList.getAppListId()))
      {
        imageView.setImageResource(WhatsHotNewGamesAdapter.hardcodedImages.get(appList.getAppListId()));
      }
      else
      {
        imageView.setNetworkImage(appList.getImageUrl());
      }
    }
    catch (final Throwable e)
    {
      if(LogManager.getVerboseLogging())
      {
        LogManager.logVerbose(e, "AppListView: [setContents] Exception.");
      }
    }
  }

  protected AppActivity activity;

  protected AppList appList;
}
