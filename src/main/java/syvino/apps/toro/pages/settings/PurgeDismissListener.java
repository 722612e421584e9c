/*
 * Shows an "Image purge completed" toast on the developer settings page when the purge progress
 * dialog is dismissed, which follows ImagePurgeTask clearing the caches.
 */
package syvino.apps.toro.pages.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import syvino.framework.utils.WidgetUtil;

final class PurgeDismissListener implements DialogInterface.OnDismissListener {

	final DeveloperSettingsPage page;
	
	PurgeDismissListener(final DeveloperSettingsPage page) {
		this.page = page;
	}
	
	public final void onDismiss(final DialogInterface dialog) {
        WidgetUtil.makeToast(page, "Image purge completed", Toast.LENGTH_SHORT);
    }
}
