/*
 * Owns the photo-adjustment filters. It builds one FilterItem per GPUImage filter, chains the
 * items' filters in order into one GPUImageFilterGroup, and feeds the items to a FilterAdapter in
 * the given RecyclerView while listening to its rows. While a seek bar is pressed, a GPUImageView
 * showing the original image through the group is laid over the photo and redrawn on each change.
 * On release the group is rendered off screen onto the original image, the result goes to the
 * ProcessCallback, and the preview is removed. init must run before the value methods, and press,
 * release and reset rely on a callback being set.
 */
package com.privetra.fui.photoedit.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.ValuePair;
import com.privetra.fui.main.bottom.BottomPanelView;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

class FilterController implements FilterAdapter.OnFilterListener {
    /**
     * Shared by the live preview and every off-screen render, and holds the items' own filter
     * instances in item order.
     */
    private final GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
    // Live preview, laid over the photo only while a seek bar is being dragged.
    private final GPUImageView gpuImageView
            = new GPUImageView(BaseApplication.getInstance());
    private FilterAdapter adapter;
    private List<FilterItem> items;
    private ProcessCallback callback;
    private Context context;

    void setCallback(ProcessCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns early, leaving adapter null, when there is no RecyclerView or no items. The context
     * is kept for the off-screen renders.
     */
    void init(Context context, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.items = createItems(context);
        if (AppUtils.isListEmpty(items)) {
            return;
        }
        this.context = context;
        this.addFilters(filterGroup, items);
        this.setupRecycler(context, recyclerView, items);
    }

    /**
     * xValues receives the values held before the change, then yValues are applied and the preview
     * is redrawn. For example, with the 15 items xValues ends up holding 15 doubles, and yValues
     * must hold no more than 15, because each index is looked up in items.
     */
    void applyValues(ValuePair valuePair) {
        if (valuePair == null) {
            return;
        }
        if (AppUtils.isListEmpty(items)) {
            return;
        }
        collectValues(valuePair.xValues);
        applyValueList(valuePair.yValues);
        gpuImageView.requestRender();
    }

    /**
     * Clears the caller's list and refills it in item order.
     */
    private void collectValues(List<Double> valueList) {
        valueList.clear();
        for (FilterItem item : items) {
            valueList.add(item.getValue());
        }
    }

    /**
     * A fresh empty list makes applyValueList fall back to every item's default.
     */
    void resetValues() {
        applyValueList(new ArrayList<>());
    }

    // An empty list is filled with the default values first.
    private void applyValueList(List<Double> valueList) {
        if (AppUtils.isListEmpty(valueList)) {
            for (int i = 0; i < items.size(); i++) {
                FilterItem item = items.get(i);
                valueList.add(item.getDefaultValue());
            }
        }
        // Values map to items by index: a shorter list leaves the later items unchanged, and a
        // longer one throws from items.get.
        for (int i = 0; i < valueList.size(); i++) {
            FilterItem item = items.get(i);
            item.setValue(valueList.get(i));
        }
        // Rebinding every row moves the seek bars and styles to the new values.
        adapter.notifyDataSetChanged();
    }

    private void setupRecycler(Context context, RecyclerView recyclerView, List<FilterItem> items) {
        if (AppUtils.isListEmpty(items)) {
            return;
        }
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);
        adapter = new FilterAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Existing filters are cleared first, so a second call does not duplicate them in the group.
     */
    private void addFilters(GPUImageFilterGroup filterGroup, List<FilterItem> items) {
        if (AppUtils.isListEmpty(items)) {
            return;
        }
        List<GPUImageFilter> filters = filterGroup.getFilters();
        filters.clear();
        for (FilterItem item : items) {
            filterGroup.addFilter(item.filter);
        }
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Fifteen items in a fixed order, which is also the order of the filter chain and of the rows.
     * A true third argument makes an item symmetric, with a -50..50 range.
     */
    private List<FilterItem> createItems(Context context) {
        List<FilterItem> items = new ArrayList<>();

        items.add(new FilterItem(R.string.f_gamma, new GPUImageGammaFilter(1.8f), true));
        items.add(new FilterItem(R.string.f_hls, new GPUImageHighlightShadowFilter(0f, 1f)));
        items.add(new FilterItem(R.string.f_vibrance, new GPUImageVibranceFilter(), true));
        items.add(new FilterItem(R.string.f_sharp, new GPUImageSharpenFilter()));
        items.add(new FilterItem(R.string.f_vignette, createVignetteFilter()));
        items.add(new FilterItem(R.string.f_satura, new GPUImageSaturationFilter(1.2f), true));
        items.add(new FilterItem(R.string.f_zb, new GPUImageZoomBlurFilter()));
        items.add(new FilterItem(R.string.f_bright, new GPUImageBrightnessFilter(1.5f), true));
        items.add(new FilterItem(R.string.f_contrast, new GPUImageContrastFilter(1.8f), true));
        items.add(new FilterItem(R.string.f_kuwahaha, new GPUImageKuwaharaFilter()));
        items.add(new FilterItem(R.string.f_lookup, createLookupFilter(context)));
        items.add(new FilterItem(R.string.f_wb, new GPUImageWhiteBalanceFilter(4000f, 0f)));
        items.add(new FilterItem(R.string.f_level, new GPUImageLevelsFilter(), false));
        items.add(new FilterItem(R.string.f_swirl, new GPUImageSwirlFilter(), true));
        items.add(new FilterItem(R.string.f_bd, new GPUImageBulgeDistortionFilter(), true));

        return items;
    }

    /**
     * Returns true only when the preview is newly added. It is skipped if it is already attached,
     * or if the callback is missing, not ready, or lacks a parent view, photo bounds or a usable
     * original image.
     */
    private boolean attachView() {
        if (gpuImageView.isAttachedToWindow()) {
            return false;
        }
        ProcessCallback callback = this.callback;
        if (callback == null) {
            return false;
        }
        if (!callback.isReady()) {
            return false;
        }
        ViewGroup filterCoverRoot = callback.getFilterCoverRoot();
        if (filterCoverRoot == null) {
            return false;
        }
        Rect photoRect = callback.getPhotoRect();
        if (photoRect == null) {
            return false;
        }
        Bitmap originImage = callback.getOriginImage();
        if (!BitmapUtils.isBitmapUsable(originImage)) {
            return false;
        }
        gpuImageView.setImage(originImage);
        filterCoverRoot.addView(gpuImageView);
        // The preview is sized to the photo bounds and offset by their top-left corner. For
        // example, bounds (40, 100, 1040, 900) give 1000 by 800 at left 40, top 100.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(photoRect.width(), photoRect.height());
        }
        lp.width = photoRect.width();
        lp.height = photoRect.height();
        lp.topMargin = photoRect.top;
        lp.leftMargin = photoRect.left;
        BottomPanelView.show(gpuImageView);
        return true;
    }

    /**
     * Removal is passed as the callback of BottomPanelView.hideThenRun, so the preview leaves the
     * root through that call rather than right away.
     */
    private void scheduleDetach() {
        if (!gpuImageView.isAttachedToWindow()) {
            return;
        }
        ViewGroup filterCoverRoot = callback.getFilterCoverRoot();
        if (filterCoverRoot == null) {
            return;
        }
        BottomPanelView.hideThenRun(gpuImageView, ()-> {
            detachFrom(filterCoverRoot);
        });
    }

    /**
     * Besides removing the view, this destroys the preview's filter and deletes its image.
     */
    private void detachFrom(ViewGroup filterCoverRoot) {
        filterCoverRoot.removeView(gpuImageView);
        gpuImageView.getFilter().destroy();
        gpuImageView.getGPUImage().deleteImage();
    }

    private GPUImageFilter createVignetteFilter() {
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                new float[] { 0.0f, 0.0f, 0.0f }, 0.0f, 1.2f);
    }

    /**
     * Needs a non-null context to decode the lookup bitmap from resources.
     */
    private GPUImageFilter createLookupFilter(Context context) {
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.lookup_amatorka);
        filter.setBitmap(bitmap);
        return filter;
    }

    /**
     * Reached through the reset button's posted task. It renders the whole group onto the original
     * image, not just the reset item, and hands the result to the callback.
     */
    @Override
    public void onFilterReset(FilterItem item, double value) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filterGroup);
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(callback.getOriginImage());
        callback.setBitmap(bitmap);
        gpuImage.deleteImage();
    }

    @Override
    public boolean onFilterPress(FilterItem item, double value) {
        return attachView();
    }

    @Override
    public void onFilterRelease(FilterItem item, double value) {
        if (callback == null) {
            return;
        }
        try {
            // The group rendered off screen becomes the new bitmap; failures are logged and the
            // preview is still removed.
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setFilter(filterGroup);
            Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(callback.getOriginImage());
            callback.setBitmap(bitmap);
            gpuImage.deleteImage();

        } catch (Exception e) {
            Logger.error("DemoApp", e, "");

        } finally {
            scheduleDetach();
        }
    }

    @Override
    public void onProgressChanged(double prog) {
        gpuImageView.requestRender();
    }
}
