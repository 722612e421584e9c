package syvino.services.facts;

import syvino.entities.facts.FactWrapper;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.CachedCall;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.FactServiceProxy;

/**
 * Fetches the facts about the current user and keeps the last ones in the cache database.
 */
public final class FactService extends BaseService {

    private final CachedCall<FactWrapper> userFactsCachedCall;

    public FactService(final IContextProvider contextProvider, final INetworkErrorHandlerProvider errorHandlerProvider) {
        super(contextProvider, errorHandlerProvider);
        // Facts are refreshed daily by the facts data loader.
        userFactsCachedCall = new CachedCall<FactWrapper>(contextProvider, FactServiceProxy.GET_FACTS, 86400000);
    }

    public final void fetchUserFactWrapper() {
        final NetworkRequest request = getDefaultAjaxRequest(null, FactServiceProxy.GET_FACTS);
        performCachedGetRequest(request, null, userFactsCachedCall);
    }
}
