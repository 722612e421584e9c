/*
 * An ArrayAdapter over AppList items whose rows are AppListViews. getView reuses any non-null
 * recycled view and otherwise asks the helper for a new one, then binds the AppList at that
 * position. Resource id 0 is passed to the superclass because getView never inflates a layout
 * itself.
 */
package syvino.apps.sashimi.controls.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import syvino.apps.sashimi.controls.AppListView;
import syvino.entities.players.AppList;
import syvino.framework.diagnostics.LogManager;

import java.util.List;

public final class AppListAdapter<T extends AppList> extends ArrayAdapter<T> {

    private AppListAdapterHelper helper;

    public AppListAdapter(Context context, AppListAdapterHelper helper, List<T> appLists) {

        super(context, 0, appLists);

        this.helper = helper;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        AppListView view = null;

        try {

            // Get the App List for the current position.
            AppList appList = (AppList) getItem(position);

            if (convertView != null) {
                // Any non-null convertView is cast to AppListView. If it is of another type, the
                // ClassCastException is caught below and null is returned.
                view = (AppListView) convertView;
            }

            if (view == null) {
                view = helper.newViewInstance();
            }

            if (view != null) {
                // Set the app list on the view.
                view.setAppList(appList);
            }

        } catch (Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to get the view for the app list adapter.");
            }
        }

        return view;
    }
}
