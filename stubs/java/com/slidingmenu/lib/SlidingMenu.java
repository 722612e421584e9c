/* Stand-in for the SlidingMenu library (com.slidingmenu.lib, not served by Maven Central): a small
 * working replacement written from the app's calls. The menu ("behind") view lies at the left,
 * under the content ("above") view; showing the menu moves the content right by the behind width.
 * The content is the first child, so a lookup by id finds the page's views before the menu's; the
 * menu is drawn first. */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public interface OnCloseListener {
        void onClose();
    }

    private View behindView;
    private View aboveView;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean behindShowing = false;
    private Drawable shadowDrawable;
    private int shadowWidth = 0;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setBehindContent(View view) {
        if (behindView != null) {
            removeView(behindView);
        }
        behindView = view;
        addView(view, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        view.setVisibility(behindShowing ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAboveContent(View view) {
        if (aboveView != null) {
            removeView(aboveView);
        }
        aboveView = view;
        addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setTranslationX(behindShowing ? openOffset() : 0);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (behindView != null) {
            behindView.getLayoutParams().width = width;
            behindView.requestLayout();
        }
        if (behindShowing && aboveView != null) {
            aboveView.setTranslationX(openOffset());
        }
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public boolean isBehindShowing() {
        return behindShowing;
    }

    /**
     * The content jumps to its open offset at once, where the library slides it there with an
     * animated scroll.
     */
    public void showBehind() {
        behindShowing = true;
        if (behindView != null) {
            behindView.setVisibility(View.VISIBLE);
        }
        if (aboveView != null) {
            aboveView.setTranslationX(openOffset());
        }
        invalidate();
    }

    /**
     * Likewise closes at once, without the library's animation.
     */
    public void showAbove() {
        boolean wasShowing = behindShowing;
        behindShowing = false;
        if (aboveView != null) {
            aboveView.setTranslationX(0);
        }
        if (behindView != null) {
            behindView.setVisibility(View.INVISIBLE);
        }
        invalidate();
        if (wasShowing && onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public void toggle() {
        if (behindShowing) {
            showAbove();
        } else {
            showBehind();
        }
    }

    /** How far the content moves right to show the menu: the behind width (all of it by default). */
    private int openOffset() {
        return behindWidth < 0 ? getWidth() : behindWidth;
    }

    /** The last child (the menu, once there is content) is drawn first, under the content. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - 1 - i;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow falls from the content's left edge onto the menu.
        if (behindShowing && aboveView != null && shadowDrawable != null && shadowWidth > 0) {
            int left = (int) (aboveView.getLeft() + aboveView.getTranslationX());
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
