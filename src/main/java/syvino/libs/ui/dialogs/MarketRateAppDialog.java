package syvino.libs.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Asks the user to rate the app. Each button reports a button code to the listener. Opening the
 * dialog also resets the launch count and stores today's date, on a background thread.
 */
public final class MarketRateAppDialog extends UiDialog {
	private DialogInterface.OnClickListener clickListener;

	public MarketRateAppDialog(AppActivity callingActivity, DialogInterface.OnClickListener optionalClickListener) {
		super(callingActivity, R.style.Dialogs_Custom);

		// load content
		setContentView(R.layout.dialog_marketrateapp_layout);
		
		// cache handler for buttons, when clicked (if it exists)
		this.clickListener = optionalClickListener;

		// hookup buttons
		{
			Button button = (Button)ViewUtil.getView(this, R.id.marketAppDlg_RateButton);
			if (button != null) button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// send user to market place
					AppUtil.goToAppStoreForHooked(getCallingActivity(), false);

					// call click handler, closing the dialog if it fails
					try { clickListener.onClick(MarketRateAppDialog.this, DialogInterface.BUTTON_POSITIVE); }
					catch (final Throwable handlerThr) { LogManager.logVerbose(handlerThr, "Failed processing click handler for rate."); dismiss(); }
				}
			});
		}
		{
			Button button = (Button)ViewUtil.getView(this, R.id.marketAppDlg_RemindButton);
			if (button != null) button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// call optional click handler
					if (clickListener == null) dismiss(); else try {
						clickListener.onClick(MarketRateAppDialog.this, DialogInterface.BUTTON_NEUTRAL);
					}
					catch (final Throwable handlerThr) { LogManager.logVerbose(handlerThr, "Failed processing click handler for no thanks."); dismiss(); }
				}
			});
		}
		{
			Button button = (Button)ViewUtil.getView(this, R.id.marketAppDlg_NoButton);
			if (button != null) button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// cancel out dialog
					try { 
						// do in background
						ExecutorUtil.newSingleThreadBackgroundExecutor("Setting prefs for market rate app dialog").execute(new Runnable() {
							@Override
							public final void run() {
								try {
									// cancel out
									UiSharedPreferences prefs = getUiPrefs();
									// The no-reminder flag is written on a background thread and
									// any failure is swallowed. The dialog can therefore close
									// without the flag being stored.
									if (prefs != null) prefs.setMarketRateAppNoReminder();
								}
								catch (final Throwable ignore) { /* purposely ignore issues here */ }
							}
						});
					}
					catch (final Throwable ignore) {
						// ignore issues, but ensure the error is logged
						LogManager.logVerbose(ignore, "Failed to set market rating preferences.");
					}

					// now close it out
					if (clickListener == null) dismiss(); else try {
						// Runs right after the write is scheduled, without waiting for it. With a
						// listener, the dialog is dismissed here only if it throws, so normal closing
						// is up to the listener.
						clickListener.onClick(MarketRateAppDialog.this, DialogInterface.BUTTON_NEGATIVE); 
					}
					catch (final Throwable handlerThr) { LogManager.logVerbose(handlerThr, "Failed processing click handler for no thanks."); dismiss(); }
				}
			});
		}
		
		// dialog is being shown, so restart the launch count and remember when it was displayed
		ExecutorUtil.newSingleThreadBackgroundExecutor("Getting prefs for market rate app dialog").execute(new Runnable() {
			public final void run() {
				try {
					final UiSharedPreferences prefs = getUiPrefs();
					if (prefs != null) {
						// With the display date stored below, checkRequirements will not prompt
						// again until a later calendar day and a launch count of at least 3,
						// counted up from the reset value.
						prefs.resetMarketRateAppLaunchCount();
						prefs.setMarketRateAppLastDisplayDt(new Date());
					}
				}
				catch (final Throwable t) { LogManager.logError(t, "Error occurred while setting setting rate app display dt"); }
			}
		});
	}

	/**
	 * Call once per launch. It returns true only when no-reminder is unset, the dialog was not
	 * shown earlier today, and the incremented launch count is at least 3. Any failure returns
	 * false.
	 */
	static public final boolean checkRequirements(UiApplication app) {
		boolean rateAppRequired = false;
		try {
			final UiSharedPreferences prefs = app.getUiPrefs();

			// always check for no reminder, which can be done quickly and does not require counting the app launch count
			if (prefs.getMarketRateAppNoReminder()) return false;

			// update launch count
			final int launchCount = prefs.getMarketRateAppLaunchCount() + 1;
			
			// we'll store the final count below
			try {
				// grab last time the user was prompted
				final Date lastDisplayDt = prefs.getMarketRateAppLastDisplayDt();
				
				// if we have a last display date, and it's today, don't bother prompting again
				if (lastDisplayDt != null && DateUtils.isSameDay(lastDisplayDt, new Date())) return false;
				
				// user is good to enter
				rateAppRequired = 3 <= launchCount; // user has launched the app at least 3 times 
			}
			catch (final Throwable ignore) { /* requirements are not met, count is still stored */ }
			finally {
				// The count is stored even after the same-day return or an exception. For example,
				// a stored 2 becomes 3 here; if the dialog was shown today the result is false,
				// but 3 is still kept.
				prefs.setMarketRateAppLaunchCount(launchCount);
			}
		}
		catch (final Throwable thr) { LogManager.logVerbose(thr, "Failed to check requirements."); }
		
		return rateAppRequired;
	}}
