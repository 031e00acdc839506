/*
 * Subclasses supply the loading state, the last-page state and the load action, and onScrolled
 * checks them on every scroll event. So isLoading must become true before loadMoreItems returns,
 * or the same page is requested again.
 */
package com.calridor.Utills;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last row scrolls into view, unless a load runs or the last page
 * came.
 */
public abstract class PaginationListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;

    public PaginationListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int first = layoutManager.findFirstVisibleItemPosition();
        // Example: 10 children visible from position 40 of 50 items gives 10 + 40 >= 50, so the
        // next page loads; first is -1 when the list is empty.
        if (!isLoading() && !isLastPage() && first >= 0
                && layoutManager.getChildCount() + first >= layoutManager.getItemCount())
            loadMoreItems();
    }

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract void loadMoreItems();
}
