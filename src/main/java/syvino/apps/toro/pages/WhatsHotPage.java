/*
 * Runs the What's Hot screen: it requests a hot-trends tab and, when a config flag is on, a set of
 * personalized lists in parallel. It merges them into one ordered AppListMap and renders the
 * flexible group as an auto-rotating gallery and the main group as a spinner-filtered list drawn
 * row by row. A load starts from initDone, the All/Friends action-bar items or a login result, and
 * goes through loadAllData or loadFriendsData into loadData. It finishes in whichever callback
 * returns last, which calls setDisplayData, postDisplay and resetReadyData. tabState and pageState
 * are shared by all these paths and decide whether a new load may start. The friends tab also
 * requires an authenticated session from a provider other than Google, and it adds an invite
 * dialog.
 */
package syvino.apps.toro.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.ToroScreenshotGallery;
import syvino.apps.toro.controls.adapters.WhatsHotMainGamesAdapter;
import syvino.apps.toro.controls.adapters.WhatsHotNewGamesAdapter;
import syvino.apps.toro.controls.dialogs.InviteFriendsDialog;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.players.AppList;
import syvino.entities.players.AppListMap;
import syvino.entities.players.AppListType;
import syvino.entities.players.HotTrendsTabWrapper;
import syvino.entities.security.AuthProviderType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.DisplayUtil;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.IActivityLaunchActionType;
import syvino.services.content.XPreferencesDatabaseWrapper;
import syvino.services.social.SocialSessionCreationStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click listener for the action-bar item views and as the main spinner's selection
 * listener. All state lives on the instance except the three static flags, which last for the life
 * of the process across activity instances.
 */
@SuppressWarnings( { "SpellCheckingInspection", "UnusedDeclaration" } )
public class WhatsHotPage extends ToroActivity implements View.OnClickListener, Spinner.OnItemSelectedListener
{
    // Process-wide, so the sliding-menu show and hide in init runs only on the first init of any
    // instance in this process.
    private static boolean shownSideMenu = false;
    // Set by any of the three announcement buttons. Once true, later displays in this process hide
    // the announcement instead of showing it.
    private static boolean FIRST_TIME_ANNOUNCEMENT_CLICKED = false;
    // Once true it is never re-read from prefs in this process. display sets it when the stored
    // preference says the announcement has not yet been shown.
    private static boolean SHOW_FIRST_TIME_ANNOUNCEMENT = false;
    // Which tab is showing. Together with pageState it decides whether loadAllData or
    // loadFriendsData may start a new load.
    WhatsHotTabState tabState = WhatsHotTabState.ALL;
    // The map currently on screen, null until the first postDisplay that has data. The reloader,
    // the spinner and setMainGamesView all read it and add fetched lists to it.
    AppListMap appLists = null;
    // Weakly held; updateActionBar returns early once the reference is cleared or before
    // onCreateOptionsMenu has run.
    private WeakReference< Menu > menu;
    ToroScreenshotGallery flexContainer;
    private LinearLayout mainContainer;
    Spinner mainSpinner;
    private ArrayList< AppListType > mainSpinnerOptions;
    ImageView reloader;
    // Milliseconds the reloader stays unclickable after a reload response. init reads it from
    // config and falls back to 3000 when it is missing or not positive.
    int reloadWait;
    private HttpRequestCallback< HotTrendsTabWrapper > fullTabHandler;
    // Hot-trends response buffered until the personalized lists also arrive; resetReadyData clears
    // it after each display.
    private HotTrendsTabWrapper hotTrendsTabWrapper = null;
    // Join flags: each callback sets its own flag, and only the callback that finds both set
    // builds the merged list. resetReadyData clears both flags.
    private boolean hotTrendsDataReturned = false;
    private List< AppList > personalizedLists = null;
    private boolean personalizedListsReturned = false;
    private HttpRequestCallback< List< AppList >> personalizedListsHandler;

    // STARTING allows a new load, LOADING means requests are outstanding or a login is in
    // progress, and READY means postDisplay has finished or the load was abandoned.
    private WhatsHotPageState pageState = WhatsHotPageState.STARTING;

    boolean stopGalleryAutoScroll = false;
    private final long longScrollDelay = 20000;
    private final long normalScrollDelay = 10000;
    // Delay before the first rotation after startGalleryAutoRotate. It becomes 20 s after a touch
    // on the gallery and on pause, and onResume puts it back to 10 s.
    long scrollDelay = normalScrollDelay;
    // Interval between rotations once the chain is running, fixed at 10 s whatever scrollDelay is.
    private final long scrollPeriod = normalScrollDelay;
    private XPreferencesDatabaseWrapper prefs = null;
    // Built lazily by startGalleryAutoRotate and dropped in onPause, so the next start creates a
    // fresh runnable.
    private Runnable scrollRunnable = null;
    // Created while the activity is constructed, so it posts to that thread's looper, the UI
    // thread, where the gallery can be touched.
    final Handler scrollHandler = new Handler();
    // -1 means no incremental row drawing is in progress; 0 or more is the index of the next
    // main-list row to add.
    private AtomicInteger mainGameCounter = new AtomicInteger( -1 );
    private final Handler menuToggleHandler = new Handler();
    // toggleMenu removes any pending post of this runnable before it delegates to the base class.
    private final Runnable toggleMenuRunnable = new Runnable( ) {
        public void run( )
        {
            toggleMenu( );
        }
    };

    @Override protected final IActivityLaunchActionType getHierarchyRootType( )
    {
        return ActionType.WHATS_HOT;
    }

    // Page lifecycle states used by the load guards, initDone, onNewIntent and postDisplay.
    private enum WhatsHotPageState { STARTING, LOADING, READY }

    public enum WhatsHotTabState { ALL, FRIENDS }

    // Raising scrollDelay and setting the stop flag ends a rotation chain that is already running,
    // because the runnable checks the flag before it reschedules itself; nulling the runnable
    // forces a new one on the next start.
    @Override protected void onPause( )
    {
        scrollDelay = longScrollDelay;
        stopGalleryAutoScroll = true;
        stopGalleryAutoRotate( );
        scrollRunnable = null;
        super.onPause( );
    }

    // Clears the stop flag and restores the short first delay; it does not post a rotation itself.
    @Override protected void onResume( )
    {
        scrollDelay = normalScrollDelay;
        stopGalleryAutoScroll = false;
        super.onResume( );
    }

    /** Used to check for errors on the what's hot page, including authentication status and other conditions **/
    private boolean checkForErrors( )
    {
        try
        {
            boolean authenticated = getSyvinoContext( ).isAuthenticated( );
            boolean usingGPlus = getSyvinoContext( ).getAuthProviderType( ).equals( AuthProviderType.GOOGLE );

            // Only an authenticated session whose provider is not Google passes. Every other case
            // replaces the main content with the sign-in prompt built below.
            if ( authenticated && !usingGPlus )
                return true;

            ViewUtil.gone( this, R.id.whats_hot_main_content );
            DisplayUtil.manageShowingViewStub( this, R.id.whats_hot_not_authenticated_stub, R.id.whats_hot_not_authenticated );

            // An authenticated Google session and a missing session share the prompt and differ
            // only in this header text.
            int header = R.string.whats_hot_not_authenticated;
            if ( usingGPlus ) { header = R.string.whats_hot_using_google_plus; }

            ViewUtil.setText( ViewUtil.getView( this, R.id.whats_hot_app_not_authenticated_header ), header );
            ViewUtil.setOnClickListenerForView( this, R.id.whats_hot_app_not_authenticated_fbButton, new View.OnClickListener( )
            {
                @Override public void onClick( final View view )
                {
                    getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_app_not_authenticated_fbButton" );
                    // Marked LOADING so initDone skips its own load while the login runs.
                    // handleLoginResult moves the state back to STARTING on error, on cancel, or
                    // on success while the friends tab is active.
                    pageState = WhatsHotPageState.LOADING;
                    LoginDialog lDlg = constructLoginDialog( );
                    ViewUtil.setText( lDlg, R.id.loginDlg_subheader, "You are now being logged in..." );
                    lDlg.initiateAuth( AuthProviderType.FACEBOOK );
                }
            } );
            return false;
        }
        catch ( Throwable ignored ) { }

        // Any exception is swallowed and treated as a failed check, so loadFriendsData stops the
        // load.
        return false;
    }

    // Hides every content section and shows the loading indicator before a new load. A failure is
    // only logged verbosely, so loading continues anyway.
    private void clearView( )
    {
        try
        {
            ViewUtil.gone( this, R.id.whats_hot_flex_lists );
            ViewUtil.gone( this, R.id.whats_hot_main_spinner );
            ViewUtil.gone( this, R.id.whats_hot_main_apps );
            ViewUtil.gone( this, R.id.whats_hot_not_authenticated );
            ViewUtil.gone( this, R.id.whats_hot_no_friends );
            ViewUtil.gone( this, R.id.whats_hot_invite_friends );
            showLoadingIndicator( );
        }
        catch ( Throwable thr )
        {
            LogManager.logVerbose( thr, "Failed to clear the view for WhatsHotPage." );
        }
    }

    // Refreshes the action bar, decides whether to show the first-time announcement and starts the
    // gallery rotation on each display.
    @Override protected final void display( )
    {
        super.display( );
        updateActionBar( );

        //determine if we are showing first time announcement
        if ( SHOW_FIRST_TIME_ANNOUNCEMENT )
        {
            setupFirstTimeRecommendationAnnouncement( );
        }
        else
        {
            try
            {
                // prefs is null when the wrapper failed in onCreate. In that case the flag stays
                // false and the announcement never appears.
                if ( prefs != null )
                {
                    SHOW_FIRST_TIME_ANNOUNCEMENT = !prefs.getBoolean( "whatsHotFirstTimeAnnouncementShown" );
                }
            }
            catch ( Throwable thr ) { LogManager.logVerbose( thr, "Failed to get whether first time announcement has been shown" ); }

            if ( SHOW_FIRST_TIME_ANNOUNCEMENT )
            {
                setupFirstTimeRecommendationAnnouncement( );
            }
        }

        // Each call posts the rotation runnable again after scrollDelay.
        startGalleryAutoRotate( );
    }

    @Override public final int getContentView( ) { return R.layout.whats_hot_layout; }
    @Override public final NetworkErrorHandler getNetworkErrorHandler( ) { return null; }
    @Override protected final TabType getTabType( ) { return TabType.WHATS_HOT; }

    @Override public final void handleLoginResult( Message msg )
    {
        super.handleLoginResult( msg );
        boolean showNotLoggedIn = false;

        // msg.what is mapped to a SocialSessionCreationStatus, with UNKNOWN as the fallback.
        // Statuses that match no case below leave showNotLoggedIn false.
        SocialSessionCreationStatus status = EnumUtil.tryParseEnum( SocialSessionCreationStatus.class, msg.what, SocialSessionCreationStatus.UNKNOWN );
        switch ( status )
        {
            // Progress updates change no state but still fall through to hide the
            // not-authenticated view below.
            case LOGGING_IN_TO_PROVIDER :
            case LOGGED_IN_TO_PROVIDER :
            case GETTING_USER_INFO_FROM_PROVIDER :
            { break; }
            // Resetting to STARTING first is needed because loadAllData returns early when the ALL
            // tab is already LOADING or READY. The page then falls back to the ALL tab's data.
            case ERROR_LOGGING_IN_TO_PROVIDER :
            case ERROR_LOGGING_IN_TO_SYVINO :
            {
                pageState = WhatsHotPageState.STARTING;
                showNotLoggedIn = true;
                loadAllData( );
                break;
            }
            // Reloads only when the user was on the friends tab. On the ALL tab a successful login
            // leaves the current content and state alone.
            case SUCCESS_LOGGING_IN_TO_SYVINO :
            {
                if ( WhatsHotTabState.FRIENDS == tabState ) { pageState = WhatsHotPageState.STARTING; loadFriendsData( ); }
                break;
            }
            case LOGIN_CANCELED :
            {
                pageState = WhatsHotPageState.STARTING;
                showNotLoggedIn = true;
                break;
            }
        }
        // The failure path makes the prompt visible; every other status makes it invisible, which
        // keeps its layout space, rather than gone.
        if ( showNotLoggedIn )
            ViewUtil.visible( this, R.id.whats_hot_not_authenticated );
        else
            ViewUtil.invisible( ViewUtil.getView( this, R.id.whats_hot_not_authenticated ) );
    }

    @Override protected final void init( final Object startupData )
    {
        // The fields are captured once here; the null checks elsewhere guard against a layout that
        // lacks one of these views.
        flexContainer = ( ToroScreenshotGallery )ViewUtil.getView( this, R.id.whats_hot_flex_lists );
        mainContainer = ( LinearLayout )ViewUtil.getView( this, R.id.whats_hot_main_apps );
        mainSpinner = ( Spinner )ViewUtil.getView( this, R.id.whats_hot_main_spinner );
        reloader = ( ImageView )ViewUtil.getView( this, R.id.whats_hot_reloader );

        //show slide menu once if not shown before on this point
        if ( !shownSideMenu )
        {
            shownSideMenu = true;
            menuToggleHandler.postDelayed( new Runnable( )
            {
                @Override public void run( )
                {
                    showSlidingMenu( );
                }
            }, 1 );
            menuToggleHandler.postDelayed( new Runnable( )
            {
                @Override public void run( )
                {
                    hideSlidingMenu( );
                }
            }, 5000 );
        }

        reloadWait = getFrameworkApplication( ).getContextProvider( ).getInt( "Reload.Wait", 3000 );
        // A zero or negative configured wait would make the reloader block pointless, so it falls
        // back to the same 3000 ms default.
        if ( reloadWait <= 0 ) { reloadWait = 3000; }

        ViewUtil.setOnClickListenerForView( reloader, new View.OnClickListener( )
        {
            @Override public void onClick( final View v )
            {
                getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_reloader" );

                // Spinner positions are 0-based and main-group orders are 1-based. For example,
                // position 2 reloads the list whose order is 3.
                int idx = mainSpinner.getSelectedItemPosition( );
                final AppList appList = appLists.getAppListByGroupAndOrder( AppListMap.MAIN_GROUP, ( short )( idx + 1 ) );
                if ( appList != null )
                {
                    getServiceManager( ).getAppService( ).getAppList( appList.getAppListId( ), new HttpRequestCallback< AppList >( )
                    {
                        @Override public void onResponse( final AppList a )
                        {
                            try
                            {
                                // An empty response keeps the existing list. A non-empty one
                                // replaces it in the map and redraws the main list.
                                if ( a.getApps( ).size( ) > 0 )
                                {
                                    appLists.addAppList( a );
                                    setMainGamesView( a );
                                }
                            }
                            catch ( final Throwable e )
                            {
                                LogManager.logError( e, ">>> reloader: failed to handle onResponse. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                            }

                            // Runs after every successful response, even an empty one, and
                            // disables the reloader for reloadWait ms. The failure callback below
                            // skips this, so the reloader stays clickable after a failure.
                            new Thread( )
                            {
                                @Override public void run( )
                                {
                                    try
                                    {
                                        reloader.setClickable( false );
                                        Thread.sleep( reloadWait );
                                    }
                                    catch ( InterruptedException ignored ) {}
                                    finally
                                    {
                                        reloader.setClickable( true );
                                    }
                                }
                            }.start( );
                        }
                        @Override public void onFailure( final Throwable errorResponse )
                        {
                            LogManager.logError( errorResponse, "Failed to reload appList data for Hot Trends. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                        }
                    } );
                }
            }
        } );

        // The personalized handler exists only if the flag is on during init. loadData checks the
        // same flag before passing it to the service.
        if ( personalizedListsAreEnabled() )
        {
            personalizedListsHandler = new HttpRequestCallback< List< AppList > >( )
            {
                @Override public void onResponse( final List< AppList > response )
                {
                    try
                    {
                        // Sets the flag before the check below, so if hot trends has already
                        // returned, this callback is the one that merges.
                        personalizedListsReturned = true;
                        personalizedLists = response;

                        // The flag is re-read here, so a config change between request and
                        // response picks the branch.
                        if ( personalizedListsAreEnabled( ) )
                        {
                            if ( personalizedListsReturned && hotTrendsDataReturned )
                            {
                                // got the all of the data we need, so finish loading display info
                                List< AppList > appListFinal = new ArrayList< AppList >( );
                                // Next order number to assign. The add methods number lists 1, 2,
                                // 3 and so on across both sources and return the next free value.
                                short oasis = 1;
                                // The hot-trends response decides which source comes first. For
                                // example, with 2 personalized and 3 hot-trends lists and
                                // personalized first, the orders are 1 and 2, then 3 to 5.
                                if ( hotTrendsTabWrapper.isRenderPersonalizedFirst( ) )
                                {
                                    // show personalized lists are shown first
                                    oasis = addPersonalizedLists( appListFinal, oasis );
                                    addHotTrendsTabs( appListFinal, oasis );
                                }
                                else
                                {
                                    // show hot trends list first, then personalized list
                                    oasis = addHotTrendsTabs( appListFinal, oasis );
                                    addPersonalizedLists( appListFinal, oasis );
                                }
                                setDisplayData( new AppListMap( appListFinal ) );
                                postDisplay( );
                                // Clears the buffers so the next load starts a fresh join and the
                                // list objects are not held twice.
                                resetReadyData( );
                            }
                        }
                        else
                        {
                            // only show hot trends list
                            setDisplayData( new AppListMap( hotTrendsTabWrapper.getAppLists( ) ) );
                            postDisplay( );
                            resetReadyData( );
                        }
                    }
                    catch ( Throwable thr )
                    {
                        if ( LogManager.getVerboseLogging() )
                        {
                            LogManager.logVerbose( "thr: " + thr.getMessage( ) + ", " + thr.getCause( ) );
                        }

                        LogManager.logError( thr, "Failed to handle onResponse for personalized lists. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                    }
                }

                @Override public void onFailure( final Throwable errorResponse )
                {
                    // A failure still counts as returned, with personalizedLists left null, so the
                    // merge goes ahead with hot-trends lists only instead of waiting forever.
                    personalizedListsReturned = true;
                    if ( personalizedListsAreEnabled() )
                    {
                        if ( personalizedListsReturned && hotTrendsDataReturned )
                        {
                            // got the all of the data we need, so finish loading display info
                            List< AppList > appListFinal = new ArrayList< AppList >( );
                            short oasis = 1;
                            if ( hotTrendsTabWrapper.isRenderPersonalizedFirst( ) )
                            {
                                // show personalized lists are shown first
                                oasis = addPersonalizedLists( appListFinal, oasis );
                                addHotTrendsTabs( appListFinal, oasis );
                            }
                            else
                            {
                                // show hot trends list first, then personalized list
                                oasis = addHotTrendsTabs( appListFinal, oasis );
                                addPersonalizedLists( appListFinal, oasis );
                            }
                            setDisplayData( new AppListMap( appListFinal ) );
                            postDisplay( );
                            resetReadyData( );
                        }
                    }
                    else
                    {
                        // only show hot trends list
                        setDisplayData( new AppListMap( hotTrendsTabWrapper.getAppLists( ) ) );
                        postDisplay( );
                        resetReadyData( );
                    }

                    // Logged after the display work, so an error in that work stops this line from
                    // running.
                    LogManager.logError( errorResponse, "Failed to get personalized lists. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                }
            };
        }

        // Handles the hot-trends half of the join. Without personalization it displays at once;
        // otherwise it waits for the personalized callback if that has not yet returned.
        fullTabHandler = new HttpRequestCallback< HotTrendsTabWrapper >( )
        {
            @Override public void onResponse( HotTrendsTabWrapper response )
            {
                try
                {
                    // Mirrors the personalized handler: set the flag and buffer the data, then
                    // merge only when both halves are present.
                    hotTrendsDataReturned = true;
                    hotTrendsTabWrapper = response;

                    if ( personalizedListsAreEnabled() )
                    {
                        if ( personalizedListsReturned && hotTrendsDataReturned )
                        {
                            // got the all of the data we need, so finish loading display info
                            List< AppList > appListFinal = new ArrayList< AppList >( );
                            short oasis = 1;
                            if ( hotTrendsTabWrapper.isRenderPersonalizedFirst( ) )
                            {
                                // show personalized lists are shown first
                                oasis = addPersonalizedLists( appListFinal, oasis );
                                addHotTrendsTabs( appListFinal, oasis );
                            }
                            else
                            {
                                // show hot trends list first, then personalized list
                                oasis = addHotTrendsTabs( appListFinal, oasis );
                                addPersonalizedLists( appListFinal, oasis );
                            }
                            setDisplayData( new AppListMap( appListFinal ) );
                            postDisplay( );
                            resetReadyData( );
                        }
                    }
                    else
                    {
                        // only show hot trends list
                        setDisplayData( new AppListMap( hotTrendsTabWrapper.getAppLists( ) ) );
                        postDisplay( );
                        resetReadyData( );
                    }
                }
                catch ( Throwable thr )
                {
                    LogManager.logError( thr, "Failed to handle onResponse. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                }
            }

            @Override public void onFailure( Throwable errorResponse )
            {
                LogManager.logError( errorResponse, "Failed to get details for What's Hot. Tab State: %s", WhatsHotPage.this != null && WhatsHotPage.this.tabState != null ? WhatsHotPage.this.tabState : "N/A" );
                // Marks the load finished without rendering. A personalized response for this load
                // cannot complete the merge either, because hotTrendsDataReturned stays false.
                pageState = WhatsHotPageState.READY;
                hideLoadingIndicator( );
            }
        };

        super.init( startupData );
    }

    // Read from config on each call, defaulting to false, so the feature can change between loads.
    private boolean personalizedListsAreEnabled( )
    {
        return getFrameworkApplication( ).getContextProvider( ).getBoolean( "Mobile.Toro.Cache.WhatsHotTab.Personalized.Enabled", false );
    }

    // Appends the buffered hot-trends lists, rewriting each list's order in place with a running
    // counter. It returns the counter unchanged when there are none, so numbering stays
    // contiguous.
    private short addHotTrendsTabs( List< AppList > appListFinal, short oasis )
    {
        if ( hotTrendsTabWrapper != null && hotTrendsTabWrapper.getAppLists( ) != null && hotTrendsTabWrapper.getAppLists( ).size( ) > 0 )
        {
            for ( AppList appList : hotTrendsTabWrapper.getAppLists( ) )
            {
                appList.setOrder( oasis++ );
                appListFinal.add( appList );
            }
        }
        return oasis;
    }

    // Same numbering scheme as addHotTrendsTabs for the personalized lists. A null or empty buffer
    // adds nothing and returns oasis as passed.
    private short addPersonalizedLists( List< AppList > appListFinal, short oasis )
    {
        if ( personalizedLists != null && personalizedLists.size( ) > 0 )
        {
            for ( AppList appList : personalizedLists )
            {
                appList.setOrder( oasis++ );
                appListFinal.add( appList );
            }
        }
        return oasis;
    }

    // Resets the join state and is called before each load and after each successful display, so
    // the next load's callbacks never see stale halves.
    private void resetReadyData( )
    {
        hotTrendsDataReturned = false;
        hotTrendsTabWrapper = null;
        personalizedListsReturned = false;
        personalizedLists = null;
    }

    // display runs before any data arrives, so the action bar and gallery rotation are set up
    // first.
    @Override protected final void initDone( )
    {
        hideLoadingIndicator( );
        display( );

        // Skipped while a login is in progress. Otherwise the state is forced to STARTING so the
        // guard in the load method lets this reload through even if the tab is already READY.
        if ( WhatsHotPageState.LOADING != pageState )
        {
            pageState = WhatsHotPageState.STARTING;
            if ( WhatsHotTabState.FRIENDS == tabState )
            {
                loadFriendsData( );
            }
            else
            {
                loadAllData( );
            }
        }
    }

    private void loadAllData( )
    {
        // if our current page is already in a determinant state, do not process the call
        if ( WhatsHotTabState.ALL == tabState && ( WhatsHotPageState.LOADING == pageState || WhatsHotPageState.READY == pageState ) )
        {
            return;
        }

        try
        {
            // Outstanding requests and buffered halves from an earlier load are dropped before the
            // state is set, so the new join starts empty.
            cancelNetworkRequests( );
            resetReadyData( );
            pageState = WhatsHotPageState.LOADING;
            tabState = WhatsHotTabState.ALL;

            clearView( );
            loadData( );
        }
        catch ( Throwable e )
        {
            LogManager.logError( e, "Failed to load all data for what's hot tab." );
        }
    }

    // Same guard and reset as loadAllData, plus the authentication check before any request is
    // sent.
    private void loadFriendsData( )
    {
        // if our current page is already in a determinant state, do not process the call
        if ( WhatsHotTabState.FRIENDS == tabState && ( WhatsHotPageState.LOADING == pageState || WhatsHotPageState.READY == pageState ) )
        {
            return;
        }

        try
        {
            cancelNetworkRequests( );
            resetReadyData( );
            pageState = WhatsHotPageState.LOADING;
            tabState = WhatsHotTabState.FRIENDS;

            clearView( );

            // check to see if can load friends data, if not, manage and manipulate the view and return
            if ( !checkForErrors( ) )
            {
                // The sign-in prompt built by checkForErrors stays on screen. Marking READY ends
                // the load so later All/Friends taps are not blocked.
                pageState = WhatsHotPageState.READY;
                hideLoadingIndicator( );
                return;
            }
            loadData( );
        }
        catch ( Throwable e )
        {
            LogManager.logError( e, "Failed to load friends data for what's hot tab." );
        }
    }

    // The two requests run in parallel and can complete in either order; the join flags in the
    // handlers handle both orders. Both tabs send the same two requests.
    private void loadData( )
    {
        if ( personalizedListsAreEnabled() )
        {
            // make call to retrieve personalized lists
            getFrameworkApplication( ).getServiceManager( ).getPlayerService( ).getPersonalizedLists( personalizedListsHandler );
        }
        getFrameworkApplication( ).getServiceManager( ).getPlayerService( ).getHotTrendsTab( fullTabHandler );
    }

    @Override public void onCreate( Bundle savedInstanceState )
    {
        // The state is reset before super.onCreate, which may lead into init and initDone.
        pageState = WhatsHotPageState.STARTING;
        tabState = WhatsHotTabState.ALL;
        try
        {
            // A failure leaves prefs null, which disables the first-time announcement for this
            // instance.
            prefs = new XPreferencesDatabaseWrapper( this );
        }
        catch ( Throwable thr )
        {
            if ( LogManager.getVerboseLogging() )
            {
                LogManager.logVerbose( thr, "Failed to initialize xprefs wrapper" );
            }
        }
        super.onCreate( savedInstanceState );
    }

    @Override public void onItemSelected( AdapterView< ? > parent, View view, int pos, long id )
    {
        // Guards against positions outside the option list built in postDisplay. The list's index
        // matches the spinner position because both were filled in the same loop.
        if ( pos >= 0 && mainSpinnerOptions.size( ) > pos )
        {
            setMainGamesView( appLists.getAppListByType( mainSpinnerOptions.get( pos ) ) );
        }
    }

    @Override public void onNewIntent( Intent intent )
    {
        // A new intent returns the page to the ALL tab unless a load or login is in flight, so an
        // ongoing friends load is not relabelled.
        if ( WhatsHotPageState.LOADING != pageState )
        {
            tabState = WhatsHotTabState.ALL;
        }
        super.onNewIntent( intent );
    }

    @Override public void onNothingSelected( AdapterView< ? > parent ) { }

    private void postDisplay( )
    {
        try
        {
            // Returning here still runs the finally block, so the indicator is hidden and the
            // state stays READY. This stops a late second call from rendering again.
            if ( WhatsHotPageState.READY == pageState )
            {
                return;
            }
            ViewUtil.visible( this, R.id.whats_hot_main_content );
            Object displayData = getDisplayData( );
            AppListMap newAppLists = ( AppListMap )displayData;
            // The existing map instance is kept when the new one is equal. Lists fetched into it
            // by setMainGamesView stay cached.
            boolean newData = appLists == null || !appLists.equals( newAppLists );
            if ( newData )
            {
                appLists = newAppLists;
            }

            // if it is the friends tab, handle invite friends button
            if ( WhatsHotTabState.FRIENDS == tabState )
            {
                ViewUtil.visible( this, R.id.whats_hot_invite_friends );
                ViewUtil.setOnClickListenerForView( this, R.id.whats_hot_invite_friends, new View.OnClickListener( )
                {
                    @Override public void onClick( final View v )
                    {
                        getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_invite_friends" );

                        // disable button so they can't click multiple times
                        if ( v != null ) { v.setClickable( false ); }

                        // sets up the invite a friend dialog and shows it
                        final InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog( WhatsHotPage.this );
                        inviteFriendsDialog.setDimming( );
                        inviteFriendsDialog.setOnDismissListener( new DialogInterface.OnDismissListener( )
                        {
                            @Override public void onDismiss( final DialogInterface dialog )
                            {
                                getAnalyticsService( ).trackDismissEvent( WhatsHotPage.this, "whats_hot_page_invite_friends_dialog" );

                                // reenables button now that it can be clicked
                                if ( v != null ) { v.setClickable( true ); }
                            }
                        } );
                        inviteFriendsDialog.getWindow( ).getAttributes( ).windowAnimations = R.style.Animations_CustomizeScreen;
                        inviteFriendsDialog.show( );
                    }
                } );
            }

            // Null data means nothing to render. The friends tab shows the no-friends stub and the
            // ALL tab shows an empty page.
            if ( appLists == null )
            {
                if ( WhatsHotTabState.FRIENDS == tabState )
                {
                    // No friends
                    // show friends stub
                    DisplayUtil.manageShowingViewStub( this, R.id.whats_hot_no_friends_stub, R.id.whats_hot_no_friends );
                }
                return;
            }

            // Flexible-group lists feed the gallery; an empty or missing group leaves it hidden
            // from clearView.
            Collection< AppList > groupLists = appLists.getAppListsByGroup( AppListMap.FLEXIBLE_GROUP );
            if ( groupLists != null )
            {
                try
                {
                    if ( groupLists.size( ) != 0 )
                    {
                        // set up flex lists
                        if ( flexContainer != null )
                        {
                            ViewUtil.visible( flexContainer );
                            // Reset before the new adapter is set, so the gallery starts fresh for
                            // each display.
                            flexContainer.reset( );
                            final WhatsHotNewGamesAdapter adapter = new WhatsHotNewGamesAdapter( this, groupLists );
                            flexContainer.setAdapter( adapter );
                            flexContainer.setOnItemClickListener( new AdapterView.OnItemClickListener( )
                            {
                                @Override public void onItemClick( final AdapterView< ? > parent, final View view, final int position, final long id )
                                {
                                    adapter.appListClicked( position );
                                }
                            } );
                            // A finger down pauses rotation, and lifting it restarts rotation
                            // after the longer 20 s delay. Returning false lets the gallery still
                            // handle the gesture itself.
                            flexContainer.setOnTouchListener( new View.OnTouchListener( )
                            {
                                @Override public boolean onTouch( final View v, final MotionEvent event )
                                {
                                    int actionPerformed = event.getAction( );
                                    if ( actionPerformed == MotionEvent.ACTION_DOWN )
                                    {
                                        // user clicked down on the flex lists...stop the auto-rotate
                                        stopGalleryAutoRotate( );
                                    }
                                    else if ( MotionEvent.ACTION_UP == actionPerformed )
                                    {
                                        // user let up on the flex lists..start them back up
                                        scrollDelay = longScrollDelay;
                                        startGalleryAutoRotate( );
                                    }
                                    return false;
                                }
                            } );
                        }
                    }
                }
                catch ( Throwable t )
                {
                    LogManager.logError( t, "Failed to set new games view." );
                }
            }

            // set up main games list and filter
            groupLists = appLists.getAppListsByGroup( AppListMap.MAIN_GROUP );
            if ( groupLists != null )
            {
                try
                {
                    // Lists come in the map's main-group order, and the first becomes the default,
                    // matching spinner position 0 and reload order 1.
                    if ( groupLists.size( ) > 0 )
                    {
                        ViewUtil.visible( mainSpinner );
                        ViewUtil.visible( mainContainer );
                        AppList defaultAppList = null;
                        List< String > spinnerOptions = new ArrayList< String >( );
                        mainSpinnerOptions = new ArrayList< AppListType >( );
                        for ( AppList itm : groupLists )
                        {
                            spinnerOptions.add( itm.getDescription( ) );
                            mainSpinnerOptions.add( itm.getType( ) );
                            if ( defaultAppList == null ) { defaultAppList = itm; }
                        }
                        if ( mainSpinner != null )
                        {
                            ArrayAdapter< String > adapter = new ArrayAdapter< String >( this, R.layout.spinner_item, spinnerOptions );
                            adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                            mainSpinner.setAdapter( adapter );
                            mainSpinner.setOnItemSelectedListener( this );
                            // Position 0 is selected explicitly, and the default list is then
                            // drawn below whether or not the spinner reports the selection.
                            mainSpinner.setSelection( 0 );
                        }
                        setMainGamesView( defaultAppList );
                    }
                }
                catch ( Throwable t )
                {
                    LogManager.logError( t, "Failed to add application list type selection." );
                }
            }
        }
        catch ( Throwable thr )
        {
            LogManager.logError( thr, "Failed to display details for What's Hot page" );
            // Any failure outside the two inner blocks closes the activity after logging; the
            // finally block still runs.
            finish( );
        }
        finally
        {
            // Always reached, including on the early returns, so every postDisplay ends the load
            // as READY.
            pageState = WhatsHotPageState.READY;
            hideLoadingIndicator( );
        }
    }

    // Shows the indicator until the list is drawn. drawMainGamesView hides it in its finally
    // block, and the failure callback hides it on error.
    protected final void setMainGamesView( final AppList appList )
    {
        showLoadingIndicator( );
        try
        {
            // A null list or one that already has apps is drawn directly. A list with null or
            // empty apps is fetched by id first.
            if ( appList == null || appList.getApps( ) != null && appList.getApps( ).size( ) != 0 )
            {
                drawMainGamesView( appList );
            }
            else
            {
                //need to call api to get data
                final int appListId = appList.getAppListId( );
                // The fetched list is added to appLists, so the next selection of this type draws
                // from the cache without a request.
                getFrameworkApplication( ).getServiceManager( ).getAppService( ).getAppList(
                        appListId, new HttpRequestCallback< AppList >( )
                        {
                            @Override public void onResponse( AppList appL )
                            {
                                appLists.addAppList( appL );
                                drawMainGamesView( appL );
                            }
                            @Override public void onFailure( final Throwable errorResponse )
                            {
                                hideLoadingIndicator( );
                                LogManager.logError( errorResponse, "Could not get app list %s", appListId );
                            }
                        } );
            }
        }
        catch ( Throwable thr )
        {
            LogManager.logError( thr, "Failed to set application list view." );
        }
    }

    private void drawMainGamesView( final AppList appList )
    {
        try
        {
            // The reloader is hidden whenever the main list is redrawn, including when the list is
            // null.
            View refresh = ViewUtil.getView( this, R.id.whats_hot_reloader );
            if ( refresh != null ) { ViewUtil.gone( refresh ); }

            // A null list hides the main container and adds no rows.
            if ( appList == null )
            {
                ViewUtil.gone( mainContainer );
                return;
            }
            ViewUtil.visible( mainContainer );

            final WhatsHotMainGamesAdapter adapter = new WhatsHotMainGamesAdapter(
                    this, appList.getApps( ), appList.getRelationSource( ) );

            // A draw starts only when none is running. A call during a running draw hides the
            // reloader and shows the container but adds none of the new list's rows.
            if ( mainContainer != null && mainGameCounter.get() < 0 )
            {
                mainContainer.removeAllViews();
                // The counter stays -1 here, so an empty adapter leaves the container cleared and
                // allows the next draw.
                if ( adapter.getCount( ) <= 0 ) { return; }

                mainGameCounter.set( 0 );
                // One row is added per posted message, so other UI events run between rows instead
                // of waiting for the whole list.
                final Handler drawHandler = new Handler( );
                final Runnable drawRunnable = new Runnable( )
                {
                    @Override public void run( )
                    {
                        try
                        {
                            WhatsHotPage page = WhatsHotPage.this;
                            if ( page != null && page.mainGameCounter != null && page.mainContainer != null )
                            {
                                // Reads the row index and advances it in one step. For example,
                                // with 20 apps rows 0 to 11 are added, and at index 12 the counter
                                // goes back to -1; with 5 apps it stops at index 5.
                                int curr = page.mainGameCounter.getAndIncrement( );

                                // if we are done with adding all the apps (at most 12 rows) break
                                if ( adapter.getCount( ) <= curr || 12 <= curr )
                                {
                                    page.mainGameCounter.set( -1 );
                                    return;
                                }

                                View appView = adapter.getView( curr,  null, page.mainContainer );
                                if ( appView != null )
                                {
                                    page.mainContainer.addView( appView );
                                }
                                // Posts itself again for the next row. A throw from a row
                                // inflation skips this post and leaves the counter at 0 or above,
                                // so later draws do not start.
                                drawHandler.post( this );
                            }
                        }
                        catch ( final Throwable thr )
                        {
                            if ( LogManager.getVerboseLogging() )
                            {
                                LogManager.logVerbose( thr, "Failed to add row to main container." );
                            }
                        }
                    }
                };

                drawHandler.post( drawRunnable );
            }
        }
        catch ( Throwable thr )
        {
            LogManager.logError( thr, "Failed to set application list view." );
        }
        finally
        {
            // Runs as soon as the first row is queued, not after the last row is added.
            hideLoadingIndicator( );
        }
    }

    private void setupFirstTimeRecommendationAnnouncement( )
    {
        try
        {
            final RelativeLayout firstTimeAnnouncement = ( RelativeLayout )ViewUtil.getView( this, R.id.whats_hot_first_time_recommendation_announcement );

            // After a button was clicked in this process, the announcement is only hidden.
            // Returning here also skips the preference write below.
            if ( FIRST_TIME_ANNOUNCEMENT_CLICKED )
            {
                ViewUtil.gone( firstTimeAnnouncement );
                return;
            }
            // The three answer buttons below behave the same apart from their analytics event
            // name: each records the flag and hides the panel.
            ViewUtil.visible( firstTimeAnnouncement );

            final Button rarelyPlays = ( Button )ViewUtil.getView( this, R.id.whats_hot_first_time_rarely );
            final Button sometimesPlays = ( Button )ViewUtil.getView( this, R.id.whats_hot_first_sometimes );
            final Button alwaysPlays = ( Button )ViewUtil.getView( this, R.id.whats_hot_first_time_always );

            ViewUtil.setOnClickListenerForView( rarelyPlays, new View.OnClickListener( )
            {
                @Override public void onClick( final View v )
                {
                    getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_first_time_rarely" );
                    FIRST_TIME_ANNOUNCEMENT_CLICKED = true;
                    ViewUtil.gone( firstTimeAnnouncement );
                }
            } );

            ViewUtil.setOnClickListenerForView( sometimesPlays, new View.OnClickListener( )
            {
                @Override public void onClick( final View v )
                {
                    getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_first_sometimes" );
                    FIRST_TIME_ANNOUNCEMENT_CLICKED = true;
                    ViewUtil.gone( firstTimeAnnouncement );
                }
            } );

            ViewUtil.setOnClickListenerForView( alwaysPlays, new View.OnClickListener( )
            {
                @Override public void onClick( final View v )
                {
                    getAnalyticsService( ).trackClickEvent( WhatsHotPage.this, "whats_hot_first_time_always" );
                    FIRST_TIME_ANNOUNCEMENT_CLICKED = true;
                    ViewUtil.gone( firstTimeAnnouncement );
                }
            } );
        }
        catch ( Throwable thr )
        {
             LogManager.logVerbose( thr, "Exception while showing first-time recommendation announcement" );
        }

        // Written whenever the announcement is shown or its setup throws. The next process start
        // then reads true and never sets SHOW_FIRST_TIME_ANNOUNCEMENT.
        try
        {
            if ( prefs != null )
                prefs.putBoolean( "whatsHotFirstTimeAnnouncementShown", true );
        }
        catch ( Throwable thr ) { LogManager.logVerbose( thr, "Failed to set whether first time announcement has been shown" ); }
    }

    final void startGalleryAutoRotate( )
    {
        // The same runnable is reused until onPause drops it. Each call queues another post of it,
        // and stopGalleryAutoRotate removes all of them at once.
        if ( scrollRunnable == null )
        {
            scrollRunnable = new Runnable( )
            {
                @Override public void run( )
                {
                    try
                    {
                        // When stopped, the runnable neither scrolls nor reschedules, which ends
                        // the chain.
                        if ( !stopGalleryAutoScroll )
                        {
                            int scrolledFurtherThanDef = 300;

                            if ( flexContainer != null )
                            {
                                // stop rotating once the main content is scrolled away from the top
                                ScrollView mainContainer = ( ScrollView )ViewUtil.getView( WhatsHotPage.this, R.id.whats_hot_main_content );
                                // Once the page is scrolled 300 px or more down, or the scroll
                                // view is missing, the chain ends without rescheduling; only a
                                // later startGalleryAutoRotate call resumes it.
                                if ( mainContainer == null || mainContainer.getScrollY( ) >= scrolledFurtherThanDef )
                                {
                                    return;
                                }

                                // scroll to the "next" scroll item
                                if ( ( flexContainer.getSelectedItemPosition( ) + 1 ) >= flexContainer.getCount( ) )
                                {
                                    // Wraps from the last item back to the first. For example,
                                    // with 4 items the selection goes from 3 to 0, animated.
                                    flexContainer.setSelection( 0, true );
                                }
                                else
                                {
                                    // Advances one item by feeding the gallery a synthetic
                                    // right-arrow key press. After this branch the runnable
                                    // reposts itself every scrollPeriod.
                                    flexContainer.onKeyDown( KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent( KeyEvent.ACTION_DOWN, 0 ) );
                                }
                            }

                            // call the runnable for the next scroll
                            scrollHandler.postDelayed( this, scrollPeriod );
                        }
                    }
                    catch ( final Throwable thr )
                    {
                        if ( LogManager.getVerboseLogging() )
                        {
                            LogManager.logVerbose( thr, "Failed to scroll gallery" );
                        }
                    }
                }
            };
        }
        // The first run waits scrollDelay, which is 10 s normally and 20 s after a gallery touch
        // or pause; later runs wait scrollPeriod.
        scrollHandler.postDelayed( scrollRunnable, scrollDelay );
    }

    final void stopGalleryAutoRotate( )
    {
        if ( scrollHandler != null )
        {
            try
            {
                // Removes every queued post of the current runnable; a run already in progress can
                // still repost itself unless the stop flag is set.
                scrollHandler.removeCallbacks( scrollRunnable );
            }
            catch ( final Throwable thr )
            {
                if ( LogManager.getVerboseLogging() )
                {
                    LogManager.logVerbose( thr, "Failed to pause scroll handler" );
                }
            }
        }
    }

    @Override public final void toggleMenu()
    {
        // handle menu toggle first
        try
        {
            if ( menuToggleHandler != null )
            {
                // Cancels a pending toggleMenuRunnable so it cannot toggle the menu a second time
                // after this explicit toggle.
                menuToggleHandler.removeCallbacks( toggleMenuRunnable );
            }
        }
        catch ( Throwable thr )
        {
            if ( LogManager.getVerboseLogging() )
            {
                LogManager.logVerbose( thr, "Failed to handle pre-toggle menu code" );
            }
        }
        super.toggleMenu();
    }

    @Override public boolean onCreateOptionsMenu( final Menu menu )
    {
        getSupportMenuInflater( ).inflate( R.menu.toro_whatshot_menu, menu );
        // Stored weakly for updateActionBar, which can run before this point and then returns
        // early.
        this.menu = new WeakReference< Menu >( menu );
        try
        {
            // Each of the four items' action views routes clicks to onClick on this activity. An
            // item without an action view throws here, is logged verbosely, and the later items
            // are not wired.
            menu.findItem( R.id.menu_whatshot_all ).getActionView( ).setOnClickListener( this );
            menu.findItem( R.id.menu_whatshot_all_selected ).getActionView( ).setOnClickListener( this );
            menu.findItem( R.id.menu_whatshot_friends ).getActionView( ).setOnClickListener( this );
            menu.findItem( R.id.menu_whatshot_friends_selected ).getActionView( ).setOnClickListener( this );
        }
        catch ( Throwable thr )
        {
            if ( LogManager.getVerboseLogging() )
            {
                LogManager.logVerbose( thr, "Exception while doing custom click setup for ActionBar" );
            }
        }

        updateActionBar( );
        return true;
    }

    @Override public void onClick( final View v )
    {
        // Dispatches by the clicked view's id through the same switch the menu items use.
        onOptionsItemSelected( v.getId( ) );
    }

    @Override public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Tab items are handled locally; every other item goes to the base class.
        return onOptionsItemSelected( item.getItemId( ) )
                || super.onOptionsItemSelected( item );
    }

    private boolean onOptionsItemSelected( final int itemId )
    {
        switch ( itemId )
        {
            // Only the two unselected items switch tabs. The "selected" variants match no case, so
            // tapping the active tab does nothing.
            case R.id.menu_whatshot_all:
            {
                loadAllData( );
                updateActionBar( );
                return true;
            }
            case R.id.menu_whatshot_friends:
            {
                loadFriendsData( );
                updateActionBar( );
                return true;
            }
        }
        return false;
    }

    private void updateActionBar( )
    {
        if ( this.menu == null || this.menu.get( ) == null ) { return; }
        Menu menu = this.menu.get( );

        try
        {
            MenuItem whatsHotAll = menu.findItem( R.id.menu_whatshot_all );
            MenuItem whatsHotAllSelected = menu.findItem( R.id.menu_whatshot_all_selected );

            MenuItem whatsHotFriends = menu.findItem( R.id.menu_whatshot_friends );
            MenuItem whatsHotFriendsSelected = menu.findItem( R.id.menu_whatshot_friends_selected );

            // Exactly one item of each pair is visible. On ALL, the selected-All and plain-Friends
            // items show; on FRIENDS, the plain-All and selected-Friends items show.
            boolean wh = WhatsHotTabState.ALL == tabState;
            boolean fr = !wh;

            if ( whatsHotAll != null ) { whatsHotAll.setVisible( !wh ); }
            if ( whatsHotAllSelected != null ) { whatsHotAllSelected.setVisible( wh ); }

            if ( whatsHotFriends != null ) { whatsHotFriends.setVisible( !fr ); }
            if ( whatsHotFriendsSelected != null ) { whatsHotFriendsSelected.setVisible( fr ); }
        }
        catch ( Throwable thr )
        {
            LogManager.logError( thr, "Exception updating What's Hot action bar");
        }
    }
}
