/*
 * Summary row that shows a rating area and a price next to the shared image and name. setContents
 * first asks the activity's recommendation service whether the app has a five-star rating. If it
 * does, a predicted rating is shown through UserAppDisplayUtil; if not, the market rating is shown
 * with an average-rating caption and the percentage view is hidden. It then hides the time view
 * and fills the price. The two parts sit in separate try blocks, so a failure in the rating part,
 * such as a null activity, still lets the price be shown.
 */
package syvino.apps.sashimi.controls.appsummaries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.CurrencyUtils;
import syvino.framework.utils.ViewUtil;
import syvino.services.app.AppActivity;
import syvino.services.recommendations.RecommendationService;

public class StandardAppSummaryView extends AppSummaryView {
    
    /**
     * Returns null for a null activity. The standard layout's root must be this class, or the cast
     * throws ClassCastException.
     */
    public static StandardAppSummaryView newInstance(AppActivity activity) {
        StandardAppSummaryView view = null;
        if (null != activity) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View layout = layoutInflater.inflate(R.layout.app_summary_item_standard, null);
            if (null != layout) {
                view = (StandardAppSummaryView) layout;
                view.setActivity(activity);
            }
        }
        return view;
    }
    
    public StandardAppSummaryView(Context context) {
        super(context);
    }
    
    public StandardAppSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StandardAppSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected final void setContents(UserApp userApp, AppDetail appDetail) {
        super.setContents(userApp, appDetail);
        
        try {
            // Needs activity to have been set through setActivity; with a null activity this
            // throws and the whole rating block is skipped.
            final RecommendationService recommendationService = activity.getServiceManager().getRecommendationService();
            
            final boolean hasFiveStarRating = recommendationService.hasFiveStarRating(userApp);
            
            final TextView percentageView = (TextView) ViewUtil.getView(this, R.id.app_summary_item_predicted_percentage);
            final TextView beforeView = (TextView) ViewUtil.getView(this, R.id.app_summary_item_predicted_before);
            final TextView afterView = (TextView) ViewUtil.getView(this, R.id.app_summary_item_predicted_after);
            final TextView starView = (TextView) ViewUtil.getView(this, R.id.app_summary_item_predicted_star);
            final View imageView = ViewUtil.getView(this, R.id.app_summary_item_predicted_background);
            
            // These four views are made visible on every call before the branch. Only the
            // percentage view is hidden here, and only in the else branch.
            ViewUtil.visible(beforeView);
            ViewUtil.visible(afterView);
            ViewUtil.visible(starView);
            ViewUtil.visible(imageView);
            
            if (hasFiveStarRating) { /* Display predicted % */
                
                UserAppDisplayUtil.displayPredictedRating(userApp, recommendationService, percentageView, beforeView, starView, afterView);
                
            } else { /* Display star rating */
                
                // Without an AppDetail the star text keeps its previous value, but the percentage
                // is still hidden and the caption still set.
                if (null != userApp.getAppDetail()) {
                    final String formattedMarketRating = UserAppDisplayUtil.getFormattedMarketRating(userApp);
                    
                    starView.setText(formattedMarketRating);
                }
                
                ViewUtil.gone(percentageView);
                
                ViewUtil.setText(beforeView, R.string.field_caption_AverageRating);
            }
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "StandardAppSummaryView: [displayRating] Exception.");
            }
        }
        
        try {
            
            // The time view is hidden unconditionally for this row type.
            ViewUtil.gone (this, R.id.app_summary_item_time);
            
            final TextView priceButton = (TextView) ViewUtil.getView(this, R.id.app_summary_item_price);
            
            // A cost of zero shows the free-price string; any other amount goes through
            // CurrencyUtils.penniesToDollars. A null appDetail throws into the catch and leaves
            // the price unset.
            if (0 != appDetail.getCostInCoins()) {
                ViewUtil.setText(priceButton, CurrencyUtils.penniesToDollars(appDetail.getCostInCoins()));
            } else {
                ViewUtil.setText(priceButton, R.string.app_price_free);
            }
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "StandardAppSummaryView: [setContents] Exception.");
            }
        }
    }
}
