package syvino.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Use to show other widgets e.g. Toast
 *
 */
public final class WidgetUtil {
    /**
     * Make a toast with the passed message and for the passed duration.
     *
     * @param context Context for toast
     * @param message Message to present
     * @param duration Duration to present in milliseconds, if 3500 < duration =< 10000 then the toast is shown
     *                 repeatedly to present for a longer duration
     */
    public static void makeToast(Context context, String message, int duration) {
        try {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one; otherwise the constructor throws, the catch below swallows it, and nothing
            // is shown.
            final Handler handler = new Handler();

            // 0 is Toast.LENGTH_SHORT, which is used for durations of 2000 or less and above
            // 10000.
            int toastDuration = 0;
            boolean toastCanOnlyStayOnForShortDuration = false;

            if (10000 >= duration && 2000 < duration) {
                if (3500 >= duration) {
                    toastDuration = Toast.LENGTH_LONG;
                } else {
                    toastCanOnlyStayOnForShortDuration = true; // longer than a long toast, keep showing it again
                }
            }

            final Toast toast = Toast.makeText(context, message, toastDuration);
            toast.show();

            // If the toast cannot stay on for the requested duration, kick off post delays
            if (toastCanOnlyStayOnForShortDuration) {
                final int shortToastDuration = 1500; // delay between repeated shows
                // For example, 8000 gives 3 repeats at 1500, 3000 and 4500 ms, 5000 gives one, and
                // anything under 4000 gives none.
                int countDelayedPosts = duration / 2000 - 1;
                for (int i = countDelayedPosts; i > 0; i--) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toast.show();
                            } catch (Throwable t) {
                            }
                        }
                    }, i * shortToastDuration);
                }
            }
        } catch (Throwable t) {
        }
    }
}
