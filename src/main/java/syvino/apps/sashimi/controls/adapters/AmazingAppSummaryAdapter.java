/*
 * A paging list adapter that shows IUserAppProvider items in AppSummaryViews made by the helper.
 * Data arrives one page at a time through addAppProviders, which appends the page and then either
 * asks for the next one or ends paging. AmazingAdapter's next-page request is handed to the helper
 * in onNextPageRequested, so the helper connects the list to whatever loads the data. resetAdapter
 * empties the list and sends paging back to its start. The section and pinned-header overrides
 * return fixed values, so the list has no sections.
 */
package syvino.apps.sashimi.controls.adapters;

import android.view.View;
import android.view.ViewGroup;

import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.entities.apps.App;
import syvino.entities.apps.IUserAppProvider;
import syvino.framework.diagnostics.LogManager;
import syvino.libs.ui.adapters.AmazingAdapter;
import syvino.services.app.AppActivity;
import syvino.services.utils.UserAppUtil;

import java.util.ArrayList;
import java.util.List;

public final class AmazingAppSummaryAdapter<T extends IUserAppProvider> extends AmazingAdapter {

    AppActivity activity;
    private List<T> appProviders;
    private AppSummaryAdapterHelper helper;

    public AmazingAppSummaryAdapter(AppActivity activity, AppSummaryAdapterHelper helper) {

        super();

        this.activity = activity;
        this.helper = helper;

        appProviders = new ArrayList<T>();
        automaticNextPageLoading = true;

        // Setup the initial page.
        setInitialPage();
        resetPage();
    }

    @Override
    public final int getCount() {
        return (appProviders == null ? 0 : appProviders.size());
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final Object getItem(int position) {
        // A position at or past the end gives null instead of throwing. A negative position still
        // reaches List.get and throws.
        return (position >= getCount() ? null : appProviders.get(position));
    }

    @Override
    public final long getItemId(int position) {

        long id = 0;

        try {
            // Any failure, such as a position out of range, is logged and the id falls back to 0.
            id = UserAppUtil.getAppId(appProviders.get(position));
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) LogManager.logVerbose(e, "Failed to get item id for position %d.", position);
        }

        return id;
    }

    /**
     * Scans the list in order and compares appId with the App id of each non-null provider. It
     * returns false for an empty list, when there is no match, or after an exception.
     */
    public final boolean containsItem(long appId) {

        try {

            if (appProviders != null && appProviders.size() > 0) {

                for (T appProvider : appProviders) {

                    if (appProvider != null) {

                        App app = appProvider.getApp();

                        if (app != null && appId == app.getAppId()) {
                            return true;
                        }
                    }
                }
            }

        } catch (Throwable t) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "AmazingAppSummaryAdapter: [containsItem] Exception.");
            }
        }

        return false;
    }

    @Override
    public final int getPositionForSection(int section) {
        return 0;
    }
    @Override
    public final int getSectionForPosition(int position) {
        return 0;
    }
    @Override
    public final Object[] getSections() {
        return null;
    }
    @Override
    public final void configurePinnedHeader() {
    }

    @Override
    public final View getAmazingView(int position, View convertView, ViewGroup parent) {

        AppSummaryView view = null;

        try {

            IUserAppProvider appProvider = appProviders.get(position);

            // isInstance is false for a null convertView. A recycled view of any other type is
            // therefore never cast, and a new view is made instead.
            if (helper.getViewType().isInstance(convertView)) {
                view = (AppSummaryView) convertView;
            }

            if (view == null) {
                view = helper.newViewInstance();
            }

            if (view != null) {
                // Whether the view is new or recycled, it is rebound to the provider at this
                // position so it does not show stale data.
                view.setAppProvider(appProvider);
            }

        } catch (Throwable e) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to get the view for the app adapter.");
            }
        }

        // This is null if the helper returned null or an exception was caught.
        return view;
    }

    @Override
    protected final void onNextPageRequested(int page) {
        helper.onNextPageRequested(page);
    }

    public final void resetAdapter() {

        try {

            // The list is replaced and the change is announced so rows from the old data go away,
            // and only then is paging reset.
            appProviders = new ArrayList<T>();
            notifyDataSetChanged();

            // Reset the paging to the initial page.
            resetPage();

        } catch (Throwable e) {

            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to reset the adapter to the original page.");
            }
        }
    }

    /**
     * Appends a page and tells the paging whether more may follow. A null page changes nothing,
     * including the paging state; an empty page ends the paging.
     */
    public final void addAppProviders(List<T> newAppProviders, boolean loadingAdditionalPages) {

        try {

            if (newAppProviders != null && newAppProviders.size() > 0) {

                // Pages are appended in the order they arrive. Duplicate app ids are not checked
                // for. For example, a page of 20 with loadingAdditionalPages true grows the list
                // by 20, marks that more pages may follow, and calls nextPage.
                appProviders.addAll(newAppProviders);
                notifyDataSetChanged();

                if (loadingAdditionalPages) {
                    notifyMayHaveMorePages();
                    nextPage();
                } else {
                    notifyNoMorePages();
                }
            } else if (newAppProviders != null) {
                notifyNoMorePages();
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "AmazingAppSummaryAdapter: [addAppProviders] Exception.");
            }
        }
    }

    public final void removeAppProvider(T appProvider) {

        try {

            // Matching is by App id, not by object identity. Only the first matching entry is
            // removed.
            if (appProvider != null && appProvider.getApp() != null && appProviders != null && appProviders.size() > 0) {

                int index = 0;

                for (index = 0; index < appProviders.size(); index++) {

                    T ap = appProviders.get(index);

                    if (ap != null && ap.getApp() != null && (ap.getApp().getAppId() == appProvider.getApp().getAppId())) {
                        // Found the index.
                        break;
                    }
                }

                // If the loop finished without a break, index equals the size, which means no
                // match was found.
                if (index < appProviders.size()) {
                    // Found it. Now let's remove it as a data source and notify the adapter.
                    appProviders.remove(index);
                    notifyDataSetChanged();
                }
            }
        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "AmazingAppSummaryAdapter: [removeAppProvider] Exception.");
            }
        }
    }
}
