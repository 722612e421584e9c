package syvino.services.content;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * DatabaseContentProviderType
 * Provides constant values for database content providers.
 */
public enum DatabaseContentProviderType implements AbstractBaseEnum {

    /**
     * Represents the syvino client database.
     */
    SYVINO_DATABASE((byte)1, "syvino.database", Uri.parse("content://syvino.database"), "syvino_database"),

    /**
     * Represents the gamookstrap client database.
     */
    GAMOOKSTRAP_DATABASE((byte)2, "gamookstrap.database", Uri.parse("content://gamookstrap.database"), "gamookstrap_database"),

    /**
     * Represents the gamooktest client database.
     */
    GAMOOKTEST_DATABASE((byte)3, "gamooktest.database", Uri.parse("content://gamooktest.database"), "gamooktest_database"),

    /**
     * Represents the gamookfacts client database.
     */
    GAMOOKFACTS_DATABASE((byte)4, "gamookfacts.database", Uri.parse("content://gamookfacts.database"), "gamookfacts_database"),

    /**
     * Represents the gamooktest client service database.
     */
    GAMOOKTEST_SERVICES_DATABASE((byte)5, "gamooktest.services.database", Uri.parse("content://gamooktest.services.database"), "gamooktest_services_database")
    ;


    private final Byte value;
    private final String authority;
    private final String databaseName;
    private final Uri contentUri;

    @Override
    public final Object getValue() {
        // Returns the boxed numeric code, for example 1 for SYVINO_DATABASE.
        return this.value;
    }

    @JsonCreator
    DatabaseContentProviderType(final byte value, String authority, Uri contentUri,  String databaseName){
        this.value = value;
        this.authority = authority;
        this.contentUri = contentUri;
        this.databaseName = databaseName;
    }

    @Override
    public final boolean isMatch(final Object otherValue) {
        // Matches on the numeric code only, not on the name, authority or database name. For
        // example, 2 matches GAMOOKSTRAP_DATABASE.
        return this.value == TypeUtil.toByte(otherValue);
    }

    public final Uri getContentUri(){
        return this.contentUri;
    }

    public final String getDatabaseName(){
        return this.databaseName;
    }
}
