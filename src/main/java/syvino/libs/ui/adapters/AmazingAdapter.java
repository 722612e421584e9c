/*
 * Keeps the paging state of a list or grid. getView cannot be overridden; it draws each row
 * through getAmazingView and calls onNextPageRequested at the last row. Subclasses answer by
 * calling nextPage and one of the notify methods, and call resetPage to start over.
 */
package syvino.libs.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base adapter of paged lists. page is the last page shown; when the list draws its last row while
 * more pages may exist, the adapter asks its subclass for page + 1 through onNextPageRequested.
 * Asking turns automaticNextPageLoading off until the answer calls notifyMayHaveMorePages (more may
 * follow) or notifyNoMorePages (that was the last page), so a page is asked for once.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The page a reset starts from: 0, the first page the server serves.
     */
    protected int initialPage = 0;

    /**
     * The last page shown. nextPage moves it on as each later page arrives.
     */
    private int page = 0;

    /**
     * When true, drawing the last row asks for the next page.
     */
    protected boolean automaticNextPageLoading = false;

    /**
     * For adapters that are handed every page from outside, the first one included: no page is
     * shown yet, so the first page handed in (and counted by nextPage) is page 0.
     */
    public final void setInitialPage() {
        // With page reset to -1, the first nextPage makes it 0. resetPage must follow this call
        // for the new start to take effect.
        initialPage = -1;
    }

    public final void resetPage() {
        // Leaves automaticNextPageLoading as it is, so a restart that should page again also needs
        // notifyMayHaveMorePages.
        page = initialPage;
    }

    /**
     * The next page has arrived.
     */
    public final void nextPage() {
        page++;
    }

    public final void notifyMayHaveMorePages() {
        automaticNextPageLoading = true;
    }

    public final void notifyNoMorePages() {
        automaticNextPageLoading = false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);

        // Example: 20 rows on page 0 with loading on. Drawing position 19 turns loading off and
        // calls onNextPageRequested(1). Drawing that row again, as on a scroll back, asks for
        // nothing until a notify call.
        if (automaticNextPageLoading && position == getCount() - 1) {
            automaticNextPageLoading = false;
            onNextPageRequested(page + 1);
        }

        return view;
    }

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader();

    protected abstract void onNextPageRequested(int page);
}
