/*
 * Sets up and drives the image grid. attach installs a vertical staggered layout with two columns
 * in portrait and three in landscape, builds a FlowAdapter over the host's image list, and scrolls
 * to the host's current index. The controller is also the adapter's callback: it forwards clicks
 * to the host, deletes on long press, and reports the latest scroll state recorded by its scroll
 * listener. showPager fades the grid out while a shared-element overlay links the tapped cell to
 * the pager, and reset undoes both. register and unregister use the listener that attach creates,
 * so attach must run first.
 */
package com.privetra.fui.bz.gallery.flow;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.privetra.fui.gallery.GalleryHost;
import com.privetra.fui.gallery.SharedElementTransition;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;

import java.util.ArrayList;

public class FlowController implements FlowAdapter.FlowCallback {
    private GalleryHost gallery;
    private RecyclerView recyclerView;
    private SharedElementTransition pagerOverlay;
    private RecyclerView.OnScrollListener scrollListener;
    private ViewPropertyAnimator fadeAnimator;
    private Activity activity;

    private final int landscapeColumns = 3;
    private final int portraitColumns = 2;
    /**
     * Latest RecyclerView scroll state, -1 until the listener reports one. It is the value that
     * getSelectedIndex hands to the adapter.
     */
    private int scrollState = -1;

    /**
     * With jump, the grid moves straight to the host's current index. Either way, the host is told
     * when the grid sits at its top.
     */
    public void updateScrollPosition(boolean jump) {
        if (jump) {
            int index = getCurrentIndex();
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            manager.scrollToPosition(index);
        }
        if (isAtTop()) gallery.onScrollTop();
    }

    public void reset() {
        // Alpha is restored before the fade is cancelled, so an interrupted showPager does not
        // leave the grid transparent or partly faded.
        recyclerView.setAlpha(1f);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (pagerOverlay != null) {
            // Dropping the overlay makes hasPager false again, which lets item clicks through once
            // more.
            pagerOverlay.cancel();
            pagerOverlay = null;
        }
    }

    public void showPager(View selectedView, ViewPager viewPager, int index, SharedElementTransition.TransitionListener listener) {
        // Any earlier fade or overlay is cancelled first, so only one transition runs at a time.
        reset();
        pagerOverlay = createPagerOverlay(selectedView, viewPager, index, listener);
        fadeAnimator = recyclerView.animate()
                .setDuration(AnimationConfig.getFadeDuration())
                .alpha(0);
        fadeAnimator.start();
    }

    public void attach(Activity activity, GalleryHost controller, RecyclerView view) {
        recyclerView = view;
        gallery = controller;
        this.activity = activity;

        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Two columns in portrait, three otherwise; onConfigChanged later switches between the
        // same two counts.
        int columnCount = UiUtils.isPortrait(activity) ? portraitColumns : landscapeColumns;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        resetAdapter(columnCount);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only recorded here; FlowAdapter reads it through getSelectedIndex while binding.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the top, the host is told so. A downward scroll (positive dy) dismisses the
                // panel. An upward scroll, or a dy of zero away from the top, dismisses the
                // overlay and schedules hiding.
                if (isAtTop()) {
                    controller.onScrollTop();
                } else if (dy > 0) {
                    controller.dismissPanel();
                } else {
                    controller.dismissOverlay();
                    controller.scheduleHide();
                }
            }
        };
        // Runs after resetAdapter, which had already scrolled to the first visible item (0 on a
        // fresh grid), so the host's current index wins.
        recyclerView.getLayoutManager().scrollToPosition(getCurrentIndex());
    }

    /**
     * Changes the span count and rebuilds the adapter so item widths follow the new column
     * count.
     */
    public void onConfigChanged(Configuration configuration) {
        RecyclerView.LayoutManager manager;
        // Only landscape and portrait change the grid; any other orientation value leaves span
        // count and adapter as they are.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                manager = recyclerView.getLayoutManager();
                ((StaggeredGridLayoutManager)manager).setSpanCount(landscapeColumns);
                resetAdapter(landscapeColumns);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                manager = recyclerView.getLayoutManager();
                ((StaggeredGridLayoutManager)manager).setSpanCount(portraitColumns);
                resetAdapter(portraitColumns);
                break;
        }
    }

    private void resetAdapter(int columnCount) {
        // A new adapter starts the grid at the top, so the first shown item is kept.
        int position = recyclerView.getChildCount() > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
        FlowAdapter adapter = new FlowAdapter(activity, getPaths(), columnCount);
        recyclerView.setAdapter(adapter);
        // Set on the new adapter right after it is installed, because every rebuild creates a
        // fresh adapter without a listener.
        adapter.setListener(this);
        recyclerView.scrollToPosition(position);
    }

    public void register() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void unregister() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * A missing RecyclerView counts as being at the top.
     */
    private boolean isAtTop() {
        return recyclerView == null || recyclerView.computeVerticalScrollOffset() == 0;
    }

    private ArrayList<String> getPaths() {
        return gallery.getImageList();
    }

    private int getCurrentIndex() {
        return gallery.getCurrentIndex();
    }

    public void clearPager() {
        pagerOverlay = null;
    }

    public boolean hasPager() {
        return pagerOverlay != null;
    }

    @Override
    public void onItemClick(View root, View view, int index) {
        // Clicks are ignored while a pager overlay exists, or when the cell has no image view, so
        // a tap during a transition cannot open a second image.
        if (hasPager() || view == null) return;
        gallery.openImageAt(root, view, index);
    }

    @Override
    public int getSelectedIndex() {
        return scrollState;
    }

    @Override
    public boolean isLongClickEnabled() {
        return gallery.isEditable();
    }

    @Override
    public boolean onItemLongClick(View root, int index, String path) {
        // Only a deletion the host reports as done removes the item. notifyItemRemoved at the
        // holder's layout position assumes the adapter's list has already lost that path.
        if (gallery.deleteImage(path)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyItemRemoved(index);
            return true;
        }
        return false;
    }

    private SharedElementTransition createPagerOverlay(View selectedView, ViewPager viewPager, int index, SharedElementTransition.TransitionListener listener) {
        // The pager's parent hosts the overlay. The pager jumps to the index without smooth
        // scrolling before the shared view is attached.
        View decorView = (View) viewPager.getParent();
        SharedElementTransition overlay = new SharedElementTransition(decorView, viewPager);
        viewPager.setCurrentItem(index, false);
        overlay.setSharedView(selectedView);
        overlay.setListener(listener);
        return overlay;
    }
}
