/*
 * Holds the source, medium, app version, referrer string and relation code that describe how a
 * user reached the app market, along with the query-parameter names and defaults used to tag
 * market referral URLs. The nested UtmTag enum maps each tag to its parameter name, and UTM_TAGS
 * fills those tags, taking the SOURCE default from MarketReferralSource.HOOKED. The fields are
 * plain mutable state set through the constructors or setters, and isHookedReferral reads only the
 * source.
 */
package syvino.framework.entities;

import com.google.common.collect.Maps;

import syvino.framework.AbstractBaseEnum;

import java.util.Collections;
import java.util.Map;

/**
 * Represents metadata that identifies the origin of a referral to the market app.
 */
public class MarketReferralDetail {

    /**
     * Represents the query parameters ("UTM Tags") contained in an App Market
     * referral URL.
     */
    public static enum UtmTag implements AbstractBaseEnum<String> {
        /**
         * Each constant carries the exact query-parameter name, which isMatch compares without
         * regard to case.
         */
        SOURCE("utm_source"), MEDIUM("utm_medium"),
        CAMPAIGN("utm_campaign"), CONTENT("utm_content"), TERM("utm_term");

        private final String value;

        private UtmTag(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public final boolean isMatch(Object value) {
            try {
                // A non-String argument fails the cast and null fails compareToIgnoreCase; both
                // exceptions are caught, so isMatch("UTM_SOURCE") is true for SOURCE but
                // isMatch(5) or isMatch(null) is false.
                return this.value.compareToIgnoreCase((String) value) == 0;
            }
            catch (Throwable ex) {
                return false;
            }
        }
    }


    /**
     * A collection of default values for App Market referral URL query parameters.
     */
    public static final Map<UtmTag, String> UTM_TAGS;

    static {
        // A linked map keeps insertion order, so iterating UTM_TAGS yields source, medium,
        // campaign, content, term in that order.
        Map<UtmTag, String> defaultTags = Maps.newLinkedHashMap();
        defaultTags.put(UtmTag.SOURCE, MarketReferralSource.HOOKED.getValue());
        // A null value means the tag has no default and must be supplied elsewhere.
        defaultTags.put(UtmTag.MEDIUM, null);
        defaultTags.put(UtmTag.CAMPAIGN, null);
        defaultTags.put(UtmTag.CONTENT, null);
        defaultTags.put(UtmTag.TERM, "0");
        // Wrapping makes put or remove on UTM_TAGS throw UnsupportedOperationException.
        UTM_TAGS = Collections.unmodifiableMap(defaultTags);
    }


    private MarketReferralSource referralSource;
    private MarketReferralMedium referralMedium;
    private String appVersion;
    private String referrer;
    private short relationSource;

    public MarketReferralDetail() {
        // Starts with UNKNOWN source and medium, no version or referrer, and relation code 0.
        this(MarketReferralSource.UNKNOWN, MarketReferralMedium.UNKNOWN, null, null, (short)0);
    }

    public MarketReferralDetail(MarketReferralSource referralSource,
                                MarketReferralMedium referralMedium,
                                String appVersion,
                                String referrer,
                                short relationSource) {
        this.referralSource = referralSource;
        this.referralMedium = referralMedium;
        this.appVersion = appVersion;
        this.referrer = referrer;
        this.relationSource = relationSource;
    }

    public MarketReferralSource getReferralSource() {
        return referralSource;
    }

    public void setReferralSource(MarketReferralSource referralSource) {
        this.referralSource = referralSource;
    }

    public MarketReferralMedium getReferralMedium() {
        return referralMedium;
    }

    public void setReferralMedium(MarketReferralMedium referralMedium) {
        this.referralMedium = referralMedium;
    }
    
    public String getAppVersion() {
        return appVersion;
    }
    
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public short getRelationSource() {
        return relationSource;
    }
    
    public void setRelationSource(short relationSource) {
        this.relationSource = relationSource;
    }
    
    /**
     * Gets a value indicating if the receiver represents a referral whose source is
     * {@code HOOKED} or {@code INTERNAL}.
     */
    public boolean isHookedReferral() {
        // The source must not be null here, because switching on a null enum throws
        // NullPointerException.
        switch(getReferralSource()) {
            case HOOKED:
            case INTERNAL:
                return true;
        }
        // Every other source, including UNKNOWN and ADS, falls through to false.
        return false;
    }

}
