/*
 * Declares an empty package-private type that the image worker classes implement.
 */
package syvino.framework.graphics;

interface INetworkImageWorker {}
