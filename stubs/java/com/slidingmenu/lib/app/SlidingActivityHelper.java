/* Stand-in for the SlidingMenu library (com.slidingmenu.lib, not served by Maven Central): a small
 * working replacement written from the app's calls. It puts the activity's content view into a
 * SlidingMenu, above the menu view. */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View aboveView;
    private boolean postCreated = false;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * From here on the content view sits in the sliding menu.
     */
    public void onPostCreate() {
        postCreated = true;
        attachAbove();
    }

    public void registerAboveContentView(View view) {
        aboveView = view;
        if (postCreated) {
            attachAbove();
        }
    }

    public void setBehindContentView(View view) {
        slidingMenu.setBehindContent(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public View findViewById(int id) {
        return slidingMenu.findViewById(id);
    }

    public void showAbove() {
        slidingMenu.showAbove();
    }

    public void showBehind() {
        slidingMenu.showBehind();
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * Puts the sliding menu where the content view was and the content view into the menu.
     */
    private void attachAbove() {
        if (aboveView == null || aboveView.getParent() == slidingMenu) {
            return;
        }
        ViewGroup contentParent = (ViewGroup) aboveView.getParent();
        if (contentParent != null) {
            contentParent.removeView(aboveView);
            if (slidingMenu.getParent() != null) {
                ((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
            }
            contentParent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        slidingMenu.setAboveContent(aboveView);
    }
}
