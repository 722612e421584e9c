package syvino.framework.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Strings;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.StringUtil;

/**
 * Environment type enumeration.
 */
public enum EnvironmentType implements AbstractBaseEnum
{
    DEV("Dev", true),
    LIVE("Live", false),
    LOCAL("Local", true),
    /**
     * UNKNOWN has an empty value and verbose logging off. It is the result for any unrecognized
     * text.
     */
    UNKNOWN("", false);

    private final String value;
    public final Object getValue(){ return this.value; }

    @JsonCreator
    EnvironmentType(String value, boolean isVerboseLoggingEnabled)
    {
        this.value = value;
        this.isVerboseLoggingEnabled = isVerboseLoggingEnabled;
    } // EnvironmentType() --[ value: String, isVerboseLoggingEnabled: boolean ]--

    /**
     * Case-insensitive. The argument must be a String or null; null gives false, and other types
     * throw ClassCastException.
     */
    public final boolean isMatch(Object value)
    {
        return this.value.equalsIgnoreCase((String) value);
    } // isMatch() --[ value: Object ] : boolean--

    private final boolean isVerboseLoggingEnabled;
    public final boolean getIsVerboseLoggingEnabled(){ return this.isVerboseLoggingEnabled; } 

    //
    // FACTORIES

    /**
     * Factory to get an enum value from the string equivalent of the value.
     * String value matching is case insensitive.
     */
    public static EnvironmentType getType(String value)
    {
        EnvironmentType type;
        // Null or empty input gives UNKNOWN.
        if (Strings.isNullOrEmpty(value)) {
            type = UNKNOWN;
        }
        else {
            // Match on the lowercased value.
            String s = StringUtil.toLowerCase(value);
            // Matching is case-insensitive: "DeV" gives DEV, while "prod" gives UNKNOWN.
            type = (s.equals("dev"))
                   ? DEV :
                    (s.equals("live"))
                        ? LIVE :
                        (s.equals("local"))
                            ? LOCAL
                            : UNKNOWN;
        }
        return type;
    } // getType() --[ value: String ] : EnvironmentType--

} // enum EnvironmentType
