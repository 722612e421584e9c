/*
 * Drives AmazingAdapter's paging through a test subclass. Pages arrive through pageArrived, rows
 * are shown through getView, and every page the adapter asks for is recorded. The test checks that
 * one request goes out per page and that requests stop after the last page.
 */
package syvino.libs.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AmazingAdapterTest {

    /** A list of rows that records the pages it is asked for, as the apps' adapters do. */
    private static final class PagedRows extends AmazingAdapter {
        final List<Integer> rows = new ArrayList<Integer>();
        /**
         * Filled by onNextPageRequested; the assertions compare its toString, for example "[1,
         * 2]".
         */
        final List<Integer> requestedPages = new ArrayList<Integer>();

        @Override public int getCount() { return rows.size(); }
        @Override public Object getItem(int position) { return rows.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public int getPositionForSection(int section) { return 0; }
        @Override public int getSectionForPosition(int position) { return 0; }
        @Override public Object[] getSections() { return null; }
        @Override public void configurePinnedHeader() { }
        @Override public View getAmazingView(int position, View convertView, ViewGroup parent) { return null; }
        @Override protected void onNextPageRequested(int page) { requestedPages.add(page); }

        /** A page arrives, as GamesAmazingAdapter.onResponse handles it. */
        void pageArrived(int pageIndex, boolean hasNextPage) {
            rows.add(pageIndex);
            if (hasNextPage) notifyMayHaveMorePages(); else notifyNoMorePages();
            // nextPage() runs only when pageIndex is greater than initialPage, so the adapter's
            // page moves on for later pages but not for the one it starts from.
            if (initialPage < pageIndex) nextPage();
        }
    }

    @Test
    public void reachingTheEndAsksForTheNextPageOnceAndStopsAfterTheLast() {
        PagedRows adapter = new PagedRows();
        // resetPage comes before any row arrives, so the adapter starts from its initial page.
        adapter.resetPage();
        adapter.pageArrived(0, true);

        adapter.getView(0, null, null);
        // A second getView of the same row must not repeat the request while page 1 is still
        // outstanding.
        adapter.getView(0, null, null);
        assertEquals("[1]", adapter.requestedPages.toString());

        adapter.pageArrived(1, true);
        adapter.getView(0, null, null);
        adapter.getView(1, null, null);
        assertEquals("[1, 2]", adapter.requestedPages.toString());

        // With hasNextPage false, pageArrived calls notifyNoMorePages, after which showing the
        // last row asks for nothing more.
        adapter.pageArrived(2, false);
        adapter.getView(2, null, null);
        assertEquals("[1, 2]", adapter.requestedPages.toString());
    }
}
