/*
 * Saves a user state in the shared application context and then reports it to the server.
 * setUserState stores the state in the context from the provider and writes that context back,
 * then sends an AJAX GET request with the player id and the encoded state.
 */
package syvino.services.user;

import syvino.entities.contexts.SyvinoContext;
import syvino.entities.users.UserState;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.UserServiceProxy;

public final class UserService extends BaseService {
    public UserService(final IContextProvider contextProvider, final INetworkErrorHandlerProvider errorHandlerProvider) {
        super(contextProvider, errorHandlerProvider);
    }

    public final void setUserState(final UserState userState) throws FrameworkException {

        //save the state to the application context.
        SyvinoContext syvinoContext = getContextProvider().getSyvinoContext();
        syvinoContext.setUserState(userState);

        //write the app context back to the provider
        getContextProvider().setSyvinoContext(syvinoContext);
        
        // The player id is read again from the provider after the write-back, so the request uses
        // whatever context the provider now holds.
        long playerId = getContextProvider().getSyvinoContext().getPlayerId();
        final NetworkRequest request = getDefaultAjaxRequest(true, UserServiceProxy.SET_USER_STATE);
        request.addParam("playerId", playerId);
        request.addParam("state", userState.toEncodedString());
        performGetRequest(request, null);
    }
}
