/*
 * Dialog whose show and dismiss catch any Throwable and log it as an error instead of throwing it
 * to the caller.
 */
package syvino.framework.app;

import android.app.Dialog;
import android.content.Context;

import syvino.framework.diagnostics.LogManager;

public class FrameworkDialog extends Dialog {

	public FrameworkDialog(Context context, int theme) {
		super(context, theme);
	}

	public FrameworkDialog(Context context) {
		super(context);
	}

	@Override
	public void dismiss() {
		// An exception here is logged and not rethrown.
		try {
			super.dismiss();
		}
		catch (Throwable t) {
			LogManager.logError(t, "Failed to dismiss dialog.");
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		}
		catch (Throwable t) {
			LogManager.logError(t, "Failed to show dialog.");
		}
	}
}
