package syvino.services.search;

import android.net.Uri;

import syvino.services.content.DatabaseContentProvider;
import syvino.services.content.DatabaseContentProviderType;

/**
 * Contains methods for both internal and external access
 * into the auto-complete meta-data.
 */
public final class AutoCompleteDatabaseContentProvider
    extends DatabaseContentProvider
{
    /**
     * Gets the database file name.
     *
     * @return Database file name
     */
    @Override
    protected final String getDatabaseName() {
        // The name and the Uri both come from GAMOOKSTRAP_DATABASE, the same type
        // SearchDatabaseWrapper uses, so the provider and the wrapper reach one database.
        return DatabaseContentProviderType.GAMOOKSTRAP_DATABASE.getDatabaseName();
    }

    /**
     * Gets the database content provider Uri.
     *
     * @return Database content provider Uri
     */
    @Override
    protected final Uri getContentUri() {
        return DatabaseContentProviderType.GAMOOKSTRAP_DATABASE.getContentUri();
    }
}
