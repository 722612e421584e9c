/*
 * Handles selecting an app by extending the framework's selection handler with this program's app
 * data. The constructor takes the target package, referrer and minimum API level from an App, and
 * keeps its id, delivery source and recommendation detail. trackSendToMarket passes these values
 * to the app service to record a send to the market. sendToAnalyticsProvider reports the selection
 * type to the analytics service. Failures in either path are caught and logged, not thrown to the
 * caller.
 */
package syvino.services.utils;

import android.content.Intent;

import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.delivery.DeliverySourceType;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.framework.app.FrameworkAppSelectionHandler;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.AppSelectionType;
import syvino.services.ServiceManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.AppActivity;

import java.util.HashMap;
import java.util.Map;

public final class AppSelectionHandler extends FrameworkAppSelectionHandler {

  // ===========================================================================
  // Members.
  // ===========================================================================
  private final ServiceManager mServiceManager;
  private final UserAppRelationSource mRelationSource;
  /**
   * The UNKNOWN default is always replaced in the constructor by the app's own delivery source
   * type.
   */
  private DeliverySourceType mDeliverySourceType = DeliverySourceType.UNKNOWN;
  private final RecommendationDetail mRecommendationDetail;
  private final long mAppId;

  // ===========================================================================
  // Constructors.
  // ===========================================================================
  /**
   * Constructor.
   * @param appActivity The app activity.
   * @param app The app.
   * @param source The source.
   * @param recommendationDetail The recommendation detail.
   */
  private AppSelectionHandler(final AppActivity appActivity, final App app,
      final UserAppRelationSource source, final RecommendationDetail recommendationDetail) {
    super(appActivity, app.getPackageName(), app.getCustomReferrerType(), app.getCustomReferrer());
    AppDetail appDetail = app.getAppDetail();
    if (appDetail != null) {
      int apiLevel = appDetail.getApiLevel();
      // Only a positive API level replaces minAPILevel. Zero or a negative value keeps the value
      // inherited from the base class.
      if (0 < apiLevel) {
        minAPILevel = apiLevel;
      }
    }
    mAppId = app.getAppId();
    mRelationSource = source;
    mServiceManager = appActivity.getServiceManager();
    mDeliverySourceType = app.getDeliverySourceType();
    mRecommendationDetail = recommendationDetail;
  }

  /**
   * Constructor.
   * @param appActivity The app activity.
   * @param userApp The app.
   * @param source The source.
   */
  public AppSelectionHandler(final AppActivity appActivity, final UserApp userApp,
      final UserAppRelationSource source) {
    // The UserApp is passed as the App, and its own recommendation detail fills the private
    // constructor's extra argument.
    this(appActivity, userApp, source, userApp.getRecommendationDetail());
  }

  @Override
  public final short getRelationSource() {
    return mRelationSource.getValue();
  }

  /**
   * Track a send to market for an app.
   */
  @Override
  public final void trackSendToMarket(final Intent sendToMarketIntent) {
    try {
      // The response handler built from the market intent goes along with the call. Any throwable
      // raised while starting the call is sent to onError with the target package in the message.
      mServiceManager.getAppService().trackSendToMarket(referrerPackageName,
              getTargetPackageName(), mRelationSource, mDeliverySourceType, mRecommendationDetail,
              getSendToMarketResponseHandler(sendToMarketIntent));
    } catch (final Throwable t) {
      onError(t, "Failed to track send to market for package " + getTargetPackageName());
    }
  }

  @Override
  protected final void sendToAnalyticsProvider(final AppSelectionType selectionType) {
    try {
      // The event carries two parameters: the app id as a decimal string and the selection type's
      // value.
      final Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
      params.put(AnalyticsEventParamName.APP_ID, Long.toString(mAppId));
      params.put(AnalyticsEventParamName.APP_SELECTION_TYPE, selectionType.getValue());
      // A context that is not an AppActivity fails this cast, and that failure is caught and
      // logged as a warning below.
      AppActivity appActivity = (AppActivity) context;
      if (appActivity == null) {
        LogManager.logWarning("Current context doesnot implement IAppActivityImpl. Class: %s", context.getClass().getSimpleName());
      } else {
       mServiceManager.getAnalyticsService().trackEvent(appActivity, AnalyticsEventType.APP_SELECTION,
          params);
      }
    } catch (final Throwable t) {
      // Analytics failures are only logged as warnings, so a failed report does not interrupt the
      // selection.
      LogManager.logWarning(t, "AnalyticsService failed to handle application selection.");
    }
  }
}
