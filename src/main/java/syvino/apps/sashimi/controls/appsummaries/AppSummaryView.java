/*
 * Base class for the app summary rows, built on RelativeLayout. Subclasses are inflated from a
 * layout and given the hosting activity through setActivity, then an app provider through
 * setAppProvider. setAppProvider checks the provider, reads its UserApp and that app's AppDetail,
 * and calls setContents only when both exist. Subclasses override setContents: they call this
 * version first for the shared image and name, then fill their own views. Each step catches
 * Throwable and at most logs it, so a failure leaves a row partly filled instead of propagating.
 */
package syvino.apps.sashimi.controls.appsummaries;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import syvino.apps.sashimi.entities.ImageTypes;
import syvino.apps.toro.R;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.services.app.AppActivity;
import syvino.services.utils.UserAppUtil;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class AppSummaryView extends RelativeLayout {
    
    /**
     * Hosting activity, set through setActivity. Subclasses that reach services through it need it
     * set before setAppProvider runs.
     */
    protected AppActivity activity;
    /**
     * Stored before the validity check, so subclasses see whatever provider was last passed in,
     * valid or not.
     */
    protected IUserAppProvider appProvider;
    
    public AppSummaryView(Context context) {
        super(context);
    }
    
    public AppSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AppSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public final void setActivity(AppActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Entry point for filling a row. It walks from provider to UserApp to AppDetail and logs and
     * stops at the first null, so setContents receives two non-null objects when called from here.
     */
    public final void setAppProvider(IUserAppProvider appProvider) {
        try {
            this.appProvider = appProvider;
            // An invalid provider leaves every view as it was; only the stored reference changes.
            if (UserAppUtil.isValidApp(this.appProvider)) {
                UserApp userApp = this.appProvider.getUserApp();
                if (null == userApp) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("AppSummaryView: The user application is null in setAppProvider.");
                    }
                    
                } else {
                    
                    AppDetail appDetail = userApp.getAppDetail();
                    if (null == appDetail) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("AppSummaryView: The application details are null in setAppProvider.");
                        }
                        
                    } else {
                        setContents(userApp, appDetail);
                    }
                }
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "AppSummaryView: [setAppProvider] Exception.");
            }
        }
    }
    
    /**
     * Fills the parts that every row type shares. A null argument is logged and nothing is
     * changed. Subclass overrides call this first, and because it catches its own exceptions,
     * their own steps still run after a failure here.
     */
    protected void setContents(final UserApp userApp, final AppDetail appDetail) {
        try {
            if (null == userApp) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("AppSummaryView: The user application in setContents was null.");
                }
                
            } else if (null == appDetail) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("AppSummaryView: The application details in setContents were null.");
                }
                
            } else {
                
                // Display the app's feature graphic within the app_summary_item_image view
                FrameworkImageView appImage = (FrameworkImageView) ViewUtil.getView(this, R.id.app_summary_item_image);
                // A layout without the image view skips the graphic. Otherwise the feature graphic
                // URL is passed together with the applist_default drawable.
                if (null != appImage) {
                    appImage.setNetworkImage(ImageTypes.FEATURED, appDetail.getFeatureGraphicUrl(), R.drawable.applist_default);
                } else {
                    LogManager.logVerbose("Null image");
                }
                
                // Display the app's name within the app_summary_item_name view
                final String unescapedName = StringEscapeUtils.unescapeHtml(userApp.getName());
                // The name is HTML-unescaped before display, so "&amp;" shows as "&".
                ViewUtil.setText(this, R.id.app_summary_item_name, unescapedName);
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "AppSummaryView: Exception when setting the contents.");
            }
        }
    }
}
