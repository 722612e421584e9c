/*
 * Wraps ListView so that exceptions thrown by the base class while handling touch input or setting
 * an adapter are caught instead of crashing. They are logged only when verbose logging is on.
 */
package syvino.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;

public class FrameworkListView extends ListView {
    //
    // ListView Constructors.
    public FrameworkListView(Context context) {
        super(context);
    }

    public FrameworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameworkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Stays false if the base handler throws, so a failed touch is reported as not handled.
        boolean handled = false;
        try {
            handled = super.onTouchEvent(motionEvent);
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                int apiLevel = SystemUtil.getAndroidSdkVersion();
                // Only logs above API level 9. At level 9 or below, the failure is swallowed
                // silently even with verbose logging on.
                if (apiLevel > 9) {
                    LogManager.logWarning(t, "Failed to handle onTouchEvent. Api Level %d.", apiLevel);
                }
            }
        }
        return handled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        try {
            super.setAdapter(adapter);
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging())
                LogManager.logWarning(t, "Failed to set adapter.");
        }
    }
}
