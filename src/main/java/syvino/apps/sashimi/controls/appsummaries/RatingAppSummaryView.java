/*
 * Summary row that lets the user rate an app with four buttons standing for 2, 1, -1 and -2, where
 * 0 means no rating. setContents finds the buttons, makes this view their click listener, loads
 * the stored rating from the UserApp and selects the matching button. onClick maps the pressed
 * button to a value and, if the value differs from the current one, reports the change to the
 * listener given to newInstance. It then updates the stored value and the selection. Nothing here
 * saves the rating; that is left to the listener.
 */
package syvino.apps.sashimi.controls.appsummaries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import syvino.apps.toro.R;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppRating;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.services.app.AppActivity;

public class RatingAppSummaryView extends AppSummaryView
                                  implements View.OnClickListener
{
    
    /**
     * Receives the provider, the rating before the click and the rating after it. It is not called
     * when the selected rating is clicked again.
     */
    public interface RatingAppSummaryListener {
        
        public void onRate(final IUserAppProvider appProvider, final short previousRating, final short newRating);
    }
    
    /**
     * Set only by newInstance. A view created any other way has a null listener, and onClick then
     * ignores every click.
     */
    private RatingAppSummaryListener listener;
    
    /**
     * Returns null when activity is null. The listener may be null, which makes the row
     * display-only.
     */
    public static RatingAppSummaryView newInstance(AppActivity activity, final RatingAppSummaryListener listener) {
        RatingAppSummaryView view = null;
        if (null != activity) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View layout = layoutInflater.inflate(R.layout.app_summary_item_rating, null);
            if (null != layout) {
                view = (RatingAppSummaryView) layout;
                view.setActivity(activity);
                view.listener = listener;
            }
        }
        return view;
    }
    
    /**
     * Null until setContents looks them up. A displayRating call before that throws into its own
     * catch block.
     */
    protected ImageButton doublePositiveButton;
    protected ImageButton positiveButton;
    protected ImageButton negativeButton;
    protected ImageButton doubleNegativeButton;
    
    /**
     * Current rating: 2, 1, -1 or -2 for a chosen button, or 0 when the app has no rating.
     */
    protected short currentRating;
    
    public RatingAppSummaryView(Context context) {
        super(context);
    }
    
    public RatingAppSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RatingAppSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected final void setContents(UserApp userApp, AppDetail appDetail) {
        super.setContents(userApp, appDetail);
        
        try {
            doublePositiveButton = (ImageButton) ViewUtil.getView(this, R.id.app_summary_item_double_positive);
            positiveButton = (ImageButton) ViewUtil.getView(this, R.id.app_summary_item_positive);
            negativeButton = (ImageButton) ViewUtil.getView(this, R.id.app_summary_item_negative);
            doubleNegativeButton = (ImageButton) ViewUtil.getView(this, R.id.app_summary_item_double_negative);
            
            // This view is the click handler for all four buttons, so onClick tells them apart by
            // comparing references.
            doublePositiveButton.setOnClickListener(this);
            positiveButton.setOnClickListener(this);
            negativeButton.setOnClickListener(this);
            doubleNegativeButton.setOnClickListener(this);
            
            // A missing AppRating counts as 0, so no button ends up selected.
            final AppRating rating = userApp.getRating();
            if (null != rating) {
                currentRating = rating.getRating();
            } else {
                currentRating = 0;
            }
            
            displayRating();
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "RatingAppSummaryView: [setContents] Exception.");
            }
        }
    }
    
    /**
     * Selects at most one button. For example, currentRating -1 selects only the negative button,
     * and 0 selects none.
     */
    private void displayRating() {
        try {
            doublePositiveButton.setSelected(2 == currentRating);
            positiveButton.setSelected(1 == currentRating);
            negativeButton.setSelected(-1 == currentRating);
            doubleNegativeButton.setSelected(-2 == currentRating);
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "RatingAppSummaryView: [displayRating] Exception.");
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        try {
            // The provider, its UserApp, the listener and an ImageButton view must all be present;
            // otherwise the click is ignored.
            if ((null != appProvider) &&
                    (null != appProvider.getUserApp()) &&
                    (null != listener) &&
                    (null != v) && (v instanceof ImageButton)) {
                ImageButton clickedButton = (ImageButton) v;
                int newRating;
                if (clickedButton == doublePositiveButton) {
                    newRating = 2;
                }
                else if (clickedButton == positiveButton) {
                    newRating = 1;
                }
                else if (clickedButton == negativeButton) {
                    newRating = -1;
                }
                else {
                    newRating = -2;
                }
                
                // Clicking the selected button does nothing. Example: current rating 1 and
                // negative clicked gives onRate(provider, 1, -1), after which currentRating is -1
                // and only the negative button is selected.
                if (currentRating != newRating) {
                    // The listener runs before the state changes, so if it throws, the catch
                    // leaves currentRating and the selection untouched.
                    listener.onRate(appProvider, currentRating, (short) newRating);
                    currentRating = (short) newRating;
                    displayRating();
                }
            }
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "RatingAppSummaryView: [onClick] Exception.");
            }
        }
    }
}
