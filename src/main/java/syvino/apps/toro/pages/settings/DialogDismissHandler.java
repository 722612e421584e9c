/*
 * Dismisses the purge progress dialog whenever it handles a message; ImagePurgeTask sends that
 * message after clearing the caches, and the dismissal triggers the completion toast.
 */
package syvino.apps.toro.pages.settings;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class DialogDismissHandler extends Handler {

    final DeveloperSettingsPage page;
    final ProgressDialog dialog;

    DialogDismissHandler(final DeveloperSettingsPage page, final ProgressDialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    public final void handleMessage(final Message msg) {
        dialog.dismiss();
    }
}
