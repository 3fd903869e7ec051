package crystal.mobile.wallet.core.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView twin of EndlessScrollListener for lists with a LinearLayoutManager, which is read
 * from the RecyclerView itself. page is the number of pages already loaded, so the first call
 * passes 1. It fires only on a downward scroll and never while a page is pending, because each
 * request the callers send supersedes the previous one.
 * A pending page counts as loaded once the list holds more than one row above the count at which
 * it was asked for: the callers' adapters add a single progress row while loading.
 */
public abstract class EndlessScrollRecyclListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollRecyclListener() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // The list was cleared for a new search; its first page is awaited again.
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount + 1) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && dy > 0) {
            int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastVisibleItem + visibleThreshold >= totalItemCount) {
                loading = true;
                onLoadMore(currentPage, totalItemCount);
            }
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
