/*
 * Builds the developer settings dialog: a list of three developer actions, a verbose-logging
 * checkbox, and read-only labels for the build version with environment, the signed-in user, the
 * session and device identifiers, and the local IP address. setupView fills these from the
 * activity, its context provider and the UI preferences, giving each info label its own try block.
 * A long press on the title makes the logging area and the action list visible. Clicks on the list
 * are routed by matching the item text against DEV_OPTIONS_LIST. haveSettingsChanged writes the
 * checkbox state back to UI preferences and to LogManager, and it runs at the end of setupView and
 * again in onStop.
 */
package syvino.apps.sashimi.fragments.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.SettingsAdapter;
import syvino.apps.toro.R;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.SyvinoService;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.NetUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.libs.ui.utils.FragmentUtil;
import syvino.services.social.LogoutHandler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Implements the developer settings dialog for the app.
 */
public class DeveloperSettingsDialog extends SashimiSettingsDialog {

    /** Contains the items in the developer options list. */
    private static final List<String> DEV_OPTIONS_LIST;
    /*
     * Perform static initialization for this dialog.
     */
    static {
        // onItemClick picks the action by comparing the clicked text with entries 0, 1 and 2 of
        // this list. The order here therefore decides which label logs out, which purges the image
        // cache and which opens network diagnostics. Renaming an entry keeps working because both
        // sides read the same string.
        DEV_OPTIONS_LIST = Arrays.asList("Forced Log Out", "Purge Image Cache", "Network Diagnostics");
    }

    /** Denotes whether verbose logging is allowed on this device. */
    private CheckBox allowVerboseLogging;

    /**
     * Creates a new instance of the {@link DeveloperSettingsDialog} class.
     */
    public DeveloperSettingsDialog() {
        super();
    }

    /**
     * Creates a new instance of the {@link DeveloperSettingsDialog} class with the specified {@link MainActivity}.
     */
    public DeveloperSettingsDialog(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Overrides the base hook with the developer settings layout resource.
     */
    @Override
    protected final int getDialogLayout() {
        return R.layout.developer_settings_layout;
    }

    /**
     * Wires up the dialog's widgets from the current root view. When getView() is null, nothing is
     * built and only a verbose log line is written. Any exception is swallowed and logged only
     * when verbose logging is on, so a failure leaves the dialog partly filled instead of
     * crashing.
     */
    @Override
    protected final void setupView() {
        try {
            View view = getView();
            if (view == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Developer settings view is null.");
                }
            } else {
                FrameworkListView listView = (FrameworkListView) view
                        .findViewById(R.id.developer_listSettings);
                // The adapter is kept in the inherited field because onItemClick reads the clicked
                // label back from it by position.
                this.adapter = new SettingsAdapter(this.activity, DEV_OPTIONS_LIST);
                listView.setAdapter(this.adapter);
                listView.setOnItemClickListener(this);
                // A cache color hint of 0 is transparent, so the list does not paint a solid
                // background while scrolling.
                listView.setCacheColorHint(0);

                TextView tvBuildVersion = (TextView) view.findViewById(R.id.developer_build_version);
                // Read here and combined with the environment type further down to form the
                // version label.
                String buildVersion = AppUtil.getInstalledAppVersionName(this.activity);

                // Long-pressing the dialog title makes the logging checkbox area and the action
                // list visible, and each press also shows a short toast.
                view.findViewById(R.id.settings_title).setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            // Looks up the dialog's view again at press time instead of capturing
                            // the outer one, so a press after the view is gone does nothing.
                            View devSettingsView = DeveloperSettingsDialog.this.getView();
                            if (devSettingsView != null) {
                                String goodJob = "Good job!";
                                WidgetUtil.makeToast(DeveloperSettingsDialog.this.getActivity(), goodJob, Toast.LENGTH_SHORT);
                                devSettingsView.findViewById(R.id.developer_loggingSettings)
                                        .setVisibility(View.VISIBLE);
                                devSettingsView.findViewById(R.id.developer_listSettings)
                                        .setVisibility(View.VISIBLE);
                            }
                        } catch (Throwable e) {
                            LogManager.logError(e, "Exception while handling shake event");
                        }

                        // Returning false leaves the long press unconsumed, so other handling of
                        // the title still receives it.
                        return false;
                    }
                });

                // Reflect the stored verbose logging flag.
                this.allowVerboseLogging = (CheckBox) view
                        .findViewById(R.id.developer_settings_allowVerboseLogging);
                // If the preferences are null, the box is shown unchecked. A failure here only
                // skips setting the box, and the sections below still run.
                try {
                    UiSharedPreferences uiPrefs = getMainActivity().getFrameworkApplication().getUiPrefs();
                    boolean verboseState = (uiPrefs == null) ? false : uiPrefs.getVerboseLoggingEnabled();
                    this.allowVerboseLogging.setChecked(verboseState);
                } catch (Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to check verbose logging flag.");
                    }
                }

                // Show the build version and environment.
                String userInfoLabelText = "Version #" + buildVersion + "/" + this.activity
                        .getContextProvider().getConfig().getEnvironmentType();
                // Produces text such as "Version #<version name>/<environment>", with the
                // environment taken from the activity's config.
                tvBuildVersion.setText(userInfoLabelText);

                // Show/hide user information.
                try {
                    // Each info label below sits in its own try block and re-reads getView(), so
                    // an exception in one section leaves the other labels filled.
                    View baseView = getView();
                    if (baseView != null) {
                        String userInfoText = "User: ";
                        // The user id part is added only for an authenticated user. User id 42
                        // with cookie UId abc gives "User: 42 | UId: abc"; otherwise the text is
                        // "User: UId: abc".
                        if (this.activity.getContextProvider().getSyvinoContext().isAuthenticated()) {
                            userInfoText += this.activity.getContextProvider().getSyvinoContext().getCurrentUser()
                            .getUserId() + " | ";
                        }
                        userInfoText += "UId: " + SyvinoService.getUIdFromCookies(this.activity.getContextProvider());

                        TextView tvUser = (TextView) baseView.findViewById(R.id.developer_user);
                        // A missing label view is skipped silently. A present one is forced
                        // visible before its text is set.
                        if (tvUser != null) {
                            tvUser.setVisibility(View.VISIBLE);
                            tvUser.setText(userInfoText);
                        }
                    }
                } catch (Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to show user information.");
                    }
                }

                // Show/hide session information.
                try {
                    View baseView = getView();
                    if (baseView != null) {
                        MobileSessionData sessionData = this.activity.getFrameworkApplication().getSessionData();

                        String sessionText = "Session:";
                        // A null session or an empty UId shows N/A, giving text such as
                        // "Session:\n\tUId: N/A\n\tDevice: <uuid>".
                        sessionText += "\n\tUId: " + ((sessionData == null || Strings.isNullOrEmpty(sessionData.getUId())) ? "N/A" : sessionData
                                .getUId());
                        // Constructing the factory prepares the device UUID read below.
                        new DeviceUuidFactory(this.activity.getContextProvider().getAndroidContext());
                        sessionText += "\n\tDevice: " + DeviceUuidFactory.getDeviceUuid().toString();

                        TextView tvSession = (TextView) baseView.findViewById(R.id.developer_session);
                        if (tvSession != null) {
                            tvSession.setVisibility(View.VISIBLE);
                            tvSession.setText(sessionText);
                        }
                    }
                } catch (Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to show session information.");
                    }
                }

                // Show/hide network information.
                try {
                    View baseView = getView();
                    if (baseView != null) {
                        // The label text is "IP: " followed by whatever NetUtil returns for the
                        // local address.
                        String ipAddress = "IP: " + NetUtil.getLocalIpAddress();

                        TextView tvNetwork = (TextView) baseView.findViewById(R.id.developer_network);
                        if (tvNetwork != null) {
                            tvNetwork.setVisibility(View.VISIBLE);
                            tvNetwork.setText(ipAddress);
                        }
                    }
                } catch (Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to show network information.");
                    }
                }

                // Compares the freshly loaded checkbox with the stored flag and pushes any
                // difference into preferences and LogManager. The return value is not used here.
                haveSettingsChanged();
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up the view for the developer settings dialog.");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
     * int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs the action whose label matches the clicked row. A null or empty label only writes a
        // verbose log, and any exception is logged as a warning that includes the row position.
        try {
            String setting = this.adapter.getItem(position);
            if (Strings.isNullOrEmpty(setting)) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Clicked item in developer settings is null.");
                }
            } else {
                if (setting.equals(DEV_OPTIONS_LIST.get(0))) {
                    // Resets the current user through the service manager, then shows a "Logged
                    // out" toast once that call returns.
                    LogoutHandler.resetUser(this.activity.getServiceManager(), null, true);

                    String logoutText = "Logged out";
                    WidgetUtil.makeToast(this.activity, logoutText, Toast.LENGTH_SHORT);
                } else if (setting.equals(DEV_OPTIONS_LIST.get(1))) {
                    try {
                        // Shows an indeterminate progress dialog, then hands the cache clearing to
                        // the cleanup executor. The runnable ends by messaging the completion
                        // handler, which dismisses this progress dialog, and the dismiss listener
                        // then shows the completion toast.
                        ProgressDialog progressDialog = ProgressDialog.show(this.activity, "Image Purging", "Purging images may take a bit, please wait.", true);
                        // The listener is attached before the work is queued so that it is in
                        // place when the handler dismisses the dialog.
                        progressDialog.setOnDismissListener(new ImagePurgeDismissListener(this));
                        // Created here, on the thread handling the click, so the handler is bound
                        // to that thread's looper.
                        ImagePurgeCompletionHandler closeProgressDialogHandler = new ImagePurgeCompletionHandler(this, progressDialog);

                        Runnable cleanAndCloseProgressDialog = new ImageCachePurgeRunnable(this, closeProgressDialogHandler);

                        Executor executor = ExecutorUtil.getCleanupTaskExecutor();
                        executor.execute(cleanAndCloseProgressDialog);
                    } catch (Throwable t) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(t, "Failed to purge image cache.");
                        }
                    }
                } else if (setting.equals(DEV_OPTIONS_LIST.get(2))) {
                    // Opens the diagnostics dialog through FragmentUtil under the tag
                    // "diagnostics".
                    NetworkDiagnosticsDialog diagnosticsDialog = new NetworkDiagnosticsDialog(this.activity);
                    FragmentUtil.showDialog(getFragmentManager(), diagnosticsDialog, "diagnostics");
                }
            }
        } catch (Throwable t) {
            // The position is logged so a failing row can be identified.
            LogManager.logWarning(t, "Failed to register click on Developer settings page for position %d.", position);
        }
    }

    /**
     * After the base stop, persists the checkbox: if it differs from the stored flag, both the
     * preferences and LogManager are switched to the new value.
     */
    @Override
    public void onStop() {
        super.onStop();
        haveSettingsChanged();
    }

    /**
     * Determines if the user has changed any settings on the dialog.
     *
     * @return True if settings have changed; otherwise false.
     */
    private boolean haveSettingsChanged() {
        // Treats the checkbox as the source of truth. When it differs from the stored flag, the
        // new value is saved, applied to LogManager and logged, and true is returned. Null
        // preferences, a checkbox field not yet set by setupView, or any exception all give false.
        try {
            boolean allowVerboseLoggingValue = this.allowVerboseLogging.isChecked();

            UiSharedPreferences uiPreferences = getMainActivity().getFrameworkApplication().getUiPrefs();
            if (uiPreferences != null) {
                if (allowVerboseLoggingValue != uiPreferences.getVerboseLoggingEnabled()) {
                    // Save the flag to shared preferences.
                    uiPreferences.setVerboseLoggingEnabled(allowVerboseLoggingValue);
                    // Applies the new value to the running LogManager as well as storing it, so
                    // verbose logging changes at once.
                    LogManager.setVerboseLogging(allowVerboseLoggingValue);
                    LogManager.logInfo("Verbose logging is now switched to: %s.", allowVerboseLoggingValue);
                    return true;
                }
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to determine if settings have changed.");
            }
        }
        return false;
    }
}
