/*
 * Shows and saves the user's notification preferences: a push master switch, a weekly switch, and
 * an on/off box plus a frequency choice for both friend and recommendation notifications. onCreate
 * binds the views and, when no push value is stored yet, writes defaults and sends the state
 * through the user service. onResume copies the stored values into the widgets, then attaches
 * listeners that pass the master switch down to the other boxes and enable or clear each radio
 * group. onStop turns the widgets back into numbers, compares them with the stored state and saves
 * only when something differs. onResume reads the friend and recommendation values as 0 for off
 * and 1 to 4 for Daily, Once, Thrice and Monthly.
 */
package syvino.apps.toro.pages.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.users.NotificationFrequency;
import syvino.entities.users.UserSettings;
import syvino.entities.users.UserState;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.utils.ViewUtil;

public class NotificationSettingsPage extends ToroActivity
{
    /**
     * Master switch; its listener sets the weekly, friend and recommendation boxes to its own
     * state.
     */
    private CheckBox allowPushNotifications;
    private CheckBox allowWeekly;

    /**
     * Turns friend notifications on or off; its listener enables or disables the friend radio
     * group and sets the group's buttons.
     */
    private CheckBox allowFriendNotifications;
    private RadioButton allowFriendNotificationsDaily;
    private RadioButton allowFriendNotificationsOnce;
    private RadioButton allowFriendNotificationsThrice;
    private RadioButton allowFriendNotificationsMonthly;
    /**
     * Parent of the friend frequency buttons; onStop takes the stored frequency from the position
     * of its checked child, so the children must stay in the order Daily, Once, Thrice, Monthly
     * for a saved value to read back the same.
     */
    private RadioGroup radioGroupFriend;

    private CheckBox allowRecommendationNotifications;
    private RadioButton allowRecommendationNotificationsDaily;
    private RadioButton allowRecommendationNotificationsOnce;
    private RadioButton allowRecommendationNotificationsThrice;
    private RadioButton allowRecommendationNotificationsMonthly;
    /**
     * Recommendation counterpart of radioGroupFriend, with the same child-order rule for saving
     * and reading back.
     */
    private RadioGroup radioGroupRecommendation;

    @Override
    protected final TabType getTabType()
    {
        return TabType.SETTINGS;
    }

    @Override
    public final int getContentView()
    {
        return R.layout.notification_settings_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        allowPushNotifications = ViewUtil.getView(this, R.id.notification_settings_allowPushNotifications);

        allowFriendNotifications = ViewUtil.getView(this, R.id.notification_settings_allowFriendNotifications);

        allowWeekly = ViewUtil.getView(this, R.id.notification_settings_allowWeekly);

        allowRecommendationNotifications = ViewUtil
                .getView(this, R.id.notification_settings_allowRecommendationNotifications);

        allowFriendNotificationsDaily = ViewUtil.getView(this, R.id.notification_settings_allowFriendNotificationsDaily);
        allowFriendNotificationsOnce = ViewUtil.getView(this, R.id.notification_settings_allowFriendNotificationsOnce);
        allowFriendNotificationsThrice = ViewUtil.getView(this, R.id.notification_settings_allowFriendNotificationsThrice);
        allowFriendNotificationsMonthly = ViewUtil
                .getView(this, R.id.notification_settings_allowFriendNotificationsMonthly);

        allowRecommendationNotificationsDaily = ViewUtil.getView(this,
                R.id.notification_settings_allowRecommendationNotificationsDaily);
        allowRecommendationNotificationsOnce = ViewUtil.getView(this,
                R.id.notification_settings_allowRecommendationNotificationsOnce);
        allowRecommendationNotificationsThrice = ViewUtil.getView(this,
                R.id.notification_settings_allowRecommendationNotificationsThrice);
        allowRecommendationNotificationsMonthly = ViewUtil.getView(this,
                R.id.notification_settings_allowRecommendationNotificationsMonthly);
        radioGroupFriend = ViewUtil.getView(this, R.id.radioGroupFriend);
        radioGroupRecommendation = ViewUtil.getView(this, R.id.radioGroupRecommendation);
        UserState state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
        // Only the push key is tested: when it is missing, all four keys get defaults, while a
        // state that has push but lacks another key is left as it is.
        if (!state.hasValue(UserSettings.ALLOW_NOTIFICATIONS_PUSH.getValue()))
        {
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_PUSH.getValue(), true);
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_FRIEND.getValue(), NotificationFrequency.DAILY);
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_RECOMMENDATION.getValue(),
                    NotificationFrequency.DAILY);
            state.setValue(UserSettings.ALLOW_WEEKLY.getValue(), true);

            // A failed save is only logged and onCreate carries on.
            try
            {
                getFrameworkApplication().getServiceManager().getUserService().setUserState(state);
            }
            catch (FrameworkException e)
            {
                LogManager.logError(e, "Exception setting user state");
            }
        }

    }

    // onResume
    @Override
    public void onResume()
    {
        super.onResume();

        UserState state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
        boolean isPushNotificationAllowed = state.getBooleanValue(UserSettings.ALLOW_NOTIFICATIONS_PUSH.getValue());
        boolean isWeeklyAllowed = state.getBooleanValue(UserSettings.ALLOW_WEEKLY.getValue());
        Long isFriendNotificationAllowed = state.getLongValue(UserSettings.ALLOW_NOTIFICATIONS_FRIEND.getValue());
        Long isRecommendationNotificationAllowed = state.getLongValue(UserSettings.ALLOW_NOTIFICATIONS_RECOMMENDATION
                .getValue());

        allowPushNotifications.setChecked(isPushNotificationAllowed);
        allowWeekly.setChecked(isWeeklyAllowed);
        // The box is on for any positive value and each radio matches exactly one code, so a
        // stored 5 leaves the box checked with no frequency selected, and 0 leaves everything
        // unchecked.
        allowFriendNotifications.setChecked(isFriendNotificationAllowed > 0);
        allowFriendNotificationsDaily.setChecked(isFriendNotificationAllowed == 1);
        allowFriendNotificationsOnce.setChecked(isFriendNotificationAllowed == 2);
        allowFriendNotificationsThrice.setChecked(isFriendNotificationAllowed == 3);
        allowFriendNotificationsMonthly.setChecked(isFriendNotificationAllowed == 4);

        allowRecommendationNotifications.setChecked(isRecommendationNotificationAllowed > 0);
        allowRecommendationNotificationsDaily.setChecked(isRecommendationNotificationAllowed == 1);
        allowRecommendationNotificationsOnce.setChecked(isRecommendationNotificationAllowed == 2);
        allowRecommendationNotificationsThrice.setChecked(isRecommendationNotificationAllowed == 3);
        allowRecommendationNotificationsMonthly.setChecked(isRecommendationNotificationAllowed == 4);

        // The listeners are attached only after the values above are restored, so on the first
        // resume restoring the stored state does not run these cascades.
        allowPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
            {
                // Each setChecked fires that box's own listener when its state actually changes,
                // so turning push off also disables and clears both radio groups.
                allowWeekly.setChecked(isChecked);
                allowFriendNotifications.setChecked(isChecked);
                allowRecommendationNotifications.setChecked(isChecked);

            }
        });

        allowFriendNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
            {
                // Sets every button of the group once per child; when checking, the order is
                // Monthly, Thrice, Once, Daily, so if the group keeps a single selection, Daily is
                // the one left selected.
                for (int i = 0; i < radioGroupFriend.getChildCount(); i++)
                {
                    ((RadioButton) radioGroupFriend.getChildAt(i)).setEnabled(isChecked);
                    allowFriendNotificationsMonthly.setChecked(isChecked);
                    allowFriendNotificationsThrice.setChecked(isChecked);
                    allowFriendNotificationsOnce.setChecked(isChecked);
                    allowFriendNotificationsDaily.setChecked(isChecked);

                }

            }
        });
        // The listener reacts only to later changes, so the enabled state for the stored value is
        // applied here directly; a stored 0 greys out the whole group.
        for (int i = 0; i < radioGroupFriend.getChildCount(); i++)
        {
            ((RadioButton) radioGroupFriend.getChildAt(i)).setEnabled(isFriendNotificationAllowed > 0);
        }

        allowRecommendationNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
            {
                // Same pattern as the friend listener: enables or disables the recommendation
                // buttons and sets all four, with Daily set last.
                for (int i = 0; i < radioGroupRecommendation.getChildCount(); i++)
                {
                    ((RadioButton) radioGroupRecommendation.getChildAt(i)).setEnabled(isChecked);
                    allowRecommendationNotificationsMonthly.setChecked(isChecked);
                    allowRecommendationNotificationsThrice.setChecked(isChecked);
                    allowRecommendationNotificationsOnce.setChecked(isChecked);
                    allowRecommendationNotificationsDaily.setChecked(isChecked);

                }

            }
        });
        // Matches the recommendation buttons' enabled state to the stored value, because the
        // listener above does not run for the restored value.
        for (int i = 0; i < radioGroupRecommendation.getChildCount(); i++)
        {
            ((RadioButton) radioGroupRecommendation.getChildAt(i)).setEnabled(isRecommendationNotificationAllowed > 0);
        }

    }

    // onStop
    @Override
    public void onStop()
    {
        // Each box gives 0 or 1, and a checked radio then replaces that number with its position
        // plus one; for example, the third child checked gives 3 even when the box itself is off.
        boolean allowPushNotificationsFlag = allowPushNotifications.isChecked();
        boolean allowWeeklyFlag = allowWeekly.isChecked();
        Long allowFriendNotificationsFlag = allowFriendNotifications.isChecked() ? 1L : 0L;
        Long allowRecommendationNotificationsFlag = allowRecommendationNotifications.isChecked() ? 1L : 0L;

        // The loop does not stop at the first hit, so if more than one child reports checked, the
        // last one wins.
        for (int i = 0; i < radioGroupFriend.getChildCount(); i++)
        {
            if (((RadioButton) radioGroupFriend.getChildAt(i)).isChecked())
            {
                allowFriendNotificationsFlag = (long) (i + 1);
            }
        }

        for (int i = 0; i < radioGroupRecommendation.getChildCount(); i++)
        {
            if (((RadioButton) radioGroupRecommendation.getChildAt(i)).isChecked())
            {
                allowRecommendationNotificationsFlag = (long) (i + 1);
            }
        }

        // The same reading is taken a second time; these values are used only to detect a change,
        // while the flags above are what gets stored.
        boolean allowPushNotificationsValue = allowPushNotifications.isChecked();
        boolean allowWeeklyValue = allowWeekly.isChecked();
        Long allowFriendNotifcationsValue = allowFriendNotifications.isChecked() ? 1L : 0L;
        Long allowRecommendationNotifcationsValue = allowRecommendationNotifications.isChecked() ? 1L : 0L;

        for (int i = 0; i < radioGroupFriend.getChildCount(); i++)
        {
            if (((RadioButton) radioGroupFriend.getChildAt(i)).isChecked())
            {
                allowFriendNotifcationsValue = (long) (i + 1);
            }
        }

        for (int i = 0; i < radioGroupRecommendation.getChildCount(); i++)
        {
            if (((RadioButton) radioGroupRecommendation.getChildAt(i)).isChecked())
            {
                allowRecommendationNotifcationsValue = (long) (i + 1);
            }
        }

        UserState state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
        boolean pushChanged = allowPushNotificationsValue != state
                .getBooleanValue(UserSettings.ALLOW_NOTIFICATIONS_PUSH.getValue());
        boolean friendChanged = allowFriendNotifcationsValue.longValue() != state
                .getLongValue(UserSettings.ALLOW_NOTIFICATIONS_FRIEND.getValue());
        boolean recommendationChanged = allowRecommendationNotifcationsValue.longValue() != state
                .getLongValue(UserSettings.ALLOW_NOTIFICATIONS_RECOMMENDATION.getValue());
        boolean weeklyChanged = allowWeeklyValue != state.getBooleanValue(UserSettings.ALLOW_WEEKLY.getValue());
        // A change in any one of the four settings is enough to write all four.
        boolean hasChanged = pushChanged || friendChanged || recommendationChanged || weeklyChanged;
        // super.onStop runs after the widgets have been read and before anything is saved.
        super.onStop();
        if (hasChanged)
        {
            // The state is fetched again after super.onStop, and the four flags are written onto
            // it before it goes to the user service.
            state = getFrameworkApplication().getContextProvider().getSyvinoContext().getUserState();
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_PUSH.getValue(), allowPushNotificationsFlag);
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_FRIEND.getValue(),
                    allowFriendNotificationsFlag.longValue());
            state.setValue(UserSettings.ALLOW_WEEKLY.getValue(), allowWeeklyFlag);
            state.setValue(UserSettings.ALLOW_NOTIFICATIONS_RECOMMENDATION.getValue(),
                    allowRecommendationNotificationsFlag.longValue());

            // A failed save is only logged; the check runs again on the next stop.
            try
            {
                getFrameworkApplication().getServiceManager().getUserService().setUserState(state);
            }
            catch (FrameworkException e)
            {
                LogManager.logError(e, "Exception setting user state");
            }

        }
    }
}
