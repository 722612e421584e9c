/*
 * Wraps a user app as a recommendation entry, recording when it was created and last shown, which
 * display slot it occupies and two flags. Every field is a Jackson property, so an entry can be
 * serialized and later rebuilt through the private creator, which takes only the app and its
 * original creation time.
 */
package syvino.services.recommendations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.IUserAppProvider;
import syvino.entities.apps.UserApp;

import java.util.Date;

public final class RecommendationQueueItem implements IUserAppProvider {

    @JsonProperty
    private UserApp app;

    @JsonProperty
    private Date created;

    @JsonProperty
    private Date displayed;

    @JsonProperty
    private boolean newRecommendation;

    @JsonProperty
    private int displaySlot;

    @JsonProperty
    public boolean mostPopular;

    /**
     * Stamps the entry with the current time as its creation date.
     */
    public RecommendationQueueItem(UserApp a_app) {
        this(a_app, new Date());
    }

    @JsonCreator
    private RecommendationQueueItem(@JsonProperty("app") UserApp a_app, @JsonProperty("created") Date a_created) {
        this.app = a_app;
        this.created = a_created;
        this.displayed = null;
        this.newRecommendation = false;
        this.displaySlot = 0;
    }

    public UserApp getApp() {
        return app;
    }

    @JsonIgnore
    @Override
    public UserApp getUserApp() {
        return app;
    }

    @Override
    @JsonIgnore
    public String getAppName() {
        // Falls back to an empty name when no app is set.
        return (null != this.app) ? this.app.getName() : "";
    }

    @JsonIgnore
    public long getAppId() {
        // Returns 0 when no app is set.
        return (null != this.app) ? this.app.getAppId() : 0l;
    }

    public Date getCreated() {
        return created;
    }

    public void markDisplayed() {
        // Records the display time and raises the flag that setNewRecommendation later clears.
        this.displayed = new Date();
        this.newRecommendation = true;
    }

    public void setNewRecommendation() {
        this.newRecommendation = false;
    }

    public void setDisplaySlot(int aDisplaySlot) {
        displaySlot = aDisplaySlot;
    }

}
