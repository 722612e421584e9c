package syvino.services.content;

import android.net.Uri;

/**
 * Syvino Content Provider.
 * 
 */
public final class SyvinoDatabaseContentProvider extends DatabaseContentProvider {

	/**
	 * Gets the Syvino Mobile content URI.
	 * 
	 * @return
	 *      The Syvino Mobile content URI.
	 */
	@Override
	protected final Uri getContentUri() {
		// Both the URI and the database name come from SYVINO_DATABASE, so they match wrappers
		// built with that same type.
		return DatabaseContentProviderType.SYVINO_DATABASE.getContentUri();
	}
	
    /**
     * Gets the name of the database that holds the Syvino Mobile related tables.
     * 
     * @return
     *      The name of the database that holds the Syvino Mobile related tables.
     */
	@Override
	protected final String getDatabaseName() {
		return DatabaseContentProviderType.SYVINO_DATABASE.getDatabaseName();
	}
}
