package syvino.apps.sashimi.fragments.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.toro.R;
import syvino.entities.users.UserSettings;
import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;

/**
 * Implements the Privacy Settings dialog for the app.
 */
public class PrivacySettingsDialog extends SashimiSettingsDialog {

    /** Denotes whether to post Game Activity to Facebook. */
    private CheckBox postGameActivityToFacebook;

    /**
     * Creates a new instance of the {@link PrivacySettingsDialog} class.
     */
    public PrivacySettingsDialog() {
        super();
    }

    /**
     * Creates a new instance of the {@link PrivacySettingsDialog} class with the specified {@link MainActivity}.
     */
    public PrivacySettingsDialog(MainActivity mainActivity) {
        super(mainActivity);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
     * int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No item clicks to handle on this dialog.
    }

    @Override
    protected final int getDialogLayout() {
        return R.layout.privacy_settings_layout;
    }

    @Override
    protected final void setupView() {
        View thisView = getView();
        // With no view the checkbox stays null. onResume and onStop then use it as it stands.
        if (thisView == null) {
            return;
        }
        this.postGameActivityToFacebook = (CheckBox) thisView.findViewById(R.id.privacy_settings_postGameActivityToFacebook);
    }

    /**
     * Pull settings from the user state and set the checkboxes accordingly.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The stored flag means hide, so the box shows its inverse: a stored true leaves it
        // unchecked.
        boolean postGameActivityToFacebookFlag = this.activity.getContextProvider().getSyvinoContext().getUserState()
                .getBooleanValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue());

        this.postGameActivityToFacebook.setChecked(!postGameActivityToFacebookFlag);
    }

    /**
     * Save any changes in the checkboxes to the current user state.
     */
    @Override
    public void onStop() {
        // The box state and the change check are both taken before super.onStop() runs, and saving
        // happens after it.
        boolean postGameActivityToFacebookFlag = this.postGameActivityToFacebook.isChecked();
        boolean settingsHaveChanged = haveSettingsChanged();
        super.onStop();

        // Saves only on a change, inverting the box back into the hide flag, so a checked box
        // stores false. The local user state is updated before the service call, so a
        // FrameworkException is logged and the local value stays changed.
        if (settingsHaveChanged) {
            UserState userState = this.activity.getContextProvider().getSyvinoContext().getUserState();
            userState.setValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue(), !postGameActivityToFacebookFlag);
            try {
                this.activity.getServiceManager().getUserService().setUserState(userState);
            } catch (FrameworkException e) {
                LogManager.logError(e, "Exception setting user state");
            }
        }
    }

    /**
     * Checks to see if settings have changed in the dialog.
     *
     * @return True if changed; otherwise false.
     */
    private boolean haveSettingsChanged() {
        try {
            boolean postGameActivityToFacebookFlag = this.postGameActivityToFacebook.isChecked();

            UserState userState = this.activity.getContextProvider().getSyvinoContext().getUserState();

            // A change means the box equals the stored hide flag. For example, a stored true with
            // the box checked counts as changed.
            boolean postGameActivityToFacebookChanged = (postGameActivityToFacebookFlag != !userState
                    .getBooleanValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue()));

            // Determine if any of the values have changed.
            if (postGameActivityToFacebookChanged) {
                return true;
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to check if settings have changed on the privacy settings.");
            }
        }
        return false;
    }
}
