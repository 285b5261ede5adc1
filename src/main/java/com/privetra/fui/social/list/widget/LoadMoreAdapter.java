/*
 * A RecyclerView adapter base that adds one load-more footer row after the subclass's content
 * while hasMore is true. Subclasses supply the content holders, the footer holder and the content
 * count. Changes to hasMore take two steps: scheduleLoad stores a LoadTask, then runPendingTask
 * posts it to a Handler on the thread that built the adapter. There the task drops the footer row
 * and applies the new flag. The footer holder wraps one shared loadingView that can be set only
 * once.
 */
package com.privetra.fui.social.list.widget;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private final Handler handler = new Handler();

  /**
   * At most one task waits here. Calling scheduleLoad again before runPendingTask replaces it.
   */
  private LoadTask pendingTask;
  /**
   * Counts posted tasks and is never decremented. LoadTask uses it only to check that some task
   * has been posted.
   */
  private int pendingCount;
  private View loadingView;
  private View footerView;
  private boolean hasMore;
  private final Object lock = new Object();

  /**
   * The first view set is kept; later calls are ignored.
   */
  final void setLoadingView(View loadingView) {
    if (this.loadingView != null) {
      return;
    }
    this.loadingView = loadingView;
  }

  void updateLoadingVisibility() {
    if (loadingView == null) {
      return;
    }
    int visibility = hasMore ? View.VISIBLE : View.GONE;
    loadingView.setVisibility(visibility);
  }

  void hideLoading() {
    if (loadingView == null) {
      return;
    }
    loadingView.setVisibility(View.GONE);
  }

  final void scheduleLoad(boolean hasMore) {
    pendingTask = new LoadTask(hasMore);
  }

  final void runPendingTask() {
    if (pendingTask != null) {
      handler.post(pendingTask);
      pendingCount++;
      pendingTask = null;
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    handler.removeCallbacks(pendingTask);
  }

  /**
   * 注意：此处返回的loadingView是一个公用的View。
   */
  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    // The footer holder reuses the shared loadingView. It is hidden while there is no content and
    // shown when there is content and more to load.
    if (viewType == TYPE_LOAD_MORE_FOOTER) {
      VH loadingHolder = createFooterHolder(loadingView);
      footerView = loadingHolder.itemView;
      if (getContentCount() == 0) {
        hideFooter();
      }
      if (hasMore && getContentCount() > 0) {
        showFooter();
      }
      return loadingHolder;
    } else {
      return createContentHolder(parent, viewType);
    }
  }

  private static final int TYPE_LOAD_MORE_FOOTER = 2;
  private static final int TYPE_EMPTY = 3;
  private static final int TYPE_NORMAL = 0;

  /**
   * 返回itemType。
   */
  @Override
  public int getItemViewType(int position) {
    // With no content, position 0 is the footer if hasMore is true, and empty otherwise. With
    // content, only the last position can be the footer. For example, 3 items with hasMore give a
    // count of 4, and position 3 is the footer.
    if (getContentCount() == 0) {
      if (position == 0 && hasMore) {
        return TYPE_LOAD_MORE_FOOTER;
      }
      return TYPE_EMPTY;
    } else if (getContentCount() > 0 && position == getItemCount() - 1) {
      if (hasMore) {
        return TYPE_LOAD_MORE_FOOTER;
      }
    }
    return TYPE_NORMAL;
  }

  @Override
  public int getItemCount() {
    // Adds one row for the footer while hasMore is true.
    return getContentCount() + getLoadMoreCount();
  }

  private int getLoadMoreCount() {
    return hasMore ? 1 : 0;
  }

  public abstract VH createFooterHolder(View loadingView);

  public abstract VH createContentHolder(ViewGroup parent, int viewType);

  public abstract int getContentCount();

  // With no content left, hides the footer or refreshes the list depending on the item count.
  private boolean handleState(int position, int itemCount) {
    if (position == 0) {
      if (itemCount == 2) {
        hideFooter();
      } else if (itemCount == 1) {
        hideFooter();
        return true;
      } else if (itemCount == 0) {
        notifyDataSetChanged();
        return true;
      }
    }
    return false;
  }

  private void showFooter() {
    if (footerView == null) {
      return;
    }
    if (footerView.getVisibility() != View.VISIBLE) {
      footerView.setVisibility(View.VISIBLE);
    }
  }

  private void hideFooter() {
    if (footerView == null) {
      return;
    }
    if (footerView.getVisibility() != View.GONE) {
      footerView.setVisibility(View.GONE);
    }
  }

  private class LoadTask implements Runnable {
    private boolean hasMore;

    private LoadTask(boolean hasMore) {
      this.hasMore = hasMore;
    }

    @Override
    public void run() {
      // Only when turning hasMore off after some task was posted: the footer row removal is
      // reported while hasMore is still true, so getItemCount still counts that row.
      if (!hasMore && pendingCount > 0 && loadingView != null) {
        int itemCount = getItemCount();
        if (LoadMoreAdapter.this.hasMore && getContentCount() > 0 && footerView != null) {
          notifyItemRemoved(itemCount - 1);
        }

        handleState(getContentCount(), getItemCount());
      }

      LoadMoreAdapter.this.hasMore = hasMore;
      // With no loadingView the footer would have nothing to show, so hasMore is forced back to
      // false.
      if (hasMore && loadingView == null) {
        LoadMoreAdapter.this.hasMore = false;
      }
      if (hasMore) {
        LoadMoreAdapter.this.showFooter();
      }
    }
  }
}
