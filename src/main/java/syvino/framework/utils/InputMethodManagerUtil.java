package syvino.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import syvino.framework.app.FrameworkActivity;
import syvino.framework.diagnostics.LogManager;

/**
 * Provides various means of interacting with the <c>InputMethodManager</c> system service.
 */
final public class InputMethodManagerUtil
{
	/**
	 * Attempts to hide the soft input from a specified view based upon the specified <c>context</c> and <c>flags</c>
	 * that will be applied when clearing input.
	 * @param context Context used to retrieve the <c>InputMethodManager</c> service.
	 * @param view View to use to hide soft keyboard with.
	 * @param flags Flags to apply when clearing the input.
	 */
	static private void hideSoftInputFromWindow(Context context,View view,int flags)
	{
		// Null context or view makes this a silent no-op.
		if((null != context) && (null != view))
		{
			try
			{
				InputMethodManager methodService = (InputMethodManager)SystemUtil.getSystemService(context,Context.INPUT_METHOD_SERVICE);
				if(null != methodService)
				{
					// The keyboard is hidden for the window the view belongs to, identified by its
					// window token.
					methodService.hideSoftInputFromWindow(view.getWindowToken(),flags);
				}
			}
			catch(Throwable thr)
			{
				if(LogManager.getVerboseLogging())
				{
					LogManager.logVerbose(thr,"Failed to hid soft input from window.");
				}
			}
		}
	}

	/**
	 * Attempts to hide the soft input from a specified view based upon the specified <c>view</c>'s 
	 * context with no additional flags.
	 * @param view View to use to hide soft keyboard with.
	 */
	static public void hideSoftInputFromWindow(View view)
	{
		if(null != view)
		{
			try
			{
				// Flags of 0 request an unconditional hide.
				hideSoftInputFromWindow(view.getContext(),view,0);
			}
			catch(Throwable thr)
			{
				if(LogManager.getVerboseLogging())
				{
					LogManager.logVerbose(thr,"Failed to get context from view.");
				}
			}
		}
	}

	/**
	 * Attempts to hide the soft input from a specified view based upon the specified <c>activity</c> and <c>flags</c>
	 * that will be applied when clearing input.
	 * @param activity Activity to get the context to use to retrieve the soft keyboard service.
	 * @param view View to which the soft input will be hidden from.
	 * @param flags Flags to apply when clearing the input.
	 */
	static public void hideSoftInputFromWindow(FrameworkActivity activity,View view,int flags)
	{
		if(null != activity)
		{
			try
			{
				// The view may be null here; the private overload then does nothing.
				hideSoftInputFromWindow(activity.getContext(),view,flags);
			}
			catch(Throwable thr)
			{
				if(LogManager.getVerboseLogging())
				{
					LogManager.logVerbose(thr,"Failed to get activity context.");
				}
			}
		}
	}

	/**
	 * Attempts to hide the soft input from the currently focused view of the specified <c>activity</c>,
	 * using the <c>HIDE_NOT_ALWAYS</c> flag.
	 * @param activity Activity to hide the soft input keyboard from.
	 */
	static public void hideSoftInputFromWindow(FrameworkActivity activity)
	{
		if(null != activity)
		{
			try
			{
				// getCurrentFocus returns null when nothing has focus, and then nothing is hidden.
				// HIDE_NOT_ALWAYS leaves a keyboard open if the user explicitly forced it open.
				hideSoftInputFromWindow(activity,activity.getCurrentFocus(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			catch(Throwable thr)
			{
				if(LogManager.getVerboseLogging())
				{
					LogManager.logVerbose(thr,"Failed to get view with current focus in activity.");
				}
			}
		}
	}
}
