package syvino.services.recommendations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import syvino.entities.apps.App;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.DateUtil;
import syvino.services.ServiceManager;
import syvino.services.app.AppService;
import syvino.services.content.CacheDatabaseWrapper;
import syvino.services.content.IContextProvider;
import syvino.services.events.RecommendationQueueEvent;
import syvino.services.events.RecommendationQueueEventType;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Keeps a fixed row of display slots plus a FIFO queue of fetched recommendations waiting to fill
 * them. It refills the queue from RecommendationService and persists both between sessions. It
 * drops apps the user has installed, rated, saved or skipped, as long as they are currently
 * displayed.
 */
public final class RecommendationQueue implements IFrameworkEventListener {
    /**
     * Only one callback is held at a time, so a newer getDisplayedApps call replaces an older one
     * that has not fired yet.
     */
    public interface GetDisplayedAppsCallback {
        /**
         * Callback method that returns a list of RecommendationQueueItem objects that should be displayed
         * 
         * @param displayedApps The list of RecommendationQueueItem objects in the display slots
         */
        public void onGetDisplayedAppsCallback(List<RecommendationQueueItem> displayedApps);
    }

    /**
     * Decides whether makeCallbackIfNecessary reports the returned items to AppService as viewed.
     */
    public enum ViewTrackBehavior {
        EXTERNAL, // getDisplayedApps will not track the app view for the displayed items.
        INTERNAL  // getDisplayedApps will automatically track the app view for displayed items
    }

    /**
     * How makeCallbackIfNecessary arranges slots. COALESCE packs the filled slots to the front
     * before filling. SORT_BY_PREDICTED reorders every slot after filling. INPLACE does neither.
     */
    public enum FillBehavior {
        INPLACE,
        COALESCE,
        SORT_BY_PREDICTED
    }

    /**
     * Snapshot written to the cache under "RecommendationQueue_State" and read back in the
     * constructor.
     */
    private static final class RecommendationQueueState {
        @JsonProperty
        private final RecommendationQueueItem[] displayedItems;
        @JsonProperty
        private final LinkedList<RecommendationQueueItem> queuedItems;

        @JsonCreator
        private RecommendationQueueState(@JsonProperty("displayedItems") RecommendationQueueItem[] displayedItems, @JsonProperty("queuedItems") LinkedList<RecommendationQueueItem> queuedItems) {
            // Copies the array and list so the snapshot does not share containers with the live
            // queue.
            this.displayedItems = displayedItems.clone();
            this.queuedItems = new LinkedList<RecommendationQueueItem>(queuedItems);
        }
    }

    /**
     * Both bounds are inclusive slot indexes, and indexes at or past displaySize are skipped.
     */
    private static final class GetDisplayedAppsCallbackInfo {
        GetDisplayedAppsCallback callback;
        int lowerBound;
        int upperBound;

        GetDisplayedAppsCallbackInfo(GetDisplayedAppsCallback pCallback, int pLowerBound, int pUpperBound) {
            callback = pCallback;
            lowerBound = pLowerBound;
            upperBound = pUpperBound;
        }
    }

    // The algorithm to use when filling the queue when more than one item becomes available
    private FillBehavior fillBehavior;

    // Behavior for tracking view act for apps returned by getDisplayedApps
    private ViewTrackBehavior trackBehavior;

    // The recommendation service
    private final RecommendationService recommendationService;

    // Our App Service
    private final AppService appService;

    // Our context provider
    private final IContextProvider contextProvider;

    // The number of display positions
    private final int displaySize;

    // The queue size at which it should be reloaded
    private final int queueReloadThreshold;

    // The desired queue size
    private final int queueIdealSize;

    // The number of minutes a displayed item should be considered old
    private final int displayExpirationInMinutes;

    // The event dispatcher
    private final EventDispatcher eventDispatcher;

    /**
     * Age after which a queued, never-displayed item is dropped and its app ID is released on the
     * next fetch.
     */
    private final int recommendationExpirationInMinutes;

    private final CacheDatabaseWrapper cacheWrapper;

    // App IDs of expired recommendations to release on the next fetch
    private final ArrayList<Long> recsToRelease;

    // Whether a recommendation request is outstanding
    private boolean pendingRequest;

    // A single queued callback request
    private GetDisplayedAppsCallbackInfo callbackInfo;

    // The list of default apps to use if we get an empty recommendation list
    private LinkedList<UserApp> defaultApps;

    // The list of items that are on display
    private RecommendationQueueItem[] displayedItems;

    // The queue of items waiting to be displayed
    private LinkedList<RecommendationQueueItem> queuedItems;

    public RecommendationQueue(ServiceManager serviceManager) {
        this(serviceManager, FillBehavior.SORT_BY_PREDICTED, ViewTrackBehavior.INTERNAL);
    }

    /**
     * Display is 25 slots with a queue of 3 kept in reserve. The queue refills once it holds 1
     * item or fewer.
     */
    private RecommendationQueue(ServiceManager serviceManager, FillBehavior aFillBehavior, ViewTrackBehavior aTrackBehavior) {
        // Stash the service references
        this.fillBehavior = aFillBehavior;
        this.trackBehavior = aTrackBehavior;
        this.recommendationService = serviceManager.getRecommendationService();
        this.appService = serviceManager.getAppService();
        this.contextProvider = serviceManager.getContextProvider();

        // Set up our configuration
        this.displaySize = 25;
        this.queueReloadThreshold = 1;
        this.queueIdealSize = 3;
        // Displayed items are cleared once their created time is more than 2 hours old, whenever
        // their range is requested again.
        this.displayExpirationInMinutes = 120;

        // Grab an event dispatcher for our service manager
        this.eventDispatcher = serviceManager.getEventDispatcher();

        // Get the expiration time from config service. Provide a good sane default if we run into a problem.
        this.recommendationExpirationInMinutes = getRecommendationExpirationTime();

        // Get a cache wrapper for saving the state between sessions
        cacheWrapper = new CacheDatabaseWrapper(this.recommendationService.getContextProvider().getAndroidContext());

        // Create our list of items to release
        recsToRelease = new ArrayList<Long>();
        
        // Initialize our queue
        initializeQueue();

        // Initialize state tracking
        this.pendingRequest = false;
        this.callbackInfo = null;

        // Create storage for our default app list
        defaultApps = new LinkedList<UserApp>();

        // Try to pull in our default recommended apps from config service
        ExecutorUtil.newSingleThreadBackgroundExecutor("RecommendationQueue:ConfigureDefaults").execute(new Runnable() {
            @Override
            public void run() {
                // Until this background task finishes, defaultApps is the empty list. If the
                // config value is missing or fails to parse, it stays empty and no fallback apps
                // are shown.
                try {
                    // Pull a JSON list of default apps from the config file
                    String defaultRexJson = contextProvider.getString("Default.Recommendations", null);
                    if (!Strings.isNullOrEmpty(defaultRexJson)) {
                        defaultApps = JsonSerializer.getInstance().parseJson(defaultRexJson, new TypeReference<LinkedList<UserApp>>() {
                        });
                    }
                } catch (Throwable ex) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(ex, "Failed to parse default recommendation json in configuration files.");
                    }
                }
            }
        });

        // Register for app removal event
        EventDispatcher eventDispatcher = serviceManager.getEventDispatcher();
        // Every listened event funnels into handleRemoveAppId.
        if (null != eventDispatcher) {
            eventDispatcher.addEventListener(UserAppEventType.USER_INSTALLED_APP, this);
            eventDispatcher.addEventListener(UserAppEventType.USER_RATED_APP, this);
            eventDispatcher.addEventListener(UserAppEventType.USER_SAVED_APP, this);
            eventDispatcher.addEventListener(UserAppEventType.USER_SKIPPED_APP, this);
        }
        
        // initializeQueue already set an empty display and queue, so a missing or unreadable cache
        // entry leaves the queue empty.
        try {
            // Attempt to restore our saved state
            RecommendationQueueState state = cacheWrapper.<RecommendationQueueState>getObject("RecommendationQueue_State", new TypeReference<RecommendationQueueState>() {
            });
            if (null != state) {
                this.displayedItems = state.displayedItems;
                this.queuedItems = state.queuedItems;
            }
        } catch (FrameworkException ex) {
            LogManager.logError(ex, "Could not restore the recommendation state");
        }
    }

    @Override
    public void handleEvent(FrameworkEvent anEvent) {
        // Other event types, and UserAppEvents of other types, are ignored.
        if (anEvent instanceof UserAppEvent) {
            UserAppEvent appEvent = (UserAppEvent) anEvent;
            long removedAppId = appEvent.getAppId();
            String removedPackageName = appEvent.getPackageName();
            UserAppEventType userAppEventType = (UserAppEventType) appEvent.getEventType();
            switch (userAppEventType) {
                case USER_INSTALLED_APP:
                    // An install event may carry no app ID. In that case the package name is
                    // matched against displayed slots only, and queued items are not searched. A
                    // positive ID falls through to the shared removal.
                    if (0 >= removedAppId) {
                        if (!Strings.isNullOrEmpty(removedPackageName)) {
                            removedAppId = getAppIdByPackageName(removedPackageName);
                            if (0 < removedAppId) {
                                handleRemoveAppId(removedAppId);
                                return;
                            }
                        }
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("RecommendationQueue unable to find/handle installed userAppEvent for packageName: %s", removedPackageName);
                        }
                        return;
                    } // intentional fall through

                case USER_RATED_APP: // intentional fall through
                case USER_SAVED_APP: // intentional fall through
                case USER_SKIPPED_APP:
                    handleRemoveAppId(removedAppId);
                    return;
                    
            } // end switch
        }
    }

    public void setViewTrackingBehavior(ViewTrackBehavior aTrackBehavior) {
        trackBehavior = aTrackBehavior;
    }

    /**
     * Get the recommendation expiration time in minutes
     */
    private int getRecommendationExpirationTime() {
        // Pull a coalesced expiration time from the config service based in hours - fall back on 24 hours if it cannot be located
        int expirationTime = 0;
        // The config value is in hours; a short times 60 cannot overflow an int. Example: 6 hours
        // gives 360 minutes.
        try {
            short configTimeInHours = contextProvider.getShort("Mobile.Recommendations.RecentlyRecommended.HideDurationHours", (short) 0);
            if (configTimeInHours > 0) {
                expirationTime = (configTimeInHours * 60);
            }
        } catch (Throwable ex) {
            LogManager.logError(ex, "Error while getting recommendation expiration time");
        }

        // Zero, negative or unreadable config falls back to 24 hours, which is 1440 minutes.
        if (expirationTime <= 0) {
            // Trying to find a nice sane default
            expirationTime = (24 * 60);
        }
        return expirationTime;
    }

    /**
     * Get the displayed apps associated with this queue
     * 
     * @param lowerBound The lower bound for the list of displayed apps to be returned to the callback
     * @param upperBound The upper bound for the list of displayed apps to be returned to the callback
     * @param callback The callback which should be used to send back the list of displayed apps
     */
    public void getDisplayedApps(int lowerBound, int upperBound, final GetDisplayedAppsCallback callback) {
        // Registers the callback before anything else, so even the restock path can answer it
        // later from the fetch response.
        try {
            // Make sure our callback has been set - we're only allowing one callback outstanding at a time!
            this.callbackInfo = new GetDisplayedAppsCallbackInfo(callback, lowerBound, upperBound);

            // Expire anything in our queue that is too darn old
            Date skipExpirationDate = DateUtil.add(-recommendationExpirationInMinutes);
            // Expired queued items have their app IDs saved so the next fetch can release them to
            // the service.
            for (Iterator<RecommendationQueueItem> queueItemIterator = queuedItems.iterator(); queueItemIterator.hasNext();) {
                RecommendationQueueItem queueItem = queueItemIterator.next();
                if ((null != queueItem) && queueItem.getCreated().before(skipExpirationDate)) {
                    recsToRelease.add(queueItem.getAppId());
                    queueItemIterator.remove();
                }
            }

            // Pull out anything that was displayed once upon a time
            Date displayExpirationDate = DateUtil.add(-displayExpirationInMinutes);
            // Example: range 0..24 with all slots empty and 2 items queued gives needToFillCount
            // 25. That triggers restockQueue(3 + 25), which asks for 26 more, and the callback
            // waits for the response.
            int needToFillCount = 0;
            for (int fillIndex = lowerBound; fillIndex <= upperBound; fillIndex++) {
                if (fillIndex < displayedItems.length) {
                    RecommendationQueueItem existingItem = displayedItems[fillIndex];
                    // Age is measured from when the item was created, not from when it was
                    // displayed.
                    if ((null != existingItem) && existingItem.getCreated().before(displayExpirationDate)) {
                        setDisplayedItem(fillIndex, null);
                    }
                    if (null == displayedItems[fillIndex]) {
                        needToFillCount++;
                    }
                }
            }

            // Restock first if the queue can't fill the empty slots
            if (queuedItems.size() < needToFillCount) {
                // Short circuit if we don't have enough to fill in the requested fields
                restockQueue(queueIdealSize + needToFillCount);
            } else {
                // Attempt to immediately fire our callback with the spoils of success
                makeCallbackIfNecessary(false);
                // The callback has already taken items from the queue here, so this may top it
                // back up.
                restockQueueIfNecessary();
            }
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to get displayed apps.");
            }
        }
    }

    /**
     * Make it so a callback once given to getDisplayedApps will never fire
     */
    public void clearGetDisplayedAppsCallback() {
        // Clear out our callback
        this.callbackInfo = null;
    }

    /**
     * Add a new app to the queue
     * 
     * @param newUserApp A new User App for us to add
     */
    public void addApp(UserApp newUserApp) {
        // The new item is flagged mostPopular only when the queue was empty before it was added,
        // because it then becomes the head.
        try {
            // Make a new recommendation item
            RecommendationQueueItem newItem = new RecommendationQueueItem(newUserApp);
            queuedItems.addLast(newItem);

            // This is most popular if it happens to be the first thing in the queue
            newItem.mostPopular = (newItem == queuedItems.getFirst());
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to add app to queue.");
            }
        }
    }

    /**
     * Get an appId by package name
     * 
     * @param packageName the package name
     * @return the appId
     */
    private long getAppIdByPackageName(String packageName) {
        // Searches displayed slots only. Returns 0 when the name is null or empty, no slot
        // matches, or the search throws.
        long appId = 0;
        if (!Strings.isNullOrEmpty(packageName)) {
            try {
                for (int displayIndex = 0; displayIndex < displayedItems.length; displayIndex++) {
                    if (null != displayedItems[displayIndex]) {
                        App app = displayedItems[displayIndex].getApp();
                        if ((null != app) && packageName.equals(app.getPackageName())) {
                            appId = app.getAppId();
                            break;
                        }
                    }
                }
                return appId;
            
            } catch (Throwable ex) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(ex, "Failed to find displayed app %s", packageName);
                }
            }
        }
        return appId;
    }

    /**
     * Remove an app from the queue
     * 
     * @param appId The AppID to remove
     */
    public void removeApp(long appId) {
        try {
            // Frees the slot if the app is displayed, then scrubs the queue. The removed app
            // itself is not added to the release list; only expired items are.
            int displayPosition = getDisplayPosition(appId);
            if (displayPosition >= 0) {
                setDisplayedItem(displayPosition, null);
            }

            // Remove the app from our queue and expire anything that is too darn old
            Date skipExpirationDate = DateUtil.add(-recommendationExpirationInMinutes);
            for (Iterator<RecommendationQueueItem> queueItemIterator = queuedItems.iterator(); queueItemIterator.hasNext();) {
                RecommendationQueueItem queueItem = queueItemIterator.next();
                if (null != queueItem) {
                    if (appId == queueItem.getApp().getAppId()) {
                        queueItemIterator.remove();
                        continue;
                    } else if (queueItem.getCreated().before(skipExpirationDate)) {
                        // Release IDs accumulate until a fetch response arrives, so after a failed
                        // fetch they are resent with the next one.
                        recsToRelease.add(queueItem.getAppId());
                        queueItemIterator.remove();
                    }
                }
            }

            restockQueueIfNecessary();
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to remove app %d from queue.", appId);
            }
        }
    }

    /**
     * Returns -1 when the app is not displayed or the scan throws.
     */
    private int getDisplayPosition(long appId) {
        try {
            for (int index = 0; index < displayedItems.length; index++) {
                if ((null != displayedItems[index]) && (appId == displayedItems[index].getAppId())) {
                    return index;
                }
            }
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to get displayed position for app %d.", appId);
            }
        }
        return -1;
    }

    /**
     * Resets the display to displaySize empty slots and the queue to empty; the cached state is
     * not touched here.
     */
    private void initializeQueue() {
        displayedItems = new RecommendationQueueItem[this.displaySize];
        queuedItems = new LinkedList<RecommendationQueueItem>();
    }

    /**
     * Clear the contents of the current queue.
     * 
     */
    public void clearQueue() {
        try {
            // Saves the empty state before refetching, so a restart during the fetch does not
            // restore the old items. The fetch asks for 25 + 3 = 28 items.
            initializeQueue();
            saveState();
            restockQueue(this.displaySize + this.queueIdealSize);

            // Notify subscribers that the queue has been cleared
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Dispatching queue changed event for queue clear");
            }
            eventDispatcher.dispatchEvent(new RecommendationQueueEvent(RecommendationQueueEventType.QUEUE_CONTENTS_CLEARED));
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to clear queue.");
            }
        }
    }

    private void restockQueueIfNecessary() {
        // Restock the queue once it runs low
        if (this.queuedItems.size() <= this.queueReloadThreshold) {
            // Example: with 1 item queued, this requests 2 more to reach 3.
            restockQueue(this.queueIdealSize);
        }
    }

    private void restockQueue(int finalQueueSize) {
        // Only the shortfall is requested. Example: target 28 with 2 queued asks for 26.
        final int numberRecsNeeded = finalQueueSize - this.queuedItems.size();

        // The queue already has enough, so any pending callback is answered right away.
        if (numberRecsNeeded <= 0) {
            makeCallbackIfNecessary(false);
            return;
        }

        // At most one fetch is in flight. A second caller's callback is answered when the
        // outstanding fetch returns.
        if (!pendingRequest) {
            // Toggle our pending request flag
            pendingRequest = true;

            // The count is narrowed to a short, as the service method takes it.
            recommendationService.getApps((short) numberRecsNeeded, recsToRelease, new HttpRequestCallback() {
                @Override
                public void onResponse(Object response) {
                    final AppsWrapper recommendations = (AppsWrapper) response;

                    // Toggle our pending request flag
                    pendingRequest = false;

                    // Clear our release list
                    recsToRelease.clear();

                    // A null response, null app list or list with no apps counts as a failure, so
                    // defaults may be used to fill the gaps.
                    if ((null != recommendations) && (null != recommendations.getUserApps())) {
                        boolean anyAdded = false;
                        for (UserApp newUserApp : recommendations.getUserApps()) {
                            if (null != newUserApp) {
                                addApp(newUserApp);
                                anyAdded = true;
                            }
                        }
                        makeCallbackIfNecessary(!anyAdded);
                    } else {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("Got null/empty recommendation response");
                        }
                        // true lets empty slots fall back on default apps.
                        makeCallbackIfNecessary(true);
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(ex, "Failure while getting recommendations");
                    }

                    // Toggle our pending request flag
                    pendingRequest = false;

                    // On failure recsToRelease is kept, so those IDs go out with the next request.
                    makeCallbackIfNecessary(true);
                }
            });
        }
    }

    /**
     * Fill empty display slots and attempt to fire a callback if it's present
     */
    private void makeCallbackIfNecessary(boolean immediately) {
        // State is saved before this call fills slots. Fills made below are persisted on the next
        // save.
        saveState();

        // Nothing below runs unless a callback is registered, so slots are filled only when
        // someone asks for them.
        if ((null != this.callbackInfo) && (null != callbackInfo.callback)) {
            // Pull a local copy to make sure we don't try to fire a null callback
            final GetDisplayedAppsCallbackInfo localCallbackInfo = callbackInfo;
            List<RecommendationQueueItem> displayedApps = new ArrayList<RecommendationQueueItem>();

            // Clear the rough edges from our display, if necessary
            if (FillBehavior.COALESCE == fillBehavior) {
                coalesceDisplayItems();
            }

            // Fill in all open display positions in the requested range
            boolean atLeastOneDefaultUsed = false;
            // Bounds are inclusive. Slots past the display size are skipped and add nothing to the
            // list.
            for (int fillIndex = localCallbackInfo.lowerBound, endIndex = localCallbackInfo.upperBound; fillIndex <= endIndex; fillIndex++) {
                RecommendationQueueItem displayedItem = null;
                if (fillIndex < displayedItems.length) {
                    displayedItem = displayedItems[fillIndex];
                    if (null == displayedItem) {
                        try {
                            // Default apps are used only when the queue is empty and immediately
                            // is true, which happens after a failed or empty fetch. Each default
                            // is consumed once.
                            if (queuedItems.isEmpty()) {
                                // Fall back on a default app if allowed and we have one left
                                if (!immediately || defaultApps.isEmpty()) {
                                    continue;
                                }
                                atLeastOneDefaultUsed = true;
                                displayedItem = new RecommendationQueueItem(defaultApps.removeFirst());
                            } else {
                                displayedItem = queuedItems.removeFirst();
                            }
                            setDisplayedItem(fillIndex, displayedItem);
                        } catch (NoSuchElementException ex) {
                            // Treats a list that emptied between the check and the removal as an
                            // unfilled slot.
                            displayedItem = null;
                        }
                    } else {
                        // Mark it as older
                        displayedItem.setNewRecommendation();
                    }
                }

                // Add our item to the list
                if (null != displayedItem) {
                    displayedApps.add(displayedItem);
                    displayedItem.setDisplaySlot(fillIndex);
                }
            } /* for */
            if (atLeastOneDefaultUsed && LogManager.getVerboseLogging()) {
                LogManager.logVerbose("Used default item(s) when filling recommendation queue");
            }

            // Sort the displayed items based on their predicted rating (descending)
            // only if we were supposed to sort by predicted rating
            if ((FillBehavior.SORT_BY_PREDICTED == fillBehavior)) {
                // Sorts all slots, not only the requested range, so items outside the range can
                // move. Arrays.sort on objects is stable, so comparisons that return 0 keep their
                // current order.
                Arrays.sort(displayedItems, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhsItem, Object rhsItem) {
                        final RecommendationQueueItem lhs = (RecommendationQueueItem) lhsItem;
                        final RecommendationQueueItem rhs = (RecommendationQueueItem) rhsItem;
                        // Empty slots sort after filled ones.
                        if ((null == lhs) && (null == rhs)) {
                            return 0;
                        } else if ((null == lhs) && (null != rhs)) {
                            // Empty slots go to the end
                            return 1;
                        } else if ((null != lhs) && (null == rhs)) {
                            return -1;
                        }
                        final PredictedRating lhsPredictedRating = recommendationService.getPredictedRating(lhs.getUserApp());
                        final PredictedRating rhsPredictedRating = recommendationService.getPredictedRating(rhs.getUserApp());
                        if ((null != lhsPredictedRating) || (null != rhsPredictedRating)) {
                            // At least one of them has a predicted rating so lets order them even if one is null.
                            if ((null == lhsPredictedRating) && (null != rhsPredictedRating)) {
                                return -1;
                            } else if ((null != lhsPredictedRating) && (null == rhsPredictedRating)) {
                                return 1;
                            }
                            // Negated to put higher predicted percentages first.
                            return -Float.compare(lhsPredictedRating.asPercentage(), rhsPredictedRating.asPercentage());
                        }
                        // We don't have any predicted ratings to use so leave it alone.
                        return 0;
                    }
                });
                for (int index = 0; index < displayedItems.length; index++) {
                    RecommendationQueueItem item = displayedItems[index];
                    if (null != item) {
                        item.setDisplaySlot(index);
                    }
                }

                // Update the displayed apps
                displayedApps = new ArrayList<RecommendationQueueItem>();
                // Rebuilt after sorting so the callback sees the reordered contents of its range.
                // That can include empty slots as nulls.
                for (int fillIndex = localCallbackInfo.lowerBound, endIndex = localCallbackInfo.upperBound; fillIndex <= endIndex; fillIndex++) {
                    if (fillIndex < displayedItems.length) {
                        displayedApps.add(displayedItems[fillIndex]);
                    }
                }
            }

            // Clean up our callback now that we are certain that we will notify the client
            this.callbackInfo = null;

            // Fire our callback
            localCallbackInfo.callback.onGetDisplayedAppsCallback(displayedApps);

            // By default we want to track the app view act if the calling client is 
            // tracking internally.
            if (ViewTrackBehavior.INTERNAL == trackBehavior) {
                // callbackInfo was cleared before the callback ran, so a getDisplayedApps call
                // made from inside the callback keeps its new registration.
                trackViewedApps(displayedApps);
            }
        }
    }

    /**
     * Shift all displayed items toward the front, leaving the empty slots at the end
     */
    private void coalesceDisplayItems() {
        // Order-preserving compaction. Example: [A, null, B, null] becomes [A, B, null, null].
        int readIndex = 0;
        for (int writeIndex = 0; writeIndex < displayedItems.length; writeIndex++) {
            while ((readIndex < displayedItems.length) && (null == displayedItems[readIndex])) {
                readIndex++;
            }
            if (readIndex >= displayedItems.length) {
                displayedItems[writeIndex] = null;
            } else {
                displayedItems[writeIndex] = displayedItems[readIndex];
                readIndex++;
            }
        }
    }

    /**
     * Null items are skipped, and nothing is sent when no apps remain.
     */
    public void trackViewedApps(List<RecommendationQueueItem> displayedApps) {
        try {
            // Track all current displayed app IDs as viewed when retrieving the list of displayed app IDs
            if (displayedApps != null && displayedApps.size() > 0) {
                List<UserApp> viewedApps = new ArrayList<UserApp>();
                for(RecommendationQueueItem item : displayedApps) {
                    if(item != null) {
                        viewedApps.add(item.getApp());
                    }
                }
                
                if(viewedApps.size() > 0) {
                    appService.trackAppViewForApps(viewedApps, UserAppRelationSource.RECOMMENDATION);
                }
            }
        } catch (Throwable e) {
            LogManager.logWarning(e, "Error while tracking app view for apps");
        }
    }

    /**
     * Management method that handles the bookkeeping for adding items to the display queue
     * 
     * @param index The index at which the new display item will be added
     * @param item The new item to be added
     */
    private void setDisplayedItem(int index, RecommendationQueueItem item) {
        // Mark the item as displayed when it's not null
        if (null != item) {
            // Stamps the display time and flags the item as a new recommendation. Clearing a slot
            // with null stamps nothing.
            item.markDisplayed();
        }

        // Set the new displayed item
        displayedItems[index] = item;
    }

    /**
     * Failures are logged only, so the in-memory queue keeps working without persistence.
     */
    private void saveState() {
        // Save off our current state into a cache in case we get booted
        try {
            RecommendationQueueState state = new RecommendationQueueState(displayedItems, queuedItems);
            cacheWrapper.putObject("RecommendationQueue_State", state);
        } catch (FrameworkException ex) {
            LogManager.logError(ex, "Could not save the recommendation state");
        }
    }

    /**
     * Only apps found in a display slot are removed and announced with QUEUE_CONTENTS_CHANGED;
     * queued-only matches stay in the queue. IDs of 0 or less are ignored.
     */
    private void handleRemoveAppId(long removedAppId) {
        try {
            if (0 < removedAppId) {
                boolean foundMatch = (getDisplayPosition(removedAppId) >= 0);
                if (foundMatch) {
                    removeApp(removedAppId);
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("Dispatching queue changed event for appId: %d", removedAppId);
                    }
                    eventDispatcher.dispatchEvent(new RecommendationQueueEvent(RecommendationQueueEventType.QUEUE_CONTENTS_CHANGED));
                }
            }
        } catch (Throwable ex) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(ex, "Failed to handle application removal. App %d.", removedAppId);
            }
        }
    }
}
