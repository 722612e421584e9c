package syvino.framework.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import syvino.framework.configurations.EnvironmentType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.IJsonSerializer;
import syvino.framework.net.SyvinoSerializedCookie;

import java.util.List;

import org.apache.http.cookie.Cookie;

public final class CookieUtil
{
    /**
     * Get the current environment-specific cookie domain
     * @param environmentType Environment type
     * @return Current cookie match domain
     */
    public static String getCookieDomain(final EnvironmentType environmentType)
    {
        String cookieKey = "";

        // A null environment type throws NullPointerException here.
        switch (environmentType)
        {
            case DEV:
                cookieKey = "devnetwork.example";
                break;
            case LIVE:
                cookieKey = "games.example";
                break;
            case LOCAL:
                cookieKey = "local.example";
                break;
            default:
                // Unlisted environments get an empty string with no leading dot.
                return cookieKey;
        }

        // The leading dot lets the cookie match subdomains of this domain.
        return "." + cookieKey ;
    }

    /**
     * Get value from the first cookie whose name starts with the given name
     * @param cookies List of all available cookies
     * @param cookieName Name of the cookie to capture
     * @param cookieKey Value key in the cookie
     * @return The value for the key, or an empty string if not found
     */
    public static String getValueFromCookies(final List<Cookie> cookies, final String cookieName, final String cookieKey)
    {
        if (cookies != null)
        {
            for (Cookie cookie : cookies)
            {
                // Names match by prefix and ignore case, so "session" matches a cookie named
                // "Session2".
                if (StringUtil.startsWithIgnoreCase(cookie.getName(), cookieName))
                {
                    final String cookieValue = cookie.getValue();

                    if (!Strings.isNullOrEmpty(cookieValue))
                    {
                        String[] keyValuePairs = cookieValue.split("&");
                        for (String keyValuePairString : keyValuePairs)
                        {
                            // split drops trailing empty strings, so "k=" has length 1 and counts
                            // as invalid. "k=a=b" returns "a".
                            String[] keyValuePair = keyValuePairString.split("=");
                            if (keyValuePair.length < 2)
                            {
                                // An invalid pair ends the search when verbose logging is on; otherwise it is skipped.
                                if (LogManager.getVerboseLogging())
                                {
                                    LogManager.logVerbose("Cookie string contains invalid pair: %s", keyValuePairString);

                                    return "";
                                }

                                continue;
                            }

                            // Keys are compared ignoring case, and the first matching pair wins.
                            if (keyValuePair[0].equalsIgnoreCase(cookieKey))
                            {
                                return keyValuePair[1];
                            }
                        }
                    }

                    // Only the first matching cookie is searched.
                    return "";
                }
            }
        }

        return "";
    }

    /**
     * Encode the provided cookie as a byte array.
     *
     * @param cookie         Cookie to encode.
     * @param jsonSerializer Serialization approach.
     * @return Encoded cookie value.
     */
    public static String encodeCookie(final SyvinoSerializedCookie cookie, final IJsonSerializer jsonSerializer)
    {
        try
        {

            final byte[] byteArray = cookie.toJson(jsonSerializer).getBytes("UTF-8");
            // The JSON is sent as hex of its UTF-8 bytes, so the cookie value holds only hex
            // digits. Returns null on any failure.
            return StringUtil.byteArrayToHexString(byteArray);
        }
        catch (Throwable throwable)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(throwable, "Failed to encode cookie.");
            }
        }

        return null;
    }

    /**
     * Decode the provided cookie value to an instance of a cookie.
     *
     * @param cookieValue    Value of the cookie to decode.
     * @param jsonSerializer Serialization approach.
     * @return Cookie from the string cookie value.
     */
    public static Cookie decodeCookie(final String cookieValue, final IJsonSerializer jsonSerializer)
    {
        Cookie cookie = null;
        if (!Strings.isNullOrEmpty(cookieValue))
        {

            try
            {
                final byte[] cookieChars = StringUtil.hexStringToByteArray(cookieValue);
                final String cookieJson = new String(cookieChars, "UTF-8");
                final SyvinoSerializedCookie serializedCookie;
                // Without a serializer, the cookie type's own parser is used.
                if (jsonSerializer == null)
                {
                    serializedCookie = SyvinoSerializedCookie.fromJson(cookieJson);
                }
                else
                {
                    serializedCookie = jsonSerializer.parseJson(cookieJson, new TypeReference<SyvinoSerializedCookie>()
                    {
                    });
                }

                if (serializedCookie != null)
                {
                    cookie = serializedCookie.getCookie();
                }

            }
            catch (final Throwable throwable)
            {
                // Bad hex or bad JSON leaves the result null.
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(throwable, "Failed to decode cookie.");
                }
            }
        }

        return cookie;
    }
}
