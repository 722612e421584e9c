/*
 * Supplies the handler DefaultRequestManager returns from getNetworkErrorHandler.
 */
package syvino.framework.services;

public interface INetworkErrorHandlerProvider {

    NetworkErrorHandler getHandler();
}
