/*
 * Maps the instances list from JSON; no accessor reads it back.
 */
package syvino.entities.facts;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The user's facts as the server returns them (GetUserFacts).
 */
public class FactWrapper
{
    @JsonProperty("instances")
    private List<Instance> instances;
}
