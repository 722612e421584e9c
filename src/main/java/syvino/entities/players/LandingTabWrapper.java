package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Content of the landing tab: its app lists. Only cached so far, never read.
 */
public class LandingTabWrapper {
    @JsonProperty("appLists")
    private List<AppList> appLists;
}
