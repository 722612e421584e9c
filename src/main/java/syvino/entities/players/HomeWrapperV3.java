/*
 * Holds a count of apps to rate and an app activity summary, mapped to JSON by Jackson property
 * names.
 */
package syvino.entities.players;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.AppActivitySummary;

public class HomeWrapperV3 {
    @JsonProperty("countAppsToRate")
    private int countAppsToRate;
    @JsonProperty("appActivitySummary")
    private AppActivitySummary appActivitySummary;

    public HomeWrapperV3() {
        super();
        
        // The summary starts as a new AppActivitySummary instead of null, so a caller can use it
        // before any value is set.
        this.appActivitySummary = new AppActivitySummary();
    }

    public int getCountAppsToRate() {
        return countAppsToRate;
    }

    public void setCountAppsToRate(int countAppsToRate) {
        this.countAppsToRate = countAppsToRate;
    }
    
    public AppActivitySummary getAppActivitySummary() {
        return appActivitySummary;
    }
    
    public void setAppActivitySummary(AppActivitySummary appActivitySummary) {
        this.appActivitySummary = appActivitySummary;
    }

}
