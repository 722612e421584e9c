package syvino.framework.graphics;

/**
 * Represents the base implementation of an {@code INetworkImageWorker}
 * 
 */
abstract class NetworkImageWorker implements INetworkImageWorker {}
