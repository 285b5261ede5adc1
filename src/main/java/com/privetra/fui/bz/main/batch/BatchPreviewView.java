/*
 * Shows a strip of thumbnails for the batch images stored in the hosting activity's intent, and
 * hands the full decoded bitmap of a picked image to a PreviewListener. attachTo adds the strip to
 * a parent layout. Attaching to the window then builds a new BatchPreviewAdapter, writes thumbnail
 * PNGs into the batch thumbnail directory on a computation thread, and fills the adapter on the
 * main thread. Full bitmaps are cached in a SparseArray keyed by item index; loadBitmap,
 * restoreCached and cacheBitmap are synchronized on the view. Detaching recycles the cache and
 * deletes the thumbnail directory. saveThumbnail writes a replacement thumbnail for one index and
 * removes its older files.
 */
package com.privetra.fui.bz.main.batch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bz.bundle.util.IndexedBitmap;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class BatchPreviewView extends RecyclerView {

    private PreviewListener listener;
    /**
     * topOffset is previewHeight minus 2dp; setVerticalPosition subtracts it, so the strip's top
     * sits 58dp above the given y.
     */
    private final int previewHeight = UiUtils.dpToPxInt(60);
    private final int topOffset = previewHeight - UiUtils.dpToPxInt(2);
    /**
     * Edge length in pixels of the box that saved thumbnails are scaled to fit.
     */
    private final int thumbSize = UiUtils.dpToPxInt(50);
    private final String thumbPrefix = "thumb";
    /**
     * Keyed by PickedImage.index, not by adapter position; holds only bitmaps that passed
     * BitmapUtils.isBitmapUsable.
     */
    private final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A nonzero state (dragging or settling) turns on the adapter's slide animation, and
            // the idle state 0 turns it off.
            super.onScrollStateChanged(recyclerView, newState);
            ((BatchPreviewAdapter) recyclerView.getAdapter()).setCheckVisible(newState != 0);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Leftward scroll movement (negative dx) selects the left animation for newly bound
            // items.
            super.onScrolled(recyclerView, dx, dy);
            ((BatchPreviewAdapter) recyclerView.getAdapter()).setSlideLeft(dx < 0);
        }
    };

    public BatchPreviewView(Context context) {
        super(context);
    }

    public BatchPreviewView setListener(PreviewListener listener) {
        this.listener = listener;
        return this;
    }

    public int getItemRotation(ViewGroup pp, int index) {
        // Finds the strip by its id inside pp and returns 34 when pp is null, the index is
        // negative, or no BatchPreviewAdapter is found there.
        if (pp == null || index < 0) {
            return 34;
        }
        View v = pp.findViewById(R.id.main_batch_preview);
        if (!(v instanceof RecyclerView)) {
            return 34;
        }
        RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
        if (!(a instanceof BatchPreviewAdapter)) {
            return 34;
        }
        return ((BatchPreviewAdapter) a).getItemRotation(index);
    }

    public void attachTo(ViewGroup pp) {
        // The fixed id set here is what getItemRotation, updateThumbnail and setVerticalPosition
        // look up later. The strip stays hidden until updateAdapter shows it, and width -2 is
        // WRAP_CONTENT.
        setBackgroundResource(com.privetra.fui.R.drawable.batch_panel);
        setId(R.id.main_batch_preview);
        setVisibility(GONE);//default
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, previewHeight);
        lp.rightMargin = lp.leftMargin = UiUtils.dpToPxInt(1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pp.addView(this, lp);
        LinearLayoutManager lm = new LinearLayoutManager(pp.getContext());
        // horizontal orientation
        lm.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(lm);
        // The stamp hint check runs once, 1000 ms after attachTo.
        postDelayed(this::runDelayedStart, 1000);
    }

    private void runDelayedStart() {
        requestStampSignature();
    }

    private void requestStampSignature() {
        // Shows the PayDialog only when UsageCounter lets the StampSignatureHint key be used now.
        if (!UsageCounter.tryConsumeNow(UsageCounter.UsageKey.StampSignatureHint)) {
            return;
        }
        PayDialog.getInstance().show(getContext(), 10000);
    }

    /**
     * The adapter is created on every attach, so the items and the selection subject do not
     * survive detach and reattach. Thumbnails are decoded off the main thread, then the items are
     * handed to the adapter on the main thread and the strip shows.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final BatchPreviewAdapter adapter = new BatchPreviewAdapter();
        setAdapter(adapter);
        // The subscription is not stored. Each click decodes the image through dispatchPick on the
        // thread that emits, which is the click's main thread.
        adapter.getSelectionSubject()
                .doOnNext(this::loadSelectedImage)
                .subscribe();
        // The view's context must be an Activity, because it is cast to read the intent.
        final List<PickedImage> iis = getItemsFromIntent(((Activity) getContext()).getIntent());
        // Thumbnails are built on a computation thread, then the listener is asked on the main
        // thread whether to show the strip, and errors are only logged.
        Observable.just(this)
                .map(v -> resolveThumbnails(iis, v))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(v -> checkListenerEnabled(v))
                .filter(BatchPreviewView::isPresentFlag)
                .subscribe(v -> updateAdapter(adapter, iis, v), BatchPreviewView::logFailure);
        // register the scroll listener
        addOnScrollListener(scrollListener);
    }

    private void loadSelectedImage(PickedImage image) {
        dispatchPick(getContext(), false, image);
    }

    /**
     * The view argument is ignored. The same PickedImage objects come back with thumbUri filled
     * in.
     */
    private List resolveThumbnails(List iis, View v) {
        return buildThumbnails(getContext(), iis);
    }

    private Boolean checkListenerEnabled(List iis) {
        return listener.isEnabled();
    }

    private static boolean isPresentFlag(Boolean flag) {
        return flag != null;
    }

    private void updateAdapter(BatchPreviewAdapter adapter, List iis, Boolean v) {
        adapter.setItems(iis);
        // Only setItems and this visibility change happen on the main thread after loading.
        setVisibility(v ? VISIBLE : GONE);
    }

    private static void logFailure(Throwable th) {
        UiUtils.logThrowable(th);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregister the scroll listener
        removeOnScrollListener(scrollListener);
        // The cache and thumbnail files are dropped on detach; the next attach rebuilds the
        // thumbnails from the intent.
        clearCache();
        clearThumbDir(getContext());
    }

    /**
     * On a cache miss, the URI is found by item index in the intent and decoded at full size.
     * Failed decodes are not cached, so they are tried again on the next call, and the possibly
     * unusable bitmap is still returned.
     */
    private synchronized Bitmap loadBitmap(Context context, int idx) {
        Bitmap bitmap = bitmapCache.get(idx);
        if (bitmap == null) {
            Uri uri = findItemUri(context, idx);
            bitmap = decodeSampled(context, uri);
            if (BitmapUtils.isBitmapUsable(bitmap)) {
                bitmapCache.put(idx, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void restoreCached(IndexedBitmap cached) {
        // A null entry is ignored; otherwise its bitmap replaces any cached one with the same
        // index if usable.
        if (cached == null) {
            return;
        }
        cacheBitmap(cached.getIndex(), cached.getBitmap());
    }

    public synchronized void cacheBitmap(int index, Bitmap bitmap) {
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return;
        }
        bitmapCache.put(index, bitmap);
    }

    private void clearCache() {
        // Each cached bitmap is recycled through BitmapUtils before the map is emptied.
        for (int i = 0; i < bitmapCache.size(); i++) {
            BitmapUtils.recycleBitmap(bitmapCache.valueAt(i));
        }
        bitmapCache.clear();
    }

    void clearThumbDir(Context context) {
        File dir = UiUtils.getBatchThumbnailDir(context);
        FileUtils.deleteRecursively(dir);
    }

    public void saveThumbnail(Context context, ViewGroup pp, int idx, Bitmap thumbBitmap, int itemRotation) {
        // The save and the pruning both run on the computation thread; a null file, from an
        // unusable bitmap, stops the chain, and only the adapter update runs on the main thread.
        Observable.just(context)
                .map(cc -> saveThumbnailFile(context, idx, thumbBitmap, cc))
                .subscribeOn(Schedulers.computation())
                .filter(BatchPreviewView::isPresentFile)
                .map(file -> keepOnlyThumb(context, idx, file))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> notifyThumbSaved(pp, idx, itemRotation, file), BatchPreviewView::logError);
    }

    private File saveThumbnailFile(Context context, int idx, Bitmap thumbBitmap, Context cc) {
        return saveScaledBitmap(context, idx, thumbBitmap);
    }

    private File keepOnlyThumb(Context context, int idx, File file) {
        return pruneOldThumbs(context, idx, file);
    }

    private void notifyThumbSaved(ViewGroup pp, int idx, int itemRotation, File sf) {
        updateThumbnail(pp, idx, Uri.fromFile(sf), itemRotation);
    }

    private static boolean isPresentFile(File file) {
        return file != null;
    }

    private static void logError(Throwable th) {
        UiUtils.logThrowable(th);
    }

    /**
     * Thumbnail names are "thumb" + index + "_" + timestamp + ".png", and the text before the
     * first "_" must match exactly. For index 3, "thumb3_…" files are deleted but "thumb31_…"
     * files are kept, and the file just saved is skipped.
     */
    private File pruneOldThumbs(Context context, int idx, File sf) {
        File dir = UiUtils.getBatchThumbnailDir(context);
        if (dir != null && dir.listFiles() != null) {
            String targetPrefix = thumbPrefix + idx;
            for (File pl : dir.listFiles()) {
                String na = pl.getName();
                String[] all = na.split("_");
                if (all.length < 1) {
                    continue;
                }
                if (!all[0].equals(targetPrefix)) {
                    continue;
                }
                if (na.equals(sf.getName())) {
                    continue;
                }
                FileUtils.deleteUriFile(null, pl.getAbsolutePath());
            }
        }
        return sf;
    }

    private File thumbFile(Context context, int idx) {
        File dir = UiUtils.getBatchThumbnailDir(context);
        // Two calls for the same index share a name only if nowTimestamp returns the same value.
        return new File(dir, thumbPrefix + idx + "_" + TimeUtils.nowTimestamp() + ".png");
    }

    private List<PickedImage> buildThumbnails(Context context, List<PickedImage> iis) {
        // The whole directory is emptied first, so thumbnails from an earlier run do not stay
        // behind.
        clearThumbDir(context);
        for (PickedImage ii : iis) {
            Uri source = ii.uri;
            // Keyed by ii.index, so file names match what pruneOldThumbs later expects for that
            // item.
            ii.thumbUri = createThumbnailUri(context, ii.index, source);
        }
        return iis;
    }

    private Uri createThumbnailUri(Context context, int idx, Uri source) {
        try {
            // Any exception or unusable decode leaves thumbUri null, and the adapter then shows
            // its loading drawable.
            Bitmap big = BitmapCropper.decodeBitmap(context, source, thumbSize, 1);
            if (!BitmapUtils.isBitmapUsable(big)) {
                return null;
            }
            File sf = thumbFile(context, idx);
            BitmapUtils.saveMediumQuality(sf, Bitmap.CompressFormat.PNG, big);
            // The decoded bitmap is recycled right after the PNG is written; only the file URI is
            // kept.
            BitmapUtils.recycleBitmap(big);
            return Uri.fromFile(sf);
        } catch (Exception e) {
            // no thumbnail on failure
        }
        return null;
    }

    private File saveScaledBitmap(Context context, int idx, Bitmap big) {
        if (!BitmapUtils.isBitmapUsable(big)) {
            return null;
        }
        File dir = UiUtils.getBatchThumbnailDir(context);
        File sf = new File(dir, thumbPrefix + idx + "_" + TimeUtils.nowTimestamp() + ".png");
        float ratio;
        Bitmap target;
        // One factor for both axes keeps the aspect ratio and fits the whole image into the
        // thumbSize box, scaling up as well as down. For example, with thumbSize 150px a 600x300
        // bitmap gets min(0.25, 0.5) = 0.25 and becomes 150x75, and a 100x50 bitmap gets 1.5 and
        // also becomes 150x75.
        float m = Math.min(thumbSize / (float) big.getWidth(),
                thumbSize / (float) big.getHeight());
        ratio = m;
        target = BitmapUtils.scaleBitmapBy(big, ratio, ratio);
        BitmapUtils.saveMediumQuality(sf, Bitmap.CompressFormat.PNG, target);
        // The caller's bitmap is recycled here too, so it must not be drawn after saveThumbnail is
        // called.
        BitmapUtils.recycleBitmap(big);
        BitmapUtils.recycleBitmap(target);
        return sf;
    }

    boolean updateThumbnail(ViewGroup pp, int idx, Uri thumbUri, int position) {
        // Returns false only when the strip or its adapter cannot be found; true means the item
        // data was updated, even when no holder is on screen.
        if (pp == null || idx < 0) {
            return false;
        }
        View v = pp.findViewById(R.id.main_batch_preview);
        if (!(v instanceof RecyclerView)) {
            return false;
        }
        RecyclerView pl = (RecyclerView) v;
        RecyclerView.Adapter a = pl.getAdapter();
        if (!(a instanceof BatchPreviewAdapter)) {
            return false;
        }
        // The holder is null when the item is not laid out, and updateItem then changes only the
        // data.
        BatchPreviewAdapter adapter = (BatchPreviewAdapter) a;
        // view holder of the item at idx
        BatchPreviewAdapter.ItemHolder h = (BatchPreviewAdapter.ItemHolder) pl.findViewHolderForAdapterPosition(idx);
        adapter.updateItem(h, idx, thumbUri, position);
        return true;
    }

    private void dispatchPick(Context context, boolean fromIntent, PickedImage image) {
        // Without a listener, nothing is decoded or shown.
        if (listener == null) {
            return;
        }
        // The full bitmap is looked up by the image's index through the cache, not by its adapter
        // position.
        Bitmap raw = loadBitmap(context, image.index);
        if (!BitmapUtils.isBitmapUsable(raw)) {
            UiUtils.showLongToastRes(R.string.bad_image_selected);
            return;
        }
        CropParcel parcel = null;
        // Only picks from the intent get a CropParcel, built with a default ColorScheme and
        // rotation normalized from 0; clicks in the strip pass null.
        if (fromIntent) {
            ColorScheme scheme = new ColorScheme();
            int rotation = UiUtils.normalizeRotation(0);
            parcel = new CropParcel(scheme, rotation, null, null);
        }
        PreviewListener pl = listener;
        if (pl != null) {
            pl.onPicked(image.index, image.uri, raw, parcel);
        }
    }

    private Uri findItemUri(Context context, int i) {
        // The items are read from the intent again on every call and matched by index field. An
        // index that is not found throws a RuntimeException.
        List<PickedImage> existing = getItemsFromIntent(((Activity) context).getIntent());
        for (PickedImage ii : existing) {
            if (ii.index != i) {
                continue;
            }
            return ii.uri;
        }
        throw new RuntimeException("UN-found for:" + i);
    }

    public static Bitmap decodeSampled(Context context, Uri uri) {
        try {
            // Any decode exception becomes null, and callers check the result with isBitmapUsable.
            return BitmapCropper.decodeBitmap(context, uri, -1, 1);
        } catch (Exception e) {
            return null;
        }
    }

    public void setVerticalPosition(View root, int vertical) {
        View v = root.findViewById(R.id.main_batch_preview);
        if (v == null) {
            return;
        }
        // The strip must have RelativeLayout params, as attachTo sets, because of this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.topMargin = vertical - topOffset;
        v.setLayoutParams(lp);
    }

    public void selectFromIntent(Context context, Intent intent) {
        List<PickedImage> items = getItemsFromIntent(intent);
        // The intent must hold at least one image; the first one is marked selected and dispatched
        // with a crop parcel.
        PickedImage first = items.get(0);
        first.isSelected = true;
        dispatchPick(context, true, first);
    }

    public static List<PickedImage> getItemsFromIntent(Intent intent) {
        return HintAndMenuHelper.getBatchImages(intent);
    }

    /**
     * onPicked gets the item index, its source URI, the decoded full bitmap and a parcel that is
     * non-null only for picks from the intent. isEnabled decides whether the strip becomes visible
     * after loading.
     */
    public interface PreviewListener {
        void onPicked(int index, Uri uri, Bitmap raw, CropParcel parcel);

        boolean isEnabled();
    }
}
