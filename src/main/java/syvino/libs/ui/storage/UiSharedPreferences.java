/*
 * Reads and writes UI preference values through XPreferencesDatabaseWrapper, keeping a
 * read-through cache keyed by the UiSettings strings. Each public getter and setter maps one
 * setting onto a private typed helper for booleans, integers or dates. A getter returns the cached
 * value when there is one; otherwise it loads the value from the wrapper and caches it. Setters
 * update the cache first and then the wrapper. Every helper catches failures and logs a warning,
 * so callers get false, 0 or null instead of an exception.
 */
package syvino.libs.ui.storage;

import android.content.Context;

import syvino.framework.diagnostics.LogManager;
import syvino.services.content.XPreferencesDatabaseWrapper;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UiSharedPreferences {
	/**
	 * Cache shared by all accessors. ConcurrentHashMap rejects null values, which is why
	 * getStoredDate caches only non-null dates.
	 */
	private final Map<String, Object> sharedPrefsMap = new ConcurrentHashMap<String, Object>();
	/**
	 * Created once in the constructor; every cache miss and every write goes through it.
	 */
	private XPreferencesDatabaseWrapper prefsWrapper = null;

    public UiSharedPreferences(Context context) {
        this.prefsWrapper = new XPreferencesDatabaseWrapper( context );
    }

    public final boolean getGameDiscoveryTutorialDisplayed() {
    	return getStoredBoolean(UiSettings.GAME_DISCOVERY_TUTORIAL_DISPLAYED.getValue());
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public final void setGameDiscoveryTutorialDisplayed() {
    	setStoredBoolean(UiSettings.GAME_DISCOVERY_TUTORIAL_DISPLAYED.getValue(), true);
    }

    public final int getLaunchCount() {
    	return getStoredInteger(UiSettings.LAUNCH_COUNT.getValue());
    }

    public final void setLaunchCount(int version) {
    	setStoredInteger(UiSettings.LAUNCH_COUNT.getValue(), version);
    }

    public final int getMarketRateAppLaunchCount() {
    	return getStoredInteger(UiSettings.MARKET_RATEAPP_LAUNCH_COUNT.getValue());
    }

    public final boolean getMarketRateAppNoReminder() {
    	return getStoredBoolean(UiSettings.MARKET_RATEAPP_NOREMINDER.getValue());
    }

    public final Date getMarketRateAppLastDisplayDt() {
    	return getStoredDate(UiSettings.MARKET_RATEAPP_LASTDISPLAYDT.getValue());
    }

    public final void setMarketRateAppLaunchCount(int newCount) {
    	setStoredInteger(UiSettings.MARKET_RATEAPP_LAUNCH_COUNT.getValue(), newCount);
    }

    /**
     * Writes 0, the same value getStoredInteger returns after a failed read.
     */
    public final void resetMarketRateAppLaunchCount() {
    	setStoredInteger(UiSettings.MARKET_RATEAPP_LAUNCH_COUNT.getValue(), 0);
    }

    public final void setMarketRateAppNoReminder() {
    	setStoredBoolean(UiSettings.MARKET_RATEAPP_NOREMINDER.getValue(), true);
    }
    public final void setMarketRateAppLastDisplayDt(Date lastDisplayDate) {
        final String key = UiSettings.MARKET_RATEAPP_LASTDISPLAYDT.getValue();
        // A null date is skipped, leaving both the cache and the stored date unchanged.
        if( lastDisplayDate != null ) {
            try {
                this.sharedPrefsMap.put( key, lastDisplayDate );
                // The true argument is a commit flag; the boolean and integer setters pass none.
                this.prefsWrapper.putDate( key, lastDisplayDate, true /* commit */ );
            } catch( Throwable thr ) {
                LogManager.logWarning( thr, "Failed to set set stored date for key: %s", key );
            }
        }
    }
    public final void setVerboseLoggingEnabled(boolean logging) {
    	setStoredBoolean(UiSettings.VERBOSE_LOGGING_ENABLED.getValue(), logging);
    }

    public final boolean getVerboseLoggingEnabled() {
    	return getStoredBoolean(UiSettings.VERBOSE_LOGGING_ENABLED.getValue());
    }

    public final void setEnableAds(boolean value) {
    	setStoredBoolean(UiSettings.ENABLE_ADS.getValue(), value);
    }

    public final boolean getEnableAds() {
    	return getStoredBoolean(UiSettings.ENABLE_ADS.getValue());
    }
    public final void setPromoteAuthenticationDialogNoReminder() {
        setStoredBoolean(UiSettings.AUTHENTICATION_PROMOTION_NOREMINDER.getValue(), true);
    }
    public final boolean getPromoteAuthenticationDialogNoReminder() {
        return getStoredBoolean(UiSettings.AUTHENTICATION_PROMOTION_NOREMINDER.getValue());
    }
    public final boolean getPromoteAuthenticationDialogSessionChecked() {
        return getStoredBoolean(UiSettings.AUTHENTICATION_PROMOTION_SESSION_CHECKED.getValue());
    }
    /**
     * StartupFlowManager writes true only when TUTORIAL is the chosen flow, and false otherwise.
     */
    public final void setPromoteAuthenticationDialogSessionChecked(boolean checked) {
        setStoredBoolean(UiSettings.AUTHENTICATION_PROMOTION_SESSION_CHECKED.getValue(), checked);
    }
    public final boolean getRecommendedPageRatingDialogDisplayed() {
    	return getStoredBoolean(UiSettings.RECOMMENDED_RATING_DIALOG_DISPLAYED.getValue());

    }
    public final void setRecommendedPageRatingDialogDisplayed() {
        setStoredBoolean(UiSettings.RECOMMENDED_RATING_DIALOG_DISPLAYED.getValue(), true);
    }
    /**
     * Holds a version number rather than a flag; a failed read returns 0.
     */
    public final int getUpdateAppVersionNoReminder() {
        return getStoredInteger(UiSettings.UPDATE_APP_VERSION_NOREMINDER.getValue());
    }
    public final void setUpdateAppVersionNoReminder(int version) {
        setStoredInteger(UiSettings.UPDATE_APP_VERSION_NOREMINDER.getValue(), version);
    }

    /**
     * The first call for a key misses the cache, reads the wrapper and caches the result. Later
     * calls return the cached Boolean without touching the wrapper.
     */
    private boolean getStoredBoolean(String key) {
        boolean value = false;
        Object currentValue = this.sharedPrefsMap.get( key );
        try {
            if( currentValue == null ) {
                value = prefsWrapper.getBoolean( key );
                this.sharedPrefsMap.put( key, value );
            } else {
                // The cast throws if the key holds a non-Boolean; the catch then logs a warning
                // and returns false.
                value = (Boolean)currentValue;
            }
        } catch( Throwable thr ) {
            LogManager.logWarning( thr, "Failed to get stored boolean for key: %s", key );
        }
        return value;
    }
    private void setStoredBoolean(String key, boolean value) {
        try {
            // The cache is written before the wrapper. If the wrapper then throws, reads through
            // this object see the new value while the store keeps the old one.
            this.sharedPrefsMap.put( key, value );
            this.prefsWrapper.putBoolean( key, value );
        } catch( Throwable thr ) {
            LogManager.logWarning( thr, "Failed to set set stored boolean for key: %s", key );
        }
    }
    /**
     * Same read-through caching as getStoredBoolean, with 0 as the result on any failure.
     */
    private int getStoredInteger(String key) {
        int value = 0;
        try {
            Object currentValue = this.sharedPrefsMap.get( key );
            if( currentValue == null ) {
                value = this.prefsWrapper.getInteger( key );
                this.sharedPrefsMap.put( key, value );
            } else {
                value = (Integer)currentValue;
            }
        } catch( Throwable thr ) {
            LogManager.logWarning( thr, "Failed to get stored integer for key: %s", key );
        }
        return value;
    }
    private void setStoredInteger(String key, int value) {
        try {
        	this.sharedPrefsMap.put( key, value );
        	this.prefsWrapper.putInteger( key, value );
        } catch( Throwable thr ) {
            LogManager.logWarning( thr, "Failed to set set stored integer for key: %s", key );
        }
    }
    /**
     * Returns null when nothing is stored or the read fails. A null result is not cached, so each
     * call asks the wrapper again until a date exists.
     */
    private Date getStoredDate(String key) {
    	Date value = null;
    	try {
    		Object currentValue = this.sharedPrefsMap.get( key );
    		if( currentValue == null) {
    			value = this.prefsWrapper.getDate(key);
    			if( value != null ) {
        			this.sharedPrefsMap.put( key, value );
    			}
    		} else {
    			value = (Date)currentValue;
    		}
    	} catch( Throwable thr ) {
    		LogManager.logWarning( thr, "Failed to get stored date for key: %s", key );
    	}
    	return value;
    }
}
