/*
 * Tab bar that inflates its own layout and binds five tabs (recommended, my games, what's hot,
 * feedback and a partner link) to action types. init inflates the layout, builds the tab-to-views
 * map and wires click listeners. setParentActivity must then be called before clicks can navigate
 * and before the colors are loaded; it also decides whether the partner tab is shown. setActiveTab
 * highlights one tab and records it in static fields shared by every TabHolder, which the click
 * handler compares against so that a repeat tap closes the sliding menu.
 */
package syvino.apps.toro.controls.tabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;

import java.util.HashMap;
import java.util.Map;

public class TabHolder extends LinearLayout {
    /**
     * Static, so the recorded tab is shared by all TabHolder instances; it is written only by
     * setActiveTab.
     */
    private static TabType activeTabType;
    /**
     * Starts as NO_MENU, which has no map entry, so the first tap on any tab counts as a change of
     * tab.
     */
    static TabType lastActiveTabType = TabType.NO_MENU;
    private Map<TabType, TabContents> contentsMap;
    ToroActivity parentActivity;
    // color values
    int inactiveTextColor;
    private int activeTextColor;
    private int unselectedBgColor;
    int selectedBgColor;
    // partner stuff
    private String partnerText;
    /**
     * Read by the partner tab's click handler; set only when setParentActivity finds both partner
     * attributes present.
     */
    String partnerUrl;

    public TabHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TabHolder(Context context)
    {
        super(context);
        init(context);
    }

    private void configureClickListeners()
    {
        // In a layout editor preview there is no activity to navigate to, so no listeners are
        // attached.
        if (isInEditMode()) {
            return;
        }

        for (final TabContents contents : contentsMap.values()) {
            if (contents != null) {
                ViewUtil.setOnClickListenerForView(contents.tabView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        try {
                            final ToroActivity parent = parentActivity;
                            if (parent != null) {
                                // Tapping the tab already recorded as active closes the sliding
                                // menu instead of relaunching the same screen.
                                if (lastActiveTabType == contents.tabType) {
                                    parent.hideSlidingMenu();
                                }
                                else {
                                    // Fix display of the tabs
                                    contents.tabView.setBackgroundColor(selectedBgColor);
                                    // Together with the background change above, the tapped tab is
                                    // drawn with the selected background and the inactive text
                                    // color before navigation starts.
                                    contents.textView.setTextColor(inactiveTextColor);

                                    switch (contents.actionType) {
                                        case FEEDBACK: {
                                            // Feedback starts without extra intent flags, unlike
                                            // the default branch.
                                            ActivityManager.Instance.startAction(parentActivity, ActionType.FEEDBACK);
                                            break;
                                        }

                                        case OPENURL: {
                                            // A null or empty partnerUrl makes a partner tap do
                                            // nothing beyond the color change.
                                            if (Strings.isNullOrEmpty(partnerUrl) == false) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partnerUrl));
                                                getContext().startActivity(browserIntent);
                                            }
                                            break;
                                        }

                                        case MY_GAMES:
                                        case SETTINGS:
                                        case RECOMMENDED:
                                        default: {
                                            // Every other action type, including those without a
                                            // case label, starts with FLAG_ACTIVITY_CLEAR_TOP, so
                                            // an existing instance of the target activity is
                                            // reused and the activities above it are finished.
                                            ActivityManager.Instance.startAction(parentActivity, contents.actionType, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            break;
                                        }
                                    }
                                }
                            }
                            else if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose("Failed to handle click on tab contents, parent activity is invalid.");
                            }
                        }
                        catch (Throwable error) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(error, "Failed to handle click on tab contents.");
                            }
                        }
                    }
                });
            }
        }
    }

    private String getAbsolutePartnerImageUrl(String relativePartnerImageUrl) {
        try {
            final String mediaMobileUrlKey = "Url.Media";
            final String defaultMediaMobileUrl = "http://cdn.example";
            // The media root comes from the context provider, which falls back to the built-in
            // default when the key is absent.
            String mediaUrlRoot = parentActivity.getServiceManager().getContextProvider().getString(mediaMobileUrlKey, defaultMediaMobileUrl);

            if (Strings.isNullOrEmpty(mediaUrlRoot) == false) {
                // Plain concatenation with no separator: a root of "R" and a relative path of
                // "/p.png" give "R/p.png", so the relative value must carry its own leading slash.
                return mediaUrlRoot + relativePartnerImageUrl;
            }
        }
        catch (Throwable error) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(error, "Failed to get absolute partner image url");
            }
        }

        // Returned when the root is empty or any lookup throws; the caller passes this empty
        // string to the image view as is.
        return "";
    }

    private void init(Context context)
    {
        // Inflation must come first because each TabContents constructor looks up its views by id
        // inside this holder.
        inflate(context, R.layout.tab_holder_layout, this);
        contentsMap = new HashMap<TabType, TabContents>();
        // Only these five tab types get entries; the remaining TabType values have no views in
        // this holder.
        contentsMap.put(TabType.RECOMMENDED, new TabContents(this, TabType.RECOMMENDED, ActionType.RECOMMENDED, R.id.tabs_recommended, R.id.tabs_recommendedText, R.id.tabs_recommendedActive));
        contentsMap.put(TabType.MY_GAMES, new TabContents(this, TabType.MY_GAMES, ActionType.MY_GAMES, R.id.tabs_games, R.id.tabs_gamesText, R.id.tabs_gamesActive));
        contentsMap.put(TabType.WHATS_HOT, new TabContents(this, TabType.WHATS_HOT, ActionType.WHATS_HOT, R.id.tabs_whats_hot, R.id.tabs_whatsHotText, R.id.tabs_whatsHotActive));
        contentsMap.put(TabType.FEEDBACK, new TabContents(this, TabType.FEEDBACK, ActionType.FEEDBACK, R.id.tabs_feedback, R.id.tabs_feedbackText,R.id.tabs_feedbackActive));
        contentsMap.put(TabType.PARTNERURL, new TabContents(this, TabType.PARTNERURL, ActionType.OPENURL, R.id.tabs_partner, R.id.tabs_partnerText, R.id.tabs_partnerActive));

        // Configure the click listeners
        configureClickListeners();
    }

    public final void setActiveTab(TabType whichTab)
    {
        // Reset the menu items
        for (TabContents contents : contentsMap.values()) {
            // Resets every tab's active marker, text color and background, including any selected
            // background a click handler applied.
            ViewUtil.gone(contents.activeView);
            contents.textView.setTextColor(inactiveTextColor);
            contents.tabView.setBackgroundColor(unselectedBgColor);
        }

        // Both statics get the same value; lastActiveTabType is the one the click handler compares
        // against.
        activeTabType = whichTab;
        lastActiveTabType = whichTab;

        // Set the new tab to active
        if (contentsMap.containsKey(activeTabType)) {
            TabContents contents = contentsMap.get(activeTabType);
            ViewUtil.visible(contents.activeView);
            contents.textView.setTextColor(activeTextColor);
        }
    }

    public final void setParentActivity(ToroActivity parentActivity)
    {
        this.parentActivity = parentActivity;
        // Active text and selected background share one color resource; inactive text is white and
        // unselected tabs use the games background.
        activeTextColor = getResources().getColor(R.color.Me_Button_Background_Pressed);
        inactiveTextColor = getResources().getColor(R.color.White);
        selectedBgColor = getResources().getColor(R.color.Me_Button_Background_Pressed);
        unselectedBgColor = getResources().getColor(R.color.Games_Background);

        try {
            // Both attribute keys must exist; if either is missing, the partner tab's visibility
            // is left as the layout defines it.
            final boolean hasSetupPartnerTab = this.parentActivity.getSyvinoAttributes().containsKey("Mobile.Toro.Menu.PartnerUrl")
                                                    && this.parentActivity.getSyvinoAttributes().containsKey("Mobile.Toro.Menu.PartnerText");

            if (hasSetupPartnerTab) {
                View partnerHolder = ViewUtil.getView(this, R.id.tabs_partner);
                TextView partnerTextView = (TextView) ViewUtil.getView(this, R.id.tabs_partnerText);
                FrameworkImageView partnerImageView = (FrameworkImageView) ViewUtil.getView(this, R.id.tabs_partnerImage);

                if (partnerTextView != null && partnerImageView != null) {
                    partnerText = this.parentActivity.getSyvinoAttributes().getString("Mobile.Toro.Menu.PartnerText");
                    partnerUrl = this.parentActivity.getSyvinoAttributes().getString("Mobile.Toro.Menu.PartnerUrl");

                    // If both keys are present but either value is null or empty, the whole
                    // partner holder is hidden.
                    if (!Strings.isNullOrEmpty(partnerText) && !Strings.isNullOrEmpty(partnerUrl)) {
                        partnerHolder.setVisibility(View.VISIBLE);
                        partnerTextView.setText(partnerText); // Display the text

                        // Read any image settings if they exist
                        if (this.parentActivity.getSyvinoAttributes().containsKey("Mobile.Toro.Menu.PartnerImageUrl")) {
                            String partnerImageUrl = this.parentActivity.getSyvinoAttributes().getString("Mobile.Toro.Menu.PartnerImageUrl");
                            if (Strings.isNullOrEmpty(partnerImageUrl) == false) {
                                // The attribute holds a relative path, which is resolved against
                                // the media root before loading.
                                String absolutePartnerImageUrl = getAbsolutePartnerImageUrl(partnerImageUrl);
                                partnerImageView.setNetworkImage(absolutePartnerImageUrl);
                                partnerImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        partnerHolder.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Throwable error) {
            // Failures here are logged only when verbose logging is on; the parent and colors
            // assigned above stay in place.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(error, "Failed to setup open url tab");
            }
        }
    }

    /**
     * Per-tab bundle of views, resolved once at construction and kept for the holder's lifetime,
     * along with the tab's type and the action it starts.
     */
    final class TabContents {
        final TabType tabType;
        final ActionType actionType;
        private final View activeView;
        private final TextView textView;
        private final View tabView;

        private TabContents(TabHolder holder, TabType tabType, ActionType actionType, int tabId, int textId, int activeId) {
            this.tabType = tabType;
            this.actionType = actionType;
            this.tabView = ViewUtil.getView(holder, tabId);
            this.textView = (TextView) ViewUtil.getView(holder, textId);
            this.activeView = ViewUtil.getView(holder, activeId);
        }
    }
}
