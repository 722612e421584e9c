package syvino.services.content;

import syvino.entities.contexts.SyvinoContext;
import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;
import syvino.services.contexts.ContextDatabaseWrapper;

/**
 * The object in charge of an application persistent context.
 * 
 */
public final class PersistentContextProvider extends BaseContextProvider {
	
	/**
	 * Constructs the persistent context provider.
	 * 
	 * @param config
	 * 			The framework configuration object.
	 * @param productId
	 *          The integer value that identifies the specific product.
	 */
	public PersistentContextProvider(FrameworkConfig config, int productId) { 
	    super(config, productId);
	}
	
	/**
	 * Gets the Syvino context.
	 * 
	 * @return
	 *      The Syvino context to return. Read it from SQLite if it was not previously
     *      read & stored in memory.
	 */
	@Override
	public final SyvinoContext getSyvinoContext() {
	    
        // This fast path reads the cached context without locking. The lock is taken only for the
        // first load.
        if (this.syvinoContext != null) {
            return this.syvinoContext;
        }
        else {
            
            // Synchronize since multiple threads will access this at the same time.
            synchronized (this) {
            
                // Try to read it from SQLite if we can, or create a new empty Syvino context if we can't.
                if (this.syvinoContext == null) {
                    
                    try {
                        // Read failures are only logged, and the code falls through to the default
                        // context below.
                        this.syvinoContext = new ContextDatabaseWrapper(super.getAndroidContext()).readContext();
                    }
                    catch (Throwable ex) {
                        LogManager.logWarning(ex, "Could not read the syvino context in SQLite");
                    }
    	    		
                    if (this.syvinoContext == null) {
                        // This fallback means the method never returns null. The default is kept
                        // only in memory and is not written to SQLite here.
                        this.syvinoContext = new SyvinoContext(0L, productId, null, null, 0L, true);
                    }
                }
            }
    		
    		return this.syvinoContext;
        }
	}
    
    /**
     * Sets the Syvino context to the specified value and persists it to SQLite.
     * @param ctxt
     *      The value to set as the Syvino context.
     */
    @Override
    public final void setSyvinoContext(SyvinoContext ctxt){
        
        // Synchronize since multiple threads will access this at the same time.
        synchronized (this) {
            
            // Memory is updated before SQLite, so a failed store still leaves the new context in
            // effect for this process. Holding the lock keeps concurrent setters from interleaving
            // the two steps.
            super.setSyvinoContext(ctxt);
            
            try {
                
                // Persist the context in SQLite.
                new ContextDatabaseWrapper(super.getAndroidContext()).storeContext(ctxt);
            }
            catch (Throwable ex) {
                // The failure is only logged. SQLite may still hold the previous context, which a
                // later read from storage would return.
                LogManager.logWarning(ex, "Could not store the syvino context in SQLite");
            }
        }
    }
}
