/*
 * Lists referral sources as string codes; isMatch compares a candidate against a code without
 * regard to case.
 */
package syvino.framework.entities;

import syvino.framework.AbstractBaseEnum;

/**
 * Enumerates the App Market referral sources.
 */
public enum MarketReferralSource implements AbstractBaseEnum<String> {
    UNKNOWN(""),
    INTERNAL("internal"),
    HOOKED("hooked"),
    ADS("ads"),
    FB_OPENGRAPH("fbopengraph");

    private final String value;

    private MarketReferralSource(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public final boolean isMatch(Object value) {
        try {
            // Non-String or null input throws inside the try and is reported as no match, while
            // "HOOKED" matches HOOKED.
            return this.value.compareToIgnoreCase((String)value) == 0;
        } catch (Throwable ex) { return false; }
    }
}
