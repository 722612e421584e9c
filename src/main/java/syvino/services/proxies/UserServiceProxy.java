/*
 * Lists the mobile-user calls as enum constants that the request layer reads through
 * IBaseServiceProxy for the HTTP verb, the URL parts from a SpiParts map keyed by integer, and the
 * Jackson response type. Each of the three constants goes through the four-argument constructor,
 * which delegates field setup with a fresh HashMap and then adds a single key-0 entry on the
 * MobileUserService path. ServiceProxyHelper turns that map and the caller's product context into
 * the relative endpoint and the method or version strings.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;

import syvino.entities.users.MobileUser;
import syvino.entities.users.MobileUserDetail;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum UserServiceProxy implements IBaseServiceProxy {

	// Get mobile user details endpoint.
	GET_USER_DETAIL(NetworkRequestMethod.GET, "GetUserDetail", "v1.0", new TypeReference<MobileUserDetail>() {}),
	// Get mobile user with details endpoint.
	GET_USER_WITH_DETAIL(NetworkRequestMethod.GET, "GetUserWithDetail", "v1.0", new TypeReference<MobileUser>() {}),
	// Set User State endpoint, returns user modification state
	SET_USER_STATE(NetworkRequestMethod.POST, "SetUserStatePost", "v1.0", new TypeReference<Integer>() {});

	private final NetworkRequestMethod requestMethod;
	private final Map<Integer, SpiParts> spiPartsMap;
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse;

	private UserServiceProxy(final NetworkRequestMethod requestMethod, final String method, final String version, final TypeReference<?> typeOfResponse) {
		// Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/User/MobileUserService.svc/json/", method, version);
		// This works only after this(...), which Java requires as the first statement and which
		// has set spiPartsMap to the new HashMap.
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}

	/**
	 * Stores the map as given, so the HashMap passed in by the other constructor is the same map
	 * that its later put writes into.
	 */
	private UserServiceProxy(final NetworkRequestMethod requestMethod, final Map<Integer, SpiParts> spiPartsMap, final TypeReference<?> typeOfResponse) {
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
		// A null spiPartial throws NullPointerException; any value besides METHOD, VERSION or
		// SEGMENTS returns null.
		switch (spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			if (this.uriSegments != null) {
				// Joins with commas and drops nulls, so ["a", null, "b"] becomes "a,b".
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
