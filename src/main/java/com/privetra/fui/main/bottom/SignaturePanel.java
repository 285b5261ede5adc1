/*
 * Builds a self-inflated panel, hidden at first, with a color bar, a scale seek bar, five toggle
 * buttons and two draggable sticker slots. Control changes go to an EditorController set through
 * setProcessCallback; until one is set, every handler returns without acting. Sticker slots 6 and
 * 7 are filled from files in the stickers directory by a posted runnable, and later through
 * onStickerFile and onStickerRemoved. The color bar's progress is restored from PrefStore at setup
 * and saved back on detach.
 */
package com.privetra.fui.main.bottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.callback.EditorController;
import com.privetra.fui.bz.callback.seekbar.SeekBarListener;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.ColorSeekBar;
import com.privetra.fui.widget.dragsquare.DragItemCallback;
import com.privetra.fui.widget.dragsquare.DraggableItemView;

import java.io.File;

public class SignaturePanel extends RelativeLayout {

    private final int maxWidth = 100;
    private ColorSeekBar colorSeekBar;
    private SeekBar seekBar;
    private EditorController callback;
    /**
     * Slot for sticker position 6.
     */
    private DraggableItemView sticker0;
    /**
     * Slot for sticker position 7.
     */
    private DraggableItemView sticker1;

    public SignaturePanel(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates with attach set to true, so the panel itself is the parent of the layout's
        // views.
        LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_sticker_panel, this, true);
        setClickable(true);
        setVisibility(GONE);

        colorSeekBar = findViewById(R.id.signature_color);
        seekBar = findViewById(R.id.logo_scale);
        sticker0 = findViewById(R.id.sticker_0);
        sticker1 = findViewById(R.id.sticker_1);

        // File loading is put on the view's message queue and does not run during construction.
        post(() -> loadStickersLater(context));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getCallback() == null) {
                    return;
                }
                // Maps progress linearly to a scale factor: progress 0 gives 0.3, 50 gives 50 *
                // 1.7 / 100 + 0.3 = 1.15, and 100 gives 2.0.
                float deg = seekBar.getProgress() * 1.7f / 100F + 0.3F;
                getCallback().applyScale(deg);
            }
        });
        setupColorBar();
        setupTypefaceToggle();
        setupDirectionToggle();
        setupVisibilityToggle();
        setupSizeToggle();
        setupBgToggle();
    }

    private void loadStickersLater(Context context) {
        loadStickerFiles(context);
    }

    /**
     * Makes the five toggles square. The side is two thirds of the smaller of a third of the
     * height and the width left after 1.5 heights, split five ways. For 1000 x 150: 150 / 3 = 50,
     * (1000 - 225) / 5 = 155, so the side is 50 * 2 / 3, about 33. A side below 1 px, as when the
     * width is too small, changes nothing.
     */
    private void resizeSwitches(int width, int height) {
        int[] ids = {R.id.switch_signature_visibility, R.id.switch_signature_typeface,
                R.id.switch_signature_direction, R.id.switch_signature_size, R.id.switch_signature_bg};

        float requiredHeight = height / 3.0f;
        float requiredWidthByCount = (width - height * 1.5f) / ids.length;

        final float defaultSize = 2 / 3.0f;
        float size = Math.min(requiredHeight, requiredWidthByCount) * defaultSize;
        if (size < 1) {
            return;
        }

        for (int id : ids) {
            View v = findViewById(id);
            // Toggles missing from the layout are skipped.
            if (v == null) {
                continue;
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null) {
                params.height = params.width = (int) size;
                v.setLayoutParams(params);
            }
        }
    }

    private void setupColorBar() {
        getColorSeekBar().setOnColorChangeListener((color, start, resId, queryPrefix) -> onColorChanged(color, start, resId, queryPrefix));
        // Restores the saved progress and notifies the listener. During construction no callback
        // is set yet, so that notification is dropped in onColorChanged.
        getColorSeekBar().setProgressAndNotify(PrefStore.getSignatureColorProgress(getContext()));
    }

    private void onColorChanged(int color, boolean start, int resId, int queryPrefix) {
        if (getCallback() == null) {
            return;
        }
        // Passes the color and the bar's two extra values to clamp; the start flag is not
        // forwarded.
        getCallback().clamp(color, resId, queryPrefix);
    }

    /**
     * Takes the panel's size: it resizes the toggles, gives each sticker slot half the height, and
     * sets the stickers container's width to that same half.
     */
    public void layoutStickers(int width, int height) {
        resizeSwitches(width, height);
        int size = height / 2;
        sticker0.setStickers(size);
        sticker1.setStickers(size);

        View stickers = findViewById(R.id.stickers);
        if (stickers == null) {
            return;
        }
        ViewGroup.LayoutParams params = stickers.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = size;
        stickers.setLayoutParams(params);
    }

    private void setupVisibilityToggle() {
        TextView toggler = findViewById(R.id.switch_signature_visibility);
        toggler.setTag(R.id.track_ignore_tag, true);
        toggler.setOnClickListener(v -> updateToggleText(toggler, v));
    }

    /**
     * Shows "＋" when the callback's progress is 1 and "X" when it is 0; any other value leaves the
     * text unchanged. Only the label changes here, and no call is forwarded.
     */
    private void updateToggleText(TextView toggler, View v) {
        if (getCallback() == null) {
            return;
        }
        int progress = getCallback().getProgress();
        if (progress == 1) {
            toggler.setText("＋");
        } else if (progress == 0) {
            toggler.setText("X");
        }
    }

    /**
     * Each of these toggles only forwards a click to one EditorController method: direction to
     * onCancel, size to onReset, background to onEnd and typeface to onBegin.
     */
    private void setupDirectionToggle() {
        View toggler = findViewById(R.id.switch_signature_direction);
        toggler.setTag(R.id.track_ignore_tag, true);
        toggler.setOnClickListener(v -> onDirectionClick(v));
    }

    private void onDirectionClick(View v) {
        if (getCallback() == null) {
            return;
        }
        getCallback().onCancel();
    }

    private void setupSizeToggle() {
        View toggler = findViewById(R.id.switch_signature_size);
        toggler.setTag(R.id.track_ignore_tag, true);
        toggler.setOnClickListener(v -> onSizeClick(v));
    }

    private void onSizeClick(View v) {
        if (getCallback() == null) {
            return;
        }
        getCallback().onReset();
    }

    private void setupBgToggle() {
        View toggler = findViewById(R.id.switch_signature_bg);
        toggler.setTag(R.id.track_ignore_tag, true);
        toggler.setOnClickListener(v -> onBgClick(v));
    }

    private void onBgClick(View v) {
        if (getCallback() == null) {
            return;
        }
        getCallback().onEnd();
    }

    private void setupTypefaceToggle() {
        View toggler = findViewById(R.id.switch_signature_typeface);
        toggler.setTag(R.id.track_ignore_tag, true);
        toggler.setOnClickListener(v -> onTypefaceClick(v));
    }

    private void onTypefaceClick(View v) {
        if (getCallback() == null) {
            return;
        }
        getCallback().onBegin();
    }

    /**
     * Until this is called, every control on the panel does nothing.
     */
    public void setProcessCallback(EditorController cb) {
        this.callback = cb;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the color bar's progress so the next setupColorBar restores it.
        PrefStore.setSignatureColorProgress(getContext(), getColorSeekBar().getProgress());
    }

    /**
     * Assigns the slots positions 6 and 7, the same indices used for sticker files and updates.
     */
    public void setStickerPositions() {
        sticker0.setPosition(6);
        sticker1.setPosition(7);
    }

    public void setCallback(DragItemCallback callback) {
        sticker0.setDragItemCallback(callback);
        sticker1.setDragItemCallback(callback);
    }

    /**
     * Expects names with a number after the first underscore, so "sticker_6" fills slot 6, and
     * numbers other than 6 and 7 are ignored. A name with no underscore or with non-numeric text
     * there throws, and that file is logged and deleted.
     */
    private void loadStickerFiles(Context context) {
        File dir = UiUtils.getStickersDir(context);
        // File.listFiles returns null when the directory is missing or cannot be read; the loop
        // below lists it a second time.
        if (dir.listFiles() == null) {
            return;
        }
        for (File file : dir.listFiles()) {
            String name = file.getName();
            try {
                int index = Integer.parseInt(name.split("_")[1]);
                switch (index) {
                    case 6:
                        sticker0.setImagePath(file.getAbsolutePath());
                        break;
                    case 7:
                        sticker1.setImagePath(file.getAbsolutePath());
                        break;
                }
            } catch (Exception ex) {
                Logger.log("FrameStudio", "Un-expected file:" + file);
                FileUtils.deleteUriFile(null, file.getAbsolutePath());
            }
        }
    }

    /**
     * Indices other than 6 and 7 are ignored; always returns true.
     */
    public boolean onStickerFile(int index, String filePath) {
        switch (index) {
            case 6:
                sticker0.setImagePath(filePath);
                break;
            case 7:
                sticker1.setImagePath(filePath);
                break;
        }
        return true;
    }

    /**
     * The file is deleted even when the index matches neither slot.
     */
    public void onStickerRemoved(int index, String file) {
        switch (index) {
            case 6:
                sticker0.clearImage();
                break;
            case 7:
                sticker1.clearImage();
                break;
        }
        FileUtils.deleteUriFile(getContext(), file);
    }

    /**
     * True if either slot holds an image; a null slot counts as empty.
     */
    public boolean hasStickerContent() {
        boolean hasContent = false;
        if (this.sticker0 != null) {
            hasContent |= this.sticker0.hasImage();
        }
        if (this.sticker1 != null) {
            hasContent |= this.sticker1.hasImage();
        }
        return hasContent;
    }

    private ColorSeekBar getColorSeekBar() {
        return colorSeekBar;
    }

    private EditorController getCallback() {
        return this.callback;
    }
}
