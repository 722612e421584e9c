package syvino.framework.graphics;

/**
 * Interface for an enumeration that identifies a specific kind of network-retrieved image.
 * 
 */
public interface INetworkImageType {}
