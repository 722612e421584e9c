/*
 * Defines the recommendation-service calls as enum constants that give the request layer an HTTP
 * verb, the SpiParts to build the URL from, and the Jackson type for the reply. GET_APPS and
 * SET_ACTION_AND_GET_APP carry an ImmutableMap with two entries: key 0 on the
 * RecommendationService path and key 13 on the DemoService path, each under its own method name.
 * The other constants get a single key-0 entry from the four-argument constructor.
 * ServiceProxyHelper takes the map with the caller's product context and produces the relative
 * endpoint and the method or version part.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.recommendations.AppRecommendationReason;
import syvino.entities.users.UserPreferences;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum RecommendationServiceProxy implements IBaseServiceProxy {

	/**
	 * Both entries use version v1.0 but differ in path and method name; key 0 resolves to
	 * GetAppsPost, and key 13 resolves to GetRecsPost.
	 */
	GET_APPS(NetworkRequestMethod.POST,
			ImmutableMap.<Integer, SpiParts>of(
					0, new SpiParts("/Mobile/Recommendations/RecommendationService.svc/json/", "GetAppsPost", "v1.0"),
					13, new SpiParts("/Mobile/Demo/DemoService.svc/json/", "GetRecsPost", "v1.0")),
			new TypeReference<AppsWrapper>() {}),
	GET_DEFAULT_APPS(NetworkRequestMethod.GET, "GetDefaultApps", "v1.0", new TypeReference<AppsWrapper>() {}),
	GET_RECOMMENDATION_REASON_BY_APP_ID(NetworkRequestMethod.GET, "GetRecommendationReasonByAppId", "v1.0", new TypeReference<List<AppRecommendationReason>>() {}),
	GET_USER_PREFERENCES(NetworkRequestMethod.GET, "GetUserPreferences", "v1.0", new TypeReference<UserPreferences>() {}),
	GET_SIMILAR_APPS(NetworkRequestMethod.GET, "GetSimilarApps", "v1.0", new TypeReference<List<UserApp>>() {}),
	/**
	 * This constant uses the same two-key layout as GET_APPS: key 0 gives SetActionAndGetApp on
	 * the recommendation path, and key 13 gives SetActionAndGetRec on the demo path.
	 */
	SET_ACTION_AND_GET_APP(NetworkRequestMethod.POST,
			ImmutableMap.<Integer, SpiParts>of(
					0, new SpiParts("/Mobile/Recommendations/RecommendationService.svc/json/", "SetActionAndGetApp", "v1.0"),
					13, new SpiParts("/Mobile/Demo/DemoService.svc/json/", "SetActionAndGetRec", "v1.0")),
			new TypeReference<UserApp>() {}),
	SET_USER_PREFERENCES(NetworkRequestMethod.POST, "SetUserPreferences", "v1.0", new TypeReference<Boolean>() {});
	
	private final NetworkRequestMethod requestMethod;
	private final Map<Integer, SpiParts> spiPartsMap;
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse; 
	
	private RecommendationServiceProxy(final NetworkRequestMethod requestMethod, final String method, final String version, final TypeReference<?> typeOfResponse){
		//Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		// This step comes after this(...) because Java requires delegation first. The field then
		// holds the new HashMap, so adding key 0 here works, which it would not on the
		// ImmutableMap constants.
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/Recommendations/RecommendationService.svc/json/", method, version);
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}
	
	private RecommendationServiceProxy(final NetworkRequestMethod requestMethod, final Map<Integer, SpiParts> spiPartsMap, final TypeReference<?> typeOfResponse){
		this.requestMethod = requestMethod;
		this.spiPartsMap = spiPartsMap;
		this.uriSegments = null;
		this.typeOfResponse = typeOfResponse;
	}

	@Override
	public final String getRelativeEndpoint(final IProductContextProvider productContextProvider) {
		return ServiceProxyHelper.getRelativeEndpoint(this.spiPartsMap, productContextProvider);
	}

	@Override
	public final NetworkRequestMethod getNetworkRequestMethod() {
		return this.requestMethod;
	}

	@Override
	public final String getSpiPart(final IProductContextProvider productContextProvider, final SpiPartial spiPartial) {
		String spiPart = null;
		// A null spiPartial throws NullPointerException here; values the switch does not handle
		// return null.
		switch (spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			if (this.uriSegments != null) {
				// Joins the segments with commas and drops nulls, so ["a", null, "b"] gives "a,b".
				spiPart = Joiner.on(",").skipNulls().join(this.uriSegments);
			}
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
