/*
 * Builds a Google+ client authenticated with one access token. The GoogleCredential adds the token
 * to each HTTP request, and a JSON request initializer sets the app key as each PlusRequest's API
 * key. The client is built once and exposed through get; GoogleApi replaces the whole wrapper when
 * the token changes.
 */
package syvino.external.services.google;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.PlusRequest;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.net.SyvinoHttp;

public final class PlusWrapper {

	public PlusWrapper(String appName, String appKey, String authToken) {
		final GoogleCredential credential = new GoogleCredential();
		credential.setAccessToken(authToken);
		
		mPlus =
			new Plus.Builder(SyvinoHttp.getCompatibleTransport(), SyvinoHttp.getJsonFactory(), credential)
				.setApplicationName(appName)
				.setHttpRequestInitializer(credential)
				.setJsonHttpRequestInitializer(new JsonHttpRequestInitializer() {
					@Override
					public void initialize(JsonHttpRequest request) {
						
						// A request that is not a PlusRequest is sent without the app key; only a
						// warning is logged.
						if(!(request instanceof PlusRequest)) {
							LogManager.logWarning("request is not an instance of PlusRequest in PlusWrapper constructor");
						} else {
							((PlusRequest)request).setKey(appKey);
						}
					}					
				})
				.build();
	}
	
	public final Plus get() { return mPlus; }
	
	private final Plus mPlus;
}
