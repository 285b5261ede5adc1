/*
 * Keeps stamp views in a SparseArray keyed by integer index and passes host operations to each of
 * them: touch events, drawing, shifting, release, and save and restore. Layout reads each visible
 * stamp's show index and layer height, then stacks the stamps downward inside a region, starting
 * from an edit point or from the region's top-left corner. Visible here means the stamp's layer is
 * flipped. A stamp hidden by a long-press drop or by a reset is therefore not counted, laid out,
 * shifted or saved. restoreStamps only updates views already stored at the saved positions, so
 * addStampView must run first.
 */
package com.privetra.fui.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.bundle.main.StampLayer;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.bz.stamp.edit.StampSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Manages stamp views:
 * - Holds StampView instances
 * - Provides utility functions (add, get, remove, touch dispatch, draw)
 */
public class StampManager {
    /**
     * Keyed by the index given to addStampView. valueAt iteration runs in ascending key order, and
     * that order sets both draw order and touch dispatch order.
     */
    private SparseArray<StampView> stamps = new SparseArray<>();

    /**
     * Returns the live array, so changes made by callers act on this manager's stamps.
     */
    public SparseArray<StampView> getStamps() {
        return stamps;
    }

    /**
     * Create a StampView, register it, and initialize with listener + serializable.
     */
    public boolean addStampView(Context context, int index, StampListener listener,
                                StampSerializable serializable, View view) {
        StampView sv = new StampView(context);
        sv.setView(view);
        sv.setPosition(index);
        // put overwrites any view already stored at index, and that earlier view is not released
        // here.
        stamps.put(index, sv);
        // Returns whether the layer loaded from the serializable's store path and scale. The view
        // stays registered even when this is false.
        return sv.bind(listener, serializable);
    }

    /**
     * Count how many stamps are visible (have stamp drawn).
     */
    public int countVisible() {
        int visible = 0;
        for (int i = 0; i < stamps.size(); i++) {
            StampView sv = stamps.valueAt(i);
            if (sv == null) {
                continue;
            }
            // Only flipped layers count, and null slots are skipped.
            if (sv.hasStamp()) {
                visible++;
            }
        }
        return visible;
    }

    /**
     * Get stamp view by index (may return null if not added).
     */
    public StampView getStamp(int position) {
        return stamps.get(position);
    }

    /**
     * Remove stamp by index and release resources.
     */
    public boolean removeStamp(int index) {
        // Returns false when nothing is stored at index. Otherwise the view's layer is released
        // with recycling and its pending long-press message is cancelled before the entry is
        // removed.
        StampView sv = getStamp(index);
        if (sv == null) {
            return false;
        }
        sv.release();
        stamps.remove(index);
        return true;
    }

    /**
     * Release all stamps and clear collection.
     */
    public void clearAll() {
        for (int ss = 0; ss < stamps.size(); ss++) {
            StampView sv = stamps.valueAt(ss);
            if (sv == null) {
                continue;
            }
            // Each view is released before the array is emptied, so its layer is recycled and its
            // long-press timer stops.
            sv.release();
        }
        stamps.clear();
    }

    /**
     * Check if any stamp is editing.
     */
    public boolean hasEditing() {
        boolean flip = false;
        for (int i = 0; i < stamps.size(); i++) {
            StampView sv = stamps.valueAt(i);
            if (sv == null) {
                continue;
            }
            // |= does not short-circuit, so isEditing is queried on every view even after one
            // returns true.
            flip |= sv.isEditing();
        }
        return flip;
    }

    /**
     * Return true if any stamp editor is still attached.
     */
    public boolean hasAttachedEditor() {
        boolean flip = false;
        // Walks keys from highest to lowest. The result is true if any view has an editor in a
        // window that returns a non-null menu value.
        for (int i = stamps.size() - 1; i >= 0; i--) {
            StampView sv = stamps.valueAt(i);
            flip |= sv.isEditorAttached();
        }
        return flip;
    }

    /**
     * Attach a root view to all stamps.
     */
    public void attachView(View view) {
        for (int ss = 0; ss < stamps.size(); ss++) {
            StampView sv = stamps.valueAt(ss);
            if (sv == null) {
                continue;
            }
            sv.setView(view);
        }
    }

    /**
     * Forward touch events to all stamps.
     */
    public boolean dispatchTouch(MainView view, MotionEvent event) {
        boolean flip = false;
        for (int ss = 0; ss < stamps.size(); ss++) {
            StampView sv = stamps.valueAt(ss);
            if (sv == null) {
                continue;
            }
            // Every stamp gets the event even after another has claimed it, so each one updates
            // its own press state. The result is true when at least one view reports pressing.
            flip |= sv.onTouch(view, event);
        }
        return flip;
    }

    /**
     * Draw all stamps on canvas.
     */
    public void drawAll(Canvas canvas) {
        for (int ss = 0; ss < stamps.size(); ss++) {
            StampView sv = stamps.valueAt(ss);
            if (sv == null) {
                continue;
            }
            // Higher keys draw later and so appear above lower ones. Each view draws its ripple
            // before its bitmap.
            sv.drawStamp(canvas);
        }
    }

    /**
     * Linear search that returns the first view in key order with a matching show index, or null
     * when none matches.
     */
    private static StampView findByShowIndex(SparseArray<StampView> stamps, int showIndex) {
        for (int ss = 0; ss < stamps.size(); ss++) {
            StampView sv = stamps.valueAt(ss);
            if (sv.getShowIndex() == showIndex) {
                return sv;
            }
        }
        return null;
    }

    /**
     * Layout visible stamps vertically within region.
     *
     * @param region content rect (bounds)
     * @param offset start point of the first stamp, used when it lies inside region
     */
    public void layoutStamps(Rect region, Point offset, float stampSize) {
        layoutStampsIn(stamps, region, offset, stampSize);
    }

    /**
     * Centers a single stamp horizontally inside a stampSize-wide area that starts at 0.
     */
    private static int[] computeStampOffset(StampView stamp, float stampSize) {
        Bitmap bmp = stamp.getModel().getLayerBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        // w / 2 is integer division. With stampSize 100 and a 61-pixel-wide bitmap, dx = (int)(50
        // - 30) = 20. A bitmap wider than stampSize gives a negative dx.
        int dx = (int) (stampSize / 2f - w / 2);
        // There is no vertical centering, because computePositions already steps each slot by the
        // layer's bounds height.
        int dy = 0;
        return new int[] {dx, dy};
    }

    /**
     * Moves each visible stamp to its computed position in the vertical stack.
     */
    private static void layoutStampsIn(SparseArray<StampView> stampViews, Rect region,
                                      Point editOffset, float stampSize) {
        // Any exception, such as one from a null layer bitmap, ends the pass quietly. Stamps moved
        // before the exception keep their new positions.
        try {
            HashMap<Integer, PointF> result = computePositions(stampViews, region, editOffset);
            // The keys are copied into a TreeSet so stamps move in ascending show-index order.
            for (Integer showIdx : new TreeSet<Integer>(result.keySet())) {
                StampView view = findByShowIndex(stampViews, showIdx);
                if (view == null) {
                    continue;
                }
                final int[] ofs = computeStampOffset(view, stampSize);
                // The final point is the stacked slot plus the horizontal centering offset.
                view.moveTo(new Point((int) (ofs[0] + result.get(showIdx).x),
                        ofs[1] + (int) result.get(showIdx).y));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the position that would be assigned to the StampView at toShowIndex.
     */
    public PointF getPositionFor(Rect region, Point editOffset, int toShowIndex, float stampSize) {
        // Precondition: toShowIndex must belong to a visible stamp whose view carries that show
        // index. Otherwise a null lookup makes this call throw.
        HashMap<Integer, PointF> pos = computePositions(stamps, region, editOffset);
        int[] ofs = computeStampOffset(findByShowIndex(stamps, toShowIndex), stampSize);
        PointF target = pos.get(toShowIndex);
        return new PointF(target.x + ofs[0], target.y + ofs[1]);
    }

    private static HashMap<Integer, PointF> computePositions(SparseArray<StampView> stampViews, Rect region,
                                                                    Point editOffset) {
        if (editOffset == null) {
            // The default point is (right, top). Rect.contains treats right as exclusive, so this
            // point is never inside the region, and the first stamp falls back to the region's
            // top-left corner.
            editOffset = new Point(region.right, region.top);
        }
        HashMap<Integer, Float> sizes = new HashMap<>();
        for (int ss = 0; ss < stampViews.size(); ss++) {
            StampView sv = stampViews.valueAt(ss);
            if (sv == null) {
                continue;
            }
            if (sv.hasStamp()) {
                // Stamps that share a show index overwrite each other here, and the one with the
                // higher key wins.
                sizes.put(sv.getShowIndex(), (float) sv.getModel().getBounds().height());
            }
        }

        SortedSet<Integer> showIndexes = new TreeSet<>(sizes.keySet());
        HashMap<Integer, PointF> positions = new HashMap<>();
        // Example: region (0,0,200,500), edit point (50,100), heights 120 for show index 0 and 80
        // for show index 1. Slot 0 is (50,100), slot 1 is (50,220) and slot 2 is (50,300).
        for (int showIndex : showIndexes) {
            if (showIndex == 0) {
                Point p = new Point(0, 0);
                if (region.contains(editOffset.x, editOffset.y)) {
                    p.set(editOffset.x, editOffset.y);
                } else {
                    p.set(region.left, region.top);
                }
                positions.put(showIndex, new PointF(p.x, p.y));
            } else {
                // Each slot sits under the previous one, lowered by that stamp's height. If the
                // previous show index is absent, both y and x become 0. For example, with indexes
                // 0 and 2 only, index 2 goes to (0,0) when that point lies in the region, and to
                // the region's top-left otherwise.
                Float w = sizes.get(showIndex - 1);
                PointF last = positions.get(showIndex - 1);
                if (last == null) {
                    last = new PointF(0, 0);
                }
                float y = w == null ? 0 : last.y + w;
                // A slot at or past the bottom edge restarts at the region's top-left, so overflow
                // stamps overlap there instead of extending below the region.
                if (region.contains((int) last.x, (int) y)) {
                    positions.put(showIndex, new PointF(last.x, y));
                } else {
                    positions.put(showIndex, new PointF(region.left, region.top));
                }
            }
        }
        return positions;
    }

    public void shiftStamps(int deltaX, int deltaY) {
        for (int i = 0; i < stamps.size(); i++) {
            StampView sv = stamps.valueAt(i);
            if (sv == null) {
                continue;
            }
            // offsetBy moves only flipped layers, so hidden stamps keep their coordinates.
            sv.offsetBy(deltaX, deltaY);
        }
    }

    public List<SavingStamp> collectSavingStamps() {
        List<SavingStamp> out = new ArrayList<>();
        for (int i = 0; i < stamps.size(); i++) {
            StampView sv = stamps.valueAt(i);
            if (sv == null) {
                continue;
            }
            // Hidden stamps are left out, so they stay hidden after restoreStamps.
            if (!sv.hasStamp()) {
                continue;
            }
            StampLayer layer = sv.getModel();
            if (layer == null) {
                continue;
            }
            // Records the index, the show index and the layer point of each visible stamp.
            out.add(new SavingStamp(sv.getPosition(), sv.getShowIndex(), layer.getPoint()));
        }
        return out;
    }

    public SparseArray<SavingStamp> saveState() {
        List<SavingStamp> list = collectSavingStamps();
        SparseArray<SavingStamp> state = new SparseArray<>();
        for (SavingStamp s : list) {
            // Keyed by each entry's position, so entries that share a position collapse to the
            // last one.
            state.put(s.position, s);
        }
        return state;
    }

    public void restoreStamps(SparseArray<SavingStamp> saved) {
        // Reset all
        for (int i = 0; i < stamps.size(); i++) {
            StampView sv = stamps.valueAt(i);
            if (sv == null || sv.getModel() == null) {
                continue;
            }
            // Hides every stamp first, so only the stamps present in saved end up visible.
            sv.getModel().setFlipped(false);
        }

        for (int i = 0; i < saved.size(); i++) {
            SavingStamp s = saved.valueAt(i);
            // The saved position is used as the array key, and saved entries with no view at that
            // key are skipped.
            StampView sv = stamps.get(s.position);
            if (sv == null) {
                continue;
            }
            sv.restore(s);
        }
    }
}
