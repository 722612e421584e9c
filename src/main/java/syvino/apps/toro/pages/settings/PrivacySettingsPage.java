/*
 * Shows a single checkbox for posting game activity to Facebook, which the user state stores
 * inverted as a hide flag. onResume checks the box when the stored hide flag is false, and onStop
 * writes the inverted box value back and saves it through the user service, but only when it
 * differs from what is stored. A read failure is logged only when verbose logging is on; it leaves
 * the box unchecked on resume and skips the save on stop.
 */
package syvino.apps.toro.pages.settings;

import android.os.Bundle;
import android.widget.CheckBox;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.users.UserSettings;
import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.utils.ViewUtil;

public class PrivacySettingsPage extends ToroActivity
{
    private CheckBox postGameActivityToFacebook;

    @Override
    protected final TabType getTabType()
    {
        return TabType.SETTINGS;
    }

    @Override
    public final int getContentView()
    {
        return R.layout.privacy_settings_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        postGameActivityToFacebook = ViewUtil.getView(this, R.id.privacy_settings_postGameActivityToFacebook);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Starts as false so the box shows unchecked if reading the flag throws; the finally block
        // applies whichever value was reached.
        boolean postActivityToFacebook = false;

        UserState state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
        try
        {
            // Inverted: a stored hide value of true leaves the box unchecked.
            postActivityToFacebook = !state.getBooleanValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue());
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to get post activity to facebook flag.");
            }
        }
        finally
        {
            postGameActivityToFacebook.setChecked(postActivityToFacebook);
        }
    }

    @Override
    public void onStop()
    {
        boolean postActivityToFacebook = postGameActivityToFacebook.isChecked();

        // Stays false if getting the state throws, and this keeps a null state away from the save
        // below, because haveSettingsChanged gives true only for a non-null state.
        boolean hasChanged = false;
        UserState state = null;
        try
        {
            state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
            hasChanged = haveSettingsChanged(state, postActivityToFacebook);
        }
        catch (Throwable thr)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to get user state.");
            }
        }

        super.onStop();

        if (hasChanged)
        {
            try
            {
                // Stores the negation, so a checked box writes hide as false.
                state.setValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue(), !postActivityToFacebook);
                getFrameworkApplication().getServiceManager().getUserService().setUserState(state);
            }
            catch (FrameworkException e)
            {
                LogManager.logError(e, "Failed to set user state");
            }
        }
    }

    /**
     * Returns whether the box differs from the inverse of the stored hide flag, and false for a
     * null state or a read error; for example, box checked and hide stored true gives true !=
     * false, which is true.
     */
    private static boolean haveSettingsChanged(final UserState state, boolean postActivityToFacebook)
    {
        boolean hasChanged = false;

        if (state != null)
        {
            try
            {
                hasChanged = (postActivityToFacebook != !state.getBooleanValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK
                        .getValue()));
            }
            catch (Throwable thr)
            {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(thr, "Failed to check if settings has changed.");
                }
            }
        }

        return hasChanged;
    }
}
