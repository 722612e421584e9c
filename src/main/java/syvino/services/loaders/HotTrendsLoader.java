package syvino.services.loaders;

import syvino.entities.players.HotTrendsTabWrapper;
import syvino.framework.services.HttpRequestCallback;
import syvino.services.ServiceLoader;
import syvino.services.app.AppActivity;

import java.util.concurrent.Future;

public class HotTrendsLoader extends ServiceLoader<HotTrendsTabWrapper>
{

    public HotTrendsLoader(AppActivity context)
    {

        super(context);

    }

    /**
     * Gets the name of this loader.
     *
     * @return The service loader name.
     */
    @Override
    protected final String getLoaderName()
    {
        // The name takes no parameters, so every instance reports the same name.
        return "HotTrendsLoader";
    }

    /**
     * Starts the asynchronous downloading of data for this loader.
     *
     * @return The task of the asynchronous download.
     */
    @Override
    protected final Future<?> startLoad()
    {
        super.startLoad();

        HttpRequestCallback<HotTrendsTabWrapper> callback = new HttpRequestCallback<HotTrendsTabWrapper>()
        {
            @Override
            public final void onResponse(HotTrendsTabWrapper response)
            {
                loadComplete(getRequestId(), response);

            }

            @Override
            public final void onFailure(final Throwable thr)
            {
                // Failure completes the load with null, without logging.
                loadComplete(getRequestId(), null);
            }
        };

        // This loader uses the player service rather than the app service; there is no try/catch,
        // so exceptions reach the caller.
        return mServiceManager.getPlayerService().getHotTrendsTab(callback);
    }
}
