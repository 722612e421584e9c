/*
 * Lets the app summary adapters create new rows and check whether a recycled view has the right
 * class. The paging adapter also uses it to pass next-page requests on to the code that loads
 * them.
 */
package syvino.apps.sashimi.controls.adapters;

import syvino.apps.sashimi.controls.appsummaries.AppSummaryView;

public interface AppSummaryAdapterHelper {

    public AppSummaryView newViewInstance();

    public Class<?> getViewType();

    public void onNextPageRequested(int page);
}
