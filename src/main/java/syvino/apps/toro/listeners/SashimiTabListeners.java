/*
 * Switches MainActivity tabs, either from tab clicks through the static selectTab or from
 * horizontal flings through the GestureDetector callbacks. selectTab logs a click event named
 * after the tab's tag, picks a slide direction by comparing the target with the static
 * CURRENT_TAB_POSITION, asks the fragment manager to start the tab's action, then records the new
 * position. A fling becomes an offset of +1 or -1 from the current position, and selectTabAtOffset
 * passes the resulting tab to selectTab. Because CURRENT_TAB_POSITION is static, it is shared by
 * every instance and by the static click path.
 */
package syvino.apps.toro.listeners;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import syvino.apps.sashimi.SashimiFragmentManager;
import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.toro.entities.SashimiTab;
import syvino.framework.diagnostics.LogManager;

public final class SashimiTabListeners implements GestureDetector.OnGestureListener {

  /**
   * Starts at DEFAULT_TAB's position 1 and is written only after startAction returns; being public
   * and mutable, any writer changes both the animation direction and the fling target.
   */
  public static int CURRENT_TAB_POSITION = SashimiTab.DEFAULT_TAB.getPosition();

  private final MainActivity mainActivity;

  public SashimiTabListeners(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  public static void selectTab(MainActivity mainActivity, final int position) {
    if (mainActivity == null) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose("SashimiTabListeners: [selectPage] mainActivity is null.");
      }
    } else {
      SashimiTab sashimiTabAtPosition = SashimiTab.getSashimiTabAtPosition(position);
      if (sashimiTabAtPosition == null) {
        if (LogManager.getVerboseLogging()) {
          LogManager.logVerbose("SashimiTabListeners: [onPageSelected] sashimiTabAtPosition is null. position: %s.", position);
        }
      } else {
        Resources resources = mainActivity.getResources();
        if (resources != null) {
          String tabText = sashimiTabAtPosition.getTabTag(resources);
          // Records an event such as "selected_tab_" plus the tab tag; with null resources no
          // event is tracked, but the selection still proceeds.
          mainActivity.trackClickEvent("selected_tab_" + tabText);
        }

        try {
          SashimiFragmentManager.Animations.CustomAnimation customAnimation = null;

          // An unchanged position leaves the animation null; from current 1, a target of 2 gives a
          // difference of 1 and slides ToRight, while a target of 0 slides ToLeft.
          if (CURRENT_TAB_POSITION != position) {
            if ((position - CURRENT_TAB_POSITION) > 0) {
              customAnimation = SashimiFragmentManager.Animations.ToRight();
            } else {
              customAnimation = SashimiFragmentManager.Animations.ToLeft();
            }
          }

          mainActivity.getSashimiFragmentManager().startAction(sashimiTabAtPosition.getActionType(), customAnimation, null);

          // If startAction throws, the catch below logs it and this update is skipped, so the next
          // fling is measured from the previous tab.
          CURRENT_TAB_POSITION = sashimiTabAtPosition.getPosition();
        } catch (Throwable thr) {
          if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose(thr, "SashimiTabListeners: [selectPage] Exception.");
          }
        }
      }
    }
  }

  //region Gesture Detector

  @Override
  public final boolean onDown(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    boolean handled = false;

    if (this.mainActivity == null) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose("MainActivity.SyvinoFlingDetector: [onFling] this.mainActivity is null.");
      }
    } else {
      ViewConfiguration viewConfiguration = ViewConfiguration.get(this.mainActivity.getContext());

      if (viewConfiguration == null) {
        if (LogManager.getVerboseLogging()) {
          LogManager.logVerbose("MainActivity.SyvinoFlingDetector: [onFling] viewConfiguration is null.");
        }
      } else {
        // Touch slop serves as the minimum horizontal distance and the minimum fling velocity as
        // the speed threshold, both scaled by ViewConfiguration for the display.
        int swipeMinDistance = viewConfiguration.getScaledTouchSlop();
        int swipeThresholdVelocity = viewConfiguration.getScaledMinimumFlingVelocity();

        try {
          // Account for motion events that are too vertical or small.
          final float verticalDistance = Math.abs(e1.getY() - e2.getY());
          // A vertical travel above 75 pixels (unscaled) rejects the fling regardless of any
          // horizontal movement.
          if (verticalDistance > 75) {
            // The fling is too vertical.
          } else if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
            // Right-to-left motion (start x greater than end x) beyond the slop and fast enough
            // advances one position, for example from 1 to 2.
            handled = this.selectTabAtOffset(1);
          } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
            // Left-to-right motion goes back one position, for example from 1 to 0.
            handled = this.selectTabAtOffset(-1);
          }
        } catch (Throwable thr) {
          if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose(thr, "MainActivity.SyvinoFlingDetector: [onFling] Exception.");
          }
        }
      }
    }

    return handled;
  }

  @Override
  public final void onLongPress(MotionEvent motionEvent) {
    /* Intentionally left blank. */
  }

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public final void onShowPress(MotionEvent motionEvent) {
    /* Intentionally left blank. */
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  private boolean selectTabAtOffset(int positionOffset) {
    boolean handled = false;

    // The offset is added to the current position; at an edge, for example 2 + 1 = 3, no tab
    // exists, so nothing is selected and onFling reports false.
    SashimiTab sashimiTabAtPosition = SashimiTab.getSashimiTabAtPosition(CURRENT_TAB_POSITION + positionOffset);
    if (sashimiTabAtPosition == null) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose("SashimiTabListeners: [selectTabAtOffset] sashimiTabAtPosition is null.");
      }
    } else {
      selectTab(this.mainActivity, sashimiTabAtPosition.getPosition());
      // Reports the fling as handled once a tab exists, even if selectTab later logs an exception.
      handled = true;
    }

    return handled;
  }

  //endregion

}
