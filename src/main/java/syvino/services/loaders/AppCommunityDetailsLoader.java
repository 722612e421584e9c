package syvino.services.loaders;

import syvino.entities.apps.AppDetail;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;
import syvino.services.utils.UserAppUtil;

import java.util.concurrent.Future;

/**
 * Loads community details for an application.
 */
public class AppCommunityDetailsLoader extends ServiceLoader<AppDetail>
{
    /**
     * Set by the constructor; getLoaderName and startLoad dereference it without a null check.
     */
    private UserApp mUserApp;
    private short mNumApps;
    private short mNumUsers;

    /**
     * Instantiate a new instance of the AppCommunityDetailsLoader class.
     *
     * @param context The Application Context.
     *
     * @param userApp The application whose community details are retrieved.
     *
     * @param numApps The number of applications to retrieve.
     *
     * @param numUsers The number of users to retrieve.
     */
    public AppCommunityDetailsLoader(final AppActivity context, final UserApp userApp, final short numApps, final short numUsers)
    {
        super(context);

        mUserApp = userApp;
        mNumApps = numApps;
        mNumUsers = numUsers;
    }

    /**
     * Gets the name of this service loader.
     *
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        return "CommunityLoader[" + mUserApp.getName() + "]";
    }

    /**
     * Starts the asynchronous downloading of data for this service loader.
     *
     * @return The task of the asynchronous download, or null if the download was not initiated.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        Future<?> loadCommunityDetailsTask = null;

        try
        {
            HttpRequestCallback<AppDetail> callback = new HttpRequestCallback<AppDetail>()
            {
                @Override
                public final void onResponse(final AppDetail response)
                {
                    loadComplete(getRequestId(), response);
                }

                @Override
                public final void onFailure(final Throwable thr)
                {
                    // Failure is logged when verbose logging is on, and the load completes with
                    // no result.
                    if (LogManager.getVerboseLogging())
                    {
                        LogManager.logVerbose(thr, "Exception retrieving community details");
                    }
                    loadComplete(getRequestId(), null);
                }
            };

            // The returned task becomes the result of startLoad; this loader itself is passed as
            // the first argument.
            loadCommunityDetailsTask = mServiceManager.getAppService().getCommunityDetails(this, mUserApp.getAppId(), mNumApps, mNumUsers, callback);
        }
        catch (Throwable thr)
        {
            // Any exception while building or sending the request is swallowed, and null is
            // returned to mean the download was not initiated.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(thr, "Failed to get community details for application %s.", UserAppUtil.getAppName(mUserApp, "N/A"));
            }
        }

        return loadCommunityDetailsTask;
    }
}
