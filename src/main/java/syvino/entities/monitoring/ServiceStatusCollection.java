package syvino.entities.monitoring;

/**
 * The server's health as returned by ServiceStatus. The client only needs a successful answer.
 */
public class ServiceStatusCollection
{
}
