/*
 * Gives callers asynchronous access to player endpoints: the home feed, the hot-trends tab,
 * personalized lists, service status, login, logout and feedback. Each cached read first asks its
 * CachedCall for a stored result. On a hit it calls the callback at once and does not touch the
 * network. On a miss it builds a request and hands both the request and the CachedCall to
 * performCachedGetRequest. The CachedCall fields are built once in the constructor with fixed
 * lifetimes, except the what's-hot one, which comes from configuration. Writes go through
 * performPostRequest with the payload as the body.
 */
package syvino.services.player;

import syvino.entities.monitoring.ServiceStatusCollection;
import syvino.entities.players.AppList;
import syvino.entities.players.FeedbackWrapper;
import syvino.entities.players.HomeWrapperV3;
import syvino.entities.players.HotTrendsTabWrapper;
import syvino.entities.players.LandingTabWrapper;
import syvino.framework.datatypes.Pair;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.CachedCall;
import syvino.services.content.IContextOnlyProvider;
import syvino.services.content.IContextProvider;
import syvino.services.entities.LoginWrapper;
import syvino.services.entities.SocialSessionInvalidException;
import syvino.services.proxies.PlayerServiceProxy;
import syvino.services.social.SocialSession;
import syvino.services.utils.SpatialUtil;

import java.util.List;
import java.util.concurrent.Future;

public final class PlayerService extends BaseService
{
    private final CachedCall<HomeWrapperV3> getHomeCachedCall;
    private final CachedCall<List<AppList>> mWhatsHotFriendsTabCachedCall;
    private final CachedCall<List<AppList>> mWhatsHotTabCachedCall;
    private final CachedCall<LandingTabWrapper> getLandingTabCachedCall;
    private final CachedCall<HotTrendsTabWrapper> getHotTrendsTabCachedCall;
    private final CachedCall<List<AppList>> getPersonalizedListsCachedCall;

    public PlayerService( IContextProvider contextProvider,
                          INetworkErrorHandlerProvider errorHandlerProvider )
    {
        super( contextProvider, errorHandlerProvider );

        // The third argument is the cache lifetime, in the same unit as the 120000 default in
        // getWhatsHotCacheLifetime. The 86400000 below is 24 times the 3600000 used for hot
        // trends.
        getHomeCachedCall = new CachedCall<HomeWrapperV3>( contextProvider, PlayerServiceProxy.GET_HOME, 60000 );
        mWhatsHotFriendsTabCachedCall = new CachedCall<List<AppList>>( contextProvider, PlayerServiceProxy.GET_WHATS_HOT_FRIENDS_TAB, 60000 );
        // This lifetime alone comes from configuration, through getWhatsHotCacheLifetime. It falls
        // back to 120000 when the value is unreadable or not positive.
        mWhatsHotTabCachedCall = new CachedCall<List<AppList>>( contextProvider, PlayerServiceProxy.GET_WHATS_HOT_TAB, getWhatsHotCacheLifetime() );
        getLandingTabCachedCall = new CachedCall<LandingTabWrapper>( contextProvider, PlayerServiceProxy.GET_LANDING_TAB, 86400000 );
        getHotTrendsTabCachedCall = new CachedCall<HotTrendsTabWrapper>( contextProvider, PlayerServiceProxy.GET_HOT_TRENDS_TAB, 3600000 );
        getPersonalizedListsCachedCall = new CachedCall<List<AppList>>( contextProvider, PlayerServiceProxy.GET_PERSONALIZED_LISTS, 86400000 );
    }

    public final void checkServiceStatus( final HttpRequestCallback<ServiceStatusCollection> requestCallback )
    {
        final NetworkRequest request = getDefaultAjaxRequest( null, PlayerServiceProxy.CHECK_SERVICE_STATUS );

        performGetRequest( request, requestCallback );
    }

    /**
     * Clears only the friends what's-hot cache and the home cache. The what's-hot, landing,
     * hot-trends and personalized-lists caches are left untouched.
     */
    public final void clearCaches()
    {
        mWhatsHotFriendsTabCachedCall.clearCachedResult();
        getHomeCachedCall.clearCachedResult();
    }

    public final void clearGetHomeCache()
    {
        getHomeCachedCall.clearCachedResult();
    }

    public final void getHome( HttpRequestCallback<HomeWrapperV3> requestCallback )
    {
        final HomeWrapperV3 cachedData = getHomeCachedCall.getCachedResult();

        // On a cache hit the callback runs synchronously on the caller's thread, and no request is
        // sent.
        if( cachedData != null )
        {
            requestCallback.onResponse( cachedData );
        }
        else
        {
            final IContextOnlyProvider contextProvider = getContextProvider();
            // Authenticated users send 0.0 for both coordinates. Only users who are not
            // authenticated have their position looked up through SpatialUtil.
            final Pair<Double, Double> pair = contextProvider.getSyvinoContext().isAuthenticated() ?
                    new Pair<Double, Double>( 0.0, 0.0 ) :
                    SpatialUtil.getLatLong( contextProvider );

            final NetworkRequest request = getDefaultAjaxRequest( null, PlayerServiceProxy.GET_HOME );

            request.addParam( "latitude", pair.first.doubleValue() );
            request.addParam( "longitude", pair.second.doubleValue() );

            performCachedGetRequest( request, requestCallback, getHomeCachedCall, 10000 );
        }
    }

    public final void fetchHotTrendsTab( HttpRequestCallback<HotTrendsTabWrapper> requestCallback )
    {
        final HotTrendsTabWrapper cachedData = getHotTrendsTabCachedCall.getCachedResult();

        if( cachedData != null )
        {
            requestCallback.onResponse( cachedData );
        }
        else
        {
            final NetworkRequest request = getCdnAjaxRequest( null, PlayerServiceProxy.GET_HOT_TRENDS_TAB );

            request.setCancelable( false );

            performCachedGetRequest( request, requestCallback, getHotTrendsTabCachedCall, 5000 );
        }
    }

    /**
     * Does the same lookup as fetchHotTrendsTab but uses the performCachedGetRequest overload
     * without the extra numeric argument, and returns its Future. On a cache hit no request is
     * made and null is returned, so callers must check for null before cancelling or waiting.
     */
    public final Future<?> getHotTrendsTab( final HttpRequestCallback<HotTrendsTabWrapper> requestCallback )
    {
        Future<?> future = null;
        final HotTrendsTabWrapper cachedData = getHotTrendsTabCachedCall.getCachedResult();

        if( cachedData != null )
        {
            requestCallback.onResponse( cachedData );
        }
        else
        {
            final NetworkRequest request =
                    getCdnAjaxRequest( null, PlayerServiceProxy.GET_HOT_TRENDS_TAB );

            request.setCancelable( false );

            future = performCachedGetRequest( request, requestCallback, getHotTrendsTabCachedCall );
        }

        return future;
    }

    public final void getPersonalizedLists( final HttpRequestCallback<List<AppList>> requestCallback )
    {
        final List<AppList> cachedData = getPersonalizedListsCachedCall.getCachedResult();

        if( cachedData != null )
        {
            requestCallback.onResponse( cachedData );
        }
        else
        {
            // A miss asks for 12 entries through the numEntries parameter. A cached list is
            // returned as stored, whatever its size.
            final int numEntries = 12;

            final NetworkRequest request = getCdnAjaxRequest( null, PlayerServiceProxy.GET_PERSONALIZED_LISTS );

            request.addParam( "numEntries", numEntries );

            request.setCancelable( false );

            performCachedGetRequest( request, requestCallback, getPersonalizedListsCachedCall, 5000 );
        }
    }

    /**
     * Reads the configured what's-hot lifetime, with 120000 as the default. Any Throwable is
     * logged and leaves result at 0. The check below turns 0 or any negative value into 120000.
     * For example, a configured -5 and a failing lookup both yield 120000, while 30000 is kept.
     */
    private int getWhatsHotCacheLifetime()
    {
        int result = 0;

        try
        {
            result = getContextProvider().getInt( "Service.PlayerService.WhatsHotCacheLifetime", 120000 );
        }
        catch( Throwable e )
        {
            LogManager.logError( e, "Error while getting recommendation expiration time" );
        }

        if( result <= 0 )
        {
            result = 120000;
        }

        return result;
    }

    /**
     * A null session is rejected with SocialSessionInvalidException before any request is made.
     * Otherwise the session itself performs the login, given this service, the restore flag and
     * the callback.
     */
    public final void login( SocialSession session, boolean isRestore, HttpRequestCallback<LoginWrapper> requestCallback ) throws SocialSessionInvalidException, FrameworkException
    {
        if( session == null )
        {
            throw new SocialSessionInvalidException( "Social session is invalid." );
        }
        else
        {
            session.login( this, isRestore, requestCallback );
        }
    }

    /**
     * Posts the list of installed package names as the request body. The outcome is reported to
     * the callback as a Boolean.
     */
    public final void logout( final List<String> installedPackages, final HttpRequestCallback<Boolean> requestCallback ) throws FrameworkException
    {
        final NetworkRequest request = getDefaultAjaxRequest( true, PlayerServiceProxy.LOGOUT );

        performPostRequest( request, installedPackages, requestCallback );
    }

    /**
     * Posts feedbackWrapper as the body. Unlike logout, the first argument to
     * getDefaultAjaxRequest is null here.
     */
    public final void sendFeedback( final FeedbackWrapper feedbackWrapper, final HttpRequestCallback<Boolean> requestCallback )
    {
        final NetworkRequest request =
                getDefaultAjaxRequest( null, PlayerServiceProxy.SEND_FEEDBACK );

        performPostRequest( request, feedbackWrapper, requestCallback );
    }
}
