package syvino.services.contexts;

import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;

/**
 * Represents the services which provide information about specific contexts
 * of the current user of the Syvino service.
 * 
 */
public final class SyvinoContextService extends BaseService {
    
    /**
     * Constructs an instance of the SyvinoContextService.
     * @param contextProvider
     *      The context provider for all services.
     * @param errorHandlerProvider
     *      The error handler.
     */
    public SyvinoContextService(IContextProvider contextProvider, INetworkErrorHandlerProvider errorHandlerProvider) {
        // This service adds no behavior of its own. Both arguments go straight to BaseService.
        super(contextProvider, errorHandlerProvider);
    }
}
