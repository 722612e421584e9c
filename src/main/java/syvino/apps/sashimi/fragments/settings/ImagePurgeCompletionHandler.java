/*
 * Dismisses the stored purge progress dialog whenever it handles a message, which ends the image
 * purge chain started by the developer settings dialog.
 */
package syvino.apps.sashimi.fragments.settings;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ImagePurgeCompletionHandler extends Handler
{
    final DeveloperSettingsDialog owner;
    final ProgressDialog progressDialog;

    ImagePurgeCompletionHandler(DeveloperSettingsDialog devSettingsDialog, ProgressDialog progressDialog)
    {
        this.owner = devSettingsDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // Dismissal fires the progress dialog's dismiss listener.
        this.progressDialog.dismiss();
    }
}
