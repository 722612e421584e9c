/*
 * Lists referral mediums as lowercase string codes that isMatch compares against a candidate,
 * ignoring case.
 */
package syvino.framework.entities;

import syvino.framework.AbstractBaseEnum;

/**
 * Enumerates the App Market referral mediums.
 */
public enum MarketReferralMedium implements AbstractBaseEnum<String> {
    UNKNOWN("unknown"),
    BENTO("bento"),
    BOOMERANG("boomerang"),
    MISO("miso"),
    SAKE("sake"),
    SASHIMI("sashimi"),
    TORO("toro"),
    WASABI("wasabi");

    private final String value;

    private MarketReferralMedium(String value) {
        this.value = value;
    }

    public final String getValue() { return value; }

    public final boolean isMatch(Object value) {
        try {
            // The cast fails for non-String input and compareToIgnoreCase fails for null; the
            // catch turns both into false, so isMatch("Sake") is true for SAKE.
            return this.value.compareToIgnoreCase((String)value) == 0;
        } catch (Throwable ex) { return false; }
    }
}
