package syvino.services.loaders;

import syvino.entities.apps.AppUserDetail;
import syvino.entities.apps.AppUserDetailFields;
import syvino.entities.apps.IAppProvider;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.R;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;
import syvino.services.utils.ToastExtended;
import syvino.services.utils.UserAppUtil;

import java.util.EnumSet;
import java.util.concurrent.Future;

/**
 * Loads details for an application user pair.
 */
public class AppUserDetailLoader extends ServiceLoader<AppUserDetail>
{
    private final IAppProvider mAppProvider;
    private final UserAppRelationSource mRelationSource;
    /**
     * May be null; it is passed unchanged to getAppUserDetail.
     */
    private final RecommendationDetail mRecommendationDetail;

    /**
     * Instantiate a new instance of the AppUserDetailLoader class.
     *
     * @param context         The service context.
     *
     * @param appProvider     The IAppProvider object that provides the application ID of the retrieved object.
     *
     * @param relationSource  The relationship source of the application to the user.
     *
     * @param recommendationDetail  If not null, the parent recommendation detail that contains the user app for which details are to be loaded.
     */
    public AppUserDetailLoader(final AppActivity context, final IAppProvider appProvider, final UserAppRelationSource relationSource, final RecommendationDetail recommendationDetail)
    {
        super(context);

        mAppProvider = appProvider;
        mRelationSource = relationSource;
        mRecommendationDetail = recommendationDetail;
    }

    /**
     * Gets the name of this ApplicationService loader.
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        // Missing values are tolerated: N/A replaces an unavailable app name, and a null relation
        // source prints as null.
        return "AppUserDetailLoader[Name: " + UserAppUtil.getAppName(mAppProvider, "N/A") + ", RelationSource: " + mRelationSource + "]";
    }

    /**
     * Starts the asynchronous downloading of data for this AppService loader.
     * @return The task of the asynchronous download, or null if the download was not initiated.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        Future<?> loadAppUserDetailsTask = null;

        try
        {
            // Reading the ID inside the try means a failing provider lands in the catch below and
            // the method returns null.
            long appId = UserAppUtil.getAppId(mAppProvider);
            HttpRequestCallback<AppUserDetail> callback = new HttpRequestCallback<AppUserDetail>()
            {
                @Override
                public final void onResponse(final AppUserDetail response)
                {
                    // The response is delivered as it arrives, including null.
                    loadComplete(getRequestId(), response);
                }

                @Override
                public final void onFailure(final Throwable thr)
                {
                    // On failure the user sees a network error toast, the error is always logged,
                    // and the load completes with null.
                    ToastExtended.makeText(getContext(), R.string.network_error);
                    LogManager.logError(thr, "Exception retrieving user details for application %s.", UserAppUtil.getAppName(mAppProvider, "N/A"));
                    loadComplete(getRequestId(), null);
                }
            };

            // Every field is requested through AppUserDetailFields.ALL; true and (short)3 are
            // fixed arguments to getAppUserDetail.
            loadAppUserDetailsTask = mServiceManager.getAppService().getAppUserDetail(this, appId, mRelationSource, true, (short)3, mRecommendationDetail, EnumSet.of(AppUserDetailFields.ALL), callback);
        }
        catch (Throwable thr)
        {
            // Exceptions while starting the request are logged only under verbose logging, and
            // null is returned.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to get user app details for application %s.",  UserAppUtil.getAppName(mAppProvider, "N/A"));
            }
        }

        return loadAppUserDetailsTask;
    }

}
