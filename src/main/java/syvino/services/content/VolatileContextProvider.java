package syvino.services.content;

import syvino.framework.configurations.FrameworkConfig;

/**
 * The object in charge of an application volatile context.
 * 
 */
public final class VolatileContextProvider extends BaseContextProvider {
	
	/**
	 * Constructs the volatile context provider.
	 * 
	 * @param config
	 * 			The framework configuration object.
	 * @param productId
	 *          The integer value that identifies the specific product.
	 */
	public VolatileContextProvider(FrameworkConfig config, int productId) {
	    // This provider ignores invalidation requests: its invalidateCachedContexts override does
	    // nothing.
	    super(config, productId);
	}
    
    /**
     * Does not invalidate the cached contexts.
     */
    @Override
    public final void invalidateCachedContexts() {

        // Do nothing
        return;
    }
}
