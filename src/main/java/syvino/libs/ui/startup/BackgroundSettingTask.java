/*
 * Cycles two splash-screen captions through three string resources each, on a one-second timer. A
 * background loop sleeps for a second and then publishes progress; each publish runs
 * onProgressUpdate on the UI thread, which advances a shared tick counter and swaps caption text
 * at fixed ticks. Calling turnOff ends the loop, either by cancellation interrupting the sleep or,
 * if cancel throws, through the abort flag checked on each pass.
 */
package syvino.libs.ui.startup;

import android.os.AsyncTask;
import android.widget.TextView;

import syvino.framework.diagnostics.LogManager;

import java.util.concurrent.atomic.AtomicBoolean;

final class BackgroundSettingTask extends AsyncTask<Object, Object, Object> {
    private TextView topCaption;
    private int[] topCaptionResources;
    private TextView bottomCaption;
    private int[] bottomCaptionResources;

    private boolean topChange;
    private boolean botChange;
    /**
     * Number of progress updates handled so far, advanced once per second on the UI thread.
     */
    private int counter;

    private AtomicBoolean abortTask = new AtomicBoolean(false);

    BackgroundSettingTask(TextView topCaption, int[] topCaptionResources, TextView bottomCaption, int[] bottomCaptionResources) {
        this.topCaption = topCaption;
        this.topCaptionResources = topCaptionResources;
        this.bottomCaption = bottomCaption;
        this.bottomCaptionResources = bottomCaptionResources;
        this.topChange = true;
        this.botChange = true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runBackgroundLoop();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        try {
            // The top caption changes at ticks 0, 3 and 6, giving indices 0, 1 and 2; at tick 6,
            // 6/3 = 2 sets the last text and clears topChange. The resource array must hold at
            // least three entries.
            if (topChange && topCaption != null && counter % 3 == 0) {
                int propertyValueIndex = counter / 3;
                if (propertyValueIndex == 0 || 1 == propertyValueIndex || 2 == propertyValueIndex) {
                    topCaption.setText(topCaptionResources[propertyValueIndex]);
                    if (2 == propertyValueIndex) {
                        topChange = false;
                    }
                }
            }
            // Same pattern every five ticks (0, 5, 10) for the bottom caption.
            if (botChange && bottomCaption != null && counter % 5 == 0) {
                int propertyValueIndex = counter / 5;
                if (propertyValueIndex == 0 || 1 == propertyValueIndex || 2 == propertyValueIndex) {
                    bottomCaption.setText(bottomCaptionResources[propertyValueIndex]);
                    if (2 == propertyValueIndex) {
                        botChange = false;
                    }
                }
            }
        } catch (Throwable thr) {
            LogManager.logVerbose(thr, "Failure handling progress update.");
        } finally {
            // Advancing in finally keeps the schedule moving even when setting text fails.
            counter++;
        }
    }

    private Void runBackgroundLoop() {
        final int MILLIS_IN_SEC = 1000;

        try {
            while (true) {
                if (abortTask.get() || isCancelled()) {
                    break;
                }

                try {
                    // cancel(true) interrupts this sleep, which breaks the loop at once.
                    Thread.sleep(MILLIS_IN_SEC);
                } catch (InterruptedException iex) {
                    break;
                }

                publishProgress();
            }
        } catch (Throwable thr) {
            LogManager.logError(thr, "Exception while changing the background screens in the splash screen.");
        }
        return null;
    }

    public final void turnOff() {
        try {
            cancel(true);
        } catch (Throwable thr) {
            // Fallback so the loop still stops at its next check.
            abortTask.set(true);
            LogManager.logVerbose(thr, "Failed to end animation");
        }
    }
}
