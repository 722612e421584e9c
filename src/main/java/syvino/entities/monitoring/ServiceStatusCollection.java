package syvino.entities.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * The server's health as returned by ServiceStatus: whether each service is up, by name. The
 * client only needs a successful answer.
 */
public class ServiceStatusCollection
{
    @JsonProperty("serviceStatuses")
    private Map<String, Boolean> serviceStatuses;
}
