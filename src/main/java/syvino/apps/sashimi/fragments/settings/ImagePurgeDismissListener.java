/*
 * Shows an "Image purge completed" toast on the owning dialog's activity when the purge progress
 * dialog is dismissed.
 */
package syvino.apps.sashimi.fragments.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import syvino.framework.utils.WidgetUtil;

final class ImagePurgeDismissListener implements DialogInterface.OnDismissListener
{
    final DeveloperSettingsDialog owner;

    ImagePurgeDismissListener(DeveloperSettingsDialog devSettingsDialog)
    {
        this.owner = devSettingsDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        String imagePurgeComplete = "Image purge completed";
        // Uses the owner's activity as it is at dismissal time, not one captured when the purge
        // began.
        WidgetUtil.makeToast(this.owner.getActivity(), imagePurgeComplete, Toast.LENGTH_SHORT);
    }
}
