package syvino.framework.services;

import android.content.Context;

/**
 * This is used to provide product specific context of the services such as ProductId.
 */
public interface IProductContextProvider {

    /**
     * The product ID selects per-product SPI parts, with 0 as the fallback. It also names the UId
     * cookie and becomes a stock param only when positive.
     */
    int getProductId();

    /**
     * Gets the Android context.
     *
     * @return Context to be used.
     */
    Context getAndroidContext();

    /**
     * Set the android context associated with this provider.
     *
     * @param context Android context to use.
     */
    void setAndroidContext(Context context);

    /**
     * Gets tracking value for product. Tracking value is a special value that can be passed to our servers.
     *
     * @return tracking value for product. Can be null or empty.
     */
    String getTrackingValue();

    /** Invalidates the cached values. */
    void invalidateCachedContexts();
}
