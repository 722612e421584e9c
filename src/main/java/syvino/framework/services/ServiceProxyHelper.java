package syvino.framework.services;

import java.util.Map;

/**
 * A helper class that uses SpiParts and IProductContextProvider to look up parts/endpoint
 * of the SPI.
 */
public final class ServiceProxyHelper {

    /**
     * Gets the endpoint relative to the base server. Uses the product ID of the IProductContextProvider
     * to get the specific endpoint.
     *
     * @param spiPartsArray Map of parts used to construct the endpoint.
     * @param productContextProvider Used to get the ID of the product.
     *
     * @return The endpoint for the ID of the product. If it cannot find the product, it falls back
     *          to the entry with ID 0. Null when no entry is found.
     */
    public static String getRelativeEndpoint(Map<Integer, SpiParts> spiPartsArray, IProductContextProvider productContextProvider) {
        // Null when neither the product entry nor the entry for ID 0 exists.
        SpiParts spiPart = getSpiPartsFromMap(spiPartsArray, productContextProvider);
        return spiPart == null ? null : spiPart.getRelativeEndpoint();
    }

    /**
     * Gets a part from the SpiParts. Uses the product ID of the IProductContextProvider
     * to get the specific parts. Only {@link SpiPartial#VERSION} and {@link SpiPartial#METHOD} are supported.
     *
     * @param spiPartsArray Map of parts used to construct the endpoint.
     * @param productContextProvider Used to get the ID of the product.
     * @param partial {@link SpiPartial} to specify the type of the value to be retrieved.
     *
     * @return The part for the ID of the product. If it cannot find the product, it falls back
     *         to the entry with ID 0. Null when no entry is found or the partial is not supported.
     */
    public static String getSpiPart(Map<Integer, SpiParts> spiPartsArray,
                                    IProductContextProvider productContextProvider, SpiPartial partial) {
        String part = null;
        SpiParts spiParts = getSpiPartsFromMap(spiPartsArray, productContextProvider);
        if (spiParts != null) {
            // Other partial values leave the part null. A null partial throws on the switch.
            switch (partial) {
                case VERSION:
                    part = spiParts.getVersion();
                    break;
                case METHOD:
                    part = spiParts.getMethod();
                    break;
            }
        }

        return part;
    }

    /**
     * Looks up the SpiParts for the product ID of the IProductContextProvider, falling back to ID 0.
     */
    private static SpiParts getSpiPartsFromMap(Map<Integer, SpiParts> spiPartsArray, IProductContextProvider productContextProvider) {
        int productId = productContextProvider.getProductId();
        // containsKey means a product entry mapped to null is returned as null rather than falling
        // back. A missing ID, for example 7, falls back to entry 0.
        return spiPartsArray.containsKey(productId) ? spiPartsArray.get(productId) : spiPartsArray.get(0);
    }
}
