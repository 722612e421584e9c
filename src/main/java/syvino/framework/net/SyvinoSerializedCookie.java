/*
 * Copies a cookie's fields into a plain object that can be written as JSON and rebuilt later.
 * toJson uses the given serializer, which sees the JsonProperty names. When no serializer is
 * given, it builds an org.json object with the same names and writes expiry as epoch milliseconds,
 * with 0 meaning no expiry. fromJson reads that form back and maps an expiry of 0 or below to
 * none. getCookie builds a BasicClientCookie once and caches it.
 */
package syvino.framework.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.IJsonSerializer;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable form of an org.apache.http.cookie.Cookie.
 */
public final class SyvinoSerializedCookie {

	/**
	 * Needed by fromJson, which creates an empty instance and then fills its fields.
	 */
	public SyvinoSerializedCookie() {
		
	}
	
	
	public SyvinoSerializedCookie(Cookie cookie) {
		this.name = cookie.getName();
		this.value = cookie.getValue();
		this.comment = cookie.getComment();
		this.domain = cookie.getDomain();
		this.expiryDate = cookie.getExpiryDate();
		this.path = cookie.getPath();
		this.version = cookie.getVersion();
		this.isSecure = cookie.isSecure();
	}
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("value")
	private String value;
	
	@JsonProperty("comment")
	private String comment;
	
	@JsonProperty("domain")
    private String domain;
	
	@JsonProperty("expiryDate")
    private Date expiryDate;
	
	@JsonProperty("path")
    private String path;
	
	@JsonProperty("version")
    private int version;
	
	/**
	 * Excluded from JSON so the cached cookie is never written out with the fields.
	 */
	@JsonIgnore
	private BasicClientCookie clientCookie;
	
	public final Cookie getCookie() {
		// Built on first call only. The fields are set only in the constructors and fromJson, so
		// the cache matches them.
		if (this.clientCookie == null) {
			this.clientCookie = new BasicClientCookie(this.name, this.value);
			this.clientCookie.setComment(this.comment);
			this.clientCookie.setDomain(this.domain);
			this.clientCookie.setExpiryDate(this.expiryDate);
			this.clientCookie.setPath(this.path);
			this.clientCookie.setVersion(this.version);
			this.clientCookie.setSecure(this.isSecure);
		}
		
		return (this.clientCookie);
	}
	
	@JsonProperty("isSecure")
	private boolean isSecure;
	
	public final String toJson(IJsonSerializer serializationProvider) {
		// Stays empty when the org.json path fails, so callers get an empty string rather than an
		// exception.
		String output = "";
		
		if (serializationProvider != null) {
			output = serializationProvider.toJson(this, true);
		}
		else {
			// Use Android's built in JSONObject and build this up manually
			JSONObject json = new JSONObject();
			try {
				json.put("name", this.name);
				json.put("value", this.value);
				json.put("comment", this.comment);
				json.put("domain", this.domain);
				// A missing expiry is written as 0, which fromJson maps back to null.
				json.put("expiryDate", (this.expiryDate == null ? 0l : this.expiryDate.getTime()));
				json.put("path", this.path);
				json.put("version", this.version);
				json.put("isSecure", this.isSecure);
			} catch (JSONException jsex) {
				return(output);
			}
			
			output = json.toString();
		}
		
		return(output);
	}
	
	
	public static SyvinoSerializedCookie fromJson(String rawJSON) {
		SyvinoSerializedCookie result = null;
		
		// Don't bother trying to deserialize empty strings
		if (!Strings.isNullOrEmpty(rawJSON)) {
			try {
				JSONObject json = new JSONObject(rawJSON);
				result = new SyvinoSerializedCookie();
				// org.json's put drops keys whose value is null and optString gives an empty
				// string for missing keys, so a null comment written by toJson reads back as an
				// empty string.
				result.name = json.optString("name");
				result.value = json.optString("value");
				result.comment = json.optString("comment");
				result.domain = json.optString("domain");
				long expiryDateMillis = json.optLong("expiryDate");
				// For example, expiryDate 0 or -5 gives null, and 1500 gives a Date of 1500
				// milliseconds after the epoch.
				result.expiryDate = (0L >= expiryDateMillis ? null : new Date(expiryDateMillis));
				result.path = json.optString("path");
				result.version = json.optInt("version");
				result.isSecure = json.optBoolean("isSecure");
			} catch (JSONException jsex) {
				if (LogManager.getVerboseLogging()) LogManager.logVerbose(jsex, "Exception in SyvinoSerializedCookie.fromJson");
				
				// Malformed JSON gives null rather than a partly filled object.
				result = null;
			}
		}
		
		return(result);
	}
}
