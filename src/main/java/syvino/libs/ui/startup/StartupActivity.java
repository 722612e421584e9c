/*
 * Runs the startup splash screen: it starts a loading animation, may show a partner splash image,
 * reads the launch intent, and may play a video splash ad through the IMA SDK before moving on.
 * The ad path and session startup finish in either order and meet in sessionInitiated.
 * adDisplayState and isSessionInitiated are shared between the ad callbacks and that method. While
 * the state is STARTUP or AD_PLAYING, a session completion is only recorded. Once the ad finishes
 * or is skipped, onStart or postAdDisplay replays it. That replay tracks analytics and hands
 * control to the flow manager, which may first show an initial dialog.
 */
package syvino.libs.ui.startup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.common.base.Strings;

import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.contexts.SyvinoContext;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.SystemUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.UiApplication;
import syvino.libs.ui.ads.AdDisplayState;
import syvino.libs.ui.ads.AdPlayer;
import syvino.libs.ui.ads.TrackingVideoView;
import syvino.libs.ui.dialogs.DisconnectDialog;
import syvino.libs.ui.dialogs.MarketRateAppDialog;
import syvino.libs.ui.dialogs.UpdateAppDialog;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.libs.ui.utils.AnimationUtil;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.ActivityManager;
import syvino.services.app.GameStartupActivity;
import syvino.services.app.StartupSequence;
import syvino.services.content.IContextProvider;
import syvino.services.entities.StartupInitializationResult;
import syvino.services.handlers.GameServiceStartupHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity registers itself as the IMA error, event and loaded listener and as the ad player's
 * completion callback, so all ad results come back through its own methods.
 */
public class StartupActivity extends GameStartupActivity implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, TrackingVideoView.CompleteCallback {
    /**
     * Set in onStart from the intent extra and read later inside the runnable that
     * sessionInitiated posts to the UI thread. Only a positive value routes startup to game
     * details; 0 means no shortcut.
     */
    private volatile long showGameDetailsAppId = 0L;
    private BackgroundSettingTask backgroundTask = null;
    /**
     * Startup duration is measured from this instant and compared against the 5000 ms dialog
     * threshold. onRestart resets it so a returning visit is timed afresh.
     */
    private Date creationTime = new Date();
    StartupFlowManager flowManager = null;
    private StartupAnalyticsManager startupAnalyticsManager = null;
    private StartupWorker startupWorker = null;
    /**
     * True when the session finished while the ad was still pending; onStart and postAdDisplay
     * call sessionInitiated again when it is set.
     */
    private boolean isSessionInitiated = false;
    /**
     * Starts at STARTUP so that a session completion arriving before the ad decision is held back
     * rather than acted on.
     */
    private AdDisplayState adDisplayState = AdDisplayState.STARTUP;

    protected AdsLoader adsLoader;
    protected AdsManager adsManager;
    protected AdPlayer videoPlayer;
    protected FrameLayout videoHolder;
    protected ImaSdkFactory sdkFactory;
    protected ImaSdkSettings sdkSettings;
    protected AdDisplayContainer container;
    protected boolean isAdPlaying;
    protected boolean isAdStarted;
    protected boolean contentStarted = false;

    /**
     * Failures are logged and swallowed, so this can be called from every exit path, and more than
     * once, without interrupting navigation.
     */
    protected final void endAnimation() {
        if (null != backgroundTask) {
            try {
                backgroundTask.turnOff();
            } catch (Throwable e) {
                LogManager.logVerbose(e, "Failed to end background animation");
            }
        }
    }

    /**
     * Narrows the base application type; the cast throws ClassCastException if the running
     * application is not a UiApplication.
     */
    @Override
    public final UiApplication getFrameworkApplication() {
        return (UiApplication) super.getFrameworkApplication();
    }

    /**
     * A new handler is built on each call; every reported error is logged and then turned into the
     * no-connectivity dialog.
     */
    @Override
    public final NetworkErrorHandler getNetworkErrorHandler() {
        return new NetworkErrorHandler() {
            @Override
            public final void onError(Throwable error) {
                LogManager.logVerbose(error, "Failure encountered.");
                StartupActivity.this.handleNoConnectivity();
            }
        };
    }

    @Override
    protected final String getNoConnectivityMessage() {
        return getResources().getString(R.string.no_network_found);
    }

    /**
     * Package-private so other classes in this package can reach the startup handler inherited
     * from the base activity.
     */
    final GameServiceStartupHandler getServiceStartupHandler() {
        return mServiceStartupHandler;
    }

    /**
     * Posted to the UI thread because the error handler may be invoked off it. The dialog appears
     * only while a current activity is registered. Any button dismisses it and starts a fresh
     * StartupSequence, retrying the whole startup.
     */
    @Override
    protected final void handleNoConnectivity() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (getContextProvider().getCurrentActivity() != null) {
                    new DisconnectDialog(StartupActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StartupSequence sequence = new StartupSequence(StartupActivity.this, getServiceManager());
                            sequence.start();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * The three helpers are created before super.onCreate so they exist when the base class begins
     * startup; the null checks keep instances that already exist. Phones are locked to portrait,
     * while tablets keep the default orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppDiagnostics.startTimer("StartupActivity:onCreate");

        if (!AppUtil.isTablet(FrameworkApplication.getContext()))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (flowManager == null) {
            flowManager = getFrameworkApplication().getStartupFlowManager(this);
        }
        if (startupAnalyticsManager == null) {
            startupAnalyticsManager = new StartupAnalyticsManager(this);
        }
        if (startupWorker == null) {
            startupWorker = new StartupWorker(this);
        }

        super.onCreate(savedInstanceState);
        AppDiagnostics.stopTimer("StartupActivity:onCreate");
    }

    /**
     * Coming back to this activity does not wait for session initialization again. It resets the
     * timer, stops the background animation, checks the app version and advances the flow
     * directly.
     */
    @Override
    protected void onRestart() {
        creationTime = new Date();
        super.onRestart();
        endAnimation();

        validateAppVersion();
        flowManager.goToNextScreen();
    }

    /**
     * The layout is set on every start. It must come first because the animation, the partner
     * image and the ad container are all looked up inside it.
     */
    @Override
    protected void onStart() {
        AppDiagnostics.startTimer("StartupActivity:onStart");

        super.onStart();
        setContentView(R.layout.splash_screen_basic);

        ImageView view = (ImageView) ViewUtil.getView(this, R.id.startup_header_loading);
        if (null != view) {
            AnimationUtil.startLoadingAnimation(view);
        }

        // Show partner splash if we need to...
        try {
            IContextProvider contextProvider = getFrameworkApplication().getContextProvider();
            SyvinoContext syvinoContext = this.getSyvinoContext();

            // A build-configured tracking value takes precedence; only when it is null or empty
            // does the context's tracking value decide the partner splash.
            String tVal = contextProvider.getConfig().getString("Custom.Build.TrackingValue");

            if (Strings.isNullOrEmpty(tVal)) {
                // Get our tracking value for the partnership
                tVal = syvinoContext.getTrackingValue();
            }

            if (tVal != null) {
                int imageId = 0;

                // Only this one tracking value maps to a partner image. Any other value leaves
                // imageId at 0, and the partner view keeps whatever state the layout gave it.
                if (tVal.equals("EEM3GjRH6i")) {    // Partner tracking value
                    imageId = R.drawable.splash_screen_airtel;
                }

                // Display our partnership splash if we are setup on it...
                ImageView imv = (ImageView) ViewUtil.getView(this, R.id.partnerSplash);
                if (imageId != 0 && imv != null) {
                    imv.setImageResource(imageId);
                    imv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            LogManager.logVerbose(e, "Unable to display partner splash image");
        }

        // Handle intent...
        Intent intent = getIntent();
        // getLongExtra returns 0 when the extra is absent, so without the shortcut extra the
        // normal flow is used. Both managers parse the intent only when extras exist.
        if (null != intent && null != intent.getExtras()) {
            try {
                showGameDetailsAppId = intent.getLongExtra("syvino.services.customintents.SHOW_GAME_DETAILS", 0L);
            } catch (Throwable e) {
                LogManager.logError(e, "Failed to get startup application id from intent.");
            }

            startupAnalyticsManager.parseStartupIntent(intent);
            flowManager.parseStartupIntent(intent);
        }

        // Load the splash ad after a short delay if it may be shown
        if (canShowAd()) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Can show ad");
            }

            new DelayedAdLoadingTask().execute(0);
        } else {
            adDisplayState = AdDisplayState.DONE_AD_DID_NOT_PLAY;

            if (isSessionInitiated) {
                sessionInitiated();
            }
        }

        AppDiagnostics.stopTimer("StartupActivity:onStart");
    }

    /**
     * Sleeps 500 ms on a background thread, then builds the player, loader, container and request
     * on the UI thread in onPostExecute. The argument passed to execute is ignored.
     */
    private final class DelayedAdLoadingTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... objects) {
            return delayBeforeAd();
        }

        @Override
        protected final void onPostExecute(Object object) {
            try {
                videoHolder = (FrameLayout) ViewUtil.getView(StartupActivity.this, R.id.splash_videoHolder);

                // The player and SDK settings are kept across starts, while the loader and display
                // container are created anew each time an ad is requested.
                if (videoPlayer == null) {
                    videoPlayer = new AdPlayer(StartupActivity.this);
                    videoPlayer.setCompletionCallback(StartupActivity.this);
                }

                videoHolder.addView(videoPlayer);
                sdkFactory = ImaSdkFactory.getInstance();

                if (sdkSettings == null) {
                    sdkSettings = sdkFactory.createImaSdkSettings();
                }

                adsLoader = sdkFactory.createAdsLoader(StartupActivity.this, sdkSettings);
                adsLoader.addAdErrorListener(StartupActivity.this);
                adsLoader.addAdsLoadedListener(StartupActivity.this);

                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("Requesting ads");
                }

                AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
                StartupActivity.this.container = container;
                container.setPlayer(videoPlayer);
                container.setAdContainer(videoPlayer.getUiContainer());

                AdsRequest request = sdkFactory.createAdsRequest();
                // This is the same configuration key that canShowAd requires to be non-empty
                // before this task is started.
                String tagUrl = getFrameworkApplication().getContextProvider().getString("Mobile.Toro.Ads.SplashScreen.TagUrl", "");
                String timestamp = Long.toString(new Date().getTime());

                // Fill the cache-busting placeholders of the tag url
                tagUrl = tagUrl.replace("%random%", timestamp);
                // All three placeholder spellings get the same millisecond value. If the current
                // time is 123456 ms, a tag containing both [random] and [timestamp] ends up with
                // 123456 in both places.
                tagUrl = tagUrl.replace("[random]", timestamp);
                tagUrl = tagUrl.replace("[timestamp]", timestamp);
                request.setAdTagUrl(tagUrl);

                request.setAdDisplayContainer(container);
                // The outcome arrives asynchronously through onAdsManagerLoaded on success or
                // onAdError on failure.
                adsLoader.requestAds(request);
            } catch (Throwable throwable) {
                // Any failure while setting up the ad marks it as not played and calls
                // postAdDisplay, so startup is never left waiting on an ad that cannot load.
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(throwable, "Failed to initialize ad display.");
                }

                adDisplayState = AdDisplayState.DONE_AD_DID_NOT_PLAY;
                postAdDisplay();
            }
        }

        /**
         * An interrupted sleep is only logged; null is returned either way, so onPostExecute
         * always runs and the ad is still requested.
         */
        private Void delayBeforeAd() {
            try {
                Thread.sleep(500);
            } catch (Throwable t) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(t, "Failed to delay closing loading view.");
                }
            }

            return null;
        }
    }

    /**
     * Stops both the background animation and the header loading animation; onStart restarts the
     * loading animation when the activity becomes visible again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        endAnimation();

        ImageView view = (ImageView) ViewUtil.getView(this, R.id.startup_header_loading);
        if (null != view) {
            AnimationUtil.stopLoadingAnimation(view);
        }
    }

    /**
     * Only a NullPointerException from the base implementation is swallowed, and logged when
     * verbose; any other exception still propagates.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (NullPointerException npr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Null pointer exception trying to set activewebview %s", npr);
            }
        }
    }

    /**
     * Called when the session finishes, and again from onStart or postAdDisplay when
     * isSessionInitiated is set. While an ad is pending or playing, it only sets the flag and
     * returns. Otherwise it runs background initialization and the rate and update checks on the
     * calling thread, then posts navigation to the UI thread.
     */
    @Override
    protected final void sessionInitiated() {
        final boolean isSuccess = getFrameworkApplication().isInitializationSuccess();
        final StartupInitializationResult result = new StartupInitializationResult();

        isSessionInitiated = true;
        if ((AdDisplayState.AD_PLAYING != adDisplayState) && (AdDisplayState.STARTUP != adDisplayState)) {
            // The flow runs once per session completion; later onStart or postAdDisplay calls do
            // not run it again.
            isSessionInitiated = false;
            if (isSuccess) {
                try {
                    // If background initialization throws, the outer catch skips the rate and
                    // update checks, and result keeps its default values.
                    startupWorker.doBackgroundInitialization();

                    // Store for display later.
                    try {
                        if (flowManager.isDefaultLaunch()) {
                            // With AD_PLAYING already excluded above, a splash ad that actually
                            // played in this run suppresses the rate-app prompt. Otherwise the
                            // dialog's own requirements decide.
                            result.setShouldRateApp((AdDisplayState.AD_PLAYING != adDisplayState) && (AdDisplayState.DONE_AD_DID_PLAY != adDisplayState) &&
                                    MarketRateAppDialog.checkRequirements(getFrameworkApplication()));
                            result.setAppUpdateAvailable(UpdateAppDialog.checkRequirements(getFrameworkApplication()));
                        }
                    } catch (Throwable e) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(e, "Failed to do background initialization.");
                        }
                    }
                } catch (Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "Failed to handle session initiation.");
                    }
                }

            }

            // On success this runnable records analytics and then takes one of three routes. On
            // failure it shows a toast for 2000 ms and finishes the activity with no retry.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (isSuccess) {
                        try {
                            long elapsedTime = 0;

                            try {
                                // Example: created at time T and reaching this line at T plus 3200
                                // ms gives 3200. That is below the 5000 ms threshold, so extra
                                // dialogs are allowed.
                                elapsedTime = (new Date()).getTime() - creationTime.getTime();
                            } catch (Throwable e) {
                                LogManager.logWarning(e, "Failed to get startup time.");
                            }

                            // Each analytics call has its own try block so one failure does not
                            // stop the rest. If the code lookup throws, appCode stays 0 and the
                            // version name stays empty in the version event.
                            AnalyticsService analyticsService = getFrameworkApplication().getServiceManager().getAnalyticsService();
                            if (null != analyticsService) {
                                int appCode = 0;
                                String appVerision = "";
                                try {
                                    appCode = AppUtil.getInstalledAppCode(StartupActivity.this);
                                    appVerision = AppUtil.getInstalledAppVersionName(StartupActivity.this);
                                    analyticsService.trackAppVersion(appVerision);
                                } catch (Throwable e) {
                                    LogManager.logWarning(e, "Failed to get/track app code");
                                }

                                try {
                                    logVerbose("Elapsed startup time: %dms.", elapsedTime);
                                    Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
                                    params.put(AnalyticsEventParamName.DURATION, Long.toString(elapsedTime));
                                    analyticsService.trackEvent(StartupActivity.this, AnalyticsEventType.STARTUP_TIME, params);
                                } catch (Throwable e) {
                                    LogManager.logWarning(e, "Failed to track startup time.");
                                }

                                try {
                                    Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
                                    params.put(AnalyticsEventParamName.APP_VERSION_CODE, Integer.toString(appCode));
                                    params.put(AnalyticsEventParamName.APP_VERSION_NAME, appVerision);
                                    analyticsService.trackEvent(StartupActivity.this, AnalyticsEventType.APP_VERSION, params);
                                } catch (Throwable e) {
                                    LogManager.logWarning(e, "Failed to track app version.");
                                }

                                try {
                                    String trackingId = null;
                                    Long userId = 0L;
                                    String externalId = null;
                                    // The user is tracked by the session UId and the external
                                    // notify key, with a user id of 0.
                                    trackingId = getFrameworkApplication().getSessionData().getUId();
                                    externalId = getFrameworkApplication().getExternalNotifyKey();
                                    analyticsService.trackUser(trackingId, userId, externalId);
                                } catch (Throwable e) {
                                    LogManager.logWarning(e, "Failed to track user");
                                }
                            }

                            // Without a flow manager the default action starts directly. A
                            // positive shortcut id opens game details from the flow manager's
                            // startup activity. Otherwise the normal flow runs, with an optional
                            // first dialog.
                            if (null == flowManager) {
                                ActivityManager.Instance.startAction(StartupActivity.this, getFrameworkApplication().getDefaultAction(), true);
                            } else if (0L < showGameDetailsAppId) {
                                // This is a shortcut to an application.
                                endAnimation();

                                final long appId = showGameDetailsAppId;
                                final GameDetailsInitialData initData = new GameDetailsInitialData(appId, UserAppRelationSource.DEVICE_NOTIFICATION);
                                ActivityManager.Instance.startAction(flowManager.getStartupActivity(), ActionType.GAME_DETAILS, initData);
                            } else {
                                // The boundary is exclusive: 4999 ms still allows the extra
                                // dialogs, while 5000 ms or more skips them.
                                boolean showExtraDialogs = elapsedTime < 5000L;

                                if (!showExtraDialogs && LogManager.getVerboseLogging()) {
                                    LogManager.logVerbose("Initialization took too long, not showing extra dialogs.");
                                }

                                Dialog dialog = null;

                                if (null != result) {
                                    if (showExtraDialogs) {
                                        // Any button other than positive stops the animation and
                                        // advances the flow. The positive button only dismisses
                                        // the dialog, and this callback does nothing further.
                                        dialog = flowManager.getInitialDialog(result, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface di, int which) {
                                                try {
                                                    di.dismiss();
                                                } catch (Throwable e) {
                                                }

                                                if (DialogInterface.BUTTON_POSITIVE != which) {
                                                    endAnimation();
                                                    flowManager.goToNextScreen();
                                                }
                                            }
                                        });
                                    }

                                    // The update notification is handled even when initialization
                                    // was too slow for the extra dialogs.
                                    if (result.getAppUpdateAvailable()) {
                                        flowManager.handleUpdateAppNotification();
                                    }
                                }

                                // Without a dialog to show, startup moves straight to the next
                                // screen.
                                if (null != dialog) {
                                    dialog.show();
                                } else {
                                    endAnimation();
                                    flowManager.goToNextScreen();
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure while routing still ends the animation and advances the
                            // flow, so a broken step does not leave the user on the splash.
                            LogManager.logError(e, "Failed to handle wait task execution complete.");
                            endAnimation();
                            flowManager.goToNextScreen();
                        }
                    } else {
                        WidgetUtil.makeToast(StartupActivity.this, "Failed to initialize application.", 2000);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Every condition must hold: a default launch on a non-tablet, an API level above 10, a
     * non-zero launch interval the launch count divides, a non-empty tag URL, and ads enabled in
     * UI preferences. Any exception yields false.
     */
    private boolean canShowAd() {
        boolean isAllowed = false;

        try {
            if (!flowManager.isDefaultLaunch() || AppUtil.isTablet(FrameworkApplication.getContext())) {
                LogManager.logWarning("Cannot show ad, tablet or non-default startup");
            } else if (!osSupportsAds()) {
                LogManager.logWarning("Cannot show ad, OS version too old");
            } else {
                int launch = getFrameworkApplication().getLaunchCount();
                int showOnNthLaunch = getFrameworkApplication().getContextProvider().getInt("Mobile.Toro.Ads.SplashScreen.ShowOnNthLaunch", 0);

                // Zero disables the ad and also avoids a modulo by zero below.
                if (showOnNthLaunch == 0) {
                    LogManager.logWarning("Cannot show ad, disabled");
                } else if (launch % showOnNthLaunch != 0) {
                    LogManager.logWarning("Cannot show ad, not on correct launch #");
                } else {
                    String tagUrl = getFrameworkApplication().getContextProvider().getString("Mobile.Toro.Ads.SplashScreen.TagUrl", "");
                    if (Strings.isNullOrEmpty(tagUrl)) {
                        LogManager.logWarning("Cannot show ad, empty/null tag url");
                    } else {
                        UiSharedPreferences prefs = getFrameworkApplication().getUiPrefs();

                        if ((null != prefs) && prefs.getEnableAds()) {
                            isAllowed = true;
                        } else if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("Cannot show ad, ads are disabled");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogManager.logWarning(e, "Cannot determine if we should show an ad. Will assume false.");
        }

        return isAllowed;
    }

    /**
     * Requires API level 11 or higher; if the version lookup throws, ads are treated as
     * unsupported.
     */
    private static boolean osSupportsAds() {
        boolean isSupported = false;

        try {
            isSupported = 10 < SystemUtil.getAndroidSdkVersion();
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logWarning(t, "Failed to determine if OS can support our ads");
            }
        }

        return isSupported;
    }

    /**
     * Restores the splash views, hides the ad view, and replays a session completion that arrived
     * while the ad was pending. Callers set adDisplayState to a DONE value first, so the replay is
     * not deferred again.
     */
    private void postAdDisplay() {
        ViewUtil.visible(this, R.id.splash_nonAdViews);
        ViewUtil.gone(this, R.id.splash_adView);

        if (isSessionInitiated) {
            sessionInitiated();
        }
    }

    /**
     * Errors from both the loader and the ads manager arrive here; each one marks the ad as not
     * played and resumes startup.
     */
    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        if (LogManager.getVerboseLogging()) {
            LogManager.logWarning("onAdError: " + adErrorEvent.getError().getMessage() + "\n");
        }

        adDisplayState = AdDisplayState.DONE_AD_DID_NOT_PLAY;
        postAdDisplay();
    }

    /**
     * Listeners are added before init so that the LOADED event, which starts playback, is not
     * missed.
     */
    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose("AdsManagerLoaded, Calling init.");
        }

        adsManager.init();
    }

    /**
     * videoPlayer is null until an ad has been attempted; otherwise its position is saved here and
     * restored in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != videoPlayer) {
            videoPlayer.savePosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != videoPlayer) {
            videoPlayer.restorePosition();
        }
    }

    /**
     * Tells the loader that content finished only when the player was playing content rather than
     * an ad.
     */
    @Override
    public final void onComplete() {
        if (null != videoPlayer && null != adsLoader && videoPlayer.isContentPlaying()) {
            adsLoader.contentComplete();
        }
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {
        if (LogManager.getVerboseLogging()) {
            LogManager.logVerbose("onAdEvent:" + adEvent.getType());
        }

        // LOADED starts playback and swaps the splash views for the ad view. Content pause and
        // resume requests act only once contentStarted is set.
        switch (adEvent.getType()) {
            case LOADED:
                adsManager.start();
                ViewUtil.gone(this, R.id.splash_nonAdViews);
                ViewUtil.visible(this, R.id.splash_adView);
                break;
            case CONTENT_PAUSE_REQUESTED:
                if (contentStarted) {
                    videoPlayer.pauseContent();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                if (contentStarted) {
                    videoPlayer.resumeContent();
                }
                break;
            // Entering AD_PLAYING makes sessionInitiated defer until the ad completes.
            case STARTED:
                isAdStarted = true;
                isAdPlaying = true;
                adDisplayState = AdDisplayState.AD_PLAYING;
                break;
            case COMPLETED:
                isAdStarted = false;
                isAdPlaying = false;
                // A state of AD_PLAYING becomes DONE_AD_DID_PLAY, and any other state becomes
                // DONE_AD_DID_NOT_PLAY. This case does not resume startup.
                adDisplayState = AdDisplayState.AD_PLAYING == adDisplayState ? AdDisplayState.DONE_AD_DID_PLAY : AdDisplayState.DONE_AD_DID_NOT_PLAY;
                break;
            // Only this event releases the ads manager and calls postAdDisplay, which restores the
            // splash views and resumes startup.
            case ALL_ADS_COMPLETED:
                isAdStarted = false;
                isAdPlaying = false;
                adDisplayState = AdDisplayState.AD_PLAYING == adDisplayState ? AdDisplayState.DONE_AD_DID_PLAY : AdDisplayState.DONE_AD_DID_NOT_PLAY;

                adsManager.destroy();
                postAdDisplay();
                break;
            // Pausing and resuming change only isAdPlaying and leave adDisplayState alone, so
            // startup keeps waiting while a paused ad is on screen.
            case PAUSED:
                isAdPlaying = false;
                break;
            case RESUMED:
                isAdPlaying = true;
                break;
        }
    }


}
