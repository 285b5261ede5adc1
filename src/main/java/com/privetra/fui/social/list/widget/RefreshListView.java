package com.privetra.fui.social.list.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A pull-to-refresh list: a RecyclerView in a VSwipeRefreshLayout. Pulling down asks the callback
 * to refresh; scrolling to the last row asks it for more, while load-more is enabled and no load
 * runs. finishLoading ends either and lets the adapter show or drop its loading footer.
 */
public class RefreshListView extends FrameLayout {

    /**
     * What the list asks of its owner.
     */
    public interface ListCallback {
        void onRefresh(boolean isInitialized);

        /**
         * type is 2 (the next page); overflow is how many rows past the last one are visible.
         */
        void onLoadMore(int type, int overflow);
    }

    private final VSwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar loadingView;
    private ListCallback callback;
    private LoadMoreAdapter<?> adapter;
    private boolean loadMoreEnabled = true;
    private boolean loading;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkLoadMore();
        }
    };

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new VSwipeRefreshLayout(context, null);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        refreshLayout.setOnRefreshListener(() -> {
            if (callback != null) {
                loading = true;
                callback.onRefresh(false);
            }
        });
    }

    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(LoadMoreAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setLoadingView(loadingView);
        recyclerView.setAdapter(adapter);
    }

    public void setStaggeredGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL));
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Shows the refresh circle and asks the callback to refresh.
     */
    public void startRefresh(boolean isInitialized) {
        setRefreshing(true);
        loading = true;
        if (callback != null) {
            callback.onRefresh(isInitialized);
        }
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void stopRefreshing() {
        loading = false;
        setRefreshing(false);
    }

    /**
     * Ends a refresh or load-more; the footer stays while load-more is enabled.
     */
    public void finishLoading() {
        stopRefreshing();
        if (adapter != null) {
            adapter.scheduleLoad(loadMoreEnabled);
            adapter.runPendingTask();
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void scrollToBottom() {
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loading || callback == null || adapter == null
                || recyclerView.getLayoutManager().getChildCount() == 0) {
            return;
        }
        int last = ChildVisibilityHelper.create(recyclerView).getLastVisiblePosition();
        int overflow = last - (adapter.getItemCount() - 1);
        if (last != RecyclerView.NO_POSITION && overflow >= 0) {
            loading = true;
            callback.onLoadMore(2, overflow);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        ListSavedState state = new ListSavedState(super.onSaveInstanceState());
        if (recyclerView.getLayoutManager().getChildCount() > 0) {
            state.firstVisiblePosition = ChildVisibilityHelper.create(recyclerView).getFirstVisiblePosition();
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ListSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ListSavedState saved = (ListSavedState) state;
        Parcelable superState = saved.getSuperState();
        super.onRestoreInstanceState(superState == ListSavedState.EMPTY ? null : superState);
        recyclerView.scrollToPosition(saved.firstVisiblePosition);
    }
}
