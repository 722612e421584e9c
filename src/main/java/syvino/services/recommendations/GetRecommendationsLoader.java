/*
 * Loads a window of recommendation queue items for an activity. startLoad asks the service
 * manager's recommendation queue for displayed apps in the fixed range 0 to 24 and passes itself
 * as the callback. The callback hands the list to loadComplete under the current request id.
 */
package syvino.services.recommendations;

import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;

import java.util.List;
import java.util.concurrent.Future;

public class GetRecommendationsLoader extends ServiceLoader<List<RecommendationQueueItem>> implements RecommendationQueue.GetDisplayedAppsCallback
{
    // region Fields
    
    private int mLowerBound = 0;
    /**
     * Both bounds are fixed, since nothing here changes them.
     */
    private int mUpperBound = 24;
    
    // endregion Fields
    
    // region Constructor
    
    public GetRecommendationsLoader(AppActivity appActivity)
    {
        super(appActivity);
    }
    
    // endregion Constructor
    

    // region Helpers

    @Override
    public final Future<?> startLoad()
    {
        // The base startLoad runs before the queue request is made.
        super.startLoad();
        mServiceManager.getRecommendationQueue().getDisplayedApps(mLowerBound, mUpperBound, this);
        
        // No Future is returned, so completion is signalled only through the callback.
        return null;
    }

    @Override
    protected final String getLoaderName()
    {
        // e.g. "GetRecommendationsLoader[mLowerBound: 0,mUpperBound:24]".
        return "GetRecommendationsLoader[mLowerBound: " + mLowerBound + ",mUpperBound:" + mUpperBound + "]";
    }

    @Override
    public final void onGetDisplayedAppsCallback(List<RecommendationQueueItem> recommendedApps)
    {
        // Hand the results back through the loader's loadComplete method.
        loadComplete(getRequestId(), recommendedApps);  
    }
    
    // endregion Helpers
}
