/*
 * Serves app recommendation data: it posts and fetches apps and user preferences over the network
 * through the base service's request helpers, and works out a predicted rating for each app
 * locally. getPredictedRating depends on getPredictionParameters, which keeps the parameters in a
 * field and falls back to the cache database; setPredictionParameters writes both. A rating comes
 * from the app's recommendation detail when that value is present and in range. Otherwise it comes
 * from the implicit score run through Scoring. Either result is stored in an in-memory cache keyed
 * by app id, and the fallback path reads that cache before recomputing.
 */
package syvino.services.recommendations;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.recommendations.AppRecommendationReason;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.entities.users.UserPreferences;
import syvino.framework.caching.CacheMap;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.CacheDatabaseWrapper;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.RecommendationServiceProxy;
import syvino.services.recommendations.scoringsystem.implicitfivestar.Scoring;

import java.security.InvalidParameterException;
import java.util.List;

public final class RecommendationService extends BaseService
{
    /**
     * Memoized parameters, set by setPredictionParameters or loaded lazily from the cache
     * database, and reset to null when a loaded value is unusable.
     */
    private PredictionParameters m_predictionParameters;

    private final boolean m_recommendationReasonsCachingEnabled = true;

    private final EventDispatcher m_eventDispatcher;

    /**
     * Keyed by app id; within this class entries are only removed, by
     * removeAppFromRecommendationReasons.
     */
    private final CacheMap<Long, List<AppRecommendationReason>> m_recommendationReasonsCache;

    /**
     * Keyed by app id; both branches of getPredictedRating fill it, and only
     * tryGetPredictedRatingFromCache reads it.
     */
    private final CacheMap<Long, PredictedRating> m_predictedRatingsCache;

    private final CacheDatabaseWrapper cacheWrapper;

    public RecommendationService(IContextProvider contextProvider, INetworkErrorHandlerProvider networkErrorHandler, EventDispatcher eventDispatcher)
    {
        super(contextProvider, networkErrorHandler);

        m_eventDispatcher = eventDispatcher;

        this.m_recommendationReasonsCache = new CacheMap<Long, List<AppRecommendationReason>>("AppRecommendationReasonsCache", 10, 300000);
        this.m_predictedRatingsCache = new CacheMap<Long, PredictedRating>("PredictedRatingsCache", 10, 300000);

        cacheWrapper = new CacheDatabaseWrapper(contextProvider.getAndroidContext());
    }

    /**
     * Requests page index 0 with pageSize set to count and posts appIds as the request body; the
     * result or error reaches clientCallback through performPostRequest.
     */
    public final void getApps(short count, List<Long> appIds, HttpRequestCallback<AppsWrapper> clientCallback)
    {
        NetworkRequest request = this.getDefaultAjaxRequest(
                null,
                RecommendationServiceProxy.GET_APPS);

        request.setCancelable(false);
        request.addParam("pageIndex", 0);
        request.addParam("pageSize", count);

        this.performPostRequest(request, appIds, clientCallback);
    }

    /**
     * Returns the PredictedRating for the specified UserApp.
     *
     * @param userApp The app to get the PredictedRating for.
     * @return The PredictedRating for the app, or null if it was not available.
     */
    public final PredictedRating getPredictedRating(UserApp userApp)
    {
        if (userApp == null) {
            return null;
        }

        PredictedRating predictedRating;

        // Without usable parameters neither path can produce a rating, since the adjusted path
        // also needs them for its range check, so null is returned before the recommendation
        // detail is read.
        PredictionParameters predictionParams = this.getPredictionParameters();
        if (predictionParams == null) {
            return null;
        }

        try {
            // Try to get the adjusted prediction rating from the RecommendationDetail.
            RecommendationDetail recommendationDetail = userApp.getRecommendationDetail();
            if (recommendationDetail != null) {
                float adjustedRating = recommendationDetail.getAdjustedPredictedRating();
                // A NaN adjusted rating is skipped, and the method falls through to the cached or
                // computed rating.
                if (!Float.isNaN(adjustedRating)) {
                    float maxPossibleRating = this.getContextProvider().getFloat(
                            "Mobile.Recommendations.Generation.Implicit.MaxPossibleRating",
                            4.7F);

                    // The adjusted value is used only when the parameters accept it against the
                    // configured maximum (default 4.7); this path skips the cache lookup and
                    // overwrites any cached entry for the app.
                    if (predictionParams.isInRange(adjustedRating, maxPossibleRating)) {

                        predictedRating = new PredictedRating(adjustedRating);
                        m_predictedRatingsCache.putValue(userApp.getAppId(), predictedRating);

                        return predictedRating;
                    }
                }
            }
        } catch (Throwable thr) {
            // A failure here is only logged, and the fallback calculation below still runs.
            LogManager.logWarning(thr, "Failed to get the adjusted rating from the recommendation details.");
        }

        try {
            // A cached entry from either path is returned as is, so the calculation runs only when
            // no entry is cached for the app.
            PredictedRating cachedRating = this.tryGetPredictedRatingFromCache(userApp);

            if (cachedRating == null) {

                predictedRating = new PredictedRating();

                // Calculate implicit score.
                float implicitScore = predictionParams.getImplicitScoreFromApp(userApp);
                predictedRating.setImplicitScore(implicitScore);

                // Calculate five star rating.

                Scoring scoring = new Scoring(this.getContextProvider());
                // Scoring maps the implicit score onto the five star scale and clamps it to the
                // allowed range.
                predictedRating.setFiveStarRating(
                    scoring.calculateFiveStarRating(implicitScore, predictionParams));

                m_predictedRatingsCache.putValue(userApp.getAppId(), predictedRating);
            } else {
                predictedRating = cachedRating;
            }
        } catch (Throwable thr) {
                LogManager.logWarning(thr, "Failed to calculate five star rating.");
            // Any failure in the lookup or calculation yields null rather than a partly filled
            // rating.
            predictedRating = null;
        }

        return predictedRating;
    }

    /**
     * Returns true if the specified UserApp has a FiveStarRating.
     *
     * @param userApp UserApp to check.
     * @return True if the specified UserApp has a FiveStarRating.
     */
    public final boolean hasFiveStarRating(UserApp userApp)
    {
        // Goes through getPredictedRating, so this check may compute a rating and fill the ratings
        // cache; null input and failures give false.
        try {
            if (userApp != null) {
                PredictedRating predictedRating = this.getPredictedRating(userApp);
                return (predictedRating != null && predictedRating.hasFiveStarRating());
            }
        } catch (Throwable thr) {
            LogManager.logVerbose(thr, "Failed to determine if app has a five star rating.");
        }

        return false;
    }

    /**
     * Reads the DisplayPredictionsAsPercentages attribute; returns false when the context provider
     * or its attributes are missing or when the lookup throws.
     */
    public final boolean displayRatingAsPercentage()
    {
        boolean displayPredictionAsPercentage = false;

        try {
            IContextProvider contextProvider = this.getContextProvider();

            if (contextProvider != null && contextProvider.getSyvinoAttributes() != null) {
                displayPredictionAsPercentage =
                        contextProvider.getSyvinoAttributes().getBoolean("Mobile.Recommendations.Display.DisplayPredictionsAsPercentages");
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Exception while getting display predicted ratings as percentages attribute");
            }
        }

        return displayPredictionAsPercentage;
    }

    /**
    * Tries to get Predicted Rating for a specific app from cache. If it is
    * not in cache null is returned.
    *
    * @param userApp The app to look up.
    */
    private PredictedRating tryGetPredictedRatingFromCache(UserApp userApp)
    {
        PredictedRating returnValue = null;

        if (userApp == null) {
            return returnValue;
        }

        try {

            long appId = userApp.getAppId();

            returnValue = m_predictedRatingsCache.getValue(appId);

        } catch (Throwable t) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "RecommendationService: [tryGetPredictedRatingFromCache] Exception.");
            }
        }

        return returnValue;
    }

    /**
     * Returns the memoized parameters when set; otherwise loads them from the cache database under
     * the key predictionParameters. The equality check below applies only to loaded values, not to
     * a value already in the field.
     */
    public final PredictionParameters getPredictionParameters()
    {
        if(this.m_predictionParameters != null) {
            return this.m_predictionParameters;
        }

        try {
            this.m_predictionParameters = cacheWrapper.getObject(
                    "predictionParameters",
                    new TypeReference<PredictionParameters>() { });
        } catch (Throwable thr) {
            LogManager.logWarning(thr, "Failed to get stored prediction parameters");
        }

        // Parameters whose min, three star and max implicit scores are all equal are not usable.
        if( m_predictionParameters != null &&
                (m_predictionParameters.getMinImplicitScore() != m_predictionParameters.getThreeStarImplicitScore() ||
                m_predictionParameters.getThreeStarImplicitScore() != m_predictionParameters.getMaxImplicitScore())) {
                return this.m_predictionParameters;
        }

        // Clearing the field makes the next call retry the load instead of returning the unusable
        // value.
        this.m_predictionParameters = null;
        return null;
    }

    /**
     * Fetches preferences with a GET; requestKey is passed to the default request builder, while
     * the other requests here pass null.
     */
    public final void getUserPreferences(Object requestKey, HttpRequestCallback<UserPreferences> clientCallback)
    {
        NetworkRequest request = this.getDefaultAjaxRequest(
                requestKey,
                RecommendationServiceProxy.GET_USER_PREFERENCES);

        this.performGetRequest(request, clientCallback);
    }

    /**
     * Only the recommendation reasons cache is affected; any cached predicted rating for the app
     * stays.
     */
    public final void removeAppFromRecommendationReasons(long appId)
    {
        if (this.m_recommendationReasonsCache != null) {
            this.m_recommendationReasonsCache.removeItem(appId);
        }
    }

    /**
     * Null is ignored. The field is assigned before persisting, so if the write to the cache
     * database fails, the new parameters still apply for this instance.
     */
    public final void setPredictionParameters(PredictionParameters params)
    {
        if((params != null)) {
            try {
                this.m_predictionParameters = params;
                cacheWrapper.putObject("predictionParameters",params);
            } catch (Throwable thr) {
                LogManager.logWarning(thr, "Failed to set prediction parameters");
            }
        }
    }

    public final void setUserPreferences(UserPreferences userPreferences, HttpRequestCallback<Boolean> clientCallback)
    {
        // A null argument is reported to the callback at once, and no request is sent.
        if (userPreferences == null) {

            clientCallback.onFailure(new InvalidParameterException("Invalid list of excluded categories."));
            return;

        }

        NetworkRequest request = this.getDefaultAjaxRequest(
                null,
                RecommendationServiceProxy.SET_USER_PREFERENCES);

        // Use default amount.
        int defaultNumApps = 12;

        request.addParam("numberOfApps", defaultNumApps);

        this.performPostRequest(request, userPreferences, clientCallback);
    }
}
