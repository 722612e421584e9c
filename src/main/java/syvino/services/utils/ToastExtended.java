package syvino.services.utils;

import android.content.Context;
import android.widget.Toast;

import syvino.framework.diagnostics.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** A replacement for the <code>Toast</code> class.
 *	<p>Use this replacement to {@link Toast}
 * so that only one toast is shown and tracked at any given time and
 * a duplicate toast should not be shown within 3.5 seconds of the last one with the same message.
 * </p> */
public final class ToastExtended {
	
	/** Represents 1 toast message with its message and the date it was last shown. */
	private final static class TrackableToast {
		/**
		 * toastDuration holds the Toast length constant. durationMs is the suppression window in
		 * milliseconds.
		 */
		public int toastRId;
		public int toastDuration;
		public String text;
		public int durationMs;
		public Date lastShownDt;

		private TrackableToast() {
		}
	}
	
	/** Represents 1 single toast if one exists that is to show a
	 * message to the user. */
	private static final class SingletonToast {
		
		private static Toast toast = null;
		private static Date lastShownDt = new Date();
		private static int durationMs;
		
		public static void show(Toast toast) {
			
			// The window is reset to 3500 ms on every call.
			durationMs = 3500;
			
			final boolean duplicate;
			{
				boolean _localDup = false;
			
				if (null == SingletonToast.toast) {
					_localDup = false;
				}
				else {
					// A toast is suppressed only while one is held and less than durationMs has
					// passed since lastShownDt.
					if ((new Date().getTime() - SingletonToast.lastShownDt.getTime() > SingletonToast.durationMs)) {
						_localDup = false;
					}
					else {
						_localDup = true;
					}
				}
				duplicate = _localDup;
			}
			
			if (duplicate) {
				//a toast was shown recently; skip this one
			}
			else {
				SingletonToast.toast = toast;
				if (toast != null) {
					SingletonToast.lastShownDt = new Date();
					SingletonToast.toast.show();	
				}
			}
		}
	}
	
	private static List<TrackableToast> toastTracker = new ArrayList<TrackableToast>();
	
	/** Cancels a toast that was shown before. */
	public static void cancel() {
		if (null != SingletonToast.toast) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("Toast exists, canceling it.");
			}
			SingletonToast.toast.cancel();
			// Clearing the reference lets the next show() skip the duplicate check.
			SingletonToast.toast = null;
		}
		else {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("No toast exists to cancel.");
			}
		}
	}
	/** Creates a toast. 
	 * @param context An instance of a context to be passed to the below Android API class:
	 * {@link Toast#makeText(Context, CharSequence, int)}.
	 * @param toastRId The string resource id of the text to show to the user with the toast.
	 * */
	public static void makeText(final Context context, final int toastRId) {
		
		boolean found = false;
		Toast toast = null;
		
		// Ids of zero or below are rejected without showing anything.
		if (0 < toastRId) {
			// Entries are never removed, so the tracker grows by one for each distinct string id
			// shown.
			for (TrackableToast _toast : ToastExtended.toastTracker) {
				
				if (toastRId == _toast.toastRId) {
					found = true;
					final Date now = new Date();
					/*
					 * Let's track toast and show duplicates only after X seconds
					 */
					if (now.getTime() - _toast.lastShownDt.getTime() >= _toast.durationMs) {
						_toast.lastShownDt = now;
						toast = Toast.makeText(context, _toast.text, _toast.toastDuration);
					}
					break;
				}
			}
			
			if (!found) {
				
				/*
				 * Oh look, new message to show, let's track it.
				 */
				final String text = context.getResources().getString(toastRId);
				// Blank strings are neither tracked nor shown, so the resource is looked up again
				// on the next call.
				if (null != text && !text.trim().equals("")) {
					
					final TrackableToast newToast = new TrackableToast();
					newToast.toastRId = toastRId;
					newToast.toastDuration = Toast.LENGTH_LONG;
					newToast.durationMs = 3500;
					// The first show counts as the last shown time, which starts the suppression
					// window.
					newToast.lastShownDt = new Date();
					newToast.text = text;
					toastTracker.add(newToast);
					toast = Toast.makeText(context, newToast.text, newToast.toastDuration);
				}
				else { 
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose("The R.string used returned a null or empty string: R.string \"%h\".", toastRId);
					}
					return;
				}
			}
			
			//show the toast
			if (null != toast) {
				SingletonToast.show(toast);
			}
		}
		else {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("Invalid toastRId and toastText supplied.");
			}
		}
	}//makeText
}
