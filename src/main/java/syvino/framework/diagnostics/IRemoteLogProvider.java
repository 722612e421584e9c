package syvino.framework.diagnostics;

/**
 * Defines a provider that can be used to send log data to a remote location.
 */
public interface IRemoteLogProvider {
}
