/*
 * Shows the app's general error string as a toast. Any failure, such as a null context, is
 * swallowed and logged only when verbose logging is on.
 */
package syvino.libs.ui.utils;

import android.content.Context;

import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.WidgetUtil;

public final class Toaster {

    public static void makeToast(Context context) {
        try {
            String msg = context.getString(R.string.toast_general_error);
            WidgetUtil.makeToast(context, msg, 2000);
        } catch (Throwable tToasterException) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(tToasterException, "Exception while displaying toast for id: %d",
                                        R.string.toast_general_error);
            }
        }
    }

}
