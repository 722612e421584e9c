/*
 * Lists the Android-service endpoints as enum constants. Each constant fixes an HTTP method, a
 * remote method name, a version and the type its JSON response is read into. Every constant stores
 * a single SpiParts entry under key 0, built on the /Mobile/Android/AndroidService.svc/json/ base
 * path. getRelativeEndpoint and getSpiPart resolve against that map through ServiceProxyHelper.
 */
package syvino.services.proxies;

import static syvino.framework.net.NetworkRequestMethod.GET;
import static syvino.framework.net.NetworkRequestMethod.POST;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;

import syvino.entities.apps.App;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum AndroidServiceProxy implements IBaseServiceProxy
{
    SUPPORTS_SESSIONS( POST, "SupportsSessions", "v1.0", new TypeReference<Set<String>>() {} ),

    SUPPORTS_SESSIONS_GET( GET, "SupportsSessionsGet", "v1.0",  new TypeReference<Boolean>(){} ),

    SUPPORTS_SESSIONS_WITH_APP_DATA_GET( GET, "SupportsSessionsWithAppDataGet", "v1.0", new TypeReference<App>(){} ),

    SUPPORTS_SESSIONS_WITH_APP_DATA_POST( POST, "SupportsSessionsWithAppDataPost", "v1.0",  new TypeReference<List<App>>(){} ),

    GET_APPS_FROM_PACKAGES( GET, "GetAppsFromPackages", "v1.0", new TypeReference<List<App>>(){} ),

    REGISTER_XID( POST, "RegisterXid", "v1.0",  new TypeReference<Boolean>() {} ),

    STORE_SESSIONS( POST, "StoreSessionsV1_1", "v1.1", new TypeReference<Boolean>() {} ),

    /**
     * Endpoint for hooked apps
     */
    STORE_HOOKED_SESSIONS( POST, "StoreHookedSessions", "v1.0", new TypeReference<Boolean>() {} ),

    SEND_BEACON( GET, "SendBeacon", "v1.0", new TypeReference<Boolean>() {} )
    ;

    private final NetworkRequestMethod requestMethod;

    /**
     * Passed whole to ServiceProxyHelper. In this enum it only ever holds key 0.
     */
    private final Map<Integer, SpiParts> spiPartsMap;

    /**
     * Set to null in the constructor and not assigned anywhere else in this enum, so SEGMENTS
     * resolves to null for every constant here.
     */
    private List<String> uriSegments;

    private final TypeReference<?> typeOfResponse;

    private AndroidServiceProxy( final NetworkRequestMethod requestMethod,
                                 final String method, final String version,
                                 final TypeReference<?> typeOfResponse )
    {
        // The map reaches the field through the delegated constructor first. The put below then
        // fills that same stored instance.
        this( requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse );

        final SpiParts spiParts = new SpiParts( "/Mobile/Android/AndroidService.svc/json/", method, version );

        spiPartsMap.put( 0, spiParts );
    }

    private AndroidServiceProxy( final NetworkRequestMethod requestMethod,
                                 final Map<Integer, SpiParts> spiPartsMap,
                                 final TypeReference<?> typeOfResponse )
    {
        this.requestMethod = requestMethod;
        this.spiPartsMap = spiPartsMap;
        this.uriSegments = null;
        this.typeOfResponse = typeOfResponse;
    }

    @Override
    public final String getRelativeEndpoint( final IProductContextProvider productContextProvider )
    {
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

        // VERSION falls through to METHOD, so both are looked up in spiPartsMap. SEGMENTS joins
        // any segments with commas, and any other partial gives null. A null partial throws
        // NullPointerException at the switch.
        switch( partial )
        {
            case VERSION:
            case METHOD: result = ServiceProxyHelper.getSpiPart( spiPartsMap, productContextProvider, partial ); break;

            case SEGMENTS: if( this.uriSegments != null ){ result = Joiner.on( "," ).skipNulls().join( this.uriSegments ); } break;

            default: break;
        }

        return result;
    }

    @Override
    public final TypeReference<?> getTypeOfResponse()
    {
        // The TypeReference keeps the full generic type, such as Set<String> for
        // SUPPORTS_SESSIONS, which a plain Class could not express under erasure.
        return this.typeOfResponse;
    }
}
