package syvino.apps.sashimi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nostra13.universalimageloader.core.ImageLoader;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.services.ServiceManager;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a base fragment in Sashimi application.
 */
@SuppressWarnings("JavaDoc")
public abstract class SashimiFragment
        extends AppFragment {
    //
    //  protected data
    //
    protected View fragmentView;
    /**
     * Ensures init runs once per fragment instance, on its first onStart.
     */
    protected boolean initialized = false;

    //
    //  private data
    //
    private AnalyticsService analyticsService;
    private ServiceManager serviceManager;

    protected void init() {
        // intentionally blank to be overridden
    }

    protected void display() {
        // intentionally blank to be overridden
    }

    /**
     * 0 means no layout, and onCreateView then returns null.
     */
    protected int getFragmentLayout() {
        return 0;
    }

    public final MainActivity getMainActivity() {
        //
        //  get the main  activity
        //
        final FragmentActivity activity = getActivity();
        // The cast throws if the host activity is not a MainActivity.
        return (MainActivity) activity;
    }

    public final SashimiFragmentManager getSashimiFragmentManager() {
        final MainActivity activity = getMainActivity();
        return (activity == null) ? null : activity.getSashimiFragmentManager();
    }

    /**
     * Null until onAttach stores the manager from a MainActivity host. Callers that dereference it
     * rely on their own catch blocks.
     */
    public final ServiceManager getServiceManager() {
        ServiceManager result = serviceManager;
        if (result == null) {
            LogManager.logWarning("Unable to return valid ServiceManager instance, instance is null");
            result = null;
        }

        return result;
    }

    @Override
    public void onAttach(final Activity activity) {
        //
        //  initialize
        //
        super.onAttach(activity);

        //
        //  get service manager
        //
        try {
            // A non-MainActivity host makes the cast throw; that is caught and logged here.
            if (getMainActivity() != null) {
                serviceManager = getMainActivity().getServiceManager();
            }
        } catch (final Throwable ex) {
            LogManager.logError(ex, "Exception while storing reference to service manager");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        //
        //  create the view if the fragment layout has been set
        //
        View result = null;
        if (getFragmentLayout() != 0) {
            try {
                //
                //  allocate view only once
                //
                if (fragmentView == null) {
                    fragmentView = inflater.inflate(getFragmentLayout(), container, false);
                } else {
                    //
                    //  first detach from the parent view
                    //
                    final ViewParent parent = fragmentView.getParent();
                    final ViewGroup viewGroup = (ViewGroup) parent;
                    if (viewGroup != null) {
                        viewGroup.removeView(fragmentView);
                    }
                }
            } catch (final Throwable t) {
                //
                //  log error
                //
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(t, "SashimiFragment: [onCreateView] Exception.");
                }
            }

            // If inflation throws, this returns the previous view, which is null on first
            // creation.
            result = fragmentView;
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // initialize fragment
        super.onCreate(savedInstanceState);

        //
        //  override title and menu items
        //
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        //
        //  clear loader state
        //
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Stops the shared image loader's pending work whenever any fragment starts.
        imageLoader.stop();

        //
        //  initialize instance
        //
        super.onStart();
        if (!initialized) {
            //
            //  do post-creation initialization
            //
            init();
            initialized = true;
        }
    }

    @Override
    public void onResume() {
        //
        //  initialize fragment values
        //
        super.onResume();

        //
        //  display the fragment values
        //
        display();
    }

    @Override
    public void onStop() {
        //
        //  initialize instance
        //
        super.onStop();

        //
        //  cancel any previous network task
        //
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    getServiceManager().cancelNetworkRequests(SashimiFragment.this, false);
                } catch (final Throwable t) {
                    //
                    //  log the error
                    //
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to cancel network requests.");
                    }
                }
            }
        };
        ExecutorUtil.getCleanupTaskExecutor().execute(task);
    }

    public final void hideLoadingIndicator() {
        try {
            //
            //  get the fragment manager
            //
            final SashimiFragmentManager manager = getSashimiFragmentManager();
            if (manager != null) {
                manager.hideLoadingIndicator();
            }
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "SashimiFragment: [hideLoadingIndicator] Exception.");
            }
        }
    }

    public final void trackClickEvent(final String targetName) {
        try {
            // Fetched once and cached. A null service manager throws here and is caught below.
            if (analyticsService == null) {
                analyticsService = getServiceManager().getAnalyticsService();
            }
            final AnalyticsEventType type = AnalyticsEventType.CLICK;
            final Map<AnalyticsEventParamName, String> params = new HashMap<>();
            params.put(AnalyticsEventParamName.GENERIC_EVENT_DATA, targetName);
            if (this == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Fragment is null.");
                }
            } else {
                // The event is keyed by the concrete subclass's simple name.
                analyticsService.trackEvent(getClass().getSimpleName(), type, params);
            }
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "SashimiFragment: [trackClickEvent] Exception.");
            }
        }
    }
}
