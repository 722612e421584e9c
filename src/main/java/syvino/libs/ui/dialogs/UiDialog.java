package syvino.libs.ui.dialogs;

import syvino.libs.ui.UiApplication;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.AppActivity;
import syvino.services.app.AppDialog;

/**
 * Base dialog giving access to the {@link UiSharedPreferences} of the {@link UiApplication}.
 */

public class UiDialog extends AppDialog {

    // CONSTRUCTORS / and other supporting dialog specific stuff
    public UiDialog(AppActivity callingActivity) {
        super(callingActivity);
    }

    public UiDialog(AppActivity callingActivity, int theme) {
        super(callingActivity, theme);
    }

    public final UiSharedPreferences getUiPrefs() {
        // Assumes the framework application is a UiApplication. Any other type throws
        // ClassCastException.
        return ((UiApplication) super.getFrameworkApplication()).getUiPrefs();
    }}
