/*
 * Shows an app's screenshots in a gallery inside a frameless dialog, starting at a chosen
 * screenshot. The two-argument constructor keeps the app and start position both in fields and in
 * the fragment arguments. onActivityCreated restores them from the arguments when the field is
 * empty, as for a dialog rebuilt through the no-argument constructor, and then builds the gallery.
 * A configuration change rebuilds the gallery, and clicking any screenshot dismisses the dialog.
 */
package syvino.apps.sashimi.fragments.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import syvino.apps.sashimi.controls.adapters.ScreenshotAdapter;
import syvino.apps.toro.R;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.controls.JitterProofGallery;

public class ScreenshotDialog extends DialogFragment
implements AdapterView.OnItemClickListener {



    private UserApp userApp;
    /**
     * Index of the screenshot to show first; a negative value skips the jump. A missing argument
     * reads back as 0, the Bundle default.
     */
    private int position;

    /**
     * Used by the framework to recreate the dialog. userApp and position are then read back from
     * the arguments in onActivityCreated.
     */
    public ScreenshotDialog () {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_TapOut);
    }

    public ScreenshotDialog (UserApp userApp, int position) {
        this();
        this.userApp = userApp;
        this.position = position;

        // kept in the arguments, so a recreated dialog shows the same screenshots
        Bundle args = new Bundle();
        args.putParcelable("userApp", userApp);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_screenshot_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog the framework recreated takes its app and position back from the arguments.
        if (this.userApp == null && getArguments() != null) {
            this.userApp = (UserApp) getArguments().getParcelable("userApp");
            this.position = getArguments().getInt("position");
        }
        setupScreenshot();
    }



    private void setupScreenshot() {

        try {
            //get the screenshot container and adapter
            // ----------------------------------------------------------------------------------------------------------------
            View parent = getView();
            // A null view would throw here; that exception is caught and only logged.
            View view = parent.findViewById(R.id.dialog_game_screenshots_Gallery);
            JitterProofGallery screenshotGallery = (JitterProofGallery)view;
            if (screenshotGallery != null) {
                // reset runs before each new adapter because this method also runs again on every
                // configuration change.
                screenshotGallery.reset();
                // The adapter gets the dialog itself as well as the app whose screenshots it
                // lists.
                ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(getActivity(), this, userApp);
                screenshotGallery.setAdapter(screenshotAdapter);
                screenshotGallery.setOnItemClickListener(this);

                // position specified; skipping directly to it
                if (this.position >= 0)
                    screenshotGallery.setSelection(this.position);
            }
        }
        catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up screenshots for application %s.", userApp.getName());
            }
        }
        // ----------------------------------------------------------------------------------------------------------------
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The rebuilt gallery jumps back to the starting position, because this.position is never
        // updated as the user scrolls.
        setupScreenshot();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
        dismiss();      // clicking a screenshot dismisses the dialog
    }
}
