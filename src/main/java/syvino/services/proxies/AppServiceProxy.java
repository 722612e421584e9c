/*
 * Lists the app-service endpoints as enum constants. Each constant holds an HTTP method, a map of
 * SpiParts, optional URI segment names and the type its response is read into. Simple constants
 * give a method name and version and get a single entry under key 0 on the
 * /Mobile/Apps/AppService.svc/json/ path. Others pass an ImmutableMap with entries under keys 0
 * and 13, the latter on the /Mobile/Demo/DemoService.svc/json/ path. The four constructors chain
 * down to the last one, which stores the fields. The interface methods read the fields back
 * through ServiceProxyHelper and Guava's Joiner.
 */
package syvino.services.proxies;

import static syvino.framework.net.NetworkRequestMethod.GET;
import static syvino.framework.net.NetworkRequestMethod.POST;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppRating;
import syvino.entities.apps.AppUserDetail;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UnratedAppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.players.AppList;
import syvino.entities.users.MobileUser;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AppServiceProxy implements IBaseServiceProxy
{
    GET_APP_ACTION_STATUS_BY_PACKAGE_NAME( GET, "GetAppActionStatusByPackageName", "v1.0", new TypeReference<Byte>() {} ),

    /**
     * Declares the appId segment, so getSpiPart returns "appId" for SEGMENTS. The same holds for
     * GET_COMMUNITY_DETAILS and GET_APP_WITH_DETAIL.
     */
    GET_APP_DETAIL( GET, "GetAppDetailV1", "v1.0",
                    Lists.newArrayList( "appId" ),
                    new TypeReference<AppDetail>() {} ),

    GET_APP_USAGE( GET, "GetAppUsage", "v1.0",  new TypeReference<AppsWrapper>() {} ),

    /**
     * Passes both an ImmutableMap and segments, so it goes straight to the four-argument map
     * constructor.
     */
    GET_APP_WITH_DETAIL( GET,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "GetAppWithDetailByAppId", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "GetAppWithDetailByAppId", "v1.0" ) ),
            Lists.newArrayList( "appId" ),
            new TypeReference<App>() {} ),

    GET_APPS( GET,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "GetApps", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "GetApps", "v1.0" ) ),
            new TypeReference<AppsWrapper>() {} ),

    GET_APP_IDS( GET, "GetAppIds", "v1.0",
                 new TypeReference<List<Long>>() {} ),

    GET_APPS_BY_APPIDS( GET, "GetAppsByAppIds", "v1.0",  new TypeReference<List<App>>() {} ),

    GET_APPS_BY_PACKAGE_NAMES( POST, "GetAppsByPackageNames", "v1.0",
                               new TypeReference<List<App>>() {} ),

    GET_APPS_FOR_APPSET( GET, "GetAppsForAppSet", "v1.0",  new TypeReference<AppsWrapper>() {} ),

    GET_APPS_FOR_USERSET( GET, "GetAppsForUserSet", "v1.0", new TypeReference<AppsWrapper>() {} ),

    GET_APP_LIST( GET, "GetAppList", "v1.0", new TypeReference<AppList>() {} ),

    GET_APP_USER_DETAIL( GET,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "GetAppUserDetailByAppId", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "GetAppUserDetailByAppId", "v1.0" ) ),
            new TypeReference<AppUserDetail>() {} ),

    GET_COMMUNITY_DETAILS( GET, "GetCommunityDetailsByAppId", "v1.0",
                           Lists.newArrayList( "appId" ), new TypeReference<AppDetail>() {} ),

    GET_UNRATED_BASIC_APPS( GET,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "GetUnratedBasicApps", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "GetUnratedBasicApps", "v1.0" ) ),
            new TypeReference<UnratedAppsWrapper>() {} ),

    GET_USERAPP_WITH_DETAIL( GET, "GetUserAppWithDetail", "v1.0",  new TypeReference<UserApp>() {} ),

    GET_USERS_PLAYING_APP( GET, "GetUsersPlayingApp", "v1.0",  new TypeReference<List<MobileUser>>() {} ),

    RATE_APP( POST,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "RateAppPost", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "RateAppPost", "v1.0" ) ),
            new TypeReference<Boolean>() {} ),

    RATE_APP_BY_PACKAGE_NAME( POST, "RateAppByPackageNamePost", "v1.0", new TypeReference<Boolean>() {} ),

    GET_RATING( GET, "GetRating", "v1.0", new TypeReference<AppRating>() {} ),

    TRACK_SEND_TO_MARKET( POST,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "TrackSendToMarketPost", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "TrackSendToMarketPost", "v1.0" ) ),
            new TypeReference<Boolean>() {} ),

    TRACK_APP_VIEW( POST,
            ImmutableMap.<Integer, SpiParts>of( 0, new SpiParts( "/Mobile/Apps/AppService.svc/json/", "TrackAppView", "v1.0" ),
                    13, new SpiParts( "/Mobile/Demo/DemoService.svc/json/", "TrackAppView", "v1.0" ) ),
            new TypeReference<Integer>() {} ),

    TRACK_REFERRED_INSTALL( POST, "TrackReferredInstallPost", "v1.0", new TypeReference<Boolean>() {} ),

    SET_APP_ACTION_STATUS( POST, "SetAppActionStatus", "v1.0",  new TypeReference<Boolean>() {} ),

    SET_INSTALLED_APPS( POST, "SetInstalledApps", "v1.0",  new TypeReference<Boolean>() {} ),

    GET_SAVED_APPS( GET, "GetSavedApps", "v1.0",  new TypeReference<AppsWrapper>() {} )
    ;

    /**
     * Not final because the segment constructor assigns it after delegating with this(). Java
     * forbids assigning a final field in a constructor that delegates.
     */
    private List<String> uriSegments;

    private final NetworkRequestMethod requestMethod;

    private final Map<Integer, SpiParts> spiPartsMap;

    private final TypeReference<?> typeOfResponse;

    /**
     * Builds a fresh mutable HashMap and stores it through the delegating call, then puts the
     * single key-0 entry into that stored instance. uriSegments starts as null.
     */
    AppServiceProxy( final NetworkRequestMethod requestMethod,
                     final String method, final String version,
                     final TypeReference<?> typeOfResponse )
    {
        this( requestMethod, new HashMap<Integer, SpiParts>(), null, typeOfResponse );

        final SpiParts spiParts = new SpiParts( "/Mobile/Apps/AppService.svc/json/", method, version );
        spiPartsMap.put( 0, spiParts );
    }

    AppServiceProxy( final NetworkRequestMethod requestMethod,
                     final String method, final String version,
                     final List<String> uriSegments,
                     final TypeReference<?> typeOfResponse )
    {
        // Delegation leaves uriSegments null, so it must be set after this call. For
        // GET_APP_DETAIL the field ends up holding the list with appId.
        this( requestMethod, method, version, typeOfResponse );

        this.uriSegments = uriSegments;
    }

    /**
     * Map-based constants built here get no segments. The given map is stored as is and never
     * written to. This matters because an ImmutableMap throws UnsupportedOperationException on
     * put.
     */
    AppServiceProxy( final NetworkRequestMethod requestMethod,
                     final Map<Integer, SpiParts> spiPartsMap,
                     final TypeReference<?> typeOfResponse )
    {
        this( requestMethod, spiPartsMap, null, typeOfResponse );
    }

    AppServiceProxy( final NetworkRequestMethod requestMethod,
                     final Map<Integer, SpiParts> spiPartsMap,
                     final List<String> uriSegments,
                     final TypeReference<?> typeOfResponse )
    {
        // This is the only constructor that assigns the final fields, and every other constructor
        // ends up here.
        this.requestMethod = requestMethod;
        this.spiPartsMap = spiPartsMap;
        this.uriSegments = uriSegments;
        this.typeOfResponse = typeOfResponse;
    }

    @Override
    public final String getRelativeEndpoint( final IProductContextProvider productContextProvider )
    {
        // ServiceProxyHelper receives the whole map and the product context. This method makes no
        // choice between keys 0 and 13 itself.
        return ServiceProxyHelper.getRelativeEndpoint( spiPartsMap, productContextProvider );
    }

    @Override
    public final NetworkRequestMethod getNetworkRequestMethod()
    {
        return this.requestMethod;
    }

    @Override
    public final String getSpiPart( final IProductContextProvider productContextProvider,
                                    final SpiPartial partial )
    {
        String result = null;

        // VERSION falls through to METHOD, so both come from spiPartsMap. Partials not listed give
        // null, and a null partial throws NullPointerException at the switch.
        switch( partial )
        {
            case VERSION:
            case METHOD: result = ServiceProxyHelper.getSpiPart( spiPartsMap, productContextProvider, partial ); break;

            // Joins the names with commas and drops null entries. The list with appId gives
            // "appId", and a list of "a", null, "b" would give "a,b". Constants built without
            // segments give null.
            case SEGMENTS: if( this.uriSegments != null ){ result = Joiner.on( "," ).skipNulls().join( this.uriSegments ); } break;

            default: break;
        }

        return result;
    }

    @Override
    public final TypeReference<?> getTypeOfResponse()
    {
        // Carries the full generic type, for example List<App> or List<Long>, which a plain Class
        // could not express.
        return this.typeOfResponse;
    }
}
