package syvino.apps.sashimi.controls;

import android.view.View;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.services.recommendations.RecommendationService;

/**
 * Chooses which one of three rating layouts the game details show: the user's own rating, the
 * market average, or a predicted rating. Each layout is hidden whenever it is not the one chosen.
 */
public final class GameDetailsView_Rating {

    /**
     * The user's own rating always wins. For an installed app the average comes next, otherwise
     * the predicted rating with the average as fallback. Exceptions are only logged, and only when
     * verbose logging is on.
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

            // The average is tried first only for installed apps. If it fails here, the predicted
            // rating and then the average are tried again below.
            if (isInstalled && tryShowAverageRatingLayout(gameDetailsView, app)) {
                return;
            }

            if (tryShowPredictedRatingLayout(gameDetailsView, app)) {
                return;
            }

            // Each failed attempt hides its own layout, so when nothing succeeds every layout that
            // was found ends up gone.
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
     * Shows the formatted market rating and total ratings count, and hides the other two layouts.
     * Returns false and hides this layout when the app or its details are missing.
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

            // A market rating of exactly 0 is treated as having no rating at all.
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

    /**
     * Shows the predicted rating only when the recommendation service has a five-star rating for
     * this app.
     */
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

            RecommendationService recommendationService = gameDetailsView.activity.getServiceManager().getRecommendationService();

            if (!recommendationService.hasFiveStarRating(app)) {
                ViewUtil.gone(predictedRatingLayout);
                return false;
            }

            // This layout is made visible before the texts are filled, so the catch below has to
            // hide it again if filling them throws.
            ViewUtil.visible(predictedRatingLayout);

            // Hide the already rated and average rating layouts.
            ViewUtil.gone(gameDetailsView, R.id.game_details_average_rating_layout);
            ViewUtil.gone(gameDetailsView, R.id.game_details_already_rated_layout);

            TextView percentageText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_percentage);
            TextView beforeText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_text);
            TextView valueText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_value);
            TextView afterText = (TextView) ViewUtil.getView(gameDetailsView, R.id.game_details_predicted_rating_after);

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
     * Shows a thumbs image for the user's own rating. Only 2, 1, -1 and -2 have an image; any
     * other value hides the layout and returns false.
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

            // 0 stands for no drawable and is checked after the switch.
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
                // The image view is not null-checked. If it is missing, the catch below hides the
                // whole layout.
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

}
