/*
 * Holds the parts of one service call and turns them into a URL and an HTTP body entity. The parts
 * are a base endpoint, a service proxy that supplies route parts, query parameters, URI segment
 * values and an optional body. Instances come only from createJSONRequest, which also sets the
 * serializer for the body. toUrl asks the proxy for sub-feature, version, group, method and
 * segment names in that order and joins them onto the endpoint. getRequestBodyEntity turns the
 * body into JSON and gzips it. getMethodName reads the proxy with no null check, so
 * setServiceProxy must run first.
 */
package syvino.framework.net;

import android.text.TextUtils;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.IJsonSerializer;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.SpiPartial;
import syvino.framework.utils.CollectionUtil;
import syvino.framework.utils.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public final class NetworkRequest {

	private final Object requestKey;  
	public IProductContextProvider getContextProvider() { return(this.contextProvider); }
	
	
	private IProductContextProvider contextProvider;
	private Object body;
	private String endpoint;
	
	private IBaseServiceProxy serviceProxy;
	private boolean cancelable = false;
	private boolean waiting = false;
	private boolean asynchronous = false;
	/**
	 * Only setRequestBody sets this, so every request that has a body asks for gzip.
	 */
	private boolean compressBody;
		
	
	private NetworkResponseType responseType = NetworkResponseType.JSON;  
	/**
	 * Query parameters, which toUrl passes through CollectionUtil.toString to UrlUtil. When a key
	 * is added twice, the last value wins.
	 */
	private Map<String, String> params;
	/**
	 * Values looked up by the names listed in the proxy's SEGMENTS part. A name with no value here
	 * is left out of the URL.
	 */
	private final Map<String, String> uriSegments;	
	private boolean secure = false;
	private int sleepDuration = 0;
	private IJsonSerializer serializer = null;
	
	public boolean getCancelable() { return this.cancelable; }
	public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
	
	public Object getRequestKey() { return this.requestKey; }  
	
	public void setRequestBody(Object body) { 
		this.body = body;
		this.compressBody = true;
	}
	
	public IBaseServiceProxy getServiceProxy() { return this.serviceProxy; }
	public void setServiceProxy(IBaseServiceProxy value) { this.serviceProxy = value; }
	
	public void setAsynchronous(boolean async) {
		this.asynchronous = async;
	}
	
	public int getSleepDuration() { return this.sleepDuration; }
	public void setSleepDuration(int duration) { this.sleepDuration = duration; }
	
	public String getMethodName() {
		// Throws NullPointerException when no proxy is set. A null or empty method part is
		// reported as N/A.
		String result = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.METHOD);
		
		if (Strings.isNullOrEmpty(result)) {
			result = "N/A";
		}
		
		return(result);
	}
	
	@SuppressWarnings("resource")
	public final AbstractHttpEntity getRequestBodyEntity() throws UnsupportedEncodingException {
		// Stays null when there is no body or no serializer, so callers get null for a request
		// without a body.
		AbstractHttpEntity requestBodyEntity = null;
		
		if ((this.body != null) && (this.serializer != null)) {
			String postBody = this.serializer.toJson(this.body, true);
			
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("POST body:  %s", postBody);
			}
			
			// When compression fails, the error is only logged, zippedBytes stays null, and the
			// plain StringEntity below is used instead.
			if (this.compressBody) {
				ByteArrayOutputStream bytes = null;
				byte[] zippedBytes = null;
				GZIPOutputStream gzip = null;
				try {
					bytes = new ByteArrayOutputStream();
					gzip = new GZIPOutputStream(bytes);  
					gzip.write(postBody.getBytes("UTF-8"));
					// finish writes the gzip trailer, so toByteArray returns a complete stream.
					// Reading the bytes before this call would give a truncated stream.
					gzip.finish();
					zippedBytes = bytes.toByteArray();
				} catch (Throwable ex) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to compress body.");
				} finally {
					if (gzip != null) { try { gzip.close(); } catch (IOException e) { /*Ignore - already closed*/ } }
					if (bytes != null) { try { bytes.close(); } catch (IOException e) { /*Ignore - already closed*/ } }
				}
				
				// If we got the zipped bytes, then create an entity to hold them
				if (zippedBytes != null) {
					requestBodyEntity = new ByteArrayEntity(zippedBytes);
					// Tags the compressed bytes so the receiver knows to decompress them.
					requestBodyEntity.setContentEncoding(GzipContentEncodingHeader.getInstance());
				}
			}
			
			if (requestBodyEntity == null) {
				requestBodyEntity = new StringEntity(postBody);
			}
		}
		
		return(requestBodyEntity);
	}

	/**
	 * Example: endpoint api, an empty sub-feature, version v1, group users, method get, segments
	 * id and uriSegments id=7 give api/v1/users/get/7, and UrlUtil then adds the parameters.
	 */
	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.endpoint);
		// Adds a slash only when the endpoint lacks one, so no double slash appears.
		sb.append(this.endpoint.endsWith("/") ? "" : "/");
		
		if (this.serviceProxy != null) {
			String subfeature = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.SUB_FEATURE);
			if (!Strings.isNullOrEmpty(subfeature)) {
				sb.append(subfeature + "/");
			}
			
			String version = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.VERSION);
			// Unlike the sub-feature and group, the version is appended with no emptiness check.
			sb.append(version + "/");
			
			String group = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.GROUP);
			if (!Strings.isNullOrEmpty(group)) {
				sb.append(group + "/");
			}
			
			String method = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.METHOD);
			// The method gets no trailing slash, because each segment value below adds its own
			// leading slash.
			sb.append(method);
			
			try {
				// Tack on any URI segments required by this route
				String segments = this.serviceProxy.getSpiPart(this.contextProvider, SpiPartial.SEGMENTS);
				if (!Strings.isNullOrEmpty(segments)) {
					// Correctly append the parameter
					String[] segmentParams = TextUtils.split(segments, ",");
					for (String segmentParam : segmentParams) {
						String segmentValue = this.uriSegments.get(segmentParam);
						
						if (!Strings.isNullOrEmpty(segmentValue)) {
							sb.append("/" + segmentValue);
						}
					}
				}
		} catch (Throwable e) {
			// Bad segments format
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(e, "Failed to parse uri segments.");
		}
		}
		
		
		String fullUrl = sb.toString();
		
		String params = CollectionUtil.toString(this.params);
		// secure selects toSecureUrl. createJSONRequest sets it to false, and nothing in this
		// class changes it afterwards.
		return this.secure ? UrlUtil.toSecureUrl(fullUrl, params) : UrlUtil.toUrl(fullUrl, params);
	}

	public void addParam(String key, String value) {
		// A null value is stored as an empty string, so the key is still sent.
		this.params.put(key, value == null ? "" : value);
	}

	public void addParam(String key, double value) {
		this.params.put(key, Double.toString(value));
	}

	public void addParam(String key, long value) {
		this.params.put(key, Long.toString(value));
	}

	public void addParam(String key, int value) {
		this.params.put(key, Integer.toString(value));
	}

	public void addParam(String key, boolean value) {	
        this.params.put(key, Boolean.toString(value));
	}

	/**
	 * Adds a "URI Segment" parameter to the current request.
	 * @param key - The name of the parameter that must be "matched" in the URL route.
	 * @param value - The actual value of the URI segment parameter.
	 */
	public void addUriSegment(String key, long value) {
		this.uriSegments.put(key, Long.toString(value));
	}
	
	
	/** 
	 * Private constructor that creates a new instance from the given parameters. 
	 * @param requestKey  The internal request key value used to identify a request for cancellation, correlation of request/response pairs
	 * @param endpointUri  The base URI the request URL is built on.
	 */
	private NetworkRequest(Object requestKey, String endpointUri, IProductContextProvider contextProvider) {
		// Overrides the field's false default, so every new request starts out cancelable.
		this.cancelable = true;
		
		this.requestKey = requestKey;  
		this.endpoint = endpointUri;
		
		this.contextProvider = contextProvider;
		this.serviceProxy = null;
		this.params = new HashMap<String, String>();
		this.uriSegments = new HashMap<String, String>();
	}
	
	public static NetworkRequest createJSONRequest(Object requestKey, String endpointUri, IProductContextProvider contextProvider, IJsonSerializer serializationProvider) {
		NetworkRequest result = new NetworkRequest(requestKey, endpointUri, contextProvider);
		// Marks the request asynchronous and keeps the non-secure JSON defaults. The serializer
		// given here is the only one getRequestBodyEntity uses.
		result.asynchronous = true;
		result.secure = false;
		result.responseType = NetworkResponseType.JSON;
		result.serializer = serializationProvider;
		
		return(result);
	}	
	
	
}
