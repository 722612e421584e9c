/*
 * Enumerates image categories, each bundling a cache name, a default drawable, a loading resource
 * (a drawable or a color), a sample size and an overlay resource id as fixed settings for the
 * INetworkImageType it implements. Values are set once by the constructor and held in private
 * fields.
 */
package syvino.apps.toro.entities;

import syvino.apps.toro.R;
import syvino.framework.graphics.INetworkImageType;

public enum ImageTypes implements INetworkImageType {
  FEATURED                ("FEATURED", R.drawable.applist_default, R.drawable.applist_default, 1, 0),
  GAMES                   ("GAMES", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 2, 0),
    QUIZ                  ("QUIZ", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 2, 0),
  USERS                   ("USERS", R.drawable.user_stub, R.color.Hooked_Default_Gray, 1, 0),
  SCREENSHOT              ("SCREENSHOT", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 1, 0),
  /**
   * SCREENSHOT_THUMBNAIL and SCREENSHOT_VIDEO reuse the "SCREENSHOT" cache name, so three
   * constants share one cacheName while differing in sample size or overlay.
   */
  SCREENSHOT_THUMBNAIL    ("SCREENSHOT", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 2, 0),
  /**
   * Only this constant passes a nonzero overlay resource; every other constant passes 0.
   */
  SCREENSHOT_VIDEO        ("SCREENSHOT", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 2, R.drawable.av_play_over_video),
  APP_LIST                ("APP_LIST", R.drawable.applist_default, R.color.Hooked_Default_Gray, 1, 0),
  OTHER                   ("OTHER", R.drawable.icon_gamedefault, R.color.Hooked_Default_Gray, 2, 0);

  private String cacheName;
  private int defaultResourceId;
  private int loadingResourceId;
  private int sampleSize;
  private int overlayResourceId;

  //region Constructors
  ImageTypes(String channelId, int defaultResouceId, int loadingResourceId, int inSampleSize, int overlayResourceId) {
    this.cacheName = channelId;
    this.defaultResourceId = defaultResouceId;
    this.loadingResourceId = loadingResourceId;
    // Non-positive sample sizes are raised to 1, so 0 or -2 becomes 1 while 2 stays 2; every
    // constant here passes 1 or 2.
    this.sampleSize = (inSampleSize > 0) ? inSampleSize : 1;
    this.overlayResourceId = overlayResourceId;
  }
  //endregion

}
