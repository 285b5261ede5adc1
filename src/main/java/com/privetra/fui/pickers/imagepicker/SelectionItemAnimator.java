/*
 * Animates grid cells when their data changes. Only change events are animated: the outgoing cell
 * scales to 0.95 when its position is selected (or back to full size when it is not), and the
 * incoming cell fades in. animateChange queues a ChangeInfo in pendingChanges, and
 * runPendingAnimations moves the queue into a batch and starts its animations at once. Each
 * animating holder is tracked in animatingHolders. Animation ends, endAnimation and endAnimations
 * report finished holders and call dispatchAnimationsFinished once the queue, the batches and the
 * holder list are all empty.
 */
package com.privetra.fui.pickers.imagepicker;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionItemAnimator extends SimpleItemAnimator {

    /**
     * Changes recorded by animateChange and not yet started; emptied by runPendingAnimations or
     * endAnimations.
     */
    private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * Batches moved out of pendingChanges; runChangeBatch clears and unregisters its batch right
     * after starting it.
     */
    private ArrayList<ArrayList<ChangeInfo>> animatingBatches = new ArrayList<>();

    /**
     * Holders whose view animation has started and not yet ended; isRunning stays true while any
     * remain.
     */
    private ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList<>();
    private final Interpolator interpolator = new DecelerateInterpolator();
    private final ImageGridAdapter adapter;

    public SelectionItemAnimator(ImageGridAdapter agent) {
        this.adapter = agent;
    }

    @Override
    public void runPendingAnimations() {
        // The queue is copied and cleared before the batch runs, so any change queued during the
        // run lands in a later batch.
        if (!pendingChanges.isEmpty()) {
            final ArrayList<ChangeInfo> changedBatch = new ArrayList<>();
            changedBatch.addAll(pendingChanges);
            animatingBatches.add(changedBatch);
            pendingChanges.clear();

            Runnable executor = () -> runChangeBatch(changedBatch);
            executor.run();
        }
    }

    private void runChangeBatch(final ArrayList batch) {
        final Iterator it = batch.iterator();
        while (it.hasNext()) {
            final ChangeInfo change = (ChangeInfo) it.next();
            startChangeAnimation(change);
        }
        // Once every change in the batch has started, tracking moves to animatingHolders, so the
        // batch is emptied and unregistered.
        batch.clear();
        animatingBatches.remove(batch);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // The same holder on both sides means the view is reused for the updated item (see
        // canReuseUpdatedViewHolder); that case is handed to animateMove.
        if (oldHolder == newHolder) {
            return this.animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        } else {
            // resetHolderAnimation cancels any running animation, so the old view's alpha is read
            // first and put back afterwards.
            final float prevAlpha = ViewCompat.getAlpha(oldHolder.itemView);
            resetHolderAnimation(oldHolder);
            ViewCompat.setAlpha(oldHolder.itemView, prevAlpha);
            if (newHolder != null) {
                resetHolderAnimation(newHolder);
                // The new view starts invisible; startChangeAnimation fades it in.
                ViewCompat.setAlpha(newHolder.itemView, 0);
            }
            pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
            // Returning true asks RecyclerView to call runPendingAnimations.
            return true;
        }
    }

    private void startChangeAnimation(final ChangeInfo info) {
        final View view1 = info.oldHolder == null ? null : info.oldHolder.itemView;
        final View view2 = info.newHolder == null ? null : info.newHolder.itemView;

        // Selected items shrink slightly; the rest keep full size.
        final RecyclerView.ViewHolder posHolder = info.oldHolder != null ? info.oldHolder : info.newHolder;
        // Selected state is read from the adapter, using the old holder's position when there is
        // one and otherwise the new holder's.
        final boolean selected = posHolder != null && adapter.isSelected(posHolder.getAdapterPosition());
        // Selected cells target 0.95 and the rest target 1, so deselecting animates back to full
        // size.
        final float scaleSize = selected ? 0.95f : 1f;

        if (view1 != null) {
            final ViewPropertyAnimatorCompat valueAnimator = ViewCompat.animate(view1).setDuration(getChangeDuration());
            animatingHolders.add(info.oldHolder);
            valueAnimator.scaleX(scaleSize).scaleY(scaleSize).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    SelectionItemAnimator.this.dispatchChangeStarting(info.oldHolder, true);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // The listener is detached first so later animations on this view do not call
                    // back into this change.
                    valueAnimator.setListener((ViewPropertyAnimatorListener) null);
                    ViewCompat.setAlpha(view, 1);
                    // The view is left at the target scale and full opacity when the animation
                    // ends.
                    ViewCompat.setScaleX(view, scaleSize);
                    ViewCompat.setScaleY(view, scaleSize);
                    SelectionItemAnimator.this.dispatchChangeFinished(info.oldHolder, true);
                    animatingHolders.remove(info.oldHolder);
                    // Each end checks whether it was the last running piece and, if so, reports
                    // that all animations have finished.
                    dispatchIfIdle();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();
        }

        if (view2 != null) {
            final ViewPropertyAnimatorCompat valueAnimator = ViewCompat.animate(view2).setDuration(getChangeDuration());
            animatingHolders.add(info.newHolder);
            // The new view only fades during the animation; its scale is set to the target when
            // the fade ends.
            valueAnimator.alpha(1f).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    SelectionItemAnimator.this.dispatchChangeStarting(info.newHolder, false);
                }

                @Override
                public void onAnimationEnd(View view) {
                    valueAnimator.setListener((ViewPropertyAnimatorListener) null);
                    ViewCompat.setAlpha(view2, 1);
                    ViewCompat.setScaleX(view2, scaleSize);
                    ViewCompat.setScaleY(view2, scaleSize);
                    SelectionItemAnimator.this.dispatchChangeFinished(info.newHolder, false);
                    animatingHolders.remove(info.newHolder);
                    dispatchIfIdle();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();
        }
    }

    /**
     * Walks backwards so removals do not shift unvisited entries. A change is dropped only after
     * both of its holders have been cleared.
     */
    private void removeChangesFor(final List<ChangeInfo> pendingChanges, final RecyclerView.ViewHolder holder) {
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            final ChangeInfo change = pendingChanges.get(i);
            if (clearChangeHolder(change, holder) && (change.oldHolder == null && change.newHolder == null)) {
                pendingChanges.remove(change);
            }
        }
    }

    private void clearChangeInfo(ChangeInfo change) {
        if (change.oldHolder != null) {
            clearChangeHolder(change, change.oldHolder);
        }
        if (change.newHolder != null) {
            clearChangeHolder(change, change.newHolder);
        }
    }

    /**
     * Detaches holder from change and resets its alpha and translation. It returns false and
     * changes nothing when holder is on neither side. The flag passed to dispatchChangeFinished is
     * true for the old holder.
     */
    private boolean clearChangeHolder(final ChangeInfo change, final RecyclerView.ViewHolder holder) {
        boolean oldItem = false;
        if (change.newHolder == holder) {
            change.newHolder = null;
        } else {
            if (change.oldHolder != holder) {
                return false;
            }
            change.oldHolder = null;
            oldItem = true;
        }
        ViewCompat.setAlpha(holder.itemView, 1);
        ViewCompat.setTranslationX(holder.itemView, 0);
        ViewCompat.setTranslationY(holder.itemView, 0);
        dispatchChangeFinished(holder, oldItem);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // The view animation is cancelled before the holder's bookkeeping is removed.
        ViewCompat.animate(holder.itemView).cancel();
        removeChangesFor(pendingChanges, holder);
        for (int i = animatingBatches.size() - 1; i >= 0; i--) {
            final ArrayList changes = animatingBatches.get(i);
            removeChangesFor(changes, holder);
            // Batches left empty by the removal are discarded so isRunning can turn false.
            if (changes.isEmpty()) {
                animatingBatches.remove(i);
            }
        }
        animatingHolders.remove(holder);
        dispatchIfIdle();
    }

    private void resetHolderAnimation(final RecyclerView.ViewHolder holder) {
        // Gives the view's animator the default interpolator of a fresh ValueAnimator, then ends
        // any animation on the holder.
        final ValueAnimator tempAnimator = new ValueAnimator();
        holder.itemView.animate().setInterpolator(tempAnimator.getInterpolator());
        endAnimation(holder);
    }

    @Override
    public boolean isRunning() {
        return !pendingChanges.isEmpty() || !animatingHolders.isEmpty() || !animatingBatches.isEmpty();
    }

    private void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Pending changes have not started, so their holders are only reset and reported finished.
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            final ChangeInfo change = pendingChanges.get(i);
            clearChangeInfo(change);
        }
        pendingChanges.clear();

        // If nothing has started, there is nothing further to cancel or report.
        if (!isRunning()) {
            return;
        }
        for (int i = animatingBatches.size() - 1; i >= 0; i--) {
            final ArrayList<ChangeInfo> changes = animatingBatches.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                final ChangeInfo change = changes.get(j);
                clearChangeInfo(change);
                if (changes.isEmpty()) {
                    animatingBatches.remove(changes);
                }
            }
        }

        // Cancels the view animations of holders still listed as animating, then reports all
        // animations finished.
        cancelHolderAnimations(animatingHolders);
        dispatchAnimationsFinished();
    }

    void cancelHolderAnimations(List<RecyclerView.ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            final RecyclerView.ViewHolder holder = holders.get(i);
            ViewCompat.animate(holder.itemView).cancel();
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // Non-empty payloads let the existing holder be rebound in place, which reaches
        // animateChange with the same old and new holder.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    /**
     * Removals, moves and additions get no animation; returning true still asks for
     * runPendingAnimations.
     */
    @Override
    public boolean animateRemove(RecyclerView.ViewHolder arg0) {
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder arg0, int arg1, int arg2, int arg3, int arg4) {
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder arg0) {
        return true;
    }

    /**
     * One queued change: the outgoing and incoming holders, either of which may be null, and the
     * start and end coordinates given to animateChange.
     */
    private static class ChangeInfo {

        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }

        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            this(oldHolder, newHolder);
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX, fromY, toX, toY;

        @Override
        public String toString() {
            return "ChangeInfo{" +
                    "oldHolder=" + oldHolder +
                    ", newHolder=" + newHolder +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    '}';
        }
    }
}
