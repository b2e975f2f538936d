/*
 * Fires a load-more callback from scroll events. Each downward scroll compares the last visible
 * position with the item count. The isInTheBottom latch allows one call per arrival at the end,
 * until a downward scroll ends above the threshold again. Nothing fires until load-more is enabled
 * and a listener is set.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks for the next page when the user scrolls down to within
 * PRELOAD_OFFSET items of the end. It asks once per reached end, and only while load-more is
 * enabled.
 */
public class RecyclerPreloadView extends RecyclerView {
    /**
     * Counted in rows: for a grid it is multiplied by the span count, so with 3 spans and 30 items
     * the call fires once position 27 is visible.
     */
    public static final int PRELOAD_OFFSET = 1;

    public interface OnRecyclerViewPreloadMoreListener {
        void onRecyclerViewPreloadMore();
    }

    public boolean isEnabledLoadMore = false;
    /**
     * Set when the callback fires and cleared only by a downward scroll that ends above the
     * threshold; upward scrolls return early and leave it unchanged.
     */
    public boolean isInTheBottom = false;
    public OnRecyclerViewPreloadMoreListener onRecyclerViewPreloadListener;

    public RecyclerPreloadView(@NonNull Context context) {
        super(context);
    }

    public RecyclerPreloadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPreloadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnabledLoadMore(boolean enabledLoadMore) {
        isEnabledLoadMore = enabledLoadMore;
    }

    public boolean isEnabledLoadMore() {
        return isEnabledLoadMore;
    }

    public void setOnRecyclerViewPreloadListener(OnRecyclerViewPreloadMoreListener listener) {
        this.onRecyclerViewPreloadListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy <= 0 skips upward and purely horizontal scrolls, so reaching the end while scrolling
        // up never asks for more.
        if (onRecyclerViewPreloadListener == null || !isEnabledLoadMore || dy <= 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        // GridLayoutManager extends LinearLayoutManager, so both pass here; any other layout
        // manager turns preloading off.
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        if (lastVisible >= adapter.getItemCount() - PRELOAD_OFFSET * spanCount) {
            if (!isInTheBottom) {
                isInTheBottom = true;
                onRecyclerViewPreloadListener.onRecyclerViewPreloadMore();
            }
        } else {
            isInTheBottom = false;
        }
    }
}
