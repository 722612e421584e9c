package syvino.services.live;

import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;

/**
 * Adds nothing to BaseService; it only forwards the context provider and the network error handler
 * provider to the base constructor.
 */
public final class RealTimeService extends BaseService
{
    /**
     * Instantiate a new instance of the RealTimeService class.
     *
     * @param contextProvider       If provided, context is exposed to the service to make network calls.
     * @param errorHandlerProvider  The class responsible for handling common network errors.
     */
    public RealTimeService(
            final IContextProvider contextProvider,
            final INetworkErrorHandlerProvider errorHandlerProvider)
    {
        //construct the base class.
        super(contextProvider, errorHandlerProvider);
    }

}
