/*
 * Exposes the search service's single call, GET_MODIFIED_APPS, as an enum constant that
 * IBaseServiceProxy reads for its HTTP verb, URL parts and Jackson response type. The
 * four-argument constructor delegates to the field-setting constructor with an empty HashMap, then
 * stores one SpiParts under key 0 on the SearchService path. Requests for the endpoint, method or
 * version pass that map and the caller's product context to ServiceProxyHelper.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;

import syvino.entities.search.SearchableAppItem;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SearchServiceProxy implements IBaseServiceProxy {

	/**
	 * The anonymous TypeReference keeps the element type of List<SearchableAppItem> available to
	 * Jackson at runtime, which a plain Class literal would lose.
	 */
	GET_MODIFIED_APPS(NetworkRequestMethod.GET, "GetModifiedApps", "v1.0", new TypeReference<List<SearchableAppItem>>() {});

	private final NetworkRequestMethod requestMethod;
	private final Map<Integer, SpiParts> spiPartsMap;
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse;

	private SearchServiceProxy(final NetworkRequestMethod requestMethod, final String method, final String version, final TypeReference<?> typeOfResponse) {
		// Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/Search/SearchService.svc/json/", method, version);
		// This works only because the preceding this(...) call has already assigned the HashMap to
		// spiPartsMap.
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}

	private SearchServiceProxy(final NetworkRequestMethod requestMethod, final Map<Integer, SpiParts> spiPartsMap, final TypeReference<?> typeOfResponse) {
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
		// A null spiPartial makes the switch throw NullPointerException; other values the switch
		// does not handle return null.
		switch (spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			if (this.uriSegments != null) {
				// Because of skipNulls, ["a", null] joins to "a".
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
