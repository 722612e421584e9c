/*
 * Base for services that build JSON NetworkRequests and run them. A request's URL is the
 * subclass's base URL (or its CDN base URL when enabled) followed directly by the proxy's relative
 * endpoint. getAjaxRequest then adds each non-empty static stock parameter and a client timestamp,
 * and performRequest hands the request to this instance's DefaultRequestManager. STOCK_PARAMS and
 * COOKIE_STORE are static and shared by all services. addStockParams must run first to create the
 * stock map: updateStockParamValues does nothing while it is null, and requests carry no stock
 * parameters until then.
 */
package syvino.framework.services;

import com.google.common.base.Strings;

import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;
import syvino.framework.net.SyvinoCookieStore;
import syvino.framework.net.NetworkRequest;
import syvino.framework.utils.CookieUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SyvinoService provides a common implementation of default {@link IServiceProvider} methods.
 */
public abstract class SyvinoService implements IServiceProvider {

    /** CookieStore holding the service cookies. */
    protected static SyvinoCookieStore COOKIE_STORE;

    /**
     * Null until the first addStockParams call. It is shared by every service, so an update for
     * one product changes what all later requests carry.
     */
    private static HashMap<String, String> STOCK_PARAMS;

    protected static final Object SYNC_OBJECT = new Object();
    protected IProductContextProvider contextProvider;
    protected final DefaultRequestManager networkRequestManager;
    protected AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Constructor.
     *
     * @param productContextProvider IProductContextProvider implementation to be used.
     */
    public SyvinoService(final IProductContextProvider productContextProvider,
                         INetworkErrorHandlerProvider errorHandler) {
        this.contextProvider = productContextProvider;
        // Each service gets its own manager, but the client, cancel map and byte counters behind
        // it are static.
        this.networkRequestManager = new DefaultRequestManager(productContextProvider, errorHandler);
    }

    @Override
    public IProductContextProvider getContextProvider() {
        return contextProvider;
    }

   @Override
    public NetworkRequest getDefaultAjaxRequest(Object requestKey,
                                                IBaseServiceProxy serviceProxy) {
        // Builds an asynchronous request against the main base URL.
        return getAjaxRequest(requestKey, serviceProxy, false, getEndpoint(serviceProxy));
    }

    public NetworkRequest getDefaultAjaxRequest(Object requestKey,
                                                IBaseServiceProxy serviceProxy, boolean isSynchronous) {
        return getAjaxRequest(requestKey, serviceProxy, isSynchronous, getEndpoint(serviceProxy));
    }

    public NetworkRequest getCdnAjaxRequest(Object requestKey,
                                            IBaseServiceProxy serviceProxy) {
        // With the CDN switch off this matches getDefaultAjaxRequest. With it on, the CDN base
        // replaces the main one; for example, CDN base "B" and relative endpoint "/x" give "B/x".
        // The base class keeps the switch off and the CDN base empty, so a subclass overrides both
        // to use a CDN.
        String endpoint = !isCdnEndpointEnabled()
                ? getEndpoint(serviceProxy)
                : serviceProxy == null || Strings.isNullOrEmpty(serviceProxy.getRelativeEndpoint(getContextProvider()))
                ? getCdnServiceBaseUrl()
                : getCdnServiceBaseUrl() + serviceProxy.getRelativeEndpoint(getContextProvider());

        return getAjaxRequest(requestKey, serviceProxy, false, endpoint);
    }

    protected abstract String getServiceBaseUrl();

    protected boolean isCdnEndpointEnabled() {
        return false;
    }

    protected String getCdnServiceBaseUrl() {
        return "";
    }

    private String getEndpoint(IBaseServiceProxy serviceProxy) {
        // Concatenates with no separator, so any slash must come from one of the parts: base "A"
        // and endpoint "/r" give "A/r", while a null proxy or an empty endpoint gives the base
        // alone. The endpoint is looked up twice, once for the check and once to append.
        return serviceProxy == null || Strings.isNullOrEmpty(serviceProxy.getRelativeEndpoint(getContextProvider()))
                ? getServiceBaseUrl()
                : getServiceBaseUrl() + serviceProxy.getRelativeEndpoint(getContextProvider());
    }

    private NetworkRequest getAjaxRequest(Object requestKey, IBaseServiceProxy serviceProxy,
                                          boolean isSynchronous, String serviceBaseUrl) {
        NetworkRequest networkRequest = NetworkRequest.createJSONRequest(requestKey,
                serviceBaseUrl, getContextProvider(), JsonSerializer.getInstance());
        networkRequest.setServiceProxy(serviceProxy);
        // The flag is stored inverted, so isSynchronous false yields an asynchronous request.
        networkRequest.setAsynchronous(!isSynchronous);

        try {
            // Null and empty values are skipped, so a stock key with no value does not appear on
            // the request. A failure partway keeps the keys added so far and is only logged; the
            // request is still returned.
            if (STOCK_PARAMS != null) {
                for (String key : STOCK_PARAMS.keySet()) {
                    String value = STOCK_PARAMS.get(key);
                    if (!Strings.isNullOrEmpty(value)) {
                        networkRequest.addParam(key, value);
                    }
                }
            }
        } catch (Throwable thr) {
            LogManager.logWarning(thr, "Exception while adding stock parameters to net request");
        }
        // Added after the stock parameters, as milliseconds since the epoch at build time rather
        // than at send time.
        networkRequest.addParam("_clientdt", new Date().getTime());
        return networkRequest;
    }

    @Override
    public <T> Future<?> performPostRequest(NetworkRequest networkRequest, Object postBody,
                                            HttpRequestCallback<T> callback) {
        throw new UnsupportedOperationException();
    }

    public <T> Future<?> performGetRequest(NetworkRequest networkRequest, HttpRequestCallback<T> callback) {
        // Like the POST variant, this throws unless a subclass overrides it.
        throw new UnsupportedOperationException();
    }

    public final <T> Future<?> performRequest(NetworkRequest networkRequest, APIResultCallback<T> requestCallback,
                                              HttpRequestCallback<T> callback) throws Throwable {
        // Failures while submitting do not reach the caller here; the manager routes them to the
        // callback's onFailure through the processor.
        return networkRequestManager.performRequest(networkRequest,
                requestCallback, callback);
    }

    public final DefaultRequestManager getNetworkRequestManager() {
        return networkRequestManager;
    }

    /**
     * Gets unique user Id from http cookies, used by some services.
     *
     * @return unique user id from cookies
     */
    public static String getUIdFromCookies(IProductContextProvider contextProvider) {
        // With no cookie store set, the id is an empty string. The cookie name is built from the
        // product id (for example, product 7 looks up "HookedUId_7"), and "UId" is passed to
        // CookieUtil alongside it.
        return COOKIE_STORE == null ? "": CookieUtil.getValueFromCookies(COOKIE_STORE.getCookies(),
                "HookedUId_" + contextProvider.getProductId(), "UId");
    }

    /**
     * Updates product specific stock param values.
     *
     * @param contextProvider IProductContextProvider for the product.
     */
    public static void updateStockParamValues(IProductContextProvider contextProvider) {
        if (STOCK_PARAMS != null) {
            try {
                int productId = contextProvider.getProductId();

                // Only a positive id or a non-empty tracking value replaces the stored one; for
                // example, a provider with product id 0 leaves the previous _currentproductid in
                // place.
                if (productId > 0) {
                    STOCK_PARAMS.put("_currentproductid", Integer.toString(productId));
                }

                String tValue = contextProvider.getTrackingValue();

                if (!Strings.isNullOrEmpty(tValue)) {
                    STOCK_PARAMS.put("tval", tValue);
                }
            } catch (Throwable thr) {
                LogManager.logError(thr, "Exception while updating stock param values.");
            }
        }
    }

    /**
     * Add stock params to the service's default ajax request.
     *
     * @param contextProvider IProductContextProvider for product.
     */
    public static void addStockParams(HashMap<String, String> params, IProductContextProvider contextProvider) {
        try {
            // Defaults are computed only on the first call; later calls just merge params, so a
            // different provider passed later does not change the device, language or country
            // values. If seeding throws partway, the map stays non-null with what it had, and
            // later calls do not retry the defaults.
            if (STOCK_PARAMS == null) {
                STOCK_PARAMS = new HashMap<>();
                int productId = contextProvider.getProductId();

                if (productId > 0) {
                    STOCK_PARAMS.put("_currentproductid", Integer.toString(productId));
                }

                String tValue = contextProvider.getTrackingValue();

                if (!Strings.isNullOrEmpty(tValue)) {
                    STOCK_PARAMS.put("tval", tValue);
                }

                // Retrieve a unique UUID for your device
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(contextProvider.getAndroidContext());
                UUID deviceUuid = deviceUuidFactory.getDeviceUuid();
                STOCK_PARAMS.put("_deviceId", deviceUuid.toString());

                // Current language and country
                Locale currentLocale = Locale.getDefault();
                STOCK_PARAMS.put("_language", currentLocale.getLanguage());
                STOCK_PARAMS.put("_country", currentLocale.getCountry());
            }

            // Caller params go in after the defaults, so a caller key such as _language overrides
            // them. A null params map throws here and is only logged.
            STOCK_PARAMS.putAll(params);
        } catch (Throwable thr) {
            LogManager.logError(thr, "Failed to add stock params for product context provider.");
        }
    }
}
