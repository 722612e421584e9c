package syvino.services.facts;

import syvino.entities.facts.FactWrapper;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.FactServiceProxy;

/**
 * Fetches the facts about the current user.
 */
public final class FactService extends BaseService {

    public FactService(final IContextProvider contextProvider, final INetworkErrorHandlerProvider errorHandlerProvider) {
        super(contextProvider, errorHandlerProvider);
    }

    public final void fetchUserFactWrapper() {
        final NetworkRequest request = getDefaultAjaxRequest(null, FactServiceProxy.GET_FACTS);
        performGetRequest(request, new HttpRequestCallback<FactWrapper>());
    }
}
