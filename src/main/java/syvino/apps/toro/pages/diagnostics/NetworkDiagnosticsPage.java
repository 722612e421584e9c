/*
 * Diagnostics screen with two actions: listing the startup timings recorded by AppDiagnostics, and
 * timing repeated HTTP GETs to a set of targets on a background AsyncTask. The targets are read
 * once from configuration into a static list shared by all instances; if reading fails, a
 * hard-coded list is used. Both actions write to one output text view. The report button emails
 * that text plus phone info through a chooser. onStop and each new timing run cancel any task
 * still running first.
 */
package syvino.apps.toro.pages.diagnostics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.SettingsAdapter;
import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.services.utils.QualityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkDiagnosticsPage extends ToroActivity implements AdapterView.OnItemClickListener {
    /**
     * The order matters: onItemClick matches the clicked item against index 0 for startup timings
     * and index 1 for the timing test.
     */
    private static final List<String> DIAGNOSTICS_OPTIONS = Arrays.asList("Startup", "Timing Test");

    private TextView output;
    /**
     * Holds the latest timing task so stopTest can cancel it; a new task replaces it on each run.
     */
    private TestTargetTask testTask;
    private SettingsAdapter adapter = null;
    /**
     * Static, so the parsed targets outlive a single page instance and are built only while this
     * field is still null.
     */
    private static ArrayList<NetworkTestTarget> externalTestTargets = null;

    @Override
    public final int getContentView() {
        return R.layout.network_diagnostics_layout;
    }

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (externalTestTargets == null) {
            String[] titles, locations;

            try {
                final String szDelimiter = ",";
                // Names and URLs are comma-separated config strings paired by position, so the nth
                // name labels the nth URL; each getString call is given a one-entry default.
                titles = StringUtils.split(getFrameworkApplication().getContextProvider().getString("Diagnostics.Network.Target.Names", "Status - Confluence"), szDelimiter);
                locations = StringUtils.split(getFrameworkApplication().getContextProvider().getString("Diagnostics.Network.Target.Urls", "http://status.example/RealTime/RealTimeService.svc/infrastructure/v1.0/monitoring/serviceStatus"), szDelimiter);
            } catch (final Throwable thr) {
                // Used only if reading the config throws; the five names pair with the five URLs
                // by position.
                titles = new String[] {"Status - Confluence", "Google Play", "Akamai - Media", "Facebook Mobile", "Sample Facebook Graph Call"};
                locations = new String[] {"http://status.example/RealTime/RealTimeService.svc/infrastructure/v1.0/monitoring/serviceStatus", "http://play.google.com", "http://media.example/Images/content/Logo.png", "http://m.facebook.com/", "https://graph.facebook.com/19292868552"};
            }

            // Only as many targets are built as the shorter array holds; for example, 3 names and
            // 2 URLs give 2 targets, and the third name is dropped.
            int canonicalArrayCount = titles.length > locations.length ? locations.length : titles.length;
            externalTestTargets = new ArrayList<NetworkTestTarget>(canonicalArrayCount);

            for (int count = 0; count < canonicalArrayCount; count++) {
                // The constructor takes the location first and the title second.
                final NetworkTestTarget target = new NetworkTestTarget(locations[count], titles[count]);
                externalTestTargets.add(count, target);
            }
        }

        output = (TextView) ViewUtil.getView(this, R.id.network_diagnostics_output);

        ViewUtil.setOnClickListenerForView(this, R.id.network_diagnostics_report_button, new View.OnClickListener() {
           public void onClick(final View v) {
               final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

               final String phoneInfo = QualityUtil.getPhoneInfoString(getFrameworkApplication().getContextProvider());

               // Empty output becomes a placeholder before the separator line and the phone info
               // are appended.
               String bodyText = (String) output.getText();
               if (Strings.isNullOrEmpty(bodyText)) bodyText = "No timing info";

               bodyText += "\n\n-----------------------------\n\n" + phoneInfo;

               intent.setType("plain/text");
               intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@diagnostics.example" });
               // The subject carries the environment type from the config, so reports from
               // different environments can be told apart.
               intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Diagnostics Info (" + getFrameworkApplication().getContextProvider().getConfig().getEnvironmentType() + ")");
               intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
               startActivity(Intent.createChooser(intent, "Send mail..."));
           }
        });

        FrameworkListView list = (FrameworkListView) ViewUtil.getView(this, R.id.network_diagnostics_options);

        if (list == null) {
            if (LogManager.getVerboseLogging()) LogManager.logVerbose("list is null");
        } else {
            adapter = new SettingsAdapter(this, DIAGNOSTICS_OPTIONS);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            // A cache color hint of 0 makes the list's scroll cache transparent, so it blends with
            // the background behind it.
            list.setCacheColorHint(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Requests cancellation of any running timing task; a cancelled AsyncTask does not call
        // onPostExecute, so the final report is never shown.
        stopTest();
    }

    public void onItemClick (final AdapterView<?> adapterView, final View selectedView, final int index, final long id) {
        try {
            // Any error in this handler, including a failed lookup, falls to the outer catch and
            // is logged as a warning with the index.
            final String clickedSetting = adapter.getItem(index);

            if (!Strings.isNullOrEmpty(clickedSetting)) {
                if (clickedSetting.equals(DIAGNOSTICS_OPTIONS.get(0))) {
                    // Display startup timings

                    try {
                        final StringBuilder strBuilder = new StringBuilder();

                        // Each event adds one line, name : duration ms; for example, an event
                        // lasting 120 gives "name : 120ms".
                        for (final Pair<String, AppDiagnostics.DurationEntry> durationEntry : AppDiagnostics.getTimedEvents()) {
                            strBuilder.append(durationEntry.first);
                            strBuilder.append(" : ");
                            strBuilder.append(durationEntry.second.getDuration());
                            strBuilder.append("ms\n");
                        }

                        output.setText(strBuilder.toString());

                        ViewUtil.visible(this, R.id.network_diagnostics_report_button);
                    } catch (final Throwable thr) {
                        if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to display startup durations");
                    }
                } else if (clickedSetting.equals(DIAGNOSTICS_OPTIONS.get(1))) {
                    try {
                        // Reads the shared static list, which is passed as the task's only varargs
                        // argument.
                        final ArrayList<NetworkTestTarget> targets = externalTestTargets;

                        // Cancels the previous run first, so two tasks never write progress to the
                        // output at the same time.
                        stopTest();

                        // Start the target task
                        testTask = new TestTargetTask();
                        testTask.execute(targets);
                    } catch (final Throwable thr) {
                        if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to perform timing test");
                        WidgetUtil.makeToast(this, "Failed to perform timing test", Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (final Throwable thr) {
            LogManager.logWarning(thr, "Failed to register click on Network diagnostics page for position %s.", index);
        }
    }

    private void stopTest() {
        try {
            // Skips tasks that are already cancelled; calling cancel on a finished task just
            // returns false.
            if (testTask != null && !testTask.isCancelled()) {
                testTask.cancel(true);
            }
        } catch (final Throwable thr) {
            // Don't rethrow, we're just stopping
            if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Error while stopping network timing test");
        }
    }

    /**
     * Plain holder with public mutable fields; doInBackground skips any target with a null or
     * empty title or location.
     */
    private static final class NetworkTestTarget {
        public String title;
        public String location;

        public NetworkTestTarget(final String location, final String title) {
            this.location = location;
            this.title = title;
        }
    }

    /**
     * doInBackground runs on a worker thread and publishes the whole report so far after each
     * target; the final text goes to onPostExecute on the UI thread.
     */
    private final class TestTargetTask extends AsyncTask<List<NetworkTestTarget>, String, String> {

        @Override
        protected void onPostExecute(final String result) {
            // A null result comes only from a failure before the buffer exists; in that case the
            // output keeps the last progress text.
            if (!Strings.isNullOrEmpty(result)) {
                LogManager.logInfo(result);
                output.setText(result);

                ViewUtil.visible(NetworkDiagnosticsPage.this, R.id.network_diagnostics_report_button);
            }
        }

        @Override
        protected void onProgressUpdate(final String... texts) {
            // Only the first string is used; each published string holds the full report so far,
            // so it replaces the text instead of adding to it.
            if (texts != null && texts.length != 0) {
                output.setText(texts[0]);
            }
        }

        @Override
        protected String doInBackground (final List<NetworkTestTarget>... targetList) {
            StringBuffer strBuffer = null;

            try {
                // Names the worker thread while the test runs; the finally block clears the name
                // whatever the outcome.
                Thread.currentThread().setName("AsyncTask[NetworkDiagnostics - TestTarget]");

                if (targetList == null || targetList.length == 0) {
                    final String error = "Unable to start testing, task received null/invalid target info";
                    LogManager.logError(error);

                    // The error text is returned as the result, so onPostExecute shows it in the
                    // output.
                    return error;
                }

                final List<NetworkTestTarget> targets = targetList[0];
                // The header promises five tries, matching the loop bound below.
                strBuffer = new StringBuffer("5 tries per location.  Responses in milliseconds\n\n");
                NetworkTestTarget target;

                for (final Iterator<NetworkTestTarget> iter = targets.iterator(); iter.hasNext(); ) {
                    target = iter.next();

                    if (target == null) {
                        if (LogManager.getVerboseLogging()) LogManager.logVerbose("Got null test target");
                    } else if (!Strings.isNullOrEmpty(target.location) && !Strings.isNullOrEmpty(target.title)) {
                        strBuffer.append("\n" + target.title + "\n");
                        publishProgress(strBuffer.toString());

                        try {

                            // Run through a batch of tries
                            long startTime;
                            // A capacity of 3 is only the starting size; the list grows as all
                            // five tries are added.
                            final List<Long> results = new ArrayList<Long>(3);
                            // Each try uses a new DefaultHttpClient, and its time runs from just
                            // before execute until the status code is checked; the response body
                            // is never read.
                            for (short count = 0; count < 5; count++) {
                                startTime = System.currentTimeMillis();

                                final HttpResponse response = new DefaultHttpClient().execute(new HttpGet(target.location));
                                final StatusLine status = response.getStatusLine();

                                // A non-200 status records -1 and then throws, so the remaining
                                // tries for this target are skipped and the catch prints only the
                                // server's reason phrase instead of the numbers.
                                if (status.getStatusCode() == HttpStatus.SC_OK) {
                                    results.add(System.currentTimeMillis() - startTime);
                                } else {
                                    // Set the result to be bad
                                    results.add(-1L);

                                    throw new IOException(status.getReasonPhrase());
                                }
                            }

                            if (results == null) {
                                strBuffer.append("null\n");
                            } else {
                                // Five successes print as a tab followed by the times joined by
                                // four spaces, for example "\t120    95    101    98    110".
                                strBuffer.append("\t" + Joiner.on("    ").join(results) + "\n");
                            }
                        } catch (final Throwable tbl) {
                            if (LogManager.getVerboseLogging()) LogManager.logVerbose(tbl, "Failed to test: %s", target.location);

                            // Any failure, including network errors, adds one line with the
                            // exception message, and the loop moves on to the next target.
                            strBuffer.append("Failed to test: " + tbl.getMessage() + "\n");
                        }

                        publishProgress(strBuffer.toString());
                    } else {
                        if (LogManager.getVerboseLogging()) LogManager.logVerbose("Test target contained invalid title/location");
                    }
                }
            } catch (final Throwable thr) {
                // Just stop and return what was collected so far
            } finally {
                Thread.currentThread().setName("");
            }

            // Returns null only if the outer try failed before the buffer was created; otherwise
            // it returns everything collected so far.
            return strBuffer == null ? null : strBuffer.toString();
        }
    }
}
