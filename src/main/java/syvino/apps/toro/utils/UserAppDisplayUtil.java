/*
 * Builds display text for a user's app. The predicted rating is shown either as a percentage or as
 * a five-star value with surrounding captions, depending on a recommendation-service setting. The
 * market-rating helpers return null when the app or its detail is missing or formatting throws.
 * The play-time and saved-time helpers fall back to fixed text.
 */
package syvino.apps.toro.utils;

import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.DateUtil;
import syvino.framework.utils.StringUtil;
import syvino.framework.utils.ViewUtil;
import syvino.services.recommendations.PredictedRating;
import syvino.services.recommendations.RecommendationService;

import java.util.Date;

public final class UserAppDisplayUtil {

	public static void displayPredictedRating(final UserApp userApp, final RecommendationService recommendationService, final TextView predictedPercentage, final TextView beforeValue, final TextView ratingValue, final TextView afterValue) {

		final PredictedRating predictedRating = recommendationService.getPredictedRating(userApp);
		
		// Percentage mode shows only the caption and the percentage, hiding the star value and
		// trailing caption; star mode shows caption, value and trailing caption and hides the
		// percentage.
		if (recommendationService.displayRatingAsPercentage()) {
			ViewUtil.visible(predictedPercentage);
			ViewUtil.visible(beforeValue);
			ViewUtil.gone(ratingValue);
			ViewUtil.gone(afterValue);
			ViewUtil.setText(beforeValue, R.string.field_caption_PredictedPercentage);
			// The int cast truncates, so 87.9 displays as "87%"; %% yields the literal percent
			// sign.
			ViewUtil.setText(predictedPercentage, StringUtil.format("%d%%", (int) predictedRating.asPercentage()));

		} else {
			ViewUtil.gone(predictedPercentage);
			ViewUtil.visible(beforeValue);
			ViewUtil.visible(ratingValue);
			ViewUtil.visible(afterValue);
			ViewUtil.setText(beforeValue, R.string.field_caption_PredictedRatingBefore);
			ViewUtil.setText(afterValue, R.string.field_caption_PredictedRatingAfter);
			// Star value shown with one decimal, for example 3.86 as "3.9".
			ViewUtil.setText(ratingValue, StringUtil.format("%.1f", predictedRating.getFiveStarRating()));
		}
	}

	public static String getFormattedMarketRating(final UserApp userApp) {
		String result = null;
		
		if (null != userApp) {
			final AppDetail appDetail = userApp.getAppDetail();
			if (null != appDetail) {
				try {
					result = StringUtil.format("%.1f", appDetail.getMarketRating());
				} catch (final Throwable thr) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(thr, "UserAppDisplayUtil: [getFormattedMarketRating] Exception.");
					}
				}
			}
		}
		
		return result;
	}
	
	public static String getFormattedTotalMarketRatings(final UserApp userApp) {
		String result = null;
		
		if (null != userApp) {
			final AppDetail appDetail = userApp.getAppDetail();
			if (null != appDetail) {
				try {
					final int totalMarketRatings = appDetail.getTotalMarketRatings();
					String theValue = null;
					// Integer division truncates: 999 shows "999", 1000 "1K+", 45678 "45K+",
					// 999999 "999K+", 1000000 "1M+", 2500000 "2M+"; values below 1000, including
					// negatives, are shown as they are.
					if (totalMarketRatings < 1000 || totalMarketRatings > 999999) {
						if (totalMarketRatings > 999999) {
							theValue = (totalMarketRatings / 1000000) + "M+";
						} else {
							theValue = String.valueOf(totalMarketRatings);
						}
					} else {
						theValue = (totalMarketRatings / 1000) + "K+";
					}

					// For 45678 ratings the result is "Avg. by 45K+ users:".
					result = StringUtil.format("Avg. by %s users:", theValue);
				} catch (final Throwable thr) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(thr, "UserAppDisplayUtil: [getFormattedTotalMarketRatings] Exception.");
					}
				}
			}
		}
		
		return result;
	}
	
	public static String getTotalPlaytimeDisplayString(final UserApp userApp) {
		String result = "Never played";
		// At least one session is required; a total under 60 seconds shows "< 1 minute", and
		// longer totals are formatted by DateUtil from seconds.
		if (null != userApp && 0 < userApp.getCountSessions()) {
			if (60 <= userApp.getTotalSessionDuration()) {
				result = "Play time: " + DateUtil.secondsToMinutesThenHours(userApp.getTotalSessionDuration());
		    } else {
		        result = "Play time: < 1 minute";
		    }
		}
		return result;
	}

	public static String getLastPlayedTimeDisplayString(final UserApp userApp) {
		String result = "Never played";
		// A missing app, detail or last-played date all yield "Never played".
		if (null != userApp && null != userApp.getUserAppDetail() && null != userApp.getUserAppDetail().getLastPlayedDt()) {
	    	result = "Last played " + DateUtil.timeSpanToString(userApp.getUserAppDetail().getLastPlayedDt(), new Date());
		}
		return result;
	}

	public static String getTimeSinceSavedDisplayString(final UserApp userApp) {
		String result = "Saved";
		if (null != userApp) {
			// With no app the result is plain "Saved"; otherwise the time elapsed from the action
			// date to now is appended.
			result = "Saved " + DateUtil.timeSpanToString(userApp.getActionDt(), new Date());
		}
		return result;
	}

}
