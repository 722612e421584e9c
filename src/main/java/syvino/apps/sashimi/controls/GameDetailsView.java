/*
 * Builds a scrolling details page for one game from a UserApp and its AppDetail. newInstance
 * inflates the game_details_fragment layout and attaches the activity and fragment, which later
 * calls use for click tracking, dialogs and the recommendation service; setContents must then be
 * called to fill the rating, icon, install or play button, name, screenshot strip and the fields
 * read from AppDetail. Most fields are set inside their own try block and hidden with gone on
 * failure, so one bad value does not blank the rest. The rating area shows at most one of three
 * layouts, and taps in the screenshot strip open either a video intent or a screenshot dialog.
 */
package syvino.apps.sashimi.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.sashimi.SashimiFragment;
import syvino.apps.sashimi.controls.adapters.NewScreenshotAdapter;
import syvino.apps.sashimi.fragments.dialog.ScreenshotDialog;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.CenteredGauge;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.AppCategoryFactory;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppScreenshot;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.MarketReferralMedium;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.CurrencyUtils;
import syvino.framework.utils.DateUtil;
import syvino.framework.utils.StringUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.HorizontalListView;
import syvino.libs.ui.visualization.TagCloudView;
import syvino.services.app.AppActivity;
import syvino.services.recommendations.RecommendationService;
import syvino.services.utils.AppSelectionHandler;
import syvino.services.utils.UserAppUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class GameDetailsView extends ScrollView implements AdapterView.OnItemClickListener
{
  /**
   * Returns null when activity is null or inflation throws. The fragment is stored as given;
   * onItemClick and gamePlayOrInstall call methods on it.
   */
  public static GameDetailsView newInstance(final AppActivity activity, final SashimiFragment fragment)
  {
    GameDetailsView view = null;

    if (null != activity)
    {
      try
      {
        view = (GameDetailsView) LayoutInflater.from(activity).inflate(R.layout.game_details_fragment, null);

        if (null != view)
        {
          view.activity = activity;
          view.fragment = fragment;
        }
      }
      catch (final Throwable e)
      {
        view = null;
      }
    }

    return view;
  }

  public GameDetailsView(final Context context)
    {
      super(context);
    }

  public GameDetailsView(final Context context, final AttributeSet attrs)
    {
      super(context, attrs);
    }

  public GameDetailsView(final Context context, final AttributeSet attrs, final int defStyle)
    {
      super(context, attrs, defStyle);
    }

  /**
   * A null userApp is stored and nothing is shown or hidden. When getAppDetail returns null, the
   * category, price, play time, description, publisher, market data, installs, size, gauge and tag
   * cloud views keep whatever they showed before.
   */
  public final void setContents(final UserApp userApp)
  {
    this.userApp = userApp;

    try
    {
      if (null != this.userApp)
      {
        // Rating comes first and has its own try block, so a failure there does not stop the
        // remaining fields.
        setupRating(this, userApp);

        final FrameworkImageView iconView =
          (FrameworkImageView) ViewUtil.getView(this, R.id.game_details_game_icon);

        if (null != iconView)
        {
          if (null == userApp)
          {
            ViewUtil.gone(iconView);
          }
          else
          {
            try
            {
              iconView.setNetworkImage(userApp.getImageUrl());
              ViewUtil.visible(iconView);
            }
            catch (final Throwable e)
            {
              if (LogManager.getVerboseLogging())
              {
                LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up the application icon.");
              }

              ViewUtil.gone(iconView);
            }
          }
        }

        // The field is copied into a local so the click listener below captures the value as it
        // was when the contents were set.
        final UserAppRelationSource relationSource = this.relationSource;

        final Button installButton = (Button) ViewUtil.getView(this, R.id.game_info_installOrPlay);

        if (null != installButton)
        {
          if (null == userApp)
          {
            ViewUtil.gone(installButton);
          }
          else
          {
            try
            {
              // The caption is chosen once per setContents call: Play when the package is
              // installed, otherwise Install; it does not change if the app is installed later.
              final int captionId = AppUtil.isAppInstalled(userApp.getPackageName(), getContext())
                ? R.string.button_caption_Play
                : R.string.button_caption_Install;

              ViewUtil.setText(installButton, getResources().getString(captionId));

              // A null relation source is replaced with UNKNOWN so the click handler always passes
              // a value to gamePlayOrInstall.
              final UserAppRelationSource source =
                (null == relationSource) ? UserAppRelationSource.UNKNOWN : relationSource;

              ViewUtil.setOnClickListenerForView(installButton, new View.OnClickListener()
              {
                @Override
                public final void onClick(final View v)
                {
                  gamePlayOrInstall(GameDetailsView.this, userApp, source);
                }
              });

              ViewUtil.visible(installButton);
            }
            catch (final Throwable e)
            {
              if (LogManager.getVerboseLogging())
              {
                LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up the install button.");
              }

              ViewUtil.gone(installButton);
            }
          }
        }

        final View nameView = ViewUtil.getView(this, R.id.game_details_application_name);

        if (null != nameView)
        {
          if (null == userApp)
          {
            ViewUtil.gone(nameView);
          }
          else
          {
            try
            {
              // The name is HTML-unescaped, so "&amp;" is shown as "&".
              ViewUtil.setText(nameView, StringEscapeUtils.unescapeHtml(userApp.getName()));
              ViewUtil.visible(nameView);
            }
            catch (final Throwable e)
            {
              if (LogManager.getVerboseLogging())
              {
                LogManager.logVerbose(e, "NewGameDetailsView: Exception setting the application name.");
              }

              ViewUtil.gone(nameView);
            }
          }
        }

        // Screenshots need the AppDetail too, but setupScreenshotsSection checks for it itself and
        // hides the strip when it is missing.
        setupScreenshotsSection(this, userApp);

        // this.userApp is non-null here because of the check at the top of the try block.
        final AppDetail appDetail = this.userApp.getAppDetail();

        if (null != appDetail)
        {
          final View categoryView = ViewUtil.getView(this, R.id.game_info_category);

          if (null != categoryView)
          {
            if (null == userApp)
            {
              ViewUtil.gone(categoryView);
            }
            else
            {
              try
              {
                ViewUtil.setText(categoryView, AppCategoryFactory.getAppCategory(userApp.getCategoryType()).getName());
                ViewUtil.visible(categoryView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up the category.");
                }

                ViewUtil.gone(categoryView);
              }
            }
          }

          final View priceView = ViewUtil.getView(this, R.id.game_info_price);

          if (null != priceView)
          {
            if (null == userApp)
            {
              ViewUtil.gone(priceView);
            }
            else if (null == appDetail)
            {
              ViewUtil.gone(priceView);
            }
            else
            {
              try
              {
                // A nonzero coin cost is converted with penniesToDollars; a zero cost shows the
                // localized free caption upper-cased with the US locale. Both forms end in a
                // trailing space.
                ViewUtil.setText(priceView,
                                 0L != appDetail.getCostInCoins()
                                   ? StringUtil.format("%s ", CurrencyUtils.penniesToDollars(appDetail.getCostInCoins()))
                                   : StringUtil.format("%s ",
                                                       getResources().getString(R.string.app_price_free)
                                                         .toUpperCase(Locale.US)));
                ViewUtil.visible(priceView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up the price.");
                }

                ViewUtil.gone(priceView);
              }
            }
          }

          final View playTimeView = ViewUtil.getView(this, R.id.game_details_average_playtime);

          if (null != playTimeView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(playTimeView);
            }
            else
            {
              try
              {
                // Caption followed by the average play duration, which is given in seconds; the
                // less-than-one-minute string is passed to DateUtil as the text for short
                // durations.
                ViewUtil.setText(playTimeView,
                                 StringUtil.format("%s %s",
                                                   getResources().getString(R.string.field_caption_AveragePlayTime),
                                                   DateUtil.secondsToMinutesThenHoursAbbrev(
                                                     appDetail.getAveragePlayDuration(),
                                                     getResources().getString(R.string.time_less_than_one_min))));
                ViewUtil.visible(playTimeView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  // This failure is logged without the exception, unlike the other fields.
                  LogManager.logVerbose("NewGameDetailsView: Exception setting the average playtime.");
                }

                ViewUtil.gone(playTimeView);
              }
            }
          }

          final TextView descriptionView = (TextView) ViewUtil.getView(this, R.id.game_details_description_text);

          if (null != descriptionView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(descriptionView);
            }
            else
            {
              try
              {
                // Entities are unescaped before HTML parsing, so "&lt;b&gt;" is rendered as bold
                // text. A null description becomes an empty string.
                descriptionView.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml(
                  (null == appDetail.getAppDescr()) ? "" : appDetail.getAppDescr())));
                ViewUtil.visible(descriptionView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting the description.");
                }

                ViewUtil.gone(descriptionView);
              }
            }
          }

          final View publisherView = ViewUtil.getView(this, R.id.game_details_publisher_name);

          if (null != publisherView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(publisherView);
            }
            else
            {
              try
              {
                ViewUtil.setText(publisherView, appDetail.getDeveloperName());
                ViewUtil.visible(publisherView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up publisher.");
                }

                ViewUtil.gone(publisherView);
              }
            }
          }

          final View googlePlayView = ViewUtil.getView(this, R.id.game_details_google_play_data);

          if (null != googlePlayView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(googlePlayView);
            }
            else
            {
              try
              {
                final float marketRating = appDetail.getMarketRating();
                // The "#,###" pattern groups thousands, so 1234567 total ratings become
                // "1,234,567" inside the parentheses.
                final String totalRatings = new DecimalFormat("#,###").format(appDetail.getTotalMarketRatings());

                ViewUtil.setText(googlePlayView, StringUtil.format("%s/5 (%s)", marketRating, totalRatings));
                ViewUtil.visible(googlePlayView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up google play data.");
                }

                ViewUtil.gone(googlePlayView);
              }
            }
          }

          final View installsView = ViewUtil.getView(this, R.id.game_details_installs_value);

          if (null != installsView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(installsView);
            }
            else
            {
              try
              {
                // Stays empty when both download bounds are zero; the view is still made visible,
                // showing blank text.
                String installs = "";

                if (null != appDetail)
                {
                  final long minDownloadRange = appDetail.getMinDownloadRange();
                  final long maxDownloadRange = appDetail.getMaxDownloadRange();

                  // Abbreviates each bound with a K or M suffix, e.g. "10K to 50K"
                  if (0L != minDownloadRange || 0L != maxDownloadRange)
                  {
                    // Each bound is abbreviated on its own with integer division: 1000 to 999999
                    // become thousands with K, above 999999 become millions with M, below 1000
                    // print as is. For example min 5000 and max 10000000 give "5K to 10M", and
                    // 1500 truncates to "1K".
                    installs =
                      ((minDownloadRange >= 1000L && minDownloadRange <= 999999L)
                        ? minDownloadRange / 1000L + "K"
                        : (minDownloadRange > 999999L)
                          ? minDownloadRange / 1000000L + "M"
                          : String.valueOf(minDownloadRange))
                      + " to "
                      + ((maxDownloadRange >= 1000L && maxDownloadRange <= 999999L)
                        ? maxDownloadRange / 1000L + "K"
                        : (maxDownloadRange > 999999L)
                          ? maxDownloadRange / 1000000L + "M"
                          : String.valueOf(maxDownloadRange));
                  }
                }

                ViewUtil.setText(installsView, installs);
                ViewUtil.visible(installsView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up installs data.");
                }

                ViewUtil.gone(installsView);
              }
            }
          }

          final View gameSizeView = ViewUtil.getView(this, R.id.game_details_game_size);

          if (null != gameSizeView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(gameSizeView);
            }
            else
            {
              try
              {
                ViewUtil.setText(gameSizeView, UserAppUtil.getFileSizeForDisplay(appDetail, ""));
                ViewUtil.visible(gameSizeView);
              }
              catch (final Throwable e)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(e, "NewGameDetailsView: Exception setting the game size data.");
                }

                ViewUtil.gone(gameSizeView);
              }
            }
          }

          // A failed cast or lookup here is not caught by the inner try and falls to the outer
          // catch, which skips the tag cloud as well.
          final CenteredGauge gaugeView = (CenteredGauge) ViewUtil.getView(this, R.id.game_details_sentiment_gauge);

          if (null != gaugeView)
          {
            if (null == appDetail)
            {
              ViewUtil.gone(gaugeView);
            }
            else
            {
              try
              {
                gaugeView.setParameters(R.drawable.gauge_needle, R.drawable.gauge_background,
                                        1.0F, 4.0F, 5.0F, -90.0F, 0.0F, 90.0F);
                gaugeView.setValue(appDetail.getSentiment());
                ViewUtil.visible(gaugeView);
              }
              catch (final Throwable e)
              {
                // Unlike the other fields, a gauge failure hides it without logging.
                ViewUtil.gone(gaugeView);
              }
            }
          }

          // Runs only when AppDetail is present and after all other fields, so an exception that
          // escapes any earlier step skips it.
          GameDetailsView_TagCloud.setupTagCloud(this, userApp, appDetail);
        }
      }
    }
    catch (final Throwable e)
    {
      if(LogManager.getVerboseLogging())
      {
        LogManager.logVerbose(e, "NewGameDetailsView: Exception setting the contents of the view.");
      }
    }
  }

  /**
   * Shows the screenshot strip only when the AppDetail has at least one screenshot, otherwise
   * hides it. It sets includeVideo from whether a video id exists so the adapter and onItemClick
   * agree on whether position 0 is the video entry. Also called from onConfigurationChanged to
   * rebuild the adapter.
   */
  private static void setupScreenshotsSection(final GameDetailsView view, final UserApp userApp)
  {
    if (null != view)
    {
      final HorizontalListView horizontalView =
        (HorizontalListView) ViewUtil.getView(view, R.id.game_details_horizontal_view);

      if (null != horizontalView)
      {
        if (null == userApp)
        {
          ViewUtil.gone(horizontalView);
        }
        else
        {
          final AppDetail appDetail = userApp.getAppDetail();

          if (null == appDetail)
          {
            ViewUtil.gone(horizontalView);
          }
          else
          {
            final List<AppScreenshot> screenshots = appDetail.getScreenshots();

            if (null != screenshots && 0 < screenshots.size())
            {
              try
              {
                ViewUtil.visible(horizontalView);

                // includeVideo is only updated on this path; with no screenshots or no AppDetail
                // it keeps its previous value.
                view.includeVideo = !Strings.isNullOrEmpty(appDetail.getVideoId());

                // Fixed width and height passed to the adapter's rendering options for every item.
                final int width = 328;
                final int height = 184;

                final NewScreenshotAdapter.ImageDisplaySettings
                  imageDisplaySettings =
                  new NewScreenshotAdapter.ImageDisplaySettings(
                    view.includeVideo,
                    new NewScreenshotAdapter.RenderingOptions(
                      view.getResources(),
                      width,
                      height
                    )
                  );

                final NewScreenshotAdapter
                  adapter =
                  new NewScreenshotAdapter(
                    view.activity,
                    view,
                    userApp.getAppDetail().getScreenshots(),
                    userApp.getAppDetail().getFeatureGraphicUrl(),
                    imageDisplaySettings
                  );

                horizontalView.setAdapter(adapter);

                // The view itself is the click listener, so taps land in onItemClick.
                horizontalView.setOnItemClickListener(view);

                ViewUtil.visible(horizontalView);
              }
              catch (final Throwable thr)
              {
                if (LogManager.getVerboseLogging())
                {
                  LogManager.logVerbose(thr, "NewGameDetailsView: Exception setting up the screenshots.");
                }

                ViewUtil.gone(horizontalView);
              }
            }
            else
            {
              ViewUtil.gone(horizontalView);
            }
          }
        }
      }
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
  {
    if (parent == ViewUtil.getView(this, R.id.game_details_horizontal_view))
    {
      try
      {
        if (0 == position && includeVideo)
        {
          fragment.trackClickEvent("selected_screenshot_video");

          final Intent videoIntent = userApp.getAppDetail().getVideoIntent(getContext().getApplicationContext());

          if (null != videoIntent)
          {
            activity.startActivity(videoIntent);
          }
        }
        else
        {
          fragment.trackClickEvent("selected_screenshot");

          // Shifts past the video entry: with includeVideo true, position 3 maps to screenshot
          // index 2; without it, position 3 is index 3. An index out of range throws and is caught
          // below.
          final int screenshotIndex = includeVideo ? position - 1 : position;

          if (null != userApp.getAppDetail().getScreenshots().get(screenshotIndex))
          {
            // The dialog receives the unshifted strip position, not screenshotIndex.
            final ScreenshotDialog screenshotDialog = new ScreenshotDialog(userApp, position);

            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            screenshotDialog.show(fragmentManager, "screenshot");
          }
        }
      }
      catch (final Throwable thr)
      {
        if (LogManager.getVerboseLogging())
        {
          LogManager.logVerbose(thr, "GameDetailsView: [onItemClick] Exception.");
        }
      }
    }
  }

  /**
   * Records the install click on the fragment, then passes the choice to
   * AppUtil.handleAppSelection with a handler built from the given view's activity, the app and
   * the relation source.
   */
  public final void gamePlayOrInstall(final GameDetailsView view,
                                      final UserApp userApp,
                                      final UserAppRelationSource relationSource)
  {
    fragment.trackClickEvent("pressed_install");

    AppUtil.handleAppSelection(MarketReferralMedium.TORO,
                               new AppSelectionHandler(view.activity, userApp, relationSource));
  }

  /**
   * Rebuilds the screenshot adapter after a configuration change so it is recreated with the
   * view's current resources.
   */
  @Override
  protected void onConfigurationChanged(final Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    if (null != userApp)
    {
      setupScreenshotsSection(this, userApp);
    }
  }

    /**
     * Chooses one rating layout by precedence: the user's own rating first; for an installed app,
     * the market average; then the predicted rating; then the market average again. For example an
     * uninstalled app the user has not rated, with a five-star prediction, shows the predicted
     * layout. Each helper that finds its layout and declines hides it, so when none succeeds those
     * layouts end up hidden.
     */
    public static void setupRating(GameDetailsView gameDetailsView, UserApp app) {

        try {

            if (tryShowAlreadyRatedLayout(gameDetailsView, app)) {
                return;
            }

            boolean isInstalled = false;

            if (app != null) {
                isInstalled = AppUtil.isAppInstalled(app.getPackageName(), gameDetailsView.getContext());
            }

            if (isInstalled && tryShowAverageRatingLayout(gameDetailsView, app)) {
                return;
            }

            if (tryShowPredictedRatingLayout(gameDetailsView, app)) {
                return;
            }

            if (tryShowAverageRatingLayout(gameDetailsView, app)) {
                return;
            }

        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "NewGameDetailsView_Rating: Exception setting up the rating.");
            }
        }
    }

    /**
     * Succeeds only when the AppDetail exists and its market rating is nonzero; on success it
     * fills the rating value and total count and hides the predicted and already-rated layouts. A
     * null view or missing layout returns false without hiding anything.
     */
    private static boolean tryShowAverageRatingLayout(GameDetailsView gameDetailsView, UserApp app) {

        if (gameDetailsView == null) {
            return false;
        }

        View averageRatingLayout = ViewUtil.getView(gameDetailsView, R.id.game_details_average_rating_layout);

        if (averageRatingLayout == null) {
            return false;
        }

        if (app == null) {
            ViewUtil.gone(averageRatingLayout);
            return false;
        }

        try {

            // A market rating of exactly zero is treated as no rating and hides the layout.
            if (app.getAppDetail() == null || app.getAppDetail().getMarketRating() == 0) {
                ViewUtil.gone(averageRatingLayout);
                return false;
            }

            // Market rating formatted.
            String marketRating = UserAppDisplayUtil.getFormattedMarketRating(app);
            ViewUtil.setText(gameDetailsView, R.id.game_details_average_rating_value, marketRating);

            // Total market ratings.
            View averageRatingText = ViewUtil.getView(gameDetailsView, R.id.game_details_average_rating_text);
            String totalMarketRatingValue = UserAppDisplayUtil.getFormattedTotalMarketRatings(app);
            ViewUtil.setText(averageRatingText, totalMarketRatingValue);

            // Hide the predicted rating layout.
            ViewUtil.gone(gameDetailsView, R.id.game_details_predicted_rating_layout);

            // Hide the already rated layout.
            ViewUtil.gone(gameDetailsView, R.id.game_details_already_rated_layout);

            // Make the total ratings text visible.
            ViewUtil.visible(averageRatingText);

            // Make the average rating visible.
            ViewUtil.visible(averageRatingLayout);
            return true;

        } catch (Throwable e) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "NewGameDetailsView_Rating: Exception trying to show the average rating layout.");
            }

            ViewUtil.gone(averageRatingLayout);
        }

        return false;
    }

    private static boolean tryShowPredictedRatingLayout(GameDetailsView gameDetailsView, UserApp app) {

        if (gameDetailsView == null) {
            return false;
        }

        View predictedRatingLayout = ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_layout);

        if (predictedRatingLayout == null) {
            return false;
        }

        if (app == null) {
            ViewUtil.gone(predictedRatingLayout);
            return false;
        }

        try {

            // Needs activity to be set, as newInstance does; otherwise the exception is caught and
            // the layout hidden.
            RecommendationService recommendationService = gameDetailsView.activity.getServiceManager().getRecommendationService();

            // The predicted layout is shown only when the recommendation service reports a
            // five-star rating for this app.
            if (!recommendationService.hasFiveStarRating(app)) {
                ViewUtil.gone(predictedRatingLayout);
                return false;
            }

            ViewUtil.visible(predictedRatingLayout);

            // Hide the already rated and average rating layouts.
            ViewUtil.gone(gameDetailsView, R.id.game_details_average_rating_layout);
            ViewUtil.gone(gameDetailsView, R.id.game_details_already_rated_layout);

            TextView percentageText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_percentage);
            TextView beforeText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_text);
            TextView valueText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_value);
            TextView afterText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_after);

            // The four text views are looked up by id and filled together by the display utility.
            UserAppDisplayUtil.displayPredictedRating(app, recommendationService, percentageText, beforeText, valueText, afterText);

            return true;

        } catch (Throwable e) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "NewGameDetailsView_Rating: Exception trying to show the predicted rating layout.");
            }

            ViewUtil.gone(predictedRatingLayout);
        }

        return false;
    }

    /**
     * Maps the user's own rating to a thumbs icon: 2 to two thumbs up, 1 to thumbs up, -1 to
     * thumbs down, -2 to two thumbs down. Any other value, including 0, leaves newBackground at 0,
     * hides the layout and returns false so setupRating falls through to the next layout.
     */
    private static boolean tryShowAlreadyRatedLayout(GameDetailsView gameDetailsView, UserApp app) {

        if (gameDetailsView == null) {
            return false;
        }

        View alreadyRatedLayout = ViewUtil.getView(gameDetailsView, R.id.game_details_already_rated_layout);

        if (alreadyRatedLayout == null) {
            return false;
        }

        if (app == null) {
            ViewUtil.gone(alreadyRatedLayout);
            return false;
        }

        if (app.getRating() == null) {
            ViewUtil.gone(alreadyRatedLayout);
            return false;
        }

        try {

            int newBackground = 0;
            short rating = app.getRating().getRating();

            switch (rating) {
                case 2:
                    newBackground = R.drawable.two_thumbs_up_large;
                    break;
                case 1:
                    newBackground = R.drawable.thumbs_up_large;
                    break;
                case -1:
                    newBackground = R.drawable.thumbs_down_large;
                    break;
                case -2:
                    newBackground = R.drawable.two_thumbs_down_large;
                    break;
            }

            // Hide other layouts.
            ViewUtil.gone(gameDetailsView, R.id.game_details_predicted_rating_layout);
            ViewUtil.gone(gameDetailsView, R.id.game_details_average_rating_layout);

            if (newBackground != 0) {

                View alreadyRatedLayoutImageView = ViewUtil.getView(gameDetailsView, R.id.game_details_already_rated_value);
                alreadyRatedLayoutImageView.setBackgroundResource(newBackground);
                ViewUtil.visible(alreadyRatedLayoutImageView);

                ViewUtil.visible(alreadyRatedLayout);
                return true;

            } else {

                ViewUtil.gone(alreadyRatedLayout);
                return false;
            }

        } catch (Throwable e) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "NewGameDetailsView_Rating: Exception trying to show the already rated layout.");
            }

            ViewUtil.gone(alreadyRatedLayout);
            return false;
        }
    }

  /**
   * True when the strip's first item is the video entry; set in setupScreenshotsSection and read
   * by onItemClick to offset screenshot positions.
   */
  private boolean includeVideo;
  protected AppActivity activity;
  protected SashimiFragment fragment;
  private UserApp userApp;
  /**
   * Read by setContents for the install button; a null value is passed on as UNKNOWN.
   */
  private UserAppRelationSource relationSource;
  /**
   * The tag cloud this view shows, set and replaced by GameDetailsView_TagCloud.
   */
  TagCloudView tagCloudView;
}
