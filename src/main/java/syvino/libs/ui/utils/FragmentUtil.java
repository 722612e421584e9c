/*
 * Shows a dialog fragment in one transaction that first removes any fragment already registered
 * under the same tag, so repeated calls with that tag leave a single dialog.
 */
package syvino.libs.ui.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Strings;

public final class FragmentUtil {

    public static boolean showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        boolean result = false;
        if ((fragmentManager != null) && (dialog != null)) {
            try {
                // Create the transaction
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Remove any previously active dialog with this tag
                if (Strings.isNullOrEmpty(tag) == false) {
                    Fragment prev = fragmentManager.findFragmentByTag(tag);
                    if (prev != null) {
                        ft.remove(prev);
                    }
                }

                // Show the dialog
                dialog.show(ft, tag);
                result = true;
            } catch (Throwable error) {
            }
        }
        // True only when both arguments were non-null and show returned without throwing; any
        // exception is swallowed and yields false.
        return result;
    }

}
