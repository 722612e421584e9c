package syvino.services.contexts;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.entities.contexts.SyvinoContext;
import syvino.entities.io.EntitiesSerializationManager;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.io.JsonSerializer;
import syvino.services.content.DatabaseContentProviderType;
import syvino.services.content.DatabaseListWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * A object wrapper to SQLite to write and read context data settings.
 * 
 */
public final class ContextDatabaseWrapper extends DatabaseListWrapper {
    
    /**
     * Constructs an instance of the context object wrapper.
     *
     * @param context
     *      The Android application context to initialize the database.
     */
    public ContextDatabaseWrapper(Context context) {
        // Contexts are stored in the "contexts" table of the Syvino database, under the list name
        // "cachedContext".
        super(context, DatabaseContentProviderType.SYVINO_DATABASE);
    }

    /**
     * Gets the base name of the table.
     *
     */
    @Override
    protected final String getTableBaseName() { return "contexts"; }

    /**
     * Stores the context associated with the specified cached object instance.
     *
     * @param ctxt
     *      The object instance of the cached Syvino context.
     */
    public final void storeContext(SyvinoContext ctxt) throws FrameworkException {
    
        // A null context is ignored, and whatever was stored before is left in place.
        if (ctxt != null) {

            // Serialize the cached objects.
            List<String> serializedContexts = JsonSerializer.getInstance().serializeList(Arrays.asList(ctxt), EntitiesSerializationManager.getInstance());

            // Replace the contents stored in SQLite under the same context instance name.
            this.clearStorage("cachedContext");
            // The clear and the insert are separate calls. If the insert fails after the clear,
            // nothing remains stored and readContext returns null.
            this.insertListStorage("cachedContext", serializedContexts);
        }
    }

    /**
     * Gets the context associated with the specified cached object instance if it was previously stored.
     * @return
     *      Returns the context of the cached object instance if it was previously saved, null otherwise.
     */
    public final SyvinoContext readContext() throws FrameworkException {
        
        // This stays null when nothing is stored or deserialization fails.
        // PersistentContextProvider then falls back to a default context.
        SyvinoContext ctxt = null;

        // Get the serialized representation of the cached objects from SQLite.
        List<String> serializedContexts = this.readListStorage("cachedContext");

        // If one exists, deserialize it.
        if (serializedContexts != null && 1 <= serializedContexts.size()) {
            try {
            	// Only the first stored entry is used, even if several rows exist.
            	ctxt = (SyvinoContext) JsonSerializer.getInstance().deserializeList(
                        serializedContexts, new TypeReference<SyvinoContext>() {}, 
                        EntitiesSerializationManager.getInstance()).get(0);
                
                // If the serialized context doesn't have a user object, then the context should become unauthenticated.
                if (ctxt != null && ctxt.getCurrentUser() == null) {
                    ctxt.becomeUnauthenticated();
                }
            }
            catch (Throwable thr) {
            	// All stored entries are logged joined with "|". For example, the entries "a" and
            	// "b" are logged as "a|b".
            	LogManager.logError(thr, "Failed to deserialize context. Serialized contexts: %s", 
            			TextUtils.join("|", serializedContexts));
            }
        }

        return ctxt;
    }
}
