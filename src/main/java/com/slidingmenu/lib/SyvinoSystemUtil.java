package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * This class represents a collection of helpful utility methods to perform system-related work.
 */
public final class SyvinoSystemUtil {
    //
    //  constants
    //
    private static final Object SYNC_OBJECT = new Object();

    //
    //  synchronized global data
    //
    private static Integer androidSdkVersion = null;

    /**
     * Resolved once under SYNC_OBJECT and cached; later calls skip the lookup.
     */
    private static int getAndroidSdkVersion() {
        synchronized (SYNC_OBJECT) {
            if (androidSdkVersion == null) {
                try {
                    // Reads SDK_INT reflectively first.
                    final Field sdkIntField = Build.VERSION.class.getDeclaredField("SDK_INT");
                    if (sdkIntField != null) {
                        androidSdkVersion = sdkIntField.getInt(null);
                    }
                } catch (final NoSuchFieldException ignored) {
                    // do nothing
                } catch (final Throwable ignore) {
                    // do nothing
                }

                // Falls back to parsing the string SDK field.
                if (androidSdkVersion == null) {
                    try {
                        androidSdkVersion = Integer.parseInt(Build.VERSION.SDK);
                    } catch (final Throwable ignored) {
                        // do nothing
                    } finally {
                        if (androidSdkVersion == null) {
                            // Used only when both lookups fail.
                            androidSdkVersion = 4;  // default
                        }
                    }
                }
            }
        }

        return androidSdkVersion;
    }

    /**
     * Returns null when context is null, the display is missing, or any call throws.
     */
    public static Point getScreenDimensions(final Context context) {
        Point result = null;
        if (context != null) {
            try {
                final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                    result = new Point(0, 0);
                    // Below API 13, reads the older width/height getters instead of getSize.
                    if ((Build.VERSION_CODES.HONEYCOMB_MR2 /*13*/ > getAndroidSdkVersion())) {
                        // legacy
                        result.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(result);
                    }
                }
            } catch (final Throwable ignored) {
                // do nothing
            }

        }

        return result;
    }
}
