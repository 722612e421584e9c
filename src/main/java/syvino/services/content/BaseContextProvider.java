package syvino.services.content;

import android.app.Activity;
import android.content.Context;

import syvino.entities.attributes.AttributeCache;
import syvino.entities.attributes.IAttributeSchemaValues;
import syvino.entities.contexts.SyvinoContext;
import syvino.framework.configurations.EnvironmentType;
import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.SyvinoService;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Provides the contexts and other common frameworks classes to consumers.
 */

class BaseContextProvider implements IContextProvider {

    /* Android context and activity are only held through weak references. */
    protected WeakReference<Context> androidContextRef;
    /**
     * Volatile so that a context set or cleared on one thread is seen by readers on other threads.
     */
    protected volatile SyvinoContext syvinoContext;
    protected WeakReference<Activity> currentActivityRef;
    protected FrameworkConfig config;

    /**
     * Only used to build the default context. getProductId reads the current context instead, so a
     * context set later with another product ID takes precedence.
     */
    protected int productId;

    public BaseContextProvider(FrameworkConfig config, int productId) {
        this.config = config;
        this.productId = productId;
    }

    /**
     * @return returns the framework config
     */
    public FrameworkConfig getConfig() {
        return config;
    }

    /**
     * @return gets the currently set environment type.
     */
    public EnvironmentType getEnvironmentType() {
        // A missing config reports UNKNOWN rather than throwing.
        return config == null ? EnvironmentType.UNKNOWN : config.getEnvironmentType();
    }

    /**
     * Gets the current activity.
     * Note that the activity may be null.
     *
     * @return Activity
     */
    public Activity getCurrentActivity() {
        // Null both when no activity was set and when the weakly held activity has been collected.
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    /**
     * Gets the attributes of the syvino context.
     *
     * @return the attributes, or null if they could not be retrieved
     */
    public IAttributeSchemaValues getSyvinoAttributes() {

        // Any failure, including one thrown by getAttributes, is logged only under verbose logging
        // and becomes a null result. The typed getters then fall back to config.
        AttributeCache syvinoAttributeCache = null;
        try {

            SyvinoContext context = getSyvinoContext();

            // The base getSyvinoContext never returns null, but an override may.
            if (context == null) {
                if (LogManager.getVerboseLogging()) LogManager.logVerbose("Syvino context is invalid.");
            } else {
                syvinoAttributeCache = context.getAttributes();
            }
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to get attributes from syvino context.");
        }
        return syvinoAttributeCache;
    }

    /**
     * Gets game service syvino settings.
     * Since context may be refreshed due to authentication or manually,
     * you should not store direct/indirect references to context, but get local refs with
     * this method, and invalidate the context proper when you need.
     *
     * @return the syvino context. A default context is created if none is set.
     */
    public SyvinoContext getSyvinoContext() {

        // Lazily builds a default context with the product ID given to the constructor.
        // setSyvinoContext replaces it, and it is built again after invalidateCachedContexts.
        if (syvinoContext == null) {
            syvinoContext = new SyvinoContext(0, productId, null, null, 0, true);
        }
        return syvinoContext;
    }

    /**
     * Sets or clears current activity.
     * Note that it is possible that activity in question may have become inactive or null.
     *
     * @param currentActivity Optional current activity
     */
    public void setCurrentActivity(final Activity currentActivity) {
        // Clearing drops the reference instead of wrapping null. getCurrentActivity returns null
        // either way.
        if (currentActivity == null) {
            currentActivityRef = null;
        } else {
            currentActivityRef = new WeakReference<Activity>(currentActivity);
        }
    }

    /**
     * Store game service syvino settings
     *
     * @param context the syvino context
     */
    public void setSyvinoContext(final SyvinoContext context) {
        // The context is stored before the refresh, so any read through this provider during the
        // refresh returns the new context.
        this.syvinoContext = context;
        SyvinoService.updateStockParamValues(this); // Stock params need refresh.
    }

    /**
     * Gets the android app context.
     *
     * Note that the app context may be null.
     *
     * @return Android app context
     */
    public Context getAndroidContext() {
        return androidContextRef == null ? null : androidContextRef.get();
    }

    /**
     * Gets product ID.
     * @return The value -or- 0 if not known.
     */
    public int getProductId() {
        // Reflects whichever context is current, not the productId field.
        SyvinoContext context = getSyvinoContext();
        return context == null ? 0 : context.getProductId();
    }

    /**
     * @return Tracking value.
     */
    public String getTrackingValue() {
        SyvinoContext context = getSyvinoContext();
        return context == null ? null : context.getTrackingValue();
    }

    /**
     * Invalidates all cached contexts.
     */
    public void invalidateCachedContexts() {
        // The next getSyvinoContext call builds a fresh default context. Unlike setSyvinoContext,
        // this does not refresh stock params.
        syvinoContext = null;
    }

    /**
     * Sets android context.
     *
     * @param context App context
     */
    public void setAndroidContext(final android.content.Context context) {
        // Only a weak reference is kept, so the caller must keep the context alive elsewhere. A
        // null argument is also wrapped and reads back as null.
        androidContextRef = new WeakReference<Context>(context);
    }

    /**
     * Gets boolean config/stock parameter as boolean. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public Boolean getBoolean(final String name, final boolean defaultValue) {
        // Attributes take precedence, and config is consulted only when attributes lack the key or
        // give null for it. Both lookups share one try block, so an exception from the attribute
        // lookup also skips config and the default is returned.
        Boolean result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getBoolean(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getBoolean(name);
                }
            }
        } catch (Throwable ignore) {}

        // Never null here, because the default is a primitive.
        return result == null ? defaultValue : result;
    }

    /**
     * Gets float config/stock parameter as float. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public Float getFloat(final String name, final float defaultValue) {

        // Same precedence and failure handling as getBoolean. An exception from attributes skips
        // config.
        Float result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getFloat(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getFloat(name);
                }
            }
        } catch (Throwable ignore) {}

        return result == null ? defaultValue : result;
    }

    /**
     * Gets Date config/stock paramater as date. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public Date getDate(final String name, final Date defaultValue) {

        // Same precedence as getBoolean. Unlike the primitive getters, this returns null when
        // nothing is found and defaultValue is null.
        Date result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getDate(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getDate(name);
                }
            }
        } catch (Throwable ignore) {}

        return result == null ? defaultValue : result;
    }

    /**
     * Gets int config/stock parameter as integer. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public Integer getInt(final String name, final int defaultValue) {

        // Same precedence and failure handling as getBoolean. The result is never null because the
        // default is a primitive.
        Integer result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getInt(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getInt(name);
                }
            }
        } catch (Throwable ignore) {}

        return result == null ? defaultValue : result;
    }

    /**
     * Gets short config/stock parameter as short. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public Short getShort(final String name, final short defaultValue) {

        // Same precedence and failure handling as getBoolean. The result is never null because the
        // default is a primitive.
        Short result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getShort(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getShort(name);
                }
            }
        } catch (Throwable ignore) {}

        return result == null ? defaultValue : result;
    }

    /**
     * Gets string config/stock parameter as string. First, it looks at syvino attributes and then config.
     *
     * If no parameter is returned from either source, it returns default value provided.
     *
     * @param name         The name of the parameter
     * @param defaultValue The default value to return if no value is returned.
     * @return The value of the stock parameter -or- the default one if not found.
     */
    public String getString(final String name, final String defaultValue) {
        // Same precedence as getBoolean. A null attribute value falls through to config, and null
        // is returned only when defaultValue is null.
        String result = null;
        try {
            IAttributeSchemaValues attributes = getSyvinoAttributes();
            if( attributes != null && attributes.containsKey(name)) {
                result = attributes.getString(name);
            }

            if( result == null ) {
                FrameworkConfig config = getConfig();
                if( config != null && config.containsKey(name)) {
                    result = config.getString(name);
                }
            }
        } catch (Throwable ignore) {}

        return result == null ? defaultValue : result;
    }
}
