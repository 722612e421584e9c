/*
 * Backs a paged list of user apps fetched from the app service. The constructor seeds the list
 * from an optional initial wrapper, and each page request builds an AppSearchCriteria from the
 * current search type, filter, category ids, sort order and a page size of 25. Responses are
 * appended through setupUserApps, which drops any app whose id is already in appIds; updateAdapter
 * then refreshes the view and tells the paging base class whether more pages may follow. userApps
 * and appIds must stay in step, and reset clears both and reloads from the initial page. Static
 * helpers fetch the analytics service for subclasses, giving null instead of throwing.
 */
package syvino.apps.toro.controls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.AppSortOrder;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.WidgetUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.adapters.AmazingAdapter;
import syvino.services.ServiceManager;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A base amazing adapter for a games list
 */
public abstract class GamesAmazingAdapter extends AmazingAdapter
{
    /**
     * Most recent wrapper received; updateAdapter reads its next-page flag and batch size to
     * decide whether paging continues.
     */
    protected AppsWrapper appsWrapper;

    /**
     * Ids of every app currently in userApps, used to skip duplicates across pages; it is replaced
     * and updated together with userApps.
     */
    protected Set<Long> appIds;

    /**
     * The current game list
     */
    protected List<UserApp> userApps;

    /**
     * Lock taken for the duplicate check in setupUserApps and for the paired removal in remove.
     */
    protected final Object syncLock = new Object();

    private AppFilterType appFilterType;

    /**
     * The sort order for the apps
     */
    private AppSortOrder sortOrder;

    /**
     * Page size passed to each search; the constructor sets it to 25.
     */
    private short numApps;

    /**
     * If {@literal true}, then only load the first page of apps
     */
    private boolean onlyLoadInitialPage;

    protected AppSearchType appSearchType;
    protected IGamesAdapterSubscriber adapterSubscriber;

    /**
     * Helper configured to show the category and rate-it texts
     */
    private final GameAdapterHelper helper;

    /**
     * Category ids used for the search
     */
    private List<Integer> categoryIds = null;

    /**
     * Initializes the adapter with the given initial data.
     *
     * @param appSearchTypeParam
     *            the search type used to fetch this wrapper (and all subsequent ones)
     * @param appsWrapperParam
     *            a wrapper containing the initial data
     */
    private GamesAmazingAdapter(IGamesAdapterSubscriber adapterSubscriberParam, AppSearchType appSearchTypeParam, AppFilterType appFilterTypeParam,
            AppsWrapper appsWrapperParam, byte type)
    {
        // Defaults assigned first are overwritten a few lines later from the parameters and fixed
        // values.
        super();
        appFilterType = AppFilterType.ALL;
        sortOrder = AppSortOrder.UNKNOWN;
        numApps = 0;
        onlyLoadInitialPage = false;

        adapterSubscriber = adapterSubscriberParam;
        appSearchType = appSearchTypeParam;
        appFilterType = appFilterTypeParam;

        helper = new GameAdapterHelper(adapterSubscriber);
        helper.setShowCategoryText();
        helper.setShowRateItText();

        numApps = 25;
        onlyLoadInitialPage = false;


        // A null initial wrapper becomes an empty one, so appsWrapper is non-null after
        // construction.
        if (appsWrapperParam == null)
        {
            appsWrapper = new AppsWrapper();
        } else
        {
            this.appsWrapper = appsWrapperParam;
        }

        // Starts from fresh collections (append false), so the initial data is deduplicated the
        // same way later pages are.
        setupUserApps(this.appsWrapper, false);
        updateAdapter();
    }

    public GamesAmazingAdapter(IGamesAdapterSubscriber adapterSubscriber, AppSearchType appSearchType, AppFilterType appFilterType, AppsWrapper appsWrapper)
    {
        // Delegates with a type value of 0.
        this(adapterSubscriber, appSearchType, appFilterType, appsWrapper, (byte)0);
    }

    /**
     * Ids are the app ids, which are unique within the list because setupUserApps skips any id it
     * already holds.
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public long getItemId(int position)
    {
        // A null entry gives id 0, and so does any failure during the lookup, such as an
        // out-of-range position.
        long itemId = 0L;
        try
        {
            final UserApp appInfo = userApps.get(position);
            if (appInfo != null)
            {
                itemId = appInfo.getAppId();
            }
        } catch (Throwable t)
        {
        }

        return itemId;
    }

    //OVERRIDE METHODS FROM ADAPTER

    @Override
    public int getCount()
    {
        return this.userApps == null ? 0 : this.userApps.size();
    }

    @Override
    public Object getItem(int position)
    {
        Object item = null;
        // Positions at or past the end give null instead of throwing.
        if (position < this.getCount())
        {
            item = this.userApps.get(position);
        }
        return item;
    }

    @Override
    public final void configurePinnedHeader()
    {
    }

    /**
     * No sections are used: section lookups map to 0 and getSections returns null.
     */
    @Override
    public int getPositionForSection(int sections)
    {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    /**
     * The request runs asynchronously, and its callback passes the result to onResponse or the
     * error to onResponseFailure. If building or dispatching the request throws, paging is stopped
     * so the list does not keep waiting for a page that was never requested.
     */
    @Override
    protected final void onNextPageRequested(final int page)
    {
        try
        {
            // Example: page 2 with the constructor defaults asks for up to 25 apps of the current
            // search type, filter and categories, in the current sort order.
            final AppSearchCriteria searchCriteria = new AppSearchCriteria(this.appSearchType, appFilterType,
                    this.categoryIds, page, this.numApps);
            searchCriteria.setSortOrder(this.sortOrder);

            adapterSubscriber.getServiceManager().getAppService().getApps(
                    adapterSubscriber.getActivity(),
                    searchCriteria,
                    new HttpRequestCallback()
                    {

                        @Override
                        public final void onResponse(Object result)
                        {
                            final AppsWrapper wrapper = (AppsWrapper)result;
                            GamesAmazingAdapter.this.onResponse(wrapper);
                        }

                        @Override
                        public final void onFailure(Throwable ex)
                        {
                            GamesAmazingAdapter.this.onResponseFailure(ex);
                        }

                    });
        } catch (Throwable t)
        {
            LogManager.logError(t, "Failed to get next page.");
            this.notifyNoMorePages();
        }
    }

    /**
     * Removes the matching element from the list and updates the adapter. The next page is
     * requested when the list becomes empty.
     */
    public final void remove(UserApp userApp)
    {
        try
        {
            if ((this.userApps != null) && (userApp != null))
            {
                boolean isRemoved;
                // Both collections are changed under the lock, so the id set does not keep an app
                // that has left the list.
                synchronized (syncLock)
                {
                    isRemoved = userApps.remove(userApp);
                    if (isRemoved)
                    {
                        appIds.remove(userApp.getAppId());
                    }
                }

                if (isRemoved)
                {
                    updateAdapter();

                    // A list emptied by removal triggers a fetch, so the view does not stay blank
                    // while the server may have more.
                    if (this.userApps == null || this.userApps.size() == 0)
                    {
                        nextPage();
                    }
                }
            }
        } catch (Throwable t)
        {
            // Errors are swallowed and are logged only when verbose logging is on.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(t, "Error removing user application from games amazing adapter.");
            }
        }
    }

    /**
     * @return search type for this adapter
     */
    public final AppSearchType getAppSearchType()
    {
        return this.appSearchType;
    }

    public final void setAppSearchType(AppSearchType appSearchType)
    {
        this.appSearchType = appSearchType;
    }

    public final void setAppFilterType(AppFilterType filterType)
    {
        this.appFilterType = filterType;
    }

    public final void setCategoryIds(List<Integer> categoryIds)
    {
        this.categoryIds = categoryIds;
    }

    /**
     * @return the sort order
     * @see #sortOrder
     */
    public final AppSortOrder getSortOrder()
    {
        return this.sortOrder;
    }

    public final void setSortOrder(AppSortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /**
     * Reset the adapter to the initial state.
     */
    public final void reset()
    {
        // Null with append false leaves empty collections; resetPage and the notify clear the
        // paging state and the view before the initial page is requested directly.
        this.setupUserApps(null, false);
        this.resetPage();
        this.notifyDataSetChanged();
        this.onNextPageRequested(initialPage);
    }

    protected final LayoutInflater getLayoutInflater()
    {
        return adapterSubscriber.getLayoutInflater();
    }

    private void updateAdapter()
    {
        notifyDataSetChanged();
        // onlyLoadInitialPage forces a stop after the first page; otherwise more pages are offered
        // only when the server reports a next page and the last batch was non-empty, so a batch of
        // 0 apps with hasNextPage true still stops paging.
        if (this.appsWrapper == null || this.onlyLoadInitialPage)
        {
            notifyNoMorePages();
        } else if (appsWrapper.getHasNextPage() && appsWrapper.getUserApps().size() > 0)
        {
            notifyMayHaveMorePages();
        } else
        {
            notifyNoMorePages();
        }
    }

    protected final void onResponse(AppsWrapper wrapper)
    {
        // A null result replaces the stored wrapper and, through updateAdapter, ends paging
        // without touching the list.
        this.appsWrapper = wrapper;
        if (appsWrapper == null)
        {
            updateAdapter();
        } else
        {
            // Appends to the current list rather than replacing it, skipping ids already shown.
            setupUserApps(appsWrapper, true);

            // The subscriber is told about the whole list, not the batch, so a page made only of
            // duplicates still counts as results when earlier apps exist.
            if (this.userApps == null || this.userApps.size() == 0)
            {
                adapterSubscriber.handleNoResults();
            } else
            {
                adapterSubscriber.handleResultsExist();
            }

            updateAdapter();

            // When the returned page index is past initialPage, another page is requested straight
            // away.
            if (this.initialPage < wrapper.getPageIndex())
            {
                nextPage();
            }
        }
    }

    protected final void onResponseFailure(Throwable t)
    {
        LogManager.logError(t, "Failure getting applications.");
        // Paging stops on failure, and the user sees a short general-error toast.
        notifyNoMorePages();

        Context context = adapterSubscriber.getContext();
        String errorMessage = context.getString(R.string.general_error);
        WidgetUtil.makeToast(context, errorMessage, Toast.LENGTH_SHORT);
    }

    private void setupUserApps(AppsWrapper wrapper, boolean append)
    {
        // Without append both collections are replaced, discarding earlier pages.
        if (!append)
        {
            this.userApps = new ArrayList<UserApp>();
            this.appIds = new HashSet<Long>();
        }

        if (wrapper != null && !wrapper.isEmpty())
        {
            final List<UserApp> userAppsInWrapper = wrapper.getUserApps();
            boolean failedAddingToWrapper = false;
            // Example: with ids 5 and 7 held, a batch of 7, 9, 9 adds only the first 9; the two
            // skipped entries set the flag, and one verbose message is logged for the batch.
            for (UserApp userApp : userAppsInWrapper)
            {
                // Check for duplicates.
                final long appId = userApp.getAppId();
                boolean isAppIdContained = false;
                synchronized (syncLock)
                {
                    if (this.appIds.contains(appId))
                    {
                        isAppIdContained = true;
                        failedAddingToWrapper = true;
                    }
                }

                if (!isAppIdContained)
                {
                    this.userApps.add(userApp);
                    appIds.add(appId);
                }
            }

            if (failedAddingToWrapper && LogManager.getVerboseLogging())
            {
                // Log a debug message.
                LogManager.logVerbose("Application wrapper has duplicates. Search Type %s, Filter Type %s",
                        this.appSearchType, this.appFilterType);
            }
        }
    }

    /**
     * Returns null when the activity is null or its getServiceManager throws; both cases are
     * logged only with verbose logging on.
     */
    private static ServiceManager getServiceManager(AppActivity activity)
    {
        ServiceManager serviceManager = null;
        if (activity == null)
        {
            // The activity is inaccessible. Log a message.
            if(LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("appActivity is null in GamesAmazingAdapter.getServiceManager");
            }
        } else
        {
            try
            {
                // Obtain the service manager from the activity.
                serviceManager = activity.getServiceManager();
            } catch(Throwable t)
            {
                // Failed to get the service manager. Log an error message.
                if(LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(t, "Exception when getting service manager in getServiceManager");
                }
            }
        }
        return serviceManager;
    }

    /**
     * Null is returned when either lookup step fails, so callers must check it before tracking
     * events.
     */
    public static AnalyticsService getAnalyticsService(AppActivity activity)
    {
        AnalyticsService analyticsService = null;

        final ServiceManager sm = getServiceManager(activity);

        if(sm == null)
        {
            // The ServiceManager is inaccessible. Log a message.
            if(LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("sm is null in GamesAmazingAdapter.getAnalyticsService");
            }
        } else
        {
            try
            {
                // Obtain the analytics service from the service manager.
                analyticsService = sm.getAnalyticsService();
            } catch(Throwable t)
            {
                // Failed to get the analytics service. Log an error message.
                if(LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(t, "Exception when getting analytics service in getAnalyticsService");
                }
            }
        }

        // Return the analytics service as needed.
        return analyticsService;
    }
}
