/*
 * Describes the fact-lookup call as an enum constant that a request layer reads through
 * IBaseServiceProxy to get the HTTP verb, the relative endpoint, the method and version strings,
 * and the Jackson type for the reply. The four-argument constructor first delegates to the
 * constructor that sets every field, passing a fresh HashMap. It then adds one SpiParts under key
 * 0 on the FactService path. getRelativeEndpoint and the METHOD and VERSION cases of getSpiPart
 * pass that map and the caller's product context to ServiceProxyHelper, which chooses the entry.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;

import syvino.entities.facts.FactWrapper;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FactServiceProxy implements IBaseServiceProxy {

	/**
	 * The anonymous TypeReference subclass keeps the target type FactWrapper at runtime so Jackson
	 * can bind the JSON reply to it.
	 */
	GET_FACTS(NetworkRequestMethod.GET, "GetUserFacts", "v1.0", new TypeReference<FactWrapper>() {});
	
	private final NetworkRequestMethod requestMethod;
	private final Map<Integer, SpiParts> spiPartsMap;
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse; 
	
	private FactServiceProxy(final NetworkRequestMethod requestMethod, final String method, final String version, final TypeReference<?> typeOfResponse){
		//Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		// This step must come after the this(...) call, which Java requires to be first; by then
		// spiPartsMap already holds the new HashMap, so the put below writes into this constant's
		// own map.
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/Facts/FactService.svc/json/", method, version);
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}
	
	private FactServiceProxy(final NetworkRequestMethod requestMethod, final Map<Integer, SpiParts> spiPartsMap, final TypeReference<?> typeOfResponse){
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
		// A null spiPartial makes this switch throw NullPointerException; any value besides
		// METHOD, VERSION or SEGMENTS returns null.
		switch (spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			if (this.uriSegments != null) {
				// skipNulls drops null entries, so segments ["a", null, "b"] join to "a,b".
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
