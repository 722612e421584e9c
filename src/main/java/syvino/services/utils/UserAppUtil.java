package syvino.services.utils;

import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.IAppProvider;
import syvino.framework.utils.StringUtil;

public final class UserAppUtil {
  /**
   * Return true if the identifier of the application is valid and false if null
   * or invalid.
   */
  public static boolean isValidApp(final App app) {
    // An id of zero or below counts as invalid. 0 is also what getAppId returns when no app is
    // available.
    return null != app && 0L < app.getAppId();
  }

  /**
   * Return true if the application's identifier is valid and false if null or
   * invalid.
   */
  public static boolean isValidApp(final IAppProvider appProvider) {
    return null != appProvider && isValidApp(appProvider.getApp());
  }

  /**
   * Return a long identifier for the given app.
   * 
   * @param appProvider
   *          The application provider.
   */
  public static long getAppId(final IAppProvider appProvider) {
    long appId = 0L;
    if (null != appProvider) {
      final App app = appProvider.getApp();
      if (null != app) {
        appId = app.getAppId();
      }
    }
    return appId;
  }

  /**
   * Return the name of the program.
   * 
   * @param appProvider
   *          The application provider.
   * @param emptyName
   *          The program name if not available.
   */
  public static String getAppName(final IAppProvider appProvider, final String emptyName) {
    // The fallback is used only when the provider or its app is null. An existing app's name is
    // returned even if it is null or empty.
    String app = emptyName;
    if (null != appProvider) {
      final App currentApp = appProvider.getApp();
      if (null != currentApp) {
        app = currentApp.getAppName();
      }
    }
    return app;
  }

  /**
   * Return the formatted filesize of the program.
   * 
   * @param appDetail
   *          The application detail.
   * @param emptyFileSize
   *          The file size if not available.
   */
  public static String getFileSizeForDisplay(final AppDetail appDetail, final String emptyFileSize) {
    String size = emptyFileSize;
    if (null != appDetail) {
      long fileSize = appDetail.getFileSize();
      if (0 < fileSize) {
        // The size in bytes is shown in megabytes, so 13,300,000 gives "Size:  12.7M". Sizes of
        // zero or below keep the fallback.
        size = StringUtil.format("Size:  %.1fM", fileSize / (1024F * 1024F));
      }
    }
    return size;
  }
}
