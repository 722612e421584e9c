/*
 * Holds a key, its raw data as loaded, and a database type that decides how toTypedNameValue turns
 * the data into a typed value. Each call to toTypedNameValue builds a new TypedNameValue with the
 * same key and leaves this object unchanged. The conversions themselves are done by TypeUtil.
 */
package syvino.entities.attributes;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.framework.collections.TypedNameValue;
import syvino.framework.collections.TypedNameValueException;
import syvino.framework.utils.TypeUtil;

import java.net.URLDecoder;
import java.text.ParseException;

/**
 * A TypedNameValue whose raw data is converted to a typed
 * value according to its database type.
 *
 */
public final class AttributeSchemaValue extends TypedNameValue<String>
{
    // Members

    @JsonProperty("databaseType")
    private AttributeDBType databaseType;

    // Constructors

    public AttributeSchemaValue()
    {
        // With UNKNOWN, toTypedNameValue takes the default branch and passes the data through
        // unchanged.
        this.databaseType = AttributeDBType.UNKNOWN;
    }

    public AttributeSchemaValue(
        String inKey,
        Object inData,
        AttributeDBType inDatabaseType)
    {
        super(inKey, inData);

        this.databaseType = inDatabaseType;
    }

    // Public Methods

    public final AttributeDBType getDatabaseType() { return databaseType; }
    public final void setDatabaseType(AttributeDBType inDatabaseType) { this.databaseType = inDatabaseType; }

    @Override
    public final String getKey() { return this.key; }

    public final TypedNameValue<String> toTypedNameValue() throws TypedNameValueException, ClassCastException, ParseException
    {
        Object data;

        // A null databaseType makes this enum switch throw NullPointerException, so
        // setDatabaseType(null) breaks conversion.
        switch(databaseType)
        {
            case BOOLEAN: data = TypeUtil.toBoolean(this.data); break;
            case BYTE: data = TypeUtil.toByte(this.data); break;
            case SHORT: data = TypeUtil.toShort(this.data); break;
            case INT: data = TypeUtil.toInt(this.data); break;
            case LONG: data = TypeUtil.toLong(this.data); break;
            // Non-String data throws ClassCastException here.
            case STRING: data = (String)this.data; break;

            // First tries TypeUtil.toDate and falls back to toWebUTCDate on any failure; if the
            // fallback also fails, its exception reaches the caller.
            case DATETIME:
                try
                {
                    data = TypeUtil.toDate(this.data);
                }
                catch(Throwable t)
                {
                    data = TypeUtil.toWebUTCDate(this.data);
                }
                break;

            case FLOAT: data = TypeUtil.toFloat(this.data); break;
            case DOUBLE: data = TypeUtil.toDouble(this.data); break;
            case DECIMAL: data = TypeUtil.toDecimal(this.data); break;
            case ARRAYOFINT: data = TypeUtil.toArrayOfInt(this.data); break;
            case ARRAYOFLONG: data = TypeUtil.toArrayOfLong(this.data); break;
            case ARRAYOFSTRING: data = TypeUtil.toArrayOfString(this.data); break;
            case HTMLENCODEDSTRING: data = null; break;
            // The single-argument URLDecoder.decode uses the platform default encoding; "a%20b+c"
            // becomes "a b c".
            case URLENCODEDSTRING: data = URLDecoder.decode((String)this.data); break;
            // Covers UNKNOWN and every amount type, including the array-of-amount types, all
            // passed through as raw data.
            default: data = this.data; break;
        }

        return new TypedNameValue<>(key, data);
    }
}
