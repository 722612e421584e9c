package syvino.entities.sessions;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.android.DeviceCapabilities;

/**
 * Client settings sent when a session starts, mapped to JSON by the field annotations.
 * customBuildTrackingValue travels under "customBuildTVAL". The accessor names do not set the
 * keys.
 */
public class MobileSessionStartup {
	
	/**
	 * Unset values keep Java defaults: becomeAnonymous false, the offset 0.0, and the strings and
	 * deviceCaps null.
	 */
	@JsonProperty("becomeAnonymous") private boolean becomeAnonymous;
	@JsonProperty("customBuildTVAL") private String customBuildTrackingValue;
	@JsonProperty("deviceCaps") private DeviceCapabilities deviceCaps;
	@JsonProperty("localeISOCountryCode") private String localeISOCountryCode;
	@JsonProperty("localeISOLanguageCode") private String localeISOLanguageCode;
	/**
	 * Held as a double so fractional offsets can be carried. This class fixes no unit.
	 */
	@JsonProperty("timeZoneUTCOffset") private double timeZoneUTCOffset;
	
	
	/**
	 * @return the deviceCaps
	 */
	public DeviceCapabilities getDeviceCapabilities() {
		return deviceCaps;
	}
	
	
	/**
	 * @param deviceCaps the deviceCaps to set
	 */
	public void setDeviceCapabilities( DeviceCapabilities deviceCaps ) {
		this.deviceCaps = deviceCaps;
	}
	
	
	/**
	 * @return the becomeAnonymous
	 */
	public boolean getBecomeAnonymous() {
		return becomeAnonymous;
	}


	/**
	 * @param becomeAnonymous the becomeAnonymous to set
	 */
	public void setBecomeAnonymous(boolean becomeAnonymous) {
		this.becomeAnonymous = becomeAnonymous;
	}
	
	
	/**
	 * @return the customBuildTrackingValue
	 */
	public String getCustomBuildTrackingValue() {
		return customBuildTrackingValue;
	}


	/**
	 * @param customBuildTrackingValue the customBuildTrackingValue to set
	 */
	public void setCustomBuildTrackingValue(String customBuildTrackingValue) {
		this.customBuildTrackingValue = customBuildTrackingValue;
	}
	
	
	/**
	 * @return the timeZoneUTCOffset
	 */
	public double getTimeZoneUTCOffset() {
		return timeZoneUTCOffset;
	}


	/**
	 * @param timeZoneUTCOffset the timeZoneUTCOffset to set
	 */
	public void setTimeZoneUTCOffset(double timeZoneUTCOffset) {
		this.timeZoneUTCOffset = timeZoneUTCOffset;
	}


	/**
	 * @return the localeISOLanguageCode
	 */
	public String getLocaleISOLanguageCode() {
		return localeISOLanguageCode;
	}


	/**
	 * @param localeISOLanguageCode the localeISOLanguageCode to set
	 */
	public void setLocaleISOLanguageCode(String localeISOLanguageCode) {
		this.localeISOLanguageCode = localeISOLanguageCode;
	}


	/**
	 * @return the localeISOCountryCode
	 */
	public String getLocaleISOCountryCoude() {
		return localeISOCountryCode;
	}


	/**
	 * @param localeISOCountryCode the localeISOCountryCode to set
	 */
	public void setLocaleISOCountryCode(String localeISOCountryCode) {
		this.localeISOCountryCode = localeISOCountryCode;
	}
	
	

}
