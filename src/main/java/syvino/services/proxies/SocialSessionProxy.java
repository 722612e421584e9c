/*
 * Describes the two third-party login calls as POST enum constants whose replies Jackson decodes
 * into LoginWrapper. The four-argument constructor delegates to the constructor that sets every
 * field, then creates one SpiParts under key 0 on the PlayerService path. getRelativeEndpoint and
 * the METHOD and VERSION cases of getSpiPart give that map and the caller's product context to
 * ServiceProxyHelper, which builds the request strings.
 */
package syvino.services.proxies;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;

import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.ServiceProxyHelper;
import syvino.framework.services.SpiPartial;
import syvino.framework.services.SpiParts;
import syvino.services.entities.LoginWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SocialSessionProxy implements IBaseServiceProxy {

	/**
	 * The trailing //$NON-NLS-1$ markers tell Eclipse's string externalization check to leave
	 * these literals alone.
	 */
	FBCONNECTLOGIN(NetworkRequestMethod.POST, "FBConnectLoginPost", "v1.0", new TypeReference<LoginWrapper>() {}), //$NON-NLS-1$
	GOOGLELOGIN(NetworkRequestMethod.POST, "GoogleLoginPost", "v1.0", new TypeReference<LoginWrapper>() {}); //$NON-NLS-1$

	private final NetworkRequestMethod requestMethod;
	private final Map<Integer, SpiParts> spiPartsMap;
	private List<String> uriSegments;
	private final TypeReference<?> typeOfResponse;

	private SocialSessionProxy(final NetworkRequestMethod requestMethod, final String method, final String version, final TypeReference<?> typeOfResponse) {
		//Delegate to the main constructor which initializes spiPartsMap
		this(requestMethod, new HashMap<Integer, SpiParts>(), typeOfResponse);
		//both social logins use the player service
		final SpiParts defaultSpiParts = new SpiParts("/Mobile/Players/PlayerService.svc/json/", method, version);
		// This must come after this(...), which Java requires to be first; by then spiPartsMap
		// refers to the new HashMap.
		spiPartsMap.put(0, defaultSpiParts);// Default Product ID
	}

	private SocialSessionProxy(final NetworkRequestMethod requestMethod, final Map<Integer, SpiParts> spiPartsMap, final TypeReference<?> typeOfResponse) {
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
		// Switching on a null spiPartial throws NullPointerException; values the switch does not
		// handle fall through to a null result.
		switch (spiPartial) {
		case METHOD:
		case VERSION:
			spiPart = ServiceProxyHelper.getSpiPart(this.spiPartsMap, productContextProvider, spiPartial);
			break;
		case SEGMENTS:
			if (this.uriSegments != null) {
				// Null entries are skipped, so ["a", null, "b"] joins to "a,b".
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
