/*
 * Lists the player-service calls as enum constants, each holding the HTTP verb, SpiParts keyed by
 * integer, and the Jackson response type that an IBaseServiceProxy consumer needs to send a
 * request and decode the reply. Most constants use the four-argument constructor, which fills a
 * fresh map with one entry under key 0 on the PlayerService path. GET_HOT_TRENDS_TAB and
 * GET_PERSONALIZED_LISTS instead pass a prebuilt ImmutableMap whose key 13 points at the
 * DemoService path. Endpoint, method and version lookups all go through ServiceProxyHelper with
 * the map and the caller's product context, so that helper decides which entry is used.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import syvino.entities.monitoring.ServiceStatusCollection;
import syvino.entities.players.AppList;
import syvino.entities.players.HomeWrapperV3;
import syvino.entities.players.HotTrendsTabWrapper;
import syvino.entities.players.LandingTabWrapper;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum PlayerServiceProxy implements IBaseServiceProxy {

	// Service Status Checking (Heart-Beat) endpoint 
	CHECK_SERVICE_STATUS(NetworkRequestMethod.GET, "ServiceStatus", "v1.0", new TypeReference<ServiceStatusCollection>() {}),
	// Create Mobile Session endpoint
	CREATE_SESSION_POST(NetworkRequestMethod.POST, "CreateSessionPost", "v1.0", new TypeReference<MobileSessionData>() {}),
	// What's Hot Tab App Lists endpoint.
	GET_WHATS_HOT_TAB(NetworkRequestMethod.GET, "GetWhatsHotTabV3", "v3.0", new TypeReference<List<AppList>>() {}),
	// What's Hot Friends Tab App Lists endpoint.
	GET_WHATS_HOT_FRIENDS_TAB(NetworkRequestMethod.GET, "GetWhatsHotFriendsTabV3", "v3.0", new TypeReference<List<AppList>>() {}),
	// What's Hot Tab specific App Lists endpoint.
	GET_WHATS_HOT_TAB_APPS(NetworkRequestMethod.GET, "GetWhatsHotTabAppsV3", "v3.0", new TypeReference<AppList>() {}),
	// Get mobile home endpoint.
	GET_HOME(NetworkRequestMethod.GET, "GetHomeV3", "v3.0", new TypeReference<HomeWrapperV3>() {}),
	// Get mobile landing tab endpoint.
	GET_LANDING_TAB(NetworkRequestMethod.GET, "GetLandingTab", "v1.0", new TypeReference<LandingTabWrapper>() {}),
	// Get HotTrendsTab endpoint
	GET_HOT_TRENDS_TAB(NetworkRequestMethod.GET,
			ImmutableMap.<Integer, SpiParts>of(
				0, new SpiParts("/Mobile/Players/PlayerService.svc/json/", "GetHotTrendsTab", "v1.0"),
				13, new SpiParts("/Mobile/Demo/DemoService.svc/json/", "GetHotTrendsTab", "v1.0")),
			new TypeReference<HotTrendsTabWrapper>() {}),
	// Get PersonalizedLists endpoint
	GET_PERSONALIZED_LISTS(NetworkRequestMethod.GET,
			ImmutableMap.<Integer, SpiParts>of(
					0, new SpiParts("/Mobile/Players/PlayerService.svc/json/", "GetPersonalizedLists", "v1.0"),
					13, new SpiParts("/Mobile/Demo/DemoService.svc/json/", "GetPersonalizedLists", "v1.0")),
			new TypeReference<List<AppList>>() {}),
	
	SEND_FEEDBACK(NetworkRequestMethod.POST, "SendFeedback", "v1.0", new TypeReference<Boolean>() {}),
	/**
	 * Because the type reference is null, getTypeOfResponse returns null for this constant, so
	 * code that reads it must not assume it has a type to decode into.
	 */
	LOG_ACRA_MESSAGE(NetworkRequestMethod.POST, "LogAcraMessage", "v1.0", null),//No API response expected
	LOGOUT(NetworkRequestMethod.POST, "Logout", "v1.0", new TypeReference<Boolean>() {});

	
	private final NetworkRequestMethod requestMethod;
	/**
	 * Holds either a HashMap built by the four-argument constructor or an ImmutableMap passed in
	 * by a constant. An ImmutableMap throws UnsupportedOperationException on put, so entries can
	 * only be added on the four-argument path.
	 */
	private final Map<Integer, SpiParts> spiPartsMap;
	/**
	 * This field is non-final and belongs to the enum singleton, so any value it holds is shared
	 * by every caller of that constant.
	 */
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse; 

	private PlayerServiceProxy(NetworkRequestMethod requestMethod, String method, String version, TypeReference<?> typeOfResponse){
		//Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		// This step runs after the delegated this(...) call, which Java requires to be first. By
		// then spiPartsMap refers to the new HashMap, so the key-0 entry goes into this constant's
		// own map.
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/Players/PlayerService.svc/json/", method, version);
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}
	
	private PlayerServiceProxy(NetworkRequestMethod requestMethod, Map<Integer, SpiParts> spiPartsMap, TypeReference<?> typeOfResponse){
		this.requestMethod = requestMethod;
		this.spiPartsMap = spiPartsMap;
		this.uriSegments = null;
		this.typeOfResponse = typeOfResponse;
	}
	
	//Public methods inherited from interface, these should be implemented the same way in every service proxy.
	
	@Override
	public final String getRelativeEndpoint(IProductContextProvider productContextProvider) {
		return ServiceProxyHelper.getRelativeEndpoint(this.spiPartsMap, productContextProvider);
	}
	@Override
	public final NetworkRequestMethod getNetworkRequestMethod(){
		return this.requestMethod;
	}
	@Override
	public final String getSpiPart(IProductContextProvider productContextProvider, SpiPartial spiPartial) {
		String spiPart = null;
		// Switching on a null spiPartial throws NullPointerException; values outside the three
		// handled cases reach default and give null.
		switch(spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			// Joiner skips null list entries, so ["x", null, "y"] gives "x,y"; an empty list gives
			// an empty string, not null.
			if (this.uriSegments != null)
				spiPart = Joiner.on(",").skipNulls().join(this.uriSegments);
		    break;
		default:
			break;
		}
		return spiPart;
	}
	@Override
	public final TypeReference<?> getTypeOfResponse() {
		return this.typeOfResponse;
	}
}
