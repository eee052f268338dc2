package com.nordedex.cloud.tv.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled to its end. The first call
 * passes 2.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int currentPage = 1;

    private LinearLayoutManager mLinearLayoutManager;

    protected EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        super();
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        int visibleItemCount = view.getChildCount(); //可见的列表
        int totalItemCount = view.getLayoutManager().getItemCount(); //可滑动的列表
        int firstItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition(); //第一条

        // A load counts as finished only when the item count grows. If a load adds nothing,
        // loading stays true and onLoadMore is never called again.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // With 50 items, 10 visible and the first visible at position 40, 50 - 10 <= 40 triggers a
        // load.
        if (!loading && (totalItemCount - visibleItemCount) <= firstItemPosition) { //滑动到底部时
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
