/*
 * Shows and hides a spinning loading indicator on a view. startLoadingAnimation makes the view
 * visible and spins it without end. stopLoadingAnimation clears that spin through the view's
 * message queue and hides the view while keeping its layout space. Both skip a null view, and
 * failures are only logged.
 */
package syvino.libs.ui.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import syvino.framework.diagnostics.LogManager;

public final class AnimationUtil {

    public static void startLoadingAnimation(View animationView) {
        if (animationView != null) {
            try {
                // Create the animation.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // One full turn every 750 ms about the view's own center (pivot 0.5, 0.5 relative
                // to itself), at constant speed, repeating until the animation is cleared.
                rotateAnimation.setDuration(750);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);

                // Start the animation.
                animationView.setVisibility(View.VISIBLE);
                animationView.startAnimation(rotateAnimation);
            } catch (Throwable error) {
                LogManager.logVerbose(error, "Failed to start loading animation.");
            }
        }
    }

    public static void stopLoadingAnimation(final View animationView) {
        if (animationView != null) {
            final boolean reserveSpacing = true;
            // Posted so the clear and hide run on the view's thread after work already queued
            // there. reserveSpacing is fixed at true, so the view becomes INVISIBLE rather than
            // GONE.
            animationView.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        animationView.clearAnimation();
                        animationView.setVisibility(reserveSpacing ? View.INVISIBLE : View.GONE);
                    } catch (Throwable error) {
                        LogManager.logVerbose(error, "Failed to stop loading animation.");
                    }
                }
            });
        }
    }
}
