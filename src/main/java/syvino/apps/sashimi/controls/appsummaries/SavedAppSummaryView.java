/*
 * Summary row that adds a time-since-saved text to the shared image and name. newInstance inflates
 * the saved layout without a parent, casts the root to this class and stores the activity. It
 * returns null when the activity is null. setContents fills the base fields, then asks
 * UserAppDisplayUtil for the message and puts it in the saved text view.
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
import syvino.framework.utils.ViewUtil;
import syvino.services.app.AppActivity;

public class SavedAppSummaryView extends AppSummaryView {
    
    /**
     * The saved layout's root element must be this class, or the cast throws ClassCastException
     * out of this method.
     */
    public static SavedAppSummaryView newInstance(AppActivity activity) {
        SavedAppSummaryView view = null;
        if (null != activity) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View layout = layoutInflater.inflate(R.layout.app_summary_item_saved, null);
            if (null != layout) {
                view = (SavedAppSummaryView) layout;
                view.setActivity(activity);
            }
        }
        return view;
    }
    
    public SavedAppSummaryView(Context context) {
        super(context);
    }
    
    public SavedAppSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SavedAppSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected final void setContents(UserApp userApp, AppDetail appDetail) {
        // Base fields are filled first. That method handles its own failures, so the saved message
        // is still attempted afterwards.
        super.setContents(userApp, appDetail);
        
        try {
            TextView textView = (TextView) ViewUtil.getView(this, R.id.app_summary_item_saved);
            
            // The text is built entirely from the UserApp by UserAppDisplayUtil; this class adds
            // no formatting.
            final String message = UserAppDisplayUtil.getTimeSinceSavedDisplayString(userApp);
            
            ViewUtil.setText(textView, message);
            
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "SavedAppSummaryView: [setContents] Exception.");
            }
        }
    }
}
