/*
 * Keeps HTTP cookies in a concurrent in-memory map keyed by name and mirrors them into a
 * preferences store. One entry, names, holds the comma-joined cookie names, and each cookie has
 * its own entry, cookie_ plus its name, holding its JSON encoding. The constructor reloads that
 * state and drops cookies that have already expired. addCookie, clear and clearExpired change the
 * map first and then write the preferences while holding a lock object. upgradeStore moves cookies
 * from the library's PersistentCookieStore through addCookie. Errors while persisting are logged
 * and swallowed.
 */
package syvino.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.loopj.android.http.PersistentCookieStore;

import syvino.framework.content.ISyvinoSharedPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.IJsonSerializer;
import syvino.framework.utils.CookieUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A CookieStore implementation backed by a ISyvinoSharedPreferences instance. 
 */
public final class SyvinoCookieStore
	implements CookieStore {

	public SyvinoCookieStore(IJsonSerializer serializationProvider, 
							 ISyvinoSharedPreferences preferences) {
		if (LogManager.getVerboseLogging()) LogManager.logVerbose("Constructing cookie store.");
		
		this.mSerializer = serializationProvider;
		
		this.mCookiePrefs = preferences;
		this.mCookies = new ConcurrentHashMap<String, Cookie>();
		
		// Load in persisted cookies
		try {
			String cookieNames = this.mCookiePrefs.getString(COOKIE_NAMES_PREFS);
			
			if (!Strings.isNullOrEmpty(cookieNames)) {
				// Names are split on commas, matching how addCookie and clearExpired join the
				// map's keys.
				String[] names = TextUtils.split(cookieNames, ",");
				for (String name : names) {
					String serializedCookie = this.mCookiePrefs.getString(this.getSerializedCookieName(name));
					if (!Strings.isNullOrEmpty(serializedCookie)) {
						// Entries that are empty or fail to decode are skipped, and loading
						// carries on with the next name.
						Cookie cookie = CookieUtil.decodeCookie(serializedCookie, this.mSerializer);
						if (cookie != null) {
							this.mCookies.put(name, cookie);
						}
					}
				}
				
				// Remove any expired cookies
				this.clearExpired(new Date());
			}
		} catch (Throwable ex) {
			// A failure stops the rest of the load, but cookies already put into the map stay
			// there.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to parse cookies.");
		}
	}
	
	/**
	 * Keyed by cookie name alone, so two cookies with the same name but a different domain or path
	 * replace each other.
	 */
	private final ConcurrentHashMap<String, Cookie> mCookies;
	private final String COOKIE_NAMES_PREFS = "names";
	
	/**
	 * Guards only the preference writes. The map is changed outside this lock and relies on
	 * ConcurrentHashMap.
	 */
	private final Object mSynchObject = new Object();
	
	private final IJsonSerializer mSerializer;
	private final ISyvinoSharedPreferences mCookiePrefs;
	
	private static String getSerializedCookieName(String childName) {
		return ("cookie_" + childName);
	}
	
	@Override
	public final void addCookie(Cookie cookie) {
		String cookieName = cookie.getName();
		
		// Update in-memory cache
		Date now = new Date();
		// An expired cookie removes any live cookie of the same name rather than being stored.
		if (!cookie.isExpired(now)) {
			this.mCookies.put(cookieName, cookie);
		} else {
			this.mCookies.remove(cookieName);
		}
		
		synchronized (this.mSynchObject) {
			try {
				// Add name to names list
				this.mCookiePrefs.putString(COOKIE_NAMES_PREFS, TextUtils.join(",", ((AbstractMap<String, Cookie>) this.mCookies).keySet()), true);
				
				// Add/update cookie
				String cookieNameInStore = this.getSerializedCookieName(cookieName);
				String serializedCookie = CookieUtil.encodeCookie(new SyvinoSerializedCookie(cookie), this.mSerializer);
				this.mCookiePrefs.putString(cookieNameInStore, serializedCookie, true);
			} catch (Throwable ex) {
				if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to add cookie.");
			}
		}
	}
	
	@Override
	public final void clear() {
		// The names are copied before the map is cleared, so their store entries can still be
		// deleted below.
		List<String> cookieNames = new ArrayList<String>(((AbstractMap<String, Cookie>) this.mCookies).keySet());
		this.mCookies.clear();
		
		synchronized (this.mSynchObject) {
			for (String cookieName : cookieNames) {
				String cookieNameInStore = this.getSerializedCookieName(cookieName);
				
				try {
					// Delete cookie from store
					this.mCookiePrefs.clearObject(cookieNameInStore);
				} catch (Throwable ex) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to clear cookie %s in store.", cookieNameInStore);
				}
			}
		}
	}
	
	/** @return True if expired cookies were cleared, otherwise False. */
	@Override
	public final boolean clearExpired(Date now) {
		List<String> keysToRemove = new ArrayList<String>();
	
		// ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
		// does not throw ConcurrentModificationException.
		Iterator<Map.Entry<String,Cookie>> iter = this.mCookies.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Cookie> entry = iter.next();
			String key = entry.getKey();
			Cookie cookie = entry.getValue();
			
			if (cookie.isExpired(now)) {
				this.mCookies.remove(key);
				
				// Collects the store keys with the cookie_ prefix, not the bare names.
				keysToRemove.add(this.getSerializedCookieName(key));
			}
		}
		
		// The store is touched only when something expired, which avoids rewriting the names list
		// on every call.
		boolean hadExpired = keysToRemove.size() > 0;
	
		if (hadExpired) {
			synchronized (this.mSynchObject) {
				try {
					// Remove keys from store
					for (String key : keysToRemove) {
						this.mCookiePrefs.clearObject(key);
					}
					
					// Update names list
					this.mCookiePrefs.putString(COOKIE_NAMES_PREFS, TextUtils.join(",", ((AbstractMap<String, Cookie>) this.mCookies).keySet()), true);
				} catch (Throwable ex) {
					if (LogManager.getVerboseLogging()) LogManager.logVerbose(ex, "Failed to set expired cookes in the store.");
				}
			}
		}
		
		return hadExpired;
	}
	
	@Override
	public final List<Cookie> getCookies() {
		// Returns a copy, so callers cannot change the map through the list.
		return (new ArrayList<Cookie>(this.mCookies.values()));
	}

	/**
	 * Moves the cookies of the old persistent cookie store into this store and clears the old store.
	 * @param context The context to use.
	 */
	public final void upgradeStore(Context context) {
		// Load in the old cookie store
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		List<Cookie> cookies = cookieStore.getCookies();
		
		for (Cookie c : cookies) {
			// Add the current cookie to this store
			this.addCookie(c);
		}
		
		// The old store is cleared only after every cookie has gone through addCookie.
		cookieStore.clear();
	}

}
