package syvino.services.content;

import android.app.Activity;

import syvino.entities.attributes.IAttributeSchemaValues;
import syvino.entities.contexts.SyvinoContext;
import syvino.framework.services.IProductContextProvider;

/**
 * An interface for a simple context provider.
 * 
 */
public interface IContextOnlyProvider extends IProductContextProvider {

    /**
     * Gets the activity associated with the current context.
     * 
     * @return
     *      The current activity.
     */
    Activity getCurrentActivity();
    
    /**
     * Gets the Syvino attributes.
     * 
     * @return
     *      The Syvino attributes.
     */
    IAttributeSchemaValues getSyvinoAttributes();

    /**
     * Gets the Syvino context.
     * 
     * @return
     *      The Syvino context.
     */
    SyvinoContext getSyvinoContext();
    
    /**
     * Sets the activity associated with the current context.
     * 
     * @param currentActivity
     *      The activity to set.
     */
    void setCurrentActivity(Activity currentActivity);
    
    /**
     * Sets the Syvino context.
     * 
     * @param ctxt
     *      The Syvino context.
     */
    void setSyvinoContext(SyvinoContext ctxt);
}
