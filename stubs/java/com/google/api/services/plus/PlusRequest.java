/* Stand-in for the Google+ API client (not served for google-api-client 1.12.0-beta): the request
 * type whose API key the app sets. The stand-in Plus sends no request, so nothing implements it. */
package com.google.api.services.plus;

public interface PlusRequest {
    PlusRequest setKey(String key);
}
