package syvino.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;

/**
 * Use to manipulate views. Lookups and casts of views are done safely within this class.
 *
 */
public final class ViewUtil {
    /**
     * Get view from a Activity. This is entirely safe and returns null if view does not exist or cannot be retrieved for
     * any reason.
     *
     * @param activity The activity that contains the view to retrieve
     * @param rId      R.id of the view to retrieve
     * @param <T>      Type that extends view
     *
     * @return View from the activity
     */
    public static <T extends View> T getView(Activity activity, int rId) {
        // Every failure path below leaves this null, so a null activity, a missing id and a thrown
        // lookup all give the caller the same result.
        View view = null;
        if (activity == null) {
            // The verbose check comes first so the boxed id and the varargs array for the message
            // are only built when verbose logging is on.
            if (LogManager.getVerboseLogging()) {
                // The id is formatted with %h, which for an Integer prints its value in
                // hexadecimal, the way resource ids are usually read.
                LogManager.logVerbose("The activity passed to getView is null, R.id \"0x%h\"", rId, rId);
            }
        } else {
            try {
                // Before the activity's content view is set this finds nothing, and the null
                // branch below runs.
                view = activity.findViewById(rId);
                if (view == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("No view exists for R.id \"0x%h\"", rId, rId);
                    }
                    view = null;
                }
            } catch (Throwable thr) {
                // Throwable is caught, not just Exception, so errors raised while searching the
                // hierarchy also end as a null result.
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when getting view for R.id \"0x%h\"", rId, rId);
                }
                view = null;
            }
        }
        // Because of erasure this cast checks nothing here. If the view found is not a T, the
        // ClassCastException is thrown at the caller's assignment, outside the try above, so
        // callers should only ask for a type the id is known to have.
        @SuppressWarnings("unchecked")
        final T typedView = (T) view;
        return typedView;
    }

    /**
     * Get view from a Dialog. This is entirely safe and returns null if view does not exist or cannot be retrieved
     * for any reason.
     *
     * @param dialog The dialog that contains the view to retrieve
     * @param rId    R.id of the view to retrieve
     * @param <T>    Type that extends view
     *
     * @return View from the dialog as specified type
     */
    public static <T extends View> T getView(Dialog dialog, int rId) {
        // Same contract as the Activity overload: null for a null dialog, a missing id or a thrown
        // lookup.
        View view = null;
        if (dialog == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The dialog passed to getView is null, R.id \"0x%h\"", rId, rId);
            }
        } else {
            try {
                // Dialog.findViewById returns null until the dialog's content has been created,
                // for example by show().
                view = dialog.findViewById(rId);
                if (view == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("No view exists for R.id \"0x%h\"", rId, rId);
                    }
                    view = null;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when getting view for R.id \"0x%h\"", rId, rId);
                }
                view = null;
            }
        }
        // Unchecked like the Activity overload; a wrong T fails at the caller, not here.
        @SuppressWarnings("unchecked")
        final T typedView = (T) view;
        return typedView;
    }

    /**
     * Get view from a fragment. This is entirely safe and returns null if view does not exist or cannot be retrieved
     * for any reason.
     *
     * @param fragment The fragment that contains the view to retrieve
     * @param rId      R.id of the view to retrieve
     * @param <T>      Type that extends view
     *
     * @return View from the fragment as specified type
     */
    public static <T extends View> T getView(Fragment fragment, int rId) {
        View view = null;
        // A fragment has no root view before its view is created or after it is destroyed, so both
        // cases return null without searching.
        if (fragment == null || fragment.getView() == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The fragment (or associated view) passed to getView is null, R.id \"0x%h\"", rId,
                        rId);
            }
        } else {
            try {
                view = fragment.getView().findViewById(rId);
                if (view == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("No view exists for R.id \"0x%h\"", rId, rId);
                    }
                    view = null;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when getting view for R.id \"0x%h\"", rId, rId);
                }
                view = null;
            }
        }
        // Unchecked as in the other overloads; a wrong T fails at the caller.
        @SuppressWarnings("unchecked")
        final T typedView = (T) view;
        return typedView;
    }

    /**
     * Get view from a view. This is entirely safe and returns null if view does not exist or cannot be retrieved for
     * any reason.
     *
     * @param parentView The view that contains the view to retrieve
     * @param rId        R.id of the view to retrieve
     * @param <T>        Type that extends view
     *
     * @return View from the parent view
     */
    public static <T extends View> T getView(View parentView, int rId) {
        View view = null;
        if (parentView == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to getView is null, R.id \"0x%h\"", rId, rId);
            }
        } else {
            try {
                // View.findViewById also tests parentView's own id, so when parentView itself
                // carries rId it is returned instead of a child.
                view = parentView.findViewById(rId);
                if (view == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("No view exists for R.id \"0x%h\"", rId, rId);
                    }
                    view = null;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    // parentView is known to be non-null in this branch, so its id can be added to
                    // the message.
                    LogManager.logVerbose(thr, "Exception occured when getting view for view \"%d\", R.id \"0x%h\"",
                            parentView.getId(), rId, rId);
                }
                view = null;
            }
        }
        @SuppressWarnings("unchecked")
        final T typedView = (T) view;
        return typedView;
    }

    /**
     * Sets visibility to gone of view from a Activity. This is entirely safe and returns false if view does not exist
     * or cannot have its visibility set for any reason.
     *
     * @param activity The activity that contains the view to set visibility on
     * @param rId      R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean gone(Activity activity, int rId) {
        // The lookup and the visibility change fail the same way: a missing view gives false,
        // never an exception.
        return gone(getView(activity, rId));
    }

    /**
     * Sets visibility to gone of view from a Dialog. This is entirely safe and returns false if view does not exist
     * or cannot have its visibility set for any reason.
     *
     * @param dialog The dialog that contains the view to set visibility on
     * @param rId    R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean gone(Dialog dialog, int rId) {
        return gone(getView(dialog, rId));
    }

    /**
     * Sets visibility to gone of view. This is entirely safe and returns false if view cannot have its visibility
     * set for any reason.
     *
     * @param view View to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean gone(View view) {
        // ok turns true only after setVisibility returns, so false means either a null view or a
        // thrown call.
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to gone is null");
            }
        } else {
            try {
                // GONE also takes the view out of layout, so its siblings take its space;
                // invisible keeps the space.
                view.setVisibility(View.GONE);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when setting visibility to gone for view \"%d\"",
                            view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets visibility to gone of view from a parent view. This is entirely safe and returns false if view cannot have its
     * visibility set for any reason.
     *
     * @param parentView The parent view that contains the view to set visibility on
     * @param rId        R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean gone(View parentView, int rId) {
        return gone(getView(parentView, rId));
    }

    /**
     * Get the passed layout resource id, inflate it and get the root view from that inflation.
     * This is entirely safe and returns null if the layout cannot be inflated for any reason.
     *
     * @param activity     Activity to get layout inflater from
     * @param layoutRId    Layout resource id to get view from
     *
     * @return Root view of the inflated layout resource
     */
    public static View inflate(Activity activity, int layoutRId) {
        View view = null;
        if (activity == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The activity passed to inflate is null");
            }
        } else {
            try {
                // With a null root the inflated view has no parent, and the layout_ attributes on
                // the layout's root element are not applied until the caller adds it to a parent.
                view = inflate(activity.getLayoutInflater(), layoutRId, null, false);
            } catch (Throwable thr) {
                // Inflation failures are already caught inside the four-argument inflate, which
                // returns null; this catch only sees a failure of getLayoutInflater itself.
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when inflating for R.id \"0x%h\"", layoutRId,
                            layoutRId);
                }
            }
        }
        return view;
    }

    /**
     * Get the settings item layout, inflate it and get the root view from that inflation.
     * This is entirely safe and returns null if the layout cannot be inflated for any reason.
     *
     * @param activity Activity to get layout inflater from
     * @return Root view of the inflated layout resource
     */
    public static View inflateSettingsItem(Activity activity) {
        View view = null;
        if (activity == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The activity passed to inflate is null");
            }
        } else {
            try {
                // With a null root the attachToRoot flag has no effect, so this returns the
                // unattached root of settings_item, as the other overload would with false.
                view = inflate(activity.getLayoutInflater(), R.layout.settings_item, null, true);
            } catch (Throwable thr) {
                // As above, only a failure of getLayoutInflater reaches this catch; inflation
                // errors come back as null.
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when inflating for R.id \"0x%h\"",
                            R.layout.settings_item, R.layout.settings_item);
                }
            }
        }
        return view;
    }

    /**
     * Inflate the view with the passed parameters.
     *
     * @param inflater     Inflater to use to inflate layout view
     * @param rId          R.id of layout resource to inflate
     * @param root         The parent view that this view will eventually be attached to
     * @param attachToRoot Whether the inflated view should be attached to the root parameter?
     *
     * @return Root view of inflated layout resource
     */
    public static View inflate(LayoutInflater inflater, int rId, final ViewGroup root, final boolean attachToRoot) {
        // Returns null for a null inflater or any inflation failure. Otherwise it returns root
        // itself when root is non-null and attachToRoot is true, and the inflated layout's root in
        // every other case.
        View view = null;
        if (inflater == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("inflater is null in inflate");
            }
        } else {
            try {
                view = inflater.inflate(rId, root, attachToRoot);
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Exception occured when inflating");
                }
            }
        }
        return view;
    }

    /**
     * Sets visibility to invisible of view. This is entirely safe and returns false if view cannot have its
     * visibility set for any reason.
     *
     * @param view View to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean invisible(View view) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to invisible is null");
            }
        } else {
            try {
                // INVISIBLE hides the view but keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr,
                            "Exception occured when setting visibility to invisible for view \"%d\"",
                            view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets visibility to invisible of view from a parent view. This is entirely safe and returns false if view cannot have its
     * visibility set for any reason.
     *
     * @param parentView The parent view that contains the view to set visibility on
     * @param rId        R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean invisible(View parentView, int rId) {
        return invisible(getView(parentView, rId));
    }

    /**
     * Performs click for the side menu search button of the activity, this is entirely safe and returns true if
     * performing click was successful, false otherwise.
     *
     * @param activity Activity that contains the side menu search button
     *
     * @return True if performing click was successful, false otherwise.
     */
    public static boolean performClickForView(Activity activity) {
        boolean ok = false;
        // Only the side menu search button is clicked; if the activity has no view with that id,
        // this returns false.
        final View view = getView(activity, R.id.sidemenu_search_button);
        if (view != null) {
            try {
                // ok reports only that performClick ran without throwing; its own return value,
                // which says whether a click listener was called, is not used.
                view.performClick();
                ok = true;
            } catch (Throwable t) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Exception occured when performing click for view \"%d\", R.id \"0x%h\"",
                            view.getId(), R.id.sidemenu_search_button, R.id.sidemenu_search_button);
                }
            }
        }
        return ok;
    }

    /**
     * Sets the background resource for the passed view to transparent. This is entirely safe and returns true if
     * setting the background resource was successful, false otherwise.
     *
     * @param view View to set background resource for
     *
     * @return True if setting the background resource was successful, false otherwise.
     */
    public static boolean setBackgroundResourceForView(View view) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setBackgroundResourceForView is null");
            }
        } else {
            try {
                // A color resource is accepted as a background resource and is drawn as a solid
                // color drawable.
                view.setBackgroundResource(R.color.Transparent);
                ok = true;
            } catch (Throwable t) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Exception occured when setting the background resource for view \"%d\", R.id \"0x%h\"",
                            view.getId(), R.color.Transparent, R.color.Transparent);
                }
            }
        }
        return ok;
    }

    /**
     * Set the clickable state of the passed view. This is entirely safe and returns false if clickable state could
     * not be set for view.
     *
     * @param view        View to to set clickable state for.
     * @param isClickable The new clickable state, true is clickable, false is not clickable
     *
     * @return True if success, false otherwise.
     */
    public static boolean setClickable(View view, boolean isClickable) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setClickable is null");
            }
        } else {
            try {
                // Registering a click listener later makes the view clickable again, so
                // setClickable(view, false) has to come after setOnClickListenerForView to take
                // effect.
                view.setClickable(isClickable);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to set clickable state for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets the OnClickListener for view on a Activity. This is entirely safe and returns false if the OnClickListener
     * for view could not be set.
     *
     * @param activity        The activity that contains the view to set the OnClickListener for
     * @param rId             The R.id of the view to set the OnClickListener on
     * @param onClickListener The OnClickListener to set on the view
     *
     * @return True if the OnClickListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnClickListenerForView(Activity activity, int rId, final View.OnClickListener onClickListener) {
        // Passing a null listener through any of these overloads clears the view's click listener
        // and still returns true.
        return setOnClickListenerForView(getView(activity, rId), onClickListener);
    }

    /**
     * Sets the OnClickListener for view on a Dialog. This is entirely safe and returns false if the OnClickListener
     * for view could not be set.
     *
     * @param dialog          The dialog that contains the view to set the OnClickListener for
     * @param rId             The R.id of the view to set the OnClickLister for
     * @param onClickListener The OnClickListener to set on the view
     *
     * @return True if the OnClickListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnClickListenerForView(Dialog dialog, int rId, final View.OnClickListener onClickListener) {
        return setOnClickListenerForView(getView(dialog, rId), onClickListener);
    }

    /**
     * Sets the OnClickListener for view. This is entirely safe and returns false if the OnClickListener
     * for view could not be set.
     *
     * @param view            View to set the OnClickListener for
     * @param onClickListener The OnClickListener to set on the view
     *
     * @return True if the OnClickListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnClickListenerForView(View view, final View.OnClickListener onClickListener) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setOnClickListenerForView is null");
            }
        } else {
            try {
                // Registering a click listener also makes the view clickable if it was not.
                view.setOnClickListener(onClickListener);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to set OnClickListener for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets the OnItemClickListener for view. This is entirely safe and returns false if the OnItemClickListener
     * for view could not be set.
     *
     * @param view                The AdapterView to set the OnItemClickListener for
     * @param onItemClickListener The OnItemClickListener to set on the view
     *
     * @return True if the OnItemClickListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnItemClickListenerForView(View view, final AdapterView.OnItemClickListener onItemClickListener) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setOnItemClickListenerForView is null");
            }
        } else {
            try {
                // A view that is not an AdapterView fails the cast and is handled below
                AdapterView<?> adapterView = (AdapterView<?>) view;
                if (adapterView == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Failed to set OnItemClickListener for view \"%d\". View is of type %s, expected an AdapterView.",
                                view.getClass().getSimpleName());
                    }
                } else {
                    // Some AdapterView subclasses, such as Spinner, throw here instead of
                    // accepting the listener; that also ends in the catch with a false result.
                    adapterView.setOnItemClickListener(onItemClickListener);
                    ok = true;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to set OnItemClickListener for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets the OnLongClickListener for view. This is entirely safe and returns false if the OnLongClickListener
     * for view could not be set.
     *
     * @param view                View to set the OnLongClickListener for
     * @param onLongClickListener The OnLongClickListener to set on the view
     *
     * @return True if the OnLongClickListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnLongClickListenerForView(View view, final View.OnLongClickListener onLongClickListener) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setOnLongClickListenerForView is null");
            }
        } else {
            try {
                // Registering a long click listener also makes the view long-clickable if it was
                // not.
                view.setOnLongClickListener(onLongClickListener);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to set OnLongClickListener for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets the OnTouchListener for view. This is entirely safe and returns false if the OnTouchListener
     * for view could not be set.
     *
     * @param view            View to set the OnTouchListener for
     * @param onTouchListener The OnTouchListener to set on the view
     *
     * @return True if the OnTouchListener on the view was set successfully, false otherwise.
     */
    public static boolean setOnTouchListenerForView(View view, final View.OnTouchListener onTouchListener) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setOnTouchListenerForView is null");
            }
        } else {
            try {
                view.setOnTouchListener(onTouchListener);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to set OnTouchListener for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Sets the text for view on an activity. This is entirely safe and returns false if the text for view could not be set.
     *
     * @param activity The activity that contains the view to set the text on
     * @param viewRId  The R.id of the view to set the text on
     * @param text     The text to set on the view
     *
     * @return True if the text on the view was set successfully, false otherwise.
     */
    public static boolean setText(Activity activity, int viewRId, String text) {
        // The view is resolved by id first; a missing view and a view that is not a TextView both
        // return false.
        return setText(getView(activity, viewRId), text);
    }

    /**
     * Sets the text for view on a dialog. This is entirely safe and returns false if the text for view could not be set.
     *
     * @param dialog The dialog that contains the view to set the text on
     * @param viewRId        The R.id of the view to set the text on
     * @param textRId        The text to set on the view
     *
     * @return True if the text on the view was set successfully, false otherwise.
     */
    public static boolean setText(Dialog dialog, int viewRId, String textRId) {
        // The string argument is set as given; it is not resolved as a resource.
        return setText(getView(dialog, viewRId), textRId);
    }

    /**
     * Set the text for the passed view from a string resource. This is entirely safe and returns false if text could
     * not be set on view.
     *
     * @param view    View that we are going to set the text on
     * @param textRId R.id of the string resource to set on the view
     *
     * @return True if success, false otherwise.
     */
    public static boolean setText(View view, int textRId) {
        // An int second argument selects this overload, so it is read as a string resource id. To
        // find a child by view id and then set text, use the three-argument overload.
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setText is null, R.id \"0x%h\"", textRId, textRId);
            }
        } else {
            try {
                // A view that is not a TextView fails the cast and is handled below
                TextView textView = (TextView) view;
                if (textView == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Unable to safely cast the view supplied \"%d\" to a TextView", view.getId());
                    }
                } else {
                    // An unknown string resource id throws here and ends in the catch with a false
                    // result.
                    textView.setText(textRId);
                    ok = true;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when setting text for view \"%d\", text R.id \"0x%h\"", view.getId(), textRId ,textRId);
                }
            }
        }
        return ok;
    }

    /**
     * Sets the text for view on a view. This is entirely safe and returns false if the text for view could not be set.
     *
     * @param view The view that contains the view to set the text on
     * @param viewRId        The R.id of the view to set the text on
     * @param text        The text to set on the view
     *
     * @return True if the text on the view was set successfully, false otherwise.
     */
    public static boolean setText(View view, int viewRId, String text) {
        // viewRId is searched for from view downward, so view itself is used if it has that id.
        return setText(getView(view, viewRId), text);
    }

    /**
     * Set the text for the passed view. This is entirely safe and returns false if text could
     * not be set on view.
     *
     * @param view Views that we are going to set the text on
     * @param text String to set on the view
     *
     * @return True if success, false otherwise.
     */
    public static boolean setText(View view, String text) {
        // Any TextView subclass, such as Button or EditText, passes the cast below.
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to setText is null, text \"%s\"", text);
            }
        } else {
            try {
                // A view that is not a TextView fails the cast and is handled below
                TextView textView = (TextView) view;
                if (textView == null) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Unable to safely cast the view supplied to a TextView");
                    }
                } else {
                    textView.setText(text);
                    ok = true;
                }
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when setting text for view \"%d\", text \"%s\"", view.getId(), text);
                }
            }
        }
        return ok;
    }

    /**
     * Shows the view from an Activity. This is entirely safe and returns false if view does not exist or cannot have its visibility
     * set for any reason.
     *
     * @param activity The activity that contains the view to set visibility on
     * @param rId      R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean visible(Activity activity, int rId) {
        // A missing view and a failed visibility change both return false.
        return visible(getView(activity, rId));
    }

    /**
     * Shows the view from a Dialog. This is entirely safe and returns false if view does not exist or cannot have its visibility
     * set for any reason.
     *
     * @param dialog The dialog that contains the view to set visibility on
     * @param rId    R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean visible(Dialog dialog, int rId) {
        return visible(getView(dialog, rId));
    }

    /**
     * Shows the view. This is entirely safe and returns false if view cannot have its visibility
     * set for any reason.
     *
     * @param view View to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean visible(View view) {
        boolean ok = false;
        if (view == null) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("The view passed to visible is null");
            }
        } else {
            try {
                // VISIBLE undoes both gone and invisible.
                view.setVisibility(View.VISIBLE);
                ok = true;
            } catch (Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Exception occured when setting visibility to visible for view \"%d\"", view.getId());
                }
            }
        }
        return ok;
    }

    /**
     * Shows the view from a parent view. This is entirely safe and returns false if view cannot have its visibility
     * set for any reason.
     *
     * @param parentView The parent view that contains the view to set visibility on
     * @param rId        R.id of the view to set visibility on
     *
     * @return True if success, false otherwise
     */
    public static boolean visible(View parentView, int rId) {
        return visible(getView(parentView, rId));
    }

}
