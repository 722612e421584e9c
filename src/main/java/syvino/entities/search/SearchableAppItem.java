package syvino.entities.search;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON-mapped record. Each field is bound to its key by the annotation, so renaming a Java field
 * leaves the wire format unchanged.
 */
public class SearchableAppItem {

	
	@JsonProperty("marketId") private String marketId;	
	@JsonProperty("appId") private long appId;	
	@JsonProperty("isActive") private boolean isActive;
	/**
	 * @return the isActive
	 */
	public boolean getIsActive() {
		return isActive;
	}
	/**
	 * @param isActive the isActive to set
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
	/**
	 * @return the appId
	 */
	public long getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(long appId) {
		this.appId = appId;
	}
	/**
	 * @return the marketId
	 */
	public String getMarketId() {
		// A null market id reads as an empty string, so callers never get null here. The stored
		// field itself stays null.
		return (marketId==null) ? "" : marketId;
	}
	/**
	 * @param marketId the marketId to set
	 */
	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
	
	

}
