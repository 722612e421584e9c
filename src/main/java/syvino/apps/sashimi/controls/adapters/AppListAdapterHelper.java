/*
 * Supplies a new AppListView to AppListAdapter whenever there is no recycled row to reuse.
 */
package syvino.apps.sashimi.controls.adapters;

import syvino.apps.sashimi.controls.AppListView;

public interface AppListAdapterHelper {

    public AppListView newViewInstance();
}
