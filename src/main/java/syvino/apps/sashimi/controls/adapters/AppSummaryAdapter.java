/*
 * An ArrayAdapter that shows IUserAppProvider items in AppSummaryViews. The helper's view type
 * decides whether a recycled convertView can be reused, the helper builds a new view otherwise,
 * and the row is then bound to the provider at that position. It does the same row work as
 * AmazingAppSummaryAdapter, without paging.
 */
package syvino.apps.sashimi.controls.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;
import syvino.entities.apps.IUserAppProvider;
import syvino.framework.diagnostics.LogManager;

import java.util.List;

public final class AppSummaryAdapter<T extends IUserAppProvider> extends ArrayAdapter<T> {

    private AppSummaryAdapterHelper helper;

    public AppSummaryAdapter(Context context, AppSummaryAdapterHelper helper, List<T> appProviders) {

        super(context, 0, appProviders);

        this.helper = helper;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        AppSummaryView view = null;

        try {

            IUserAppProvider appProvider = (IUserAppProvider) getItem(position);

            // isInstance is false for a null convertView, so in that case a fresh view is
            // requested from the helper.
            if (helper.getViewType().isInstance(convertView)) {
                view = (AppSummaryView) convertView;
            }

            if (view == null) {
                view = helper.newViewInstance();
            }

            if (view != null) {
                view.setAppProvider(appProvider);
            }

        } catch (Throwable e) {
            // After a failure the method returns null, or the view obtained before the exception.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to get the view for the app adapter.");
            }
        }

        return view;
    }
}
