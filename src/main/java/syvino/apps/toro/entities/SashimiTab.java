/*
 * Defines the three action-bar tabs of MainActivity, each tied to a fixed position, an action type
 * and a string resource for its label. setDefaultTabListeners labels each tab's TextView, found by
 * position among three view ids, and routes its clicks to SashimiTabListeners.selectTab. selectTab
 * and selectTabByTag mark one TextView selected and clear the rest, matching either by position or
 * by a tag derived from the label. Static lookups map an action or a position back to its tab and
 * return null when nothing matches.
 */
package syvino.apps.toro.entities;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.toro.R;
import syvino.apps.toro.listeners.SashimiTabListeners;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.StringUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.IActivityLaunchActionType;

public enum SashimiTab {
  RECOMMENDED(0, ActionType.RECOMMENDED, R.string.tab_name_Recommended),
  HOT_TRENDS(1, ActionType.WHATS_HOT, R.string.tab_name_WhatsHot),
  MY_GAMES(2, ActionType.MY_GAMES, R.string.tab_name_Games);

  /**
   * HOT_TRENDS sits at position 1; SashimiTabListeners seeds its current position from this
   * constant.
   */
  public static final SashimiTab DEFAULT_TAB = HOT_TRENDS;
  private static int defaultTabCount;

  static {
    defaultTabCount = -1;
  }

  /**
   * Positions 0 to 2 match the switch cases in getTextView and are the key for position lookups
   * and fling offsets.
   */
  private int position;
  private IActivityLaunchActionType actionType; // The ActionType to perform when this tab is selected.

  /**
   * If true, indicates that this tab is the default implementation.
   */
  private boolean isDefault;

  /**
   * The R.string value representing the name of this tab.
   */
  private int rStringId;

  //region Constructors

  SashimiTab(int tabPosition, ActionType actionType, int rStringId) {
    this.position = tabPosition;
    this.actionType = actionType;
    // Every constant sets isDefault to true, so the isDefault checks in the static loops pass for
    // all three tabs.
    this.isDefault = true;
    this.rStringId = rStringId;
  }
  //endregion

  //region Properties
  public final int getPosition() {
    return this.position;
  }

  public final IActivityLaunchActionType getActionType() {
    return this.actionType;
  }
  //endregion

  private TextView getTextView(MainActivity mainActivity) {
    // Maps position 0, 1 or 2 to its action-bar view id and looks it up through ViewUtil; a null
    // activity or any other position yields null, and the position case is logged.
    TextView tabTextView = null;

    if (mainActivity != null) {
      switch (position) {
        case 0:
          tabTextView = (TextView) ViewUtil.getView(mainActivity, R.id.syvino_action_bar_tab_0);
          break;
        case 1:
          tabTextView = (TextView) ViewUtil.getView(mainActivity, R.id.syvino_action_bar_tab_1);
          break;
        case 2:
          tabTextView = (TextView) ViewUtil.getView(mainActivity, R.id.syvino_action_bar_tab_2);
          break;
        default:
          if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose("SashimiTab: [getTextView] Unsupported tab position");
          }
      }
    }

    return tabTextView;
  }

  /**
   * Each default tab whose TextView is found gets its label set from rStringId and a click
   * listener installed; a tab whose view comes back null is logged and left without a listener.
   */
  public static void setDefaultTabListeners(final MainActivity mainActivity) {
    if (mainActivity == null) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose("SashimiTab: [setDefaultTabListeners] mainActivity is null.");
      }
    } else {
      for (final SashimiTab sashimiTab : SashimiTab.values()) {
        if (sashimiTab.isDefault) {
          if (mainActivity == null) {
            if (LogManager.getVerboseLogging()) {
              LogManager.logVerbose("SashimiTab: [setTabListener] Error setting the tab listener for position %s", sashimiTab.position);
            }
          } else {
            TextView tabTextView = sashimiTab.getTextView(mainActivity);
            if (tabTextView == null) {
              if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("SashimiTab: [setTabListener] The TextView is null for position %s", sashimiTab.position);
              }
            } else {
              // Copied into a final local for the anonymous listener to capture, so a click on the
              // tab at position 2 calls SashimiTabListeners.selectTab(mainActivity, 2).
              final int position = sashimiTab.position;

              tabTextView.setText(sashimiTab.rStringId);
              tabTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                  SashimiTabListeners.selectTab(mainActivity, position);
                }
              });
            }
          }
        }
      }
    }
  }

  /**
   * Returns true only when both the activity and this tab's TextView are non-null.
   */
  private boolean setSelected(MainActivity mainActivity, final boolean selected) {
    boolean selectionWasSet = false;

    if (mainActivity != null) {
      TextView tabView = this.getTextView(mainActivity);

      if (tabView != null) {
        tabView.setSelected(selected);
        selectionWasSet = true;
      }
    }

    return selectionWasSet;
  }

  /**
   * Each default tab is selected only if its position equals the argument, so position 1 selects
   * HOT_TRENDS and clears the other two, while a position with no tab clears all three. Returns
   * true whenever the activity is non-null, even if no view was found.
   */
  public static boolean selectTab(MainActivity mainActivity, final int position) {
    boolean selectionsWereSet = false;

    if (mainActivity != null) {
      for (SashimiTab sashimiTab : SashimiTab.values()) {
        if (sashimiTab.isDefault) {
          sashimiTab.setSelected(mainActivity, sashimiTab.position == position);
        }
      }

      selectionsWereSet = true;
    }

    return selectionsWereSet;
  }

  /**
   * Compares the given tag with each tab's getTabTag result; the return is true once resources are
   * available, whether or not any tab matched.
   */
  public static boolean selectTabByTag(MainActivity mainActivity, String tag) {
    boolean selectionsWereSet = false;

    if ((mainActivity != null) && (tag != null)) {
      Resources resources = mainActivity.getResources();
      if (resources != null) {
        for (SashimiTab sashimiTab : SashimiTab.values()) {
          if (sashimiTab.isDefault) {
            String sashimiTabTag = sashimiTab.getTabTag(resources);
            sashimiTab.setSelected(mainActivity, sashimiTabTag.equals(tag));
          }
        }

        selectionsWereSet = true;
      }
    }

    return selectionsWereSet;
  }

  //region Tags

  /**
   * Generates a tag value from this SashimiTab's associated R.string value.
   */
  public final String getTabTag(Resources resources) {
    // Trims the label, replaces each whitespace character with an underscore and lowercases it
    // through StringUtil, so a label such as "My Games" becomes "my_games"; null resources give
    // null.
    String tag = null;

    if (resources != null) {
      String text = resources.getString(this.rStringId);
      if (text != null) {
        tag = StringUtil.toLowerCase(text.trim().replaceAll("\\s", "_"));
      }
    }

    return tag;
  }

  //endregion

  //region Static methods

  public static SashimiTab getSashimiTabHavingAction(IActivityLaunchActionType action) {
    // Scans the tabs in declaration order and returns the first whose action type matches; a null
    // action is logged and yields null.
    SashimiTab sashimiTab = null;

    if (action == null) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose("SashimiTab: The action was null when getting the SashimiTab having action.");
      }
    } else {
      try {
        for (SashimiTab st : SashimiTab.values()) {
          // Identity comparison, so only the very same action instance matches.
          if (st.actionType == action) {
            sashimiTab = st;
            break;
          }
        }
      } catch (Throwable thr) {
        if (LogManager.getVerboseLogging()) {
          LogManager.logVerbose("SashimiTab: Exception when getting tab position having action.");
        }
      }
    }

    return sashimiTab;
  }

  /**
   * Gets the SashimiTab object at the specified position.
   */
  public static SashimiTab getSashimiTabAtPosition(int position) {
    // Linear scan by position; an out-of-range value such as 3 or -1 yields null, which
    // selectTabAtOffset uses to stop at the ends.
    SashimiTab sashimiTab = null;

    try {
      for (SashimiTab p : SashimiTab.values()) {
        if (p.position == position) {
          sashimiTab = p;
          break;
        }
      }
    } catch (Throwable thr) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose(thr, "SashimiTab: [getSashimiTabAtPosition] Exception.");
      }
    }

    return sashimiTab;
  }
  //endregion
}
