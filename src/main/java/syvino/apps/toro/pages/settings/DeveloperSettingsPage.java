/*
 * Shows a developer settings screen with two checkboxes (verbose logging and ad display), a list
 * of three developer actions, and text lines with build, user, session and network details. The
 * checkbox and list sections are made visible by shaking the device or by long-pressing the
 * settings title. The accelerometer listener is registered in onCreate and onResume and
 * unregistered in onStop. Checkbox states are loaded from the UI preferences in onCreate and
 * onResume, and haveSettingsChanged writes them back at the end of onCreate and in onStop.
 * Choosing "Purge Image Cache" uses the three helper classes: a progress dialog opens,
 * ImagePurgeTask clears the caches on a cleanup executor, DialogDismissHandler closes the dialog,
 * and PurgeDismissListener then shows a toast.
 */
package syvino.apps.toro.pages.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.SettingsAdapter;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.DefaultRequestManager;
import syvino.framework.services.SyvinoService;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.NetUtil;
import syvino.framework.utils.SystemUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.ActivityManager;
import syvino.services.social.LogoutHandler;

import java.util.Arrays;
import java.util.List;

public class DeveloperSettingsPage extends ToroActivity implements AdapterView.OnItemClickListener {

    /**
     * Order matters: onItemClick matches the clicked text against entries 0, 1 and 2, so
     * reordering or renaming entries here changes which action each row runs.
     */
    private static final List<String> developersOptionsList = Arrays.asList("Forced Log Out",
            "Purge Image Cache",
            "Network Diagnostics");

    private CheckBox allowVerboseLogging;
    private CheckBox enableAds;

    /**
     * Stays null unless the list view is found in onCreate; the click listener is attached only in
     * that same branch, so onItemClick never runs without an adapter.
     */
    private SettingsAdapter settingsAdapter = null;

    /**
     * Shake detector state: sensorAccelCurrent and sensorAccelLast hold the last two acceleration
     * magnitudes, and sensorAccel holds the filtered change that is compared with the threshold.
     */
    private float sensorAccel;
    private float sensorAccelCurrent;
    private float sensorAccelLast;
    private SensorManager sensorManager;

    private final SensorEventListener sensorListener = new SensorEventListener() {

        public final void onSensorChanged(final SensorEvent sensorEvent) {
            try {
                final float x = sensorEvent.values[0];
                final float y = sensorEvent.values[1];
                final float z = sensorEvent.values[2];
                sensorAccelLast = sensorAccelCurrent;
                // Magnitude of the acceleration vector, which includes gravity, so it is about
                // 9.81 when the device lies still.
                sensorAccelCurrent = (float) Math.sqrt((x * x) + (y * y) + (z * z));
                final float delta = sensorAccelCurrent - sensorAccelLast;
                // perform low-cut filter
                sensorAccel = (sensorAccel * 0.9f) + delta;
                // Each event scales the old value by 0.9 and adds the new change, so a still
                // device drifts toward 0. For example, starting at 0, a jolt from 9.81 to 21 gives
                // a delta of about 11.2, so sensorAccel is about 11.2, which is over 10, and the
                // hidden sections are shown.
                if (sensorAccel > 10) {
                    try {
                        WidgetUtil.makeToast(DeveloperSettingsPage.this, "Good job!", Toast.LENGTH_SHORT);
                        ViewUtil.visible(DeveloperSettingsPage.this, R.id.developer_loggingSettings);
                        ViewUtil.visible(DeveloperSettingsPage.this, R.id.developer_listSettings);
                    } catch (final Throwable ex) {
                        LogManager.logError(ex, "Failed to handle shake event.");
                    }
                }
            } catch (final Throwable ex) {
                // Any failure, such as a values array shorter than three, is only logged, so one
                // bad event does not stop later events from being handled.
                LogManager.logVerbose(ex, "Failed to handle sensor changed event.");
            }
        }

        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            // Do nothing.
        }
    };

    @Override
    protected final TabType getTabType() {
        return TabType.SETTINGS;
    }

    @Override
    public final int getContentView() {
        return R.layout.developer_settings_layout;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Seeding both magnitudes with Earth gravity makes the first reading of a still device
            // give a delta near 0, not a jump of about 9.81 from zero.
            sensorAccel = 0.00f;
            sensorAccelCurrent = SensorManager.GRAVITY_EARTH;
            sensorAccelLast = SensorManager.GRAVITY_EARTH;
            // If anything here throws, the catch below logs it and the page works without shake
            // detection; the long-press on the title still reveals the sections.
            sensorManager = (SensorManager) SystemUtil.getSystemService(this, Context.SENSOR_SERVICE);
            sensorManager.registerListener(
                    sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (final Throwable ex) {
            LogManager.logError(ex, "Failed to initialize shake sensor.");
        }

        try {
            allowVerboseLogging = (CheckBox)ViewUtil.getView(this, R.id.developer_settings_allowVerboseLogging);
            // A missing checkbox only logs when verbose logging is on; haveSettingsChanged and
            // onResume later reach the null reference and fall into their catch blocks.
            if (allowVerboseLogging == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("this.allowVerboseLogging is null");
                }
            } else {
                final UiSharedPreferences toroPrefs = getFrameworkApplication().getUiPrefs();
                // Without preferences the box shows unchecked.
                final boolean verboseEnabled = (toroPrefs == null) ? false : toroPrefs.getVerboseLoggingEnabled();
                allowVerboseLogging.setChecked(verboseEnabled);
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to check verbose logging flag.");
            }
        }

        try {
            enableAds = (CheckBox)ViewUtil.getView(this, R.id.developer_settings_enableAdDisplay);
            if (enableAds == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("this.enableAds is null");
                }
            } else {
                final UiSharedPreferences toroPrefs = getFrameworkApplication().getUiPrefs();
                final boolean adsEnabled = (toroPrefs == null) ? false : toroPrefs.getEnableAds();
                enableAds.setChecked(adsEnabled);
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to check enable ads flag.");
            }
        }

        final FrameworkListView list = (FrameworkListView) ViewUtil.getView(this, R.id.developer_listSettings);
        if (list != null) {
            settingsAdapter = new SettingsAdapter(this, developersOptionsList);
            list.setAdapter(settingsAdapter);
            list.setOnItemClickListener(this);
            // 0 is a fully transparent cache color hint.
            list.setCacheColorHint(0);
        }

        final TextView versionText = (TextView) ViewUtil.getView(this, R.id.developer_build_version);
        if (versionText != null) {
            final String appVersionName = AppUtil.getInstalledAppVersionName(this);
            // Shown as "Version #<version name>/<environment type>".
            ViewUtil.setText(versionText, "Version #" + appVersionName + "/" + getFrameworkApplication().getContextProvider().getConfig().getEnvironmentType());
        }

        // Gives the same reveal as a shake, through a long-press on the settings title; returning
        // false leaves the event unconsumed.
        final View.OnLongClickListener listener = new View.OnLongClickListener() {
            public final boolean onLongClick(final View v) {
                try {
                    WidgetUtil.makeToast(DeveloperSettingsPage.this, "Good job!", Toast.LENGTH_SHORT);
                    ViewUtil.visible(DeveloperSettingsPage.this, R.id.developer_loggingSettings);
                    ViewUtil.visible(DeveloperSettingsPage.this, R.id.developer_listSettings);
                } catch (final Throwable ex) {
                    LogManager.logError(ex, "Failed to handle shake event.");
                }
                return false;
            }};
        ViewUtil.setOnLongClickListenerForView(ViewUtil.getView(this, R.id.settings_title), listener);

        try {
            String userText;
            if (getFrameworkApplication().getContextProvider().getSyvinoContext().isAuthenticated()) {
                final long userId = getFrameworkApplication().getContextProvider().getSyvinoContext().getCurrentUser().getUserId();
                // With user 42 signed in, the line reads "User: 42 | UId: <uid>"; signed out, it
                // reads "User: UId: <uid>". The UId is read from the service cookies.
                userText = "User: " + userId + " | ";
            } else {
                userText = "User: ";
            }
            userText += "UId: " + SyvinoService.getUIdFromCookies(getFrameworkApplication().getContextProvider());

            final TextView textView = (TextView) ViewUtil.getView(this, R.id.developer_user);
            if (textView != null) {
                ViewUtil.visible(textView);
                ViewUtil.setText(textView, userText);
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to show user information.");
            }
        }

        try {
            String sessionText;
            final MobileSessionData sessionData = getFrameworkApplication().getSessionData();
            // A missing session or a blank UId prints "N/A", giving for example "Session: UId: N/A
            // | Device: <uuid>".
            if (sessionData == null || Strings.isNullOrEmpty(sessionData.getUId())) {
                sessionText = "Session: UId: N/A";
            } else {
                sessionText = "Session: UId: " + sessionData.getUId();
            }

            // Constructed for its side effect before the device UUID is read.
            new DeviceUuidFactory(getFrameworkApplication().getContextProvider().getAndroidContext());
            sessionText += " | Device: " + DeviceUuidFactory.getDeviceUuid().toString();

            final TextView textView = (TextView) ViewUtil.getView(this, R.id.developer_session);
            if (textView != null) {
                ViewUtil.visible(textView);
                ViewUtil.setText(textView, sessionText);
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to show session information.");
            }
        }

        try {
            final StringBuilder networkText = new StringBuilder();
            networkText.append("IP: ").append(NetUtil.getLocalIpAddress());
            // Counter failures are swallowed in this inner block, so the IP line, and any counter
            // line already appended, is still shown.
            try {
                networkText.append("\nReceive bytes: ").append(DefaultRequestManager.getRxBytes());
                networkText.append("\nTransmit bytes: ").append(DefaultRequestManager.getTxBytes());
            } catch (final Throwable ex) {
                // Ignore; traffic counters are optional.
            }

            final TextView textView = (TextView) ViewUtil.getView(this, R.id.developer_network);
            if (textView != null) {
                ViewUtil.visible(textView);
                ViewUtil.setText(textView, networkText.toString());
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to show network information.");
            }
        }

        // The checkboxes were just loaded from the same preferences, so this call normally finds
        // no difference and saves nothing.
        haveSettingsChanged();
    }

    /**
     * Dispatches by the clicked row's text, not by its position, so the action follows the order
     * of developersOptionsList.
     */
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
        try {
            // Any exception, including a position outside the adapter, is caught by the outer
            // block and logged as a warning with the position.
            final String clickedSetting = settingsAdapter.getItem(position);

            if (Strings.isNullOrEmpty(clickedSetting)) {
                // Ignore.

            } else if (clickedSetting.equals(developersOptionsList.get(0))) {
                // Forced Log Out

                LogoutHandler.resetUser(getFrameworkApplication().getServiceManager(), null, true);
                // Reached only if LogoutHandler.resetUser returns without throwing; a failure
                // skips the toast and is logged by the outer catch.
                WidgetUtil.makeToast(this, "Logged out", Toast.LENGTH_SHORT);

            } else if (clickedSetting.equals(developersOptionsList.get(1))) {
                // Purge Image Cache

                try {

                    // The final true makes the dialog indeterminate; it stays up until
                    // DialogDismissHandler dismisses it.
                    final ProgressDialog dialog = ProgressDialog.show(this, "Image Purging", "Purging images may take a bit, please wait.", true);
                    // Registered before the purge starts, so the completion toast fires whenever
                    // the dialog closes.
                    dialog.setOnDismissListener(new PurgeDismissListener(this));

                    final Handler closeDialogHandler = new DialogDismissHandler(this, dialog);
                    // The purge runs on the cleanup executor rather than in this click handler;
                    // ImagePurgeTask signals closeDialogHandler once both caches are cleared.
                    ExecutorUtil.getCleanupTaskExecutor().execute(new ImagePurgeTask(this, closeDialogHandler));

                } catch (final Throwable ex) {
                    if (syvino.framework.diagnostics.LogManager.getVerboseLogging()) {
                        syvino.framework.diagnostics.LogManager.logVerbose(ex, "Failed to purge image cache.");
                    }
                }

            } else if (clickedSetting.equals(developersOptionsList.get(2))) {
                // Network Diagnostics

                ActivityManager.Instance.startAction(this, ActionType.NETWORK_DIAGNOSTICS);

            }

        } catch (final Throwable ex) {
            LogManager.logWarning(ex, "Failed to register click on Developer settings page for position %s.", position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Registered on each resume because onStop unregisters it.
            sensorManager.registerListener(
                    sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (final Throwable ex) {
            LogManager.logError(ex, "Error while registering sensor listener");
        }

        try {
            final UiSharedPreferences toroPrefs = getFrameworkApplication().getUiPrefs();
            final boolean verboseEnabled = (toroPrefs == null) ? false : toroPrefs.getVerboseLoggingEnabled();
            // If allowVerboseLogging is null, the exception also skips the ads refresh, and the
            // failure is logged under the verbose-logging message.
            allowVerboseLogging.setChecked(verboseEnabled);

            final boolean adsEnabled = (toroPrefs == null) ? false : toroPrefs.getEnableAds();
            enableAds.setChecked(adsEnabled);

        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to check verbose logging flag.");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves checkbox changes before the sensor listener is removed, so edits are stored
        // whenever the page leaves the screen.
        haveSettingsChanged();

        try {
            sensorManager.unregisterListener(sensorListener);
        } catch (final Throwable ex) {
            LogManager.logError(ex, "Error while unregistering sensor listener");
        }
    }

    /**
     * @return true if the settings have changed.
     */
    private boolean haveSettingsChanged() {
        // Saves each checkbox that differs from the preferences; verbose logging is applied to
        // LogManager at once. Returns false when there are no preferences, nothing differs or a
        // checkbox is missing.
        try {
            final boolean allowVerboseLoggingCheck = allowVerboseLogging.isChecked();
            final boolean enableAdsCheck = enableAds.isChecked();

            final UiSharedPreferences toroPrefs = getFrameworkApplication().getUiPrefs();
            if (toroPrefs != null) {
                boolean changed = false;
                // Only values that differ from the stored ones are written, so an untouched page
                // changes no preference; for example, toggling only ads sets changed through the
                // second branch.
                if (allowVerboseLoggingCheck != toroPrefs.getVerboseLoggingEnabled()) {
                    toroPrefs.setVerboseLoggingEnabled(allowVerboseLoggingCheck);
                    // LogManager is switched before the info line, so that line is logged under
                    // the new setting.
                    LogManager.setVerboseLogging(allowVerboseLoggingCheck);

                    LogManager.logInfo("Verbose logging is now switched to: %s.", allowVerboseLoggingCheck);
                    changed = true;
                }
                if (enableAdsCheck != toroPrefs.getEnableAds()) {
                    toroPrefs.setEnableAds(enableAdsCheck);
                    changed = true;
                }
                return changed;
            }
        } catch (final Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to determine if settings have changed.");
            }
        }
        return false;
    }
}
