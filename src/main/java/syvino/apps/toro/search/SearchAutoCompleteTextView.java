/*
 * An auto-complete text field with two extra behaviours. Its cursor is hidden by resetView and
 * shown again when the user taps the field. A Back key release while the suggestion popup is open
 * hides the soft keyboard, and for a completed press it closes the popup and consumes the key
 * instead of passing it on. Each constructor registers the view as its own click listener, which
 * is what brings the cursor back after resetView.
 */
package syvino.apps.toro.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import syvino.framework.utils.InputMethodManagerUtil;

public class SearchAutoCompleteTextView extends AutoCompleteTextView implements View.OnClickListener {
	
    public SearchAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    	super(context, attrs, defStyle);
    	this.setOnClickListener(this);
    }

    public SearchAutoCompleteTextView(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    	this.setOnClickListener(this);
    }

    public SearchAutoCompleteTextView(final Context context) {
    	super(context);
    	this.setOnClickListener(this);
    }



    ///////////////////////////////////////////////////////////////////////////
    //	Protected Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void replaceText(final CharSequence text) {
    	super.replaceText(text);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //	View.OnClickListener Implementation
    ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(final View v) {
    	// Undoes resetView: tapping the field again shows the caret so the user can keep editing.
    	this.setCursorVisible(true);
    }


    ///////////////////////////////////////////////////////////////////////////
    //	Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public final void resetView() {
    	// Hides the caret, for example after a search is submitted; the next tap on the field
    	// restores it through onClick.
    	this.setCursorVisible(false);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AutoCompleteTextView#onKeyPreIme(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        // Only the release of Back while the suggestion popup is showing is intercepted; the down
        // event, other keys, and Back with no popup go straight to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction() && this.isPopupShowing()) {
            InputMethodManagerUtil.hideSoftInputFromWindow(this);
            // handleUpEvent updates the event's tracking state from the dispatcher, so it must run
            // before the isTracking check below.
            this.getKeyDispatcherState().handleUpEvent(event);

            // The popup is dismissed only for a tracked, uncancelled press, and then the key is
            // consumed so this Back does not also leave the screen; otherwise only the keyboard is
            // hidden and the base class still sees the event.
            if (event.isTracking() && !event.isCanceled()) {
                this.dismissDropDown();
                handled = true;
            }
        }

        if (!handled) {
        	handled = super.onKeyPreIme(keyCode, event);
        }

        return handled;
    }

}
