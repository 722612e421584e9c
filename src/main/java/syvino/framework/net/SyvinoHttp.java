/*
 * Process-wide HTTP and JSON helpers from the Google HTTP client library: a transport suited to
 * the running Android version and a Jackson-based JSON factory. Both are created once, when the
 * class loads.
 */
package syvino.framework.net;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

public final class SyvinoHttp {

	private static final HttpTransport COMPATIBLE_TRANSPORT = AndroidHttp.newCompatibleTransport();
	private static final HttpRequestFactory REQUEST_FACTORY = AndroidHttp.newCompatibleTransport().createRequestFactory();
	private static final JsonFactory JSON_FACTORY = new JacksonFactory();
	
	public static HttpTransport getCompatibleTransport() {
		return COMPATIBLE_TRANSPORT;
	}
	
	public static JsonFactory getJsonFactory() {
		return JSON_FACTORY;
	}
	
}
