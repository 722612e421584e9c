package syvino.libs.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import syvino.entities.products.ProductAttributes;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;

import java.util.Date;

/**
 * Offers an app update. Declining stores the server's current version code as the no-reminder
 * version, on a background thread.
 */
public final class UpdateAppDialog extends UiDialog {
	private DialogInterface.OnClickListener clickListener;

	public UpdateAppDialog(AppActivity callingActivity, DialogInterface.OnClickListener _clickListener) {
		super(callingActivity, R.style.Dialogs_Custom);

		// load content
		setContentView(R.layout.dialog_updateapp_layout);
		
		// cache handler for buttons, when clicked (if it exists)
		clickListener = _clickListener;
		
		// hookup buttons
		{
			final Button button = (Button)ViewUtil.getView(this, R.id.updateAppDlg_UpdateButton);
			// Any throwable from opening the store or from the listener dismisses the dialog, so
			// the dialog never stays stuck open.
			if (button != null) ViewUtil.setOnClickListenerForView(button, new View.OnClickListener() {
				public final void onClick(final View v) {
					try {
						// send user to market place
						AppUtil.goToAppStoreForHooked(getCallingActivity(), false);
						// call click handler
						clickListener.onClick(UpdateAppDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
					catch (final Throwable thr) { 
						if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed processing click handler for update."); 
						dismiss();
					}
				}
			});
		}
		{
			final Button button = (Button)ViewUtil.getView(this, R.id.updateAppDlg_NoButton);
			if (button != null) ViewUtil.setOnClickListenerForView(button, new View.OnClickListener() {
				public final void onClick(final View v) {
					// cancel out dialog
					try { 
						// do in background
						ExecutorUtil.newSingleThreadBackgroundExecutor("Setting prefs for update app dialog").execute(new Runnable() {
							public final void run() {
								try {
									// get services
									final UiSharedPreferences prefs = getUiPrefs();
									if (prefs == null) { 
										if (LogManager.getVerboseLogging()) LogManager.logVerbose("toroPrefs is null");
										return; 
									}
									
									// get current activity
									final AppActivity activity = getCallingActivity();
									if (activity == null) { 
										if (LogManager.getVerboseLogging()) LogManager.logVerbose("activity is null");
										return; 
									}
									
									// cancel out, letting the very current version to be what NOT to prompt for.
									// this code will avoid any issues with the user setting an old version needlessly
									final int versionCode = activity.getContextProvider().getShort(ProductAttributes.ATTRIBUTE_CURRENT_VERSION, (short) 0);
									// Stores the update's code. For example, declining 43 stores 43,
									// and checkRequirements prompts again once the server offers 44.
									prefs.setUpdateAppVersionNoReminder(versionCode);
								}
								catch (final Throwable ignore) {
									if (LogManager.getVerboseLogging()) LogManager.logVerbose(ignore, "Exception working with UiSharedPreferences");
								}
							}
						});
					}
					catch (final Throwable ignore) {
						// ignore issues, but ensure the error is logged
						if (LogManager.getVerboseLogging()) LogManager.logVerbose(ignore, "Failed to set market rating preferences.");
					}

					// now close it up
					if (clickListener == null) dismiss(); else try {
						// Runs without waiting for the background write. With a listener, the
						// dialog is dismissed here only if it throws.
						clickListener.onClick(UpdateAppDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
					catch (final Throwable handlerThr) { if (LogManager.getVerboseLogging()) LogManager.logVerbose(handlerThr, "Failed processing click handler for no thanks."); dismiss(); }
				}
			});}}

	/**
	 * Returns true only when the stored version does not suppress the prompt, the app reports an
	 * update, and the announce date allows it. A null prefs object or any exception gives false.
	 */
	static public final boolean checkRequirements(UiApplication app) {
		boolean result = false;
		try {
			// should prompt if NOT setup to no reminder, NOT already set for this version, and IS truly an UPDATE
			final UiSharedPreferences prefs = app.getUiPrefs();
			if (prefs == null) return result;
			
			// don't prompt for update we're on already, a good idea to add in case flags get reset by accident
			// by doing this, prompt won't jump back up for a new update until a newer version is released
			final int updateVersion = prefs.getUpdateAppVersionNoReminder();
			// A stored value of 0 or less means the update was never declined, so the version
			// check is skipped.
			if (0 < updateVersion) {
				// get current version
				if (app.getContextProvider().getShort(ProductAttributes.ATTRIBUTE_CURRENT_VERSION, (short) 0) <= updateVersion) return result;
			}
			
			// only require an update is available to prompt
			result = app.isUpdateAvailable();

			// now only change result if it's available AND announcing is allowed
			if (result) result = canUpdateBeAnnounced(app);
		}
		catch (final Throwable thr) { LogManager.logError(thr, "Failed to check update availability requirements"); }
		return result;
	}
	
	/**
	 * A missing announce date allows the prompt. A present date allows it only strictly after that
	 * instant. Any failure returns false.
	 */
	static private final boolean canUpdateBeAnnounced(UiApplication app) {
		// do check
		boolean result = false;
		try {
			final Date newVersionAnnounceDate = app.getContextProvider().getDate("Mobile.Toro.NewVersionAnnounceDt", null);
			if (newVersionAnnounceDate == null) {
				// no date means user should be prompted
				result = true;
			}
			else {
				// if current date is after announce date, prompt 
				result = new Date().after(newVersionAnnounceDate);
			}
		}
		catch (final Throwable thr) {
			// log the failure
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to check if update can be announced.");
		}
		return result;
	}}
