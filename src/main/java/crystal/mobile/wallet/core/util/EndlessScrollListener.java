package crystal.mobile.wallet.core.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list's last visible row comes within visibleThreshold of the
 * end. page is the number of pages already loaded, so with the first page at offset 0 the first
 * call passes 1. Nothing is asked for before the first data arrives, and a shrinking list (a new
 * search) starts the count again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    // True while waiting for the last requested page; the next growth of the list clears it.
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // The list was cleared or replaced; whatever it holds now counts as the first page.
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns true when more data is being loaded, which holds further calls until the list grows.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
