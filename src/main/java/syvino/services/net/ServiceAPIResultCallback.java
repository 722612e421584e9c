/*
 * Parses each service response into an ApiResult and, once the response is processed, passes its
 * update payload to an UpdateHandler. The handler may be null, in which case the updates are
 * dropped.
 */
package syvino.services.net;

import syvino.framework.entities.BaseApiResult;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.APIResultCallback;
import syvino.framework.services.NetworkErrorHandler;
import syvino.services.UpdateHandler;
import syvino.services.entities.ApiResult;

import org.json.JSONException;

public final class ServiceAPIResultCallback<T> extends APIResultCallback<T>
{
    private final UpdateHandler updateHandler;

    public ServiceAPIResultCallback( NetworkRequest request,
                                     NetworkErrorHandler errorHandlerProvider,
                                     UpdateHandler updateHandler )
    {
        super( request, errorHandlerProvider );
        this.updateHandler = updateHandler;
    }

    @Override
    public final void processResponse( BaseApiResult<T> result )
    {
        // Results built by createApiResult below are ApiResult, so they pass this check. Any other
        // BaseApiResult, or a null handler, leaves processResponse doing nothing.
        if( result instanceof ApiResult && updateHandler != null )
        {
            ApiResult<?> castResult = (ApiResult<?>)result;

            updateHandler.handleUpdates( castResult.getUpdates() );
        }
    }

    @Override
    protected final BaseApiResult<T> createApiResult( String jsonValue ) throws JSONException
    {
        return new ApiResult<T>( request.getContextProvider(), getServiceProxy(), jsonValue );
    }
}
