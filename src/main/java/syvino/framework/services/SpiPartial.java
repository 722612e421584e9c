package syvino.framework.services;

/**
 * Enum of the different parts of a SPI that is to be used in case of {@link SpiParts}
 */
public enum SpiPartial {

    /** Specify to get Sub Feature of the SPI. */
    SUB_FEATURE,

    /** Specify to get Version of the SPI. */
    VERSION,

    /** Specify to get Group of the SPI. */
    GROUP,

    /** Specify to get Method of the SPI. */
    METHOD,

    /** Specify to get segments of the SPI. */
    SEGMENTS,
}
