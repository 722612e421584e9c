package syvino.framework.graphics;

/**
 * Represents the instance of a {@code INetworkImageWorker} that works via a stream.
 * 
 */
final class NetworkImageStreamWorker extends NetworkImageWorker {}
