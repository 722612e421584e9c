/*
 * Builds http or https URLs from a host-and-path and an optional query string, and opens a URL in
 * whatever app handles a view intent. The two public builders only choose the scheme and hand off
 * to the private toUrl, which adds the scheme when it is missing and joins the parameters with "?"
 * or "&".
 */
package syvino.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

/*
===============================================================================
 Class
===============================================================================
*/

public final class UrlUtil
{
    private static String getPrefix(boolean isHttps)
    {
        return (isHttps) ? "https://" : "http://";
    }

    public static String toUrl(String hostAndPath, String params)
    {
        return toUrl(getPrefix(false), hostAndPath, params);
    } // toUrl

    public static String toSecureUrl(String hostAndPath, String params)
    {
        return toUrl(getPrefix(true), hostAndPath, params);
    } // toSecureUrl

    /**
     * A null or empty url does nothing. A missing app shows a toast, and any other failure, such
     * as a null context, is logged only with verbose logging on.
     */
    public static void goToUrl(Context context, String url)
    {
        if (!Strings.isNullOrEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);      
    
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException ex)
            {
                WidgetUtil.makeToast(context, "Cannot navigate to destination.", Toast.LENGTH_SHORT);
            }
            catch (Throwable thr)
            {
                if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to go to url %s", url);
            }
        }
    } // goToUrl

    private static String toUrl(String protocol, String hostAndPath, String params)
    {
        // hostAndPath must not be null, because trim is called on it here. params may be null.
        String urlStr = hostAndPath.trim();
        String paramsStr = (params == null) ? null : params.trim();
        StringBuilder urlBuilder = new StringBuilder();

        if (!StringUtil.startsWithIgnoreCase(urlStr, protocol))
        {
            urlBuilder.append(protocol); 
        } // if

        urlBuilder.append(urlStr);

        if (!Strings.isNullOrEmpty(paramsStr))
        {
            if (urlStr.contains("?"))
            {
                if (!urlStr.endsWith("?"))
                {
                    urlBuilder.append("&");
                } // if
            }
            else
            {
                urlBuilder.append("?");
            } // if
    
            urlBuilder.append(paramsStr);
        } // if

        return urlBuilder.toString();
    } // toUrl

} // UrlUtil
