/*
 * Backs a game details page that first shows the user app handed to it as startup data and then
 * refreshes it from two parallel service calls. One call loads the full app with its details and
 * the other loads the user's rating and action data. display() counts the pending calls in
 * callsInProgress, and each callback merges its result into the shared userApp and calls setupView
 * again. setupView always fills the basic fields, but builds the tag cloud and screenshots and
 * hides the spinner only once allCallsCompleted is set. A flag stored in the intent and in saved
 * state keeps a recreated page from tracking the click again.
 */
package syvino.apps.toro.pages;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Strings;

import syvino.apps.sashimi.controls.adapters.NewScreenshotAdapter;
import syvino.apps.toro.R;
import syvino.apps.toro.controls.dialogs.RateItDialog;
import syvino.apps.toro.controls.dialogs.ScreenshotDialog;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.apps.toro.utils.ActionBarHelper;
import syvino.apps.toro.utils.GamePageHelper;
import syvino.apps.toro.utils.SocialUtils;
import syvino.apps.toro.utils.UserAppDisplayUtil;
import syvino.entities.apps.App;
import syvino.entities.apps.AppCategoryFactory;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppRating;
import syvino.entities.apps.AppScreenshot;
import syvino.entities.apps.AppTag;
import syvino.entities.apps.AppUserDetail;
import syvino.entities.apps.AppUserDetailFields;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameDetailsInitialData;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.entities.security.AuthProviderType;
import syvino.entities.visualization.Tag;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.CurrencyUtils;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.StringUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.controls.HorizontalListView;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.libs.ui.visualization.TagCloudView;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;
import syvino.services.recommendations.RecommendationService;
import syvino.services.social.SocialSessionCreationStatus;
import syvino.services.social.facebook.FacebookService;
import syvino.services.utils.UserAppUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringEscapeUtils;

//Shows the details of a single game.
public class GamePage extends GameInfoPage<GameDetailsInitialData> implements AdapterView.OnItemClickListener, IFrameworkEventListener, IRateAppListener {
    /**
     * The rotating tag view currently attached to the tag cloud frame, or null when none is shown;
     * setupView replaces it, and onPause and onResume stop and restart its rotation.
     */
    private TagCloudView tagCloud;
    /**
     * Held weakly so that later menu updates, such as those after install or uninstall events, can
     * reach the inflated menu without keeping it alive; it is null until onCreateOptionsMenu runs.
     */
    private WeakReference<Menu> menu;
    /**
     * Screenshot index chosen in onItemClick and read by prepareDialog when the screenshot dialog
     * opens.
     */
    private int currScreenshotPosition;
    /**
     * Set by setupScreenshotsSection when the app has a video id; when true, list position 0 plays
     * the video instead of opening a screenshot.
     */
    private boolean includeVideo;
    
    /**
     * Dialog id 3 builds a ScreenshotDialog, which prepareDialog then points at
     * currScreenshotPosition; any other id goes to the base class.
     */
    @Override
    public final Dialog createDialog(final int dialogId, final Bundle args) {
        //3 is the screenshot dialog.
        if (3 == dialogId)
            return new ScreenshotDialog(this);
        return super.createDialog(dialogId, args);
    }
    
    //If we pass false, we can control the initial display of the loading indicator ourselves, which is useful,
    //since we already get data in display. We don't need to get it twice.
    @Override
    protected final boolean getAutoShowInitialLoadingIndicator() {
        return false;
    }

    /**
     * Number of service calls still unanswered; display() resets it, each request adds one, and
     * each callback removes one and clamps it at zero.
     */
    private final AtomicInteger callsInProgress = new AtomicInteger(0);
    /**
     * True once every request started by the latest display() has answered; setupView builds the
     * tags and screenshots and hides the spinner only when this is set.
     */
    private boolean allCallsCompleted = false;
    /**
     * Latest rating and action result, kept so the app detail callback can merge it if it arrives
     * after this result; display() does not clear it.
     */
    private AppUserDetail appUserDetail;
    
    /**
     * Resets the call tracking, picks which userApp to show, renders it at once, then starts both
     * service calls. Example: both requests raise callsInProgress to 2, the first answer drops it
     * to 1, and the second drops it to 0, sets allCallsCompleted and lets setupView finish the
     * page.
     */
    @Override
	public final void display() {
        super.display();
        
        //There may be multiple calls we need to make. Only show the loading spinner once.
        freshInitializationCompleted = false;
        // Calls left over from an earlier display() are dropped from the count, so only the two
        // requests started below decide when the page is complete.
        callsInProgress.set(0);
        allCallsCompleted = false;
        showLoadingIndicator();

        // The current userApp is kept only when it is for the same app id and the startup data has
        // no user app, has no recommendation detail, or has a recommendation detail equal to the
        // current one. Otherwise the page restarts from the startup data.
        final boolean keepCurrentApp;
        // With no current userApp there is nothing to keep.
        if (null == userApp) {
            keepCurrentApp = false;
        } else if (userApp.getAppId() != initialData.getAppId()) {      //If the user navigates to new game details page with different games
            keepCurrentApp = false;
        } else {
            final UserApp initialUserApp = initialData.getUserApp();
            if (null == initialUserApp) {
                if (LogManager.getVerboseLogging())
                    LogManager.logVerbose("userApp is null");
                keepCurrentApp = true;
            } else {
                final RecommendationDetail initialRecommendationDetail = initialUserApp.getRecommendationDetail();
                if (null == initialRecommendationDetail) {
                    if (LogManager.getVerboseLogging())
                        LogManager.logVerbose("initialRecommendaionDetail is null");
                    keepCurrentApp = true;
                } else {
                    final RecommendationDetail currentRecommendationDetail = this.userApp.getRecommendationDetail();
                    keepCurrentApp = (null != currentRecommendationDetail) && initialRecommendationDetail.equals(currentRecommendationDetail);
                }
            }
        }
        // When a fresh app is needed and the startup data has none, an empty UserApp is used so
        // the setupView call below still has an object to read.
        if (! keepCurrentApp) {
            //Start over from the supplied app, so that no stale data is displayed.
            if (null == initialData.getUserApp())
                userApp = new UserApp();            
            else
                userApp = initialData.getUserApp();       
        }
        // Renders what is known now; the spinner stays up because allCallsCompleted is false.
        setupView();
        
        // Merges the full app into userApp, then applies any rating result that arrived first, so
        // the order in which the two calls answer does not change the result.
        final HttpRequestCallback<App> appDetailHandler = new HttpRequestCallback<App>() {

            @Override
            public final void onResponse(final App response) {
                // Counting down before the merge means the setupView call at the end of this
                // callback already sees allCallsCompleted when this was the last call to answer.
                if (0 >= callsInProgress.decrementAndGet()) {
                    callsInProgress.set(0);
                    allCallsCompleted = true;
                }
                // mergeWithApp returns the merged app, which replaces the current reference.
                if (null == userApp) {
                    userApp = new UserApp(response);
                } else {
                    userApp = userApp.mergeWithApp(response);
                }      
                // The rating result came back first, so it is applied now on top of the new app
                // data.
                if (null != appUserDetail) {
                    if (LogManager.getVerboseLogging())
                        LogManager.logVerbose("Got AppUserDetail results already, merging");
                    userApp.mergeAppUserDetails(appUserDetail);
                }
                // The delivery source type comes from the startup data, which getInitialData
                // copied from the startup user app.
                freshInitializationCompleted = true;                    
                // The startup data is rebuilt around the merged app so that later reads, such as a
                // serialized copy in setPreviouslyDisplayedFlag, carry the full app.
                userApp.setDeliverySourceType(initialData.getDeliverySourceType());
                //We should update the InitialData because of the merge of the apps.
                initialData = new GameDetailsInitialData(userApp, initialData.getRelationSource());
                
                // Re-renders with the merged data; this finishes the page if this was the last
                // call.
                setupView();
            }
            
            @Override
            public final void onFailure(final Throwable t) {
                // Without the main app data the page cannot be shown, so the count is settled and
                // the page closes.
                if (0 >= callsInProgress.decrementAndGet()) {
                    callsInProgress.set(0);
                    allCallsCompleted = true;
                }
                LogManager.logError(t, "Failed to get app details for GamePage");
                // Closing the page here is why a failure of this call leaves no partial view on
                // screen.
                finish();
            }
        };

        //This may be called before the app detail is returned, so we keep track of the appUserDetail to merge it later.
        final HttpRequestCallback<AppUserDetail> appUserDetailHandler = new HttpRequestCallback<AppUserDetail>() {

            // Stores the result for a later merge and, when a userApp exists, merges and
            // re-renders at once; errors are logged rather than thrown back to the service.
            @Override
            public final void onResponse(final AppUserDetail response) {
                try {                    
                    // The count is settled first so that setupView knows whether this was the last
                    // answer.
                    if (0 >= callsInProgress.decrementAndGet()) {
                        callsInProgress.set(0);
                        allCallsCompleted = true;
                    }
                    // Saved even after merging so that a later app detail response, which replaces
                    // userApp, can merge it again.
                    appUserDetail = response;
                    // userApp is normally set by display() before the requests start, so the merge
                    // branch is the usual path.
                    if (null != userApp) {
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose("Updating game page with AppUserDetail result");
                        userApp.mergeAppUserDetails(response);
                        setupView();
                    } else {
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose("Got AppUserDetail result but game info page is not ready yet");
                    }
                } catch (final Throwable t) {
                    LogManager.logError(t, "Failed to handle app user detail result");
                }
            }
            
            @Override
            public final void onFailure(final Throwable t) {
                // A failed rating call still counts as answered, so the page can finish with the
                // app data alone.
                if (0 >= callsInProgress.decrementAndGet()) {
                    callsInProgress.set(0);
                    allCallsCompleted = true;
                }
                
                // Only the last callback rebuilds the view, which also hides the spinner. Otherwise
                // the app detail handler's setupView does it once everything has answered.
                if (allCallsCompleted)
                    setupView();
                
                LogManager.logError(t, "Failed to get app user details for GamePage");
            }
        };
        
        try {
            // A click is tracked only the first time this startup data is shown;
            // setPreviouslyDisplayedFlag at the end of this method turns later displays into
            // non-tracked ones.
            final boolean trackClick = ! initialData.getPreviouslyDisplayed();
            
            // Each request is counted before it is sent, so a fast answer cannot bring the count
            // to zero while the other request is still outstanding.
            incrementCallsInProgress();
            getFrameworkApplication().getServiceManager().getAppService()
                    .getAppWithDetail(initialData.getAppId(), appDetailHandler);

            // This request asks only for the rating and action type fields and passes the current
            // recommendation detail when a userApp exists.
            incrementCallsInProgress();
            // The rating request gets the relation source, the click tracking flag and the
            // recommendation detail along with the app id.
            getFrameworkApplication().getServiceManager().getAppService().getAppUserDetail(
                                                                 this, 
                                                                 initialData.getAppId(), 
                                                                 initialData.getRelationSource(), 
                                                                 trackClick,
                                                                 (short)0,
                                                                 this.userApp == null ? null : this.userApp.getRecommendationDetail(), 
                                                                 EnumSet.of(AppUserDetailFields.RATING, AppUserDetailFields.ACTION_TYPE),
                                                                 appUserDetailHandler);
        } catch (final Throwable t) {
            LogManager.logError(t, "Failed to get app details for GamePage.");
            finish();
        }
                
        // Marks the startup data as shown so that recreating the page does not track the click
        // again.
        setPreviouslyDisplayedFlag();
	}
    
	/**
	 * Returns the view layout ID associated with this page.
	 */    
    @Override
    public final int getContentView() {
        return R.layout.game_layout;
    }
    
    @Override
	protected final void getInitialData(final Object startupData) {
		// The exact class is required, so a null value or any other type, subclasses included,
		// counts as bad startup data and closes the page.
		initialData = (null != startupData) && (startupData.getClass() == GameDetailsInitialData.class) ?
				(GameDetailsInitialData) startupData : null;
		
		// Without valid startup data nothing can be loaded, so the page closes.
		if (null == initialData) {
			LogManager.logWarning("Game page received bad startup data");
			finish();
		} else  {	
            // The delivery source type is copied from the supplied user app so that display() can
            // later apply it to the merged app.
            if (initialData.getUserApp() != null) {
                initialData.setDeliverySourceType(initialData.getUserApp().getDeliverySourceType());
            }
	        // Passes the app id to the base class's result handler.
	        getInitialDataResultHandler().onSuccess(initialData.getAppId());        
		}
    }
    
    @Override
    protected final TabType getTabType() {
        return TabType.GAME_DETAILS;
    }
    
    /**
     * Converts the app's review tags into tag cloud entries, skipping null tags and tags with null
     * or empty text. Returns null when there is no user app, no detail or no tag list, and may
     * return an empty list when every tag is skipped.
     */
    private List<Tag> getTags() {
        List<Tag> tags = null;
        
        if (null != userApp) {
            final AppDetail appDetail = userApp.getAppDetail();
            
            if (null != appDetail) {
                final List<AppTag> appTags = appDetail.getAppReviewTags();
                
                if (null != appTags) {
                    tags = new ArrayList<Tag>();
                    
                    for (final AppTag appTag : appTags) {
                        if ((null != appTag) && ! Strings.isNullOrEmpty(appTag.getTagText()))
                            tags.add(appTag.toTag());
                    }
                }
            }
        }
        
        return tags;
    }

    /**
     * After the base class handles the login result, the message code is parsed into a session
     * status, with unknown codes mapped to UNKNOWN. Only a cancelled login has an effect here: it
     * closes the open login dialog.
     */
    @Override
    public final void handleLoginResult(final Message msg) {
        super.handleLoginResult(msg);
        // msg.what carries the status as its enum value; unknown codes fall back to UNKNOWN.
        final SocialSessionCreationStatus status = EnumUtil.tryParseEnum(SocialSessionCreationStatus.class, msg.what,
                SocialSessionCreationStatus.UNKNOWN);
        switch (status) {
            case LOGIN_CANCELED:
                if (null != loginDialog)
                    loginDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Raises the pending count and clears the completion flag, so a page that had finished goes
     * back to waiting for the new call.
     */
    private void incrementCallsInProgress() {
        callsInProgress.incrementAndGet();
        allCallsCompleted = false;        
    }
    
    /**
     * Starts listening for install and uninstall events so the menu can switch between install and
     * play actions; onDestroy removes the same two listeners.
     */
    @Override
    protected final void initialDisplay() {
        super.initialDisplay();
        // Each event type is registered separately, and handleEvent treats both the same way.
        getFrameworkApplication().getServiceManager().getEventDispatcher().addEventListener(UserAppEventType.USER_INSTALLED_APP, this);
        getFrameworkApplication().getServiceManager().getEventDispatcher().addEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);
    }
    
    /**
     * Unregisters both listeners so the dispatcher stops calling into a destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getFrameworkApplication().getServiceManager().getEventDispatcher().removeEventListener(UserAppEventType.USER_INSTALLED_APP, this);
        getFrameworkApplication().getServiceManager().getEventDispatcher().removeEventListener(UserAppEventType.USER_UNINSTALLED_APP, this);       
    }
    
    /**
     * Reacts only to user app events of the install or uninstall type by recomputing which menu
     * actions are visible; other events are ignored.
     */
    @Override
    public final void handleEvent(final FrameworkEvent event) {
        // The instanceof check also rules out null, so the cast below cannot fail.
        if (event instanceof UserAppEvent) {
            final UserAppEvent userAppEvent = (UserAppEvent) event;
            
            if (null != userAppEvent) {
                // The event type is cast to UserAppEventType before the switch because the switch
                // is written against that enum.
                switch ((UserAppEventType) userAppEvent.getEventType()) {
                    case USER_INSTALLED_APP:
                    case USER_UNINSTALLED_APP:
                        setupActionBarVisibilityForApp();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * A saved state with "previouslyDisplayed" set means the page was already shown before being
     * recreated, so the flag is written to the startup data again.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        //Restore the previously displayed flag when the page is recreated.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean("previouslyDisplayed")) {
            // Runs before the base class's onCreate, so the flag is already in the intent by the
            // time the base class handles startup.
            setPreviouslyDisplayedFlag();
        }
        // Goes on with the base class's normal creation.
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Handles taps in the screenshot strip: with a video present, position 0 launches the video
     * intent, and any other position opens the screenshot dialog for that index.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // Item clicks from any other list are ignored.
        if (parent == ViewUtil.getView(this, R.id.game_details_horizontal_view)) {
            // Every tap in the strip is tracked under the same event name, whether it opens the
            // video or a screenshot.
            trackAppClickEvent(initialData.getAppId(), "game_page__video");
            
            //Render the screenshot.                
            if (position == 0 && includeVideo) {                   
                // The spinner is shown while the video intent is built and started, and hidden
                // right after whether or not starting it worked.
                showLoadingIndicator();
                // The app detail builds the intent; a null intent means nothing is started.
                final Intent videoIntent = userApp.getAppDetail().getVideoIntent(getApplicationContext());
                if (videoIntent != null) {
                    try {                            
                        startActivity(videoIntent); 
                    } catch (final ActivityNotFoundException anfe) {
                        WidgetUtil.makeToast(this, "Failed to display application video.", Toast.LENGTH_SHORT);
                    } 
                    catch (final Throwable t) {                            
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose(t, "Failed to display application video.");
                    }									                                       
                }
                // Hidden here for every outcome above, since the catch blocks do not rethrow.
                hideLoadingIndicator();
            } else {
                if (LogManager.getVerboseLogging()) 
                    LogManager.logVerbose("includevideo %s", includeVideo);
                
                // The position is used as the index into the screenshot list; a null entry there
                // opens no dialog.
                if (null != userApp.getAppDetail().getScreenshots().get(position)) {
                    currScreenshotPosition = position;
                    showDialog(3);
                }
            }
        }
    }
    
    /**
     * Stops the tag cloud animation while the page is not visible; onResume starts it again.
     */
    @Override
    public void onPause() {
        if (null != tagCloud)
            tagCloud.stopRotating();
        
        super.onPause();
    }
    
    @Override
    public final void onPostRate(final UserApp userApp, final short oldRating, final short newRating) {
    }
    
    /**
     * Updates the title and picks one rating panel. The user's own rating comes first, then the
     * average for installed apps, then the predicted rating, then the average. Example: with
     * rating 0, an app that is not installed and no five-star prediction, the average panel is
     * tried last.
     */
    @Override
    public final void onPreRate(final UserApp userApp, final short oldRating, final short newRating) {
        try {
            // The name is HTML-unescaped before display so encoded entities show as characters.
            if (null != userApp) {
                ViewUtil.setText(this, R.id.game_info_title, StringEscapeUtils.unescapeHtml(userApp.getName()));
            }
            
            //A rating by the user takes precedence over the average and predicted ratings.
            if (newRating != 0) {
                // Any nonzero rating goes to the thumbs panel, which shows nothing for values
                // other than -2, -1, 1 and 2.
                showAlreadyRatedLayout(newRating);
            } else if ((userApp != null) && AppUtil.isAppInstalled(userApp.getPackageName(), FrameworkApplication.getContext())
                    && showAverageRatingLayout()) {
                return;
            } else if (! showPredictedRatingLayout(userApp)) {
                // Reached when the predicted panel could not be shown; the average panel may also
                // return false, leaving no rating panel visible.
                showAverageRatingLayout();
            }

        } catch (final Throwable t) {
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose(t, "Failed to handle GamePage.onPreRate.");
        }
    }
    
    /**
     * Points the screenshot dialog at the current userApp and the stored index before it is shown;
     * other dialog ids go to the base class.
     */
    @Override
    public final void prepareDialog(final int dialogId, final Dialog d, final Bundle args) {
        if (3 == dialogId) {
            // A negative index opens the dialog without pointing it at any screenshot.
            if (currScreenshotPosition < 0) {
                LogManager.logError("Current screen shot position is invalid, will not show screenshot.");
                return;
            }
            
            // This cast holds because createDialog builds a ScreenshotDialog for id 3.
            final ScreenshotDialog screenshotDialog = (ScreenshotDialog) d;
            if (null == screenshotDialog) {
                if (LogManager.getVerboseLogging())
                    LogManager.logVerbose("screenshotDialog is null in prepareDialog");
            } else {
                screenshotDialog.setScreenshot(userApp, currScreenshotPosition);              
            }
        } else {
            super.prepareDialog(dialogId, d, args);  
        }
    }
    
    @Override
    public final void onRateFailure(final UserApp userApp, final short oldRating, final short newRating) {
    }
    
    /**
     * A page resumed without startup data closes. Otherwise it refreshes button and menu
     * visibility, which may have changed while it was paused, and restarts the tag cloud.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// initialData is null when getInitialData rejected the startup data.
    	if (null == initialData) {
    		finish();
    	} else {
		    setButtonVisibility();
		    setupActionBarVisibilityForApp();
		    if (null != tagCloud)
		        tagCloud.startRotating();
    	}
    }
    
    /**
     * Records that the page was shown, which onCreate reads back if the activity is recreated;
     * failures are logged so that saving state never crashes the page.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            // Stored before calling the base class so the flag goes into the same bundle.
            outState.putBoolean("previouslyDisplayed", true);
            super.onSaveInstanceState(outState);                                             
        } catch (final Throwable t) {
            LogManager.logWarning(t, "Failed to handle save instance state.");
        }
    }
    
    /**
     * Sets up the install or play button; a tap tracks the click and then starts the install or
     * launch.
     */
    @Override
    protected final void setupButtonClicks() {
        try {
            //This is also known as the install/play button.
            final Button installButton = (Button) ViewUtil.getView(this, R.id.game_info_installOrPlay);
            // The click listener uses the button captured here as the view it passes on.
            ViewUtil.setOnClickListenerForView(installButton, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    trackAppClickEvent(initialData.getAppId(), "game_info_installOrPlay");                    
                    gameInstallOrPlay(installButton);
                }
            });
        } catch (final Throwable t) {
            LogManager.logWarning(t, "Failed to set up button clicks on the game details page.");
        }
    }
    
    /**
     * Renders userApp into the layout and runs again after each service response. Errors in the
     * detail fields are logged without stopping the rest. The tag cloud, screenshots and spinner
     * hiding wait for allCallsCompleted, and any other failure hides the spinner and is logged.
     */
    protected final void setupView() {
        try {
            // Visibility of the action buttons is updated each time the app data changes.
            setButtonVisibility();
			
            try {
                // The icon loads its image from the app's URL and, like the install button, starts
                // an install or launch when tapped.
                final FrameworkImageView gameIcon = (FrameworkImageView) ViewUtil.getView(this, R.id.game_info_icon);
                if (null != gameIcon) {
                    gameIcon.setNetworkImage(userApp.getImageUrl());
                    ViewUtil.setOnClickListenerForView(gameIcon, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            trackAppClickEvent(initialData.getAppId(), "game_info_icon");                    
                            gameInstallOrPlay(gameIcon);
                        }
                    });
                }
                
                //Show the rating section for the user's current rating.
                final AppRating rating = userApp.getRating();
                // The current stored rating is passed as the new rating, with 0 when there is
                // none, so onPreRate's precedence picks the panel.
                onPreRate(userApp, (short) 0, (null == rating) ? (short) 0 : rating.getRating());

                // Category, size, price and market figures need the detail; without it, only the
                // icon and rating are shown.
                final AppDetail appDetail = userApp.getAppDetail();
                if (null != appDetail) {
                    ViewUtil.setText(this, R.id.game_info_category, AppCategoryFactory.getAppCategory(userApp.getCategoryType()).getName());                    
                    ViewUtil.setText(this, R.id.game_details_game_size, UserAppUtil.getFileSizeForDisplay(appDetail, ""));
                    
                    //For free apps, the cost in coins is zero. 
                    ViewUtil.visible(this, R.id.game_info_price);
                    // A nonzero cost goes through the currency formatter, and zero shows the
                    // uppercased free label; both get a trailing space.
                    if (0 != appDetail.getCostInCoins())
                        ViewUtil.setText(this, R.id.game_info_price, CurrencyUtils.penniesToDollars(appDetail.getCostInCoins()) + " ");
                    else 
                        ViewUtil.setText(this, R.id.game_info_price, getResources().getString(R.string.app_price_free).toUpperCase()  + " ");
                    
                    // The market rating is shown as given with "/5" appended.
                    final float marketRating = appDetail.getMarketRating();
                    // The rating count is grouped by thousands, so 12345 shows as "12,345".
                    final String formattedMarketRatings = new DecimalFormat("#,###").format(appDetail.getTotalMarketRatings());
                    
                    // Example: a rating of 4.5 with 12345 ratings gives "4.5/5 (12,345)".
                    ViewUtil.setText(this, R.id.game_info_google_play_data, StringUtil.format("%s/5 (%s)", marketRating, formattedMarketRatings));
                    ViewUtil.setText(this, R.id.game_info_more_average_playtime, StringUtil.format("Play time: %s min", appDetail.getAveragePlayDuration()));
                    
                    // Stays empty when the maximum download range is 0, so the label reads "
                    // installs".
                    String formattedDownloads = "";
                    if (null != appDetail) {
                        // Integer division truncates: 50000 shows as "50K+", 1500000 as "1M+", and
                        // 500 as "500".
                        final long max = appDetail.getMaxDownloadRange();
                        if (0 != max) { //May be missing or zero, in which case we show nothing.
                            final long thousand = 1000;
                            final long oneMillion = thousand * thousand;
                            
                            // 999999 is the last value shown in thousands; from one million on,
                            // millions are used.
                            if ((max >= thousand) && (max <= 999999))
                                formattedDownloads = (max / thousand) + "K+";
                            else if (max > 999999)
                                formattedDownloads = (max / oneMillion) + "M+";
                            else 
                                formattedDownloads = String.valueOf(max);
                        }
                    }
                    
                    // The formatted count is placed before the word "installs".
                    ViewUtil.setText(this, R.id.game_info_more_downloads, StringUtil.format("%s installs", formattedDownloads));
                }
            } catch (final Throwable t) {
                LogManager.logWarning(t, "Failed to set up the game page view for application %s.", userApp.getName());
            }

            // The spinner is shown again on each render and hidden only below, once all calls are
            // done or an error occurs.
            showLoadingIndicator();
            // The menu is updated because the app's installed or saved state may have changed with
            // the new data.
            setupActionBarVisibilityForApp();
            
            //The screenshots stay hidden until all calls have completed.
     		ViewUtil.gone(this, R.id.game_details_horizontal_view);            
     		
            // The description is read on every render, whether or not all calls have completed.
            final AppDetail appDetail = userApp.getAppDetail();
            final String encodedDescription = appDetail.getAppDescr() != null ? appDetail.getAppDescr() : "";
            // Unescaped before parsing, so entity-encoded markup such as "&lt;b&gt;" renders as
            // bold text rather than literal tags.
            final Spanned description = Html.fromHtml(StringEscapeUtils.unescapeHtml(encodedDescription));
            final TextView descView = (TextView) ViewUtil.getView(this, R.id.game_description);
            if (null != descView)
                descView.setText(description);
            
            // The tag cloud and screenshots are built only once, after the last response, so they
            // are never built from partial data.
            if (allCallsCompleted) {
                // A null result and an empty list both lead to the frame being hidden below.
                final List<Tag> tags = getTags();

                final ViewGroup tcFrame = (ViewGroup) ViewUtil.getView(this, R.id.game_info_tag_cloud_frame);
                if (null != tcFrame) {
                    // The old cloud is stopped and taken out of the frame before any new one is
                    // added, so at most one is attached.
                    if (null != tagCloud) {
                        tagCloud.stopRotating();
                        tcFrame.removeView(tagCloud);
                    }
                    // A non-empty tag list shows the frame and builds a new cloud; otherwise the
                    // frame is hidden and the reference cleared.
                    if ((null != tags) && (0 != tags.size())) {
                        ViewUtil.visible(tcFrame);
                        
                        //Larger screens show more tags.
                        int maxNumTags;
                        // The screen size class sets the tag cap: large and extra large screens
                        // allow 15, other sizes 12.
                        try {
                            // Masking keeps only the size bits of the screen layout value.
                            final int screenSizeFlags = getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                            switch(screenSizeFlags) {
                                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                                    maxNumTags = 15;
                                    break;
                                default:
                                    maxNumTags = 12;
                            }
                        } catch (Throwable t) { //If this ever happens, don't crash the page; just use the default.
                            if (LogManager.getVerboseLogging())
                                LogManager.logVerbose(t, "Exception while choosing tag max.");
                            
                            maxNumTags = 15;
                        }
                        
                        // Keeps the first tags up to the cap, so 20 tags on a normal screen become
                        // the first 12.
                        final List<Tag> finalTags = tags.subList(0, Math.min(tags.size(), maxNumTags));
                        // The cloud is sized from the frame's width and height at the moment it is
                        // built.
                        tagCloud = new TagCloudView(this, tcFrame.getWidth(), tcFrame.getHeight(), finalTags);
                        
                        tcFrame.addView(tagCloud);
                        tagCloud.startRotating();
                    } else {
                        // Clearing the reference keeps onPause and onResume from acting on a cloud
                        // that is no longer shown.
                        ViewUtil.gone(tcFrame);
                        tagCloud = null;
                    }
                }
                
                setupScreenshotsSection();
                hideLoadingIndicator();
            }
        } catch (final Throwable t) {
            // Any uncaught failure still hides the spinner, so the page does not stay in its
            // loading state.
            hideLoadingIndicator();
            LogManager.logError(t, "Failed to setup view");
        }
    }

    /**
     * Handles the game menu actions; the ones listed here return true and any other item goes to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view looked up by the item's id is passed to the install, save, unsave and skip
        // actions.
        View v = ViewUtil.getView(this, item.getItemId());
        boolean isHandled = false;
        switch (item.getItemId()) {
        case R.id.menu_rate:
            try {
                RateItDialog dlg = new RateItDialog(this, this.userApp, this);
                dlg.setDimming();
                dlg.show();
            }
            catch (Throwable t) {
                if (LogManager.getVerboseLogging())
                    LogManager.logVerbose(t, "Failed to start game details rate it action.");
            }
            isHandled = true;
            break;
            
        // Sharing needs a valid Facebook session; without one, a login dialog is opened and
        // started with Facebook, and the share is not made in this call.
        case R.id.menu_share:
            trackAppClickEvent(initialData.getAppId(), "game_page__share");
            final FacebookService facebookService = getFrameworkApplication().getServiceManager().getFacebookService();
            
            // With a valid session the recommendation for this app is shared directly.
            if (facebookService.isSessionValid())
                SocialUtils.shareGameRecommendation(facebookService, this, this.userApp);
            else {
                //Log the user in first, with a short message.
                try {                                
                    final LoginDialog loginDialog = constructLoginDialog();
                    ViewUtil.setText(loginDialog, R.id.loginDlg_subheader, "You are now being logged in...");
                    if (null != loginDialog) {
                        loginDialog.initiateAuth(AuthProviderType.FACEBOOK);
                    } else {
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose("loginDialog is null in logIntoFacebook()");                        
                    }
                } catch (final Throwable t) {
                    LogManager.logWarning(t, "Failed to log into Facebook when attempting to share for an unauth user.");
                }
            }
            isHandled = true;
            break;
            
        // Install and play both run gameInstallOrPlay, the same path as the install button and the
        // icon.
        case R.id.menu_install:
            gameInstallOrPlay(v);
            isHandled = true;
            break;
            
        // Play shares the install handler, which chooses the action for the app's current state.
        case R.id.menu_play:
            gameInstallOrPlay(v);
            isHandled = true;
            break;
        
        case R.id.menu_uninstall:
            uninstallGame();
            isHandled = true;
            break;

        case R.id.menu_save:
            saveGame(v);
            isHandled = true;
            break;

        case R.id.menu_unsave:
            unSaveGame(v);
            isHandled = true;
            break;
            
            
        case R.id.menu_skip:
            skipGame(v);
            isHandled = true;
            break;
        }
        if (isHandled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the game menu and keeps a weak reference so that later calls to
     * setupActionBarVisibilityForApp can change its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.toro_game_details_menu, menu);
        // Replaced each time the menu is created, so updates go to the latest menu.
        this.menu = new WeakReference<Menu>(menu);
        return true;
    }

    /**
     * Item visibility is recomputed before each display of the menu, and then the shared helper
     * finishes preparing it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setupActionBarVisibilityForApp();
        return ActionBarHelper.onPrepareOptionsMenu(menu, this);
    }


    /**
     * Rebuilds the screenshot strip after a configuration change, since its adapter takes the
     * current resources.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With no userApp there is nothing to lay out.
		if (null != userApp)
		    setupScreenshotsSection();	
	}
	
	/**
	 * Shows the predicted rating panel and hides the other two, but only when the recommendation
	 * service has a five-star rating for the app. Returns false when it has none or when any step
	 * fails.
	 */
	private boolean showPredictedRatingLayout(final UserApp app) {
	    try {
	        final RecommendationService recService = getFrameworkApplication().getServiceManager().getRecommendationService();
	        // Returning before touching any view leaves the current panels as they are for the
	        // caller's fallback.
	        if (! recService.hasFiveStarRating(app)) 
	            return false;
	        // Hiding the other two panels keeps only one rating panel on screen.
	        ViewUtil.gone(this, R.id.game_info_average_rating_layout);
	        ViewUtil.gone(this, R.id.game_info_already_rated_layout);
	        final TextView ratingPercent = (TextView) ViewUtil.getView(this, R.id.game_info_predicted_rating_percentage);
	        final TextView ratingText = (TextView) ViewUtil.getView(this, R.id.game_info_predicted_rating_text);
	        final TextView rating = (TextView) ViewUtil.getView(this, R.id.game_info_predicted_rating_value);
	        final TextView ratingTextCopy = (TextView) ViewUtil.getView(this, R.id.game_info_predicted_rating_after);
	        UserAppDisplayUtil.displayPredictedRating(app, recService, ratingPercent, ratingText, rating, ratingTextCopy);
	        ViewUtil.visible(this, R.id.game_info_predicted_rating_layout);
	        return true;
	    } catch (final Throwable t) {
	        if (LogManager.getVerboseLogging())
	            LogManager.logVerbose(t, "Failed to show the predicted rating layout.");
	    }
        return false;
	}
	
	/**
	 * Shows the market average and rating count and hides the other two panels. Returns false when
	 * there is no detail, the market rating is 0, or any step fails.
	 */
	private boolean showAverageRatingLayout() {
	    try {
            // A zero market rating is treated as having no average to show.
            if ((null == userApp.getAppDetail()) || (userApp.getAppDetail().getMarketRating() == 0))
                return false;
            ViewUtil.gone(this, R.id.game_info_predicted_rating_layout);
            ViewUtil.gone(this, R.id.game_info_already_rated_layout);
            ViewUtil.setText(this, R.id.game_info_average_rating_value, 
                                 UserAppDisplayUtil.getFormattedMarketRating(userApp));
            ViewUtil.setText(this, R.id.game_info_average_rating_text, 
                                 UserAppDisplayUtil.getFormattedTotalMarketRatings(userApp));
            ViewUtil.visible(this, R.id.game_info_average_rating_layout);
	        return true;
	    } catch (final Throwable t) {
	        if (LogManager.getVerboseLogging())
	            LogManager.logVerbose(t, "Failed to show the average rating layout.");
	    }
        return false;
	}
	
	/**
	 * Maps the user's rating to a thumbs image: -2 two down, -1 one down, 1 one up, 2 two up. Any
	 * other value, such as 3, leaves the panel hidden and returns false; the other two panels are
	 * hidden first either way.
	 */
	private boolean showAlreadyRatedLayout(final short usersRating) {
	    boolean isShowing = false;
	    try {
            ViewUtil.gone(this, R.id.game_info_predicted_rating_layout);
            ViewUtil.gone(this, R.id.game_info_average_rating_layout);
            int resId = 0;
            
            // The values without a case leave resId at 0, which the check below treats as nothing
            // to show.
            switch (usersRating) {
                case -2:
                    resId = R.drawable.two_thumbs_down_large;
                    break;
                case -1:
                    resId = R.drawable.thumbs_down_large;
                    break;
                case 1:
                    resId = R.drawable.thumbs_up_large;
                    break;
                case 2:
                    resId = R.drawable.two_thumbs_up_large;
                    break;
            }
                
            // The image is set as the background of the rating view inside the panel.
            if (0 != resId) {
               ViewUtil.visible(this, R.id.game_info_already_rated_layout);
               ViewUtil.getView(this, R.id.game_info_already_rated_value).setBackgroundResource(resId); 
               isShowing = true;
            }
	    } catch (Throwable t) {
	        if (LogManager.getVerboseLogging())
	            LogManager.logVerbose(t, "Failed to show the already rated layout.");
	    }
	    
	    //The default is to hide this.
	    if (! isShowing)
	        ViewUtil.gone(this, R.id.game_info_already_rated_layout);
	    
	    return isShowing;
	}

    /**
     * Sets the previously displayed flag on the startup data and writes it as JSON to the intent's
     * "startupData" extra, so a recreated page reads the flag and skips click tracking. It returns
     * early when no startup data exists and logs any failure.
     */
    private void setPreviouslyDisplayedFlag() {
        try {
            //Theoretically, we shouldn't get the Starting data here. It should already be set.
            if (null == initialData) {        
                initialData = (GameDetailsInitialData) getStartupData();
                if (null == initialData) {
                    if (LogManager.getVerboseLogging())
                        LogManager.logVerbose("this.mInitialData is null. this.getStatupData returned null.");
                    return;
                }
            }
            
            // The flag is written once; if it is already set, the intent is left as it is.
            if (! initialData.getPreviouslyDisplayed()) {
                initialData.setPreviouslyDisplayed(true);
                
                // The whole startup data, including the flag, is serialized; an empty or null
                // result leaves the intent unchanged.
                final String stringData = JsonSerializer.getInstance().toJson(initialData);
                if (!Strings.isNullOrEmpty(stringData)) {
                    // The changed intent is set back on the page so later reads of getIntent()
                    // return it.
                    final Intent intent = this.getIntent();
                    intent.putExtra("startupData", stringData);
                    this.setIntent(intent);
                }
            }
        } catch (final Throwable t) {
            LogManager.logError(t, "Failed to update starting intent/previously displayed flag");
        }
    }
    
    /**
     * Fills the horizontal screenshot list from the app detail, or hides it when there is no list
     * view data, no user app, no detail, no screenshots, or a setup error. It also decides whether
     * the first item is a video.
     */
    private void setupScreenshotsSection() {
        final HorizontalListView horizontalList = (HorizontalListView) ViewUtil.getView(this, R.id.game_details_horizontal_view);
        if (null == horizontalList) {
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose("GamePage: The horizontal list view is null.");
            
            //Not much to do here.
        } else if (null == userApp) {
            ViewUtil.gone(horizontalList);
        } else {
            final AppDetail appDetail = userApp.getAppDetail();                
            
            if (null == appDetail) {
                ViewUtil.gone(horizontalList);
            } else {
                final List<AppScreenshot> screenshots = appDetail.getScreenshots();
                // A null or empty screenshot list hides the strip, even when the app has a video.
                if (null != screenshots && screenshots.size() > 0) {
                    try {
                        ViewUtil.visible(horizontalList);

                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose("includevideo %s", includeVideo);
                        
                        // A non-empty video id adds the video entry at position 0, which
                        // onItemClick relies on.
                        includeVideo = ! Strings.isNullOrEmpty(appDetail.getVideoId());
                        
                        if (LogManager.getVerboseLogging())
                            LogManager.logVerbose("includevideo %s", includeVideo);
                        
                        // The video flag and the rendering options are packed into the settings
                        // the adapter uses to draw the items.
                        final NewScreenshotAdapter.ImageDisplaySettings imageDisplaySettings = new NewScreenshotAdapter.ImageDisplaySettings(
                                includeVideo, //include video
                                new NewScreenshotAdapter.RenderingOptions(getResources(), 136, 144)
                        );  
                        
                        // The adapter gets the screenshots and the feature graphic URL from the
                        // app detail, plus this page as the context and second argument.
                        NewScreenshotAdapter screenshotAdapter = new NewScreenshotAdapter(
                                this, this, 
                                userApp.getAppDetail().getScreenshots(), 
                                userApp.getAppDetail().getFeatureGraphicUrl(), 
                                imageDisplaySettings);
                        horizontalList.setAdapter(screenshotAdapter);
                        // Taps on the items come back to onItemClick on this page.
                        horizontalList.setOnItemClickListener(GamePage.this);      
                        ViewUtil.visible(horizontalList);
                        
                    } catch (Throwable e) {
                        if(LogManager.getVerboseLogging())
                            LogManager.logVerbose(e, "NewGameDetailsView: Exception setting up the screenshots.");
     
                        ViewUtil.gone(horizontalList);
                    }
                } else {
                    ViewUtil.gone(horizontalList);
                }
            }
        }       
    }

    /**
     * Updates which menu actions are visible for the current app. It does nothing until both a
     * userApp and a live menu exist.
     */
    @Override
    protected final void setupActionBarVisibilityForApp() {
        // The weak reference can be cleared by the garbage collector, so its contents are checked
        // as well as the reference itself.
        if (null != userApp && null != menu && null != menu.get()) {
            Menu menu = this.menu.get();
            // Without startup data, the relation source falls back to UNKNOWN.
            UserAppRelationSource relationSource = null == initialData ? UserAppRelationSource.UNKNOWN : initialData.getRelationSource();
            GamePageHelper.setupActionBarVisibilityForApp(FrameworkApplication.getContext(), menu, userApp, relationSource);
        }
    }

}
