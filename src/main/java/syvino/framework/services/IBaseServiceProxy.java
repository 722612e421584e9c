package syvino.framework.services;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.framework.net.NetworkRequestMethod;

/**
 * Describes a service endpoint used to build and process network requests.
 */
public interface IBaseServiceProxy {

    /** Gets the relative endpoint. */
    String getRelativeEndpoint(IProductContextProvider productContextProvider);

    /** Gets the spi part. */
    String getSpiPart(IProductContextProvider productContextProvider, SpiPartial partial);

    /**
     * Returns the http request method used.
     */
    NetworkRequestMethod getNetworkRequestMethod();

    /**
     * Returns the TypeReference of the response expected from the json.
     */
    TypeReference<?> getTypeOfResponse();
}
