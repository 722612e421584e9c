/*
 * Locale-fixed formatting and case changes, null-tolerant word and prefix helpers from Commons
 * Lang, and hex conversion through Guava's base16 encoding.
 */
package syvino.framework.utils;

import com.google.common.io.BaseEncoding;

import org.apache.commons.lang.StringUtils;

import java.util.Locale;

public final class StringUtil
{
    /**
     * Formats with a fixed locale, so numbers sent to the server or compared read the same on
     * every device.
     */
    public static String format(final String format, final Object... args)
    {
        // Example: format("%.2f", 1.5) gives 1.50, even on a device whose locale would write 1,50.
        return String.format(Locale.US, format, args);
    }

    /**
     * Lower-cases with a fixed locale. A null input gives null.
     */
    public static String toLowerCase(final String input)
    {
        return (input == null) ? null : input.toLowerCase(Locale.US);
    }

    public static boolean startsWithIgnoreCase(final String input, final String prefix)
    {
        // Two nulls give true; a single null gives false.
        return StringUtils.startsWithIgnoreCase(input, prefix);
    }

    /**
     * Splits on white space. A null input gives null.
     */
    public static String[] splitToWords(final String input)
    {
        return StringUtils.split(input);
    }

    public static String byteArrayToHexString(final byte[] bytes)
    {
        // Gives upper-case hex with two digits per byte: the bytes 0x0A, 0xFF give 0AFF.
        return BaseEncoding.base16().encode(bytes);
    }

    public static byte[] hexStringToByteArray(final String hex)
    {
        // Upper-casing lets lower-case input decode, since base16 accepts only upper-case digits.
        // An odd length throws IllegalArgumentException, and a null hex throws at toUpperCase.
        return BaseEncoding.base16().decode(hex.toUpperCase(Locale.US));
    }
}
