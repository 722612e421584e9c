/*
 * Runs a network timing test from a one-entry options list and lets the user mail the result. On
 * the first onActivityCreated with an activity, a process-wide list of named URLs is built from
 * two comma-separated config strings, or from a fixed fallback set if reading config throws; every
 * later instance shares that list. Clicking "Timing Test" cancels any running TestTargetTask and
 * starts a new one, which issues five GET requests per target and publishes the growing report to
 * the output label. The finished report is logged and shown, and the report button becomes visible
 * so the user can send the text with phone info through an email chooser.
 */
package syvino.apps.sashimi.fragments.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.SettingsAdapter;
import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.widgets.FrameworkListView;
import syvino.services.content.IContextProvider;
import syvino.services.utils.QualityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the Diagnostics dialog for the app.
 */
public class NetworkDiagnosticsDialog extends SashimiSettingsDialog {
    /** Contains the items in the diagnostics list. */
    private static final List<String> DIAG_OPTIONS_LIST;
    /**
     * Static, so the targets are built once and reused by later dialogs. Null means the list has
     * not been built yet.
     */
    private static ArrayList<NetworkTestTarget> externalTestTargets;
    /*
     * Perform static initialization for this dialog.
     */
    static {
        // onItemClick starts the test only when the clicked label equals entry 0.
        DIAG_OPTIONS_LIST = Arrays.asList("Timing Test");
        externalTestTargets = null;
        
    }

    /** Contains the output of the network test. */
    private TextView outputTxtView;
    /** Contains the task used to run the network timing test. */
    private TestTargetTask testTask;
        
    /**
     * Creates a new instance of the {@link NetworkDiagnosticsDialog} class.
     */
    public NetworkDiagnosticsDialog() {
        super();
    }

    /**
     * Creates a new instance of the {@link NetworkDiagnosticsDialog} class with the specified {@link MainActivity}.
     */
    public NetworkDiagnosticsDialog(MainActivity mainActivity) {
        super(mainActivity);
    }


    /**
     * Returns the same layout that onCreateView inflates directly.
     */
    @Override
    protected final int getDialogLayout() {
        return R.layout.network_diagnostics_layout;
    }

    /**
     * Binds the output label, the options list and the report button from the current view. With
     * no view it does nothing, and exceptions are logged only when verbose logging is on. It is
     * called from onActivityCreated after the targets exist.
     */
    @Override
    protected final void setupView() {
        try {
            View view = getView();
            if (view != null) {
                FrameworkListView listView = (FrameworkListView) view.findViewById(R.id.network_diagnostics_options);
                this.outputTxtView = (TextView) view.findViewById(R.id.network_diagnostics_output);
                this.adapter = new SettingsAdapter(this.activity, DIAG_OPTIONS_LIST);
                
                // Mails the test output together with the phone info.
                Button reportButton = (Button) view.findViewById(R.id.network_diagnostics_report_button);
                // The report joins the output label's text, a dashed separator and the phone info
                // string, and falls back to "No timing info" when the label is empty. It is sent
                // through a chooser for an ACTION_SEND intent whose subject names the environment
                // type.
                reportButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            IContextProvider provider = NetworkDiagnosticsDialog.this.activity.getContextProvider();
                            Intent email = new Intent(Intent.ACTION_SEND);
                            String problemReport = "";
                            String phoneInfo = QualityUtil.getPhoneInfoString(provider);
                            String testInfo = (String) NetworkDiagnosticsDialog.this.outputTxtView.getText();
                            
                            if (Strings.isNullOrEmpty(testInfo)) {
                                testInfo = "No timing info";
                            }
                            problemReport = testInfo;
                            problemReport += "\n\n-----------------------------\n\n";
                            problemReport += phoneInfo;

                            email.setType("plain/text");
                            email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
                            email.putExtra(Intent.EXTRA_SUBJECT, "Network Diagnostics Info(" + provider.getEnvironmentType() + ")");
                            email.putExtra(Intent.EXTRA_TEXT, problemReport);

                            // Any failure while building or launching the intent is swallowed and
                            // logged only when verbose logging is on.
                            NetworkDiagnosticsDialog.this.startActivity(Intent.createChooser(email, "Send mail..."));
                        } catch (Throwable e) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(e, "Failed to send the timing report to studio.");
                            }
                        }
                    }
                });
                
                listView.setAdapter(this.adapter);
                listView.setOnItemClickListener(this);
                listView.setCacheColorHint(0);
            }
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up view for the network diagnostics dialog.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.network_diagnostics_layout, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated dialog, which the base class closes, has no settings to build the targets from.
        if (null == this.activity) {
            return;
        }

        // Built only once per process; later instances reuse the list even if the config values
        // change afterwards.
        if (externalTestTargets == null) {
            int size = 0;

            // populate list with default targets, if we can't load them from config
            String[] testTargetNames = null;
            String[] testTargetLocations = null;
            try {
                IContextProvider provider = this.getMainActivity().getContextProvider();
                // Reads comma-separated names and URLs, where each default holds one entry.
                // StringUtils.split treats a run of commas as one separator, so names and URLs are
                // paired purely by token position.
                testTargetNames = StringUtils.split(provider.getString("Diagnostics.Network.Target.Names", "Studio - Confluence"), ',');
                testTargetLocations = StringUtils.split(provider.getString("Diagnostics.Network.Target.Urls", "http://confluence.studio.example/RealTime/RealTimeService.svc/infrastructure/v1.0/monitoring/serviceStatus"), ',');
            } catch (Throwable t) {
                // If reading the config throws, five built-in name and URL pairs are used instead.
                testTargetNames = new String[] { "Studio - Confluence", "Google Play", "Akamai - Studio", "Facebook Mobile", "Sample Facebook Graph Call" };
                testTargetLocations = new String[] { "http://confluence.studio.example/RealTime/RealTimeService.svc/infrastructure/v1.0/monitoring/serviceStatus", "http://play.google.com", "http://media.studio.example/Images/content/StudioLogo.png", "http://m.facebook.com/", "https://graph.facebook.com/19292868552" };
            }

            // Only as many targets are made as the shorter array holds. For example, 3 names and 2
            // URLs give 2 targets, and the third name is dropped.
            if (testTargetNames.length > testTargetLocations.length) {
                size = testTargetLocations.length;
            } else {
                size = testTargetNames.length;
            }
            
            externalTestTargets = new ArrayList<NetworkTestTarget>(size);
            for (int i = 0; i < size; i++) {
                NetworkTestTarget nextTarget = new NetworkTestTarget(testTargetLocations[i], testTargetNames[i]);
                // Name i is paired with URL i.
                externalTestTargets.add(i, nextTarget);
            }
        }

        // The targets are built before setupView, so the list exists by the time the user can
        // click.
        this.setupView();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
     * int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the timing row restarts the test, and other rows do nothing. Any failure is
        // logged together with the position.
        try {
            String setting = this.adapter.getItem(position);
            if (!Strings.isNullOrEmpty(setting) && setting.equals(DIAG_OPTIONS_LIST.get(0))) {
                try {
                    List<NetworkTestTarget> targets = externalTestTargets;

                    try {
                        // A cancelled AsyncTask does not deliver onPostExecute, so the old run
                        // cannot overwrite the new run's final report. cancel(true) also
                        // interrupts its worker thread.
                        if (this.testTask != null && !this.testTask.isCancelled()) {
                            this.testTask.cancel(true);
                        }
                    } catch (Throwable t) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(t, "Error while stopping network timing test");
                        }
                    }
                    // An AsyncTask instance can run only once, so each click needs a fresh task.
                    this.testTask = new TestTargetTask();

                    // Java cannot create a generic array, so a raw List array is built and the
                    // unchecked warning is suppressed. The array carries the single shared target
                    // list.
                    @SuppressWarnings("unchecked")
                    List<NetworkTestTarget>[] params = new List[] { targets };
                    this.testTask.execute(params);
                } catch (Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to perform timing test");
                    }
                }
            }
        } catch (Throwable t) {
            LogManager.logWarning(t, "Failed to register click on Network diagnostics page for position %s.", position);
        }
    }

    
    /**
     * doInBackground runs off the UI thread while onProgressUpdate and onPostExecute run on it,
     * which is why only the latter two touch views.
     */
    private final class TestTargetTask extends AsyncTask<List<NetworkTestTarget>, String, String> {
        @Override
        protected void onProgressUpdate(String[] currentStatus) {
            // Each progress value is the whole report so far, so the label's text is replaced
            // rather than appended to.
            if (currentStatus != null && currentStatus.length != 0) {
                NetworkDiagnosticsDialog.this.outputTxtView.setText(currentStatus[0]);
            }
        }

        @Override
        protected void onPostExecute(String output) {
            // Empty output is ignored. Otherwise, if the view still exists, the finished report is
            // logged and shown, and the report button is made visible.
            if (!Strings.isNullOrEmpty(output)) {
                View view = NetworkDiagnosticsDialog.this.getView();
                if (view != null) {
                    LogManager.logInfo(output);
                    NetworkDiagnosticsDialog.this.outputTxtView.setText(output);
                    view.findViewById(R.id.network_diagnostics_report_button).setVisibility(View.VISIBLE);
                }
            }
        }
        
        @Override
        protected String doInBackground(List<NetworkTestTarget>... params) {
            String outputInfo = "";

            // Without a parameter the result is an error message, which onPostExecute shows in
            // place of a report.
            if (params == null || params.length == 0) {
                outputInfo = "Unable to start testing, task received null/invalid target info";
                LogManager.logError(outputInfo);
            } else {
                List<NetworkTestTarget> targets = params[0];

                // The report starts with a header line and gains one block per valid target.
                StringBuffer sb = new StringBuffer("5 tries per location.  Responses in milliseconds\n\n");
                
                for (NetworkTestTarget nextTarget : targets) {
                    if (nextTarget == null) {
                        LogManager.logWarning("Got null test target");
                        continue;
                    }

                    // A target with an empty title or URL is skipped with a warning and adds
                    // nothing to the report.
                    if (Strings.isNullOrEmpty(nextTarget.location) || Strings.isNullOrEmpty(nextTarget.title)) {
                         LogManager.logWarning("Test target contained invalid title/location");
                    } else {
                        sb.append("\n" + nextTarget.title + "\n");
                        // Publishing the title before the requests shows which target is being
                        // tested while the requests are in progress.
                        this.publishProgress(sb.toString());

                        HttpClient client = null;
                        
                        try {
                            List<Long> times = new ArrayList<Long>(3);
                            
                            // Each try uses a new DefaultHttpClient and measures wall-clock
                            // milliseconds around execute.
                            for (int i = 0; i < 5; i++) {
                                client = new DefaultHttpClient();
                                long start = System.currentTimeMillis();
                                HttpResponse response = client.execute(new HttpGet(nextTarget.location));
                                StatusLine statusLine = response.getStatusLine();
                                // A non-200 status records -1 and throws, which ends this target's
                                // tries. The catch below then writes an error line instead of the
                                // times.
                                if (statusLine.getStatusCode() != HttpStatus.SC_OK) { 
                                    times.add(-1L);
                                    throw new IOException(statusLine.getReasonPhrase());
                                } else { 
                                    times.add(System.currentTimeMillis() - start);
                                } 
                            }
                            
                            
                            if (times == null) {
                                sb.append("null\n");
                            } else {
                                // Times are joined with four spaces. For example, tries of 120,
                                // 95, 101, 98 and 110 ms give "\t120    95    101    98    110".
                                sb.append("\t" + Joiner.on("    ").join(times) + "\n");
                            }
                        } catch (Throwable t) {
                            LogManager.logWarning(t, "Error while testing: %s", nextTarget.location);
                            // Appends the exception's message, which is the status reason phrase
                            // for a non-200 reply, and testing moves on to the next target.
                            sb.append("Error while testing: " + t.getMessage() + "\n");
                        }
                        
                        this.publishProgress(sb.toString());
                    }
                }

                outputInfo = sb.toString();
            }

            return outputInfo;
        }
    }
    
    /**
     * Pairs a target URL, held in location, with its display title. The task reads both fields
     * directly.
     */
    private static final class NetworkTestTarget {
        
        public String location;
        public String title;
        
        public NetworkTestTarget(String location, String title) {
            this.location = location;
            this.title = title;
        }
    }
}
