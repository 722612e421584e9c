/*
 * Pairs each app selection outcome with a camel-case string exposed through getValue; unlike the
 * other enums here it has no isMatch.
 */
package syvino.framework.entities;

public enum AppSelectionType {

    UNKNOWN("unknown"), SEND_TO_MARKET("sendToMarket"), INSTALL("install"),
    NOT_COMPATIBLE("notCompatible"), LAUNCH("launch");

    private final String value;

    private AppSelectionType(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
    
}
