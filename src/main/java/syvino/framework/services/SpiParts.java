package syvino.framework.services;

/**
 * Data class representation of parts of the SPI to be joined together for the entire spi.
 */
public final class SpiParts {

    /**
     * Values are fixed at construction. Any of them may be null, which ServiceProxyHelper passes
     * on as null.
     */
    private String relativeEndpoint;
    private String method;
    private String version;

    public SpiParts(String relativeEndpoint,
        String method,
        String version) {
        this.relativeEndpoint = relativeEndpoint;
        this.method = method;
        this.version = version;
    }

    public final String getRelativeEndpoint() {
        return relativeEndpoint;
    }

    public final String getMethod() {
        return method;
    }

    public final String getVersion() {
        return version;
    }
}
