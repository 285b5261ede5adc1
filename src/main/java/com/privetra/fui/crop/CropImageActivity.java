/*
 * Loads an image named by the launching intent, decodes it downsampled to fit texture and screen
 * limits with its EXIF rotation, shows it in a CropImageView with one crop overlay, and offers
 * aspect ratios or grids in a bottom panel. Setup runs onCreate, then loadFromIntent, readSource,
 * startCrop, a loading thread, and CropSetup on the main handler, which creates and selects the
 * overlay. Ratio clicks write aspectX/aspectY, initialRatio and gridRows/gridCols, and
 * computeCropRect reads them to place a centred crop box. Done either returns the crop through
 * CropHelper.cachedBitmap and a result intent, or, when the request code is 9163, saves the crop
 * as grid tiles in JPEG files. Several clip items also start a background task that writes
 * bordered PNG copies.
 */
package com.privetra.fui.crop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetra.fui.R;
import com.privetra.fui.loglib.CrashReporter;
import com.privetra.fui.loglib.Logger;
import com.privetra.fui.main.MainActivity;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.utils.AppUtils;
import com.privetra.fui.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class CropImageActivity extends BaseCropActivity {
    /**
     * Message codes for the handler field: 100 shows the saved-count toast, and 101 ends saving
     * mode and redraws the crop view.
     */
    private final int toastMessageWhat = 100;
    private final int invalidateMessageWhat = 101;


    private CropImageView cropView;
    private com.privetra.fui.widget.BottomRatioPanel ratioPanel;

    private CropSource cropSource;
    private CropOverlay selectedOverlay;

    /**
     * Incremented on each long press of Done and passed to AppUtils.nextRotation, so the overlay
     * rotation is derived from this counter rather than stored.
     */
    private int cycleIndex;
    private boolean saving;

    /**
     * EXIF rotation of the loaded image, set in readSource; applyOverlayCrop maps crop rectangles
     * back through it and the Done long press checks it.
     */
    private int rotationDegrees;
    private int aspectX;

    private int aspectY;
    /**
     * Fraction of each image side that the first crop box covers; the 0.9 default on a 1000x800
     * image gives a centred 900x720 box. Zero makes computeCropRect size the box from the aspect
     * instead.
     */
    private float initialRatio = 0.9f;
    private Uri outputUri;
    private boolean saveAsPng;
    private boolean keepRatio;
    private int sampleSize;
    /**
     * Cleared when the image comes from ClipData rather than the intent data URI; saveCrop then
     * also starts MainActivity with the result intent.
     */
    private boolean returnsResult = true;

    /**
     * Grid used by the tiled save in choose mode; with both at zero saveCrop finishes without
     * writing tiles.
     */
    private int gridRows;
    private int gridCols;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupWindow must run before setupViews, because requestWindowFeature only takes effect
        // before setContentView.
        super.onCreate(savedInstanceState);
        setupWindow();
        setupViews();
        loadFromIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        reloadFromIntent(intent);
    }

    /**
     * The old overlay and source are released only when exactly one overlay exists, which is the
     * state a finished CropSetup leaves; then the new intent is loaded.
     */
    private void reloadFromIntent(Intent intent) {
        if (cropView.overlays.size() == 1) {
            CropOverlay first = cropView.overlays.get(0);
            first.invalidate();
            cropView.overlays.clear();
            releaseCropSource(cropSource);
        }
        loadFromIntent(intent);
    }


    /**
     * A null source or an invalid bitmap, for example after a decode error that already set the
     * error result, ends the activity instead of showing an empty crop view.
     */
    private void loadFromIntent(Intent intent) {
        CropSource source = readSource(intent);
        if (source == null || !BitmapUtils.isValid(source.getBitmap())) {
            finish();
        } else {
            startCrop(source);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled; auto-repeats go straight to the
        // superclass. Back is consumed while saving so the activity cannot close mid-save, and a
        // NullPointerException from opening the options menu is swallowed.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isSaving()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    try {
                        super.openOptionsMenu();
                    } catch (NullPointerException ignore) {
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On KitKat and later this also clears the translucent status bar flag; requesting no title
     * only works because onCreate calls this before setContentView.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A one-shot listener that removes itself on the first layout after the change, and only
        // re-lays out the single overlay and repositions the panel when the view's width or height
        // actually changed.
        cropView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                cropView.removeOnLayoutChangeListener(this);

                boolean sizeChanged = (right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop);
                if (sizeChanged) {
                    if (cropView != null && cropView.overlays != null && cropView.overlays.size() == 1) {
                        cropView.overlays.get(0).relayout(cropView);
                    }
                    if (ratioPanel != null) {
                        ratioPanel.reposition();
                    }
                }
            }
        });

        // Runs at once, before that layout pass, using the screen width AppUtils reports.
        equalizeRatioWidths(ratioPanel);
    }

    /**
     * Sets each ratio item to the width from getRatioItemWidth, going from the first child and
     * stopping at the first one that already has that width, so later children are left as they
     * are.
     */
    private void equalizeRatioWidths(com.privetra.fui.widget.BottomRatioPanel panel) {
        if (panel != null) {
            LinearLayout layout = panel.getLayout();
            if (layout != null) {
                int itemWidth = getRatioItemWidth(layout.getChildCount());

                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);

                    if (child.getWidth() == itemWidth) {
                        break;
                    }

                    child.getLayoutParams().width = itemWidth;
                }
            }

        }
    }


    /**
     * Builds a fresh panel with one TextView per ratio, each tagged with its CropRatio so the
     * single shared click listener can read it back. Choose requests get the grid symbols and
     * others the aspect list; a panel without a layout is logged and null is returned.
     */
    private com.privetra.fui.widget.BottomRatioPanel createRatioPanel(final boolean isChooseRequest) {
        com.privetra.fui.widget.BottomRatioPanel _panel = new com.privetra.fui.widget.BottomRatioPanel(this.getApplicationContext());
        final LinearLayout layout = _panel.getLayout();

        if (layout != null) {
            CropRatio[] items;

            if (isChooseRequest) {
                items = getSymbolRatioItems();
            } else {
                items = getRatioItems();
            }

            // For 5 items on a 1080 px screen where 60 dp is 180 px, 5 times 180 is 900, which is
            // less than 1080, so each item becomes 216 px wide; the 13-item list keeps 180 px.
            final int itemWidth = getRatioItemWidth(items.length);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, (int) getResources().getDimension(R.dimen.crop_bottom_height));

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyRatio((CropRatio) v.getTag());
                }

                // "0" fixes no aspect, "1" fixes the image's own width and height as the aspect,
                // and "a:b" fixes a:b and zeroes initialRatio so the box is sized from the aspect.
                // In choose mode "a:b" also sets a columns and b rows, so "3:2" gives 3 columns
                // and 2 rows. Every overlay then gets a new centred rect.
                private void applyRatio(CropRatio ratio) {
                    boolean hasFixed = false;
                    ArrayList<CropOverlay> overlays = cropView.overlays;

                    if (overlays != null && !overlays.isEmpty()) {

                        String ratioLabel = ratio.getRatio();
                        String[] values = ratioLabel.split(":");
                        // When the intent has a positive value, it restores initialRatio on every
                        // click, so "0" and "1" fall back to it. Without the extra, after an "a:b"
                        // click initialRatio stays 0, and "0" then gives a square of the shorter
                        // image side.
                        float f1 = getIntent().getFloatExtra("initial_with_original_width_height_ratio", -1.0f);

                        if (f1 > 0) {
                            initialRatio = f1;
                        }

                        if (values.length == 2) {
                            initialRatio = 0f;
                            hasFixed = true;

                            if (isChooseRequest) {
                                // the ratio also gives the grid's rows and columns
                                gridRows = aspectY = Integer.parseInt(values[1]);
                                gridCols = aspectX = Integer.parseInt(values[0]);
                            } else {
                                gridRows = gridCols = 0;
                                aspectX = Integer.parseInt(values[0]);
                                aspectY = Integer.parseInt(values[1]);
                            }

                        } else if ("1".equals(values[0])) {
                            // With initialRatio still nonzero, the size comes from initialRatio,
                            // which already keeps the image proportions. With it at zero on a
                            // 1000x800 image, cropH becomes 800*800/1000 = 640, so the box is
                            // 800x640.
                            hasFixed = true;
                            aspectX = cropSource.getWidth();
                            aspectY = cropSource.getHeight();
                        }

                        applyCropToOverlays(overlays, cropSource, hasFixed, gridRows, gridCols);
                    }

                    // mark the chosen ratio as selected
                    for (int i = 0; i < items.length; i++) {
                        // The i-th child matches items[i] because the panel was built from this
                        // same array; a child is selected only if its ratio string equals the
                        // clicked one.
                        CropRatio item = items[i];
                        View view = layout.getChildAt(i);

                        view.setSelected(ratio.getRatio().equals(item.getRatio()));
                    }

                    // Colours are recomputed from the new crop only outside choose mode.
                    if (!isChooseRequest) {
                        requestColors(selectedOverlay, cropSource);
                    }
                }
            };

            // add child
            layout.removeAllViews();
            int count = items.length;
            for (int i = 0; i < count; i++) {
                CropRatio ratio = items[i];

                TextView text_view = new TextView(this);

                // The first child gets the left-edge background and every later child the middle
                // one; the last item has no background of its own.
                int bg_id = R.drawable.crop_ratio_item_left;
                if (layout.getChildCount() > 0) {
                    bg_id = R.drawable.crop_ratio_item_middle;
                }

                text_view.setOnClickListener(onClickListener);
                text_view.setLayoutParams(params);
                text_view.setGravity(Gravity.CENTER);
                text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                text_view.setText(ratio.getLabel());
                text_view.setTag(ratio);
                text_view.setBackgroundResource(bg_id);

                layout.addView(text_view);
            }

            selectDefaultRatio(layout, isChooseRequest);

        } else {
            Logger.log("FrameApp", "Ratio parent view null, CropRatioRootView will null either.");
            _panel = null;
        }

        return _panel;
    }

    /**
     * In choose mode the last item, "3:3", is selected and a 3x3 grid with a 3:3 aspect and zero
     * initialRatio is applied. If no overlay exists yet, only these fields change, and CropSetup
     * later uses them for the square box and applyGridToOverlays. Otherwise "Free" is marked
     * selected and the crop is left unchanged. Returns false for an empty layout.
     */
    private boolean selectDefaultRatio(LinearLayout layout, boolean isChooseRequest) {
        boolean success = true;
        if (layout.getChildCount() > 0) {
            if (isChooseRequest) {
                layout.getChildAt(layout.getChildCount() - 1).setSelected(true);

                gridCols = 3;
                gridRows = 3;
                aspectX = aspectY = 3;
                initialRatio = 0f;

                applyCropToOverlays(cropView.overlays, cropSource, true, gridRows, gridCols);
            } else {
                layout.getChildAt(0).setSelected(true);
            }

        } else {
            success = false;
        }

        return success;
    }

    /**
     * Each overlay gets its own rect from computeCropRect, centred on the image. While the
     * activity is finishing, computeCropRect returns null and that null is passed through as it
     * is.
     */
    private void applyCropToOverlays(ArrayList<CropOverlay> overlays, CropSource cropSource, boolean hasFixed, int gridRows, int gridCols) {
        for (CropOverlay overlay : overlays) {
            overlay.setCropRect(computeCropRect(cropSource, hasFixed), hasFixed, gridRows, gridCols);
            overlay.invalidate();
        }


    }

    /**
     * The first two keys, "0" and "1", are the special cases handled in applyRatio; all the others
     * are "a:b" pairs.
     */
    private CropRatio[] getRatioItems() {
        return new CropRatio[]{
                new CropRatio("0", "Free"),
                new CropRatio("1", "Fix"),
                new CropRatio("1:1", "1:1"),
                new CropRatio("3:2", "3:2"),
                new CropRatio("2:3", "2:3"),
                new CropRatio("4:3", "4:3"),
                new CropRatio("3:4", "3:4"),
                new CropRatio("5:4", "5:4"),
                new CropRatio("4:5", "4:5"),
                new CropRatio("5:7", "5:7"),
                new CropRatio("7:5", "7:5"),
                new CropRatio("16:9", "16:9"),
                new CropRatio("9:16", "9:16")
        };
    }

    /**
     * In choose mode each "a:b" key here is read as columns:rows.
     */
    private CropRatio[] getSymbolRatioItems() {
        return new CropRatio[]{
                new CropRatio("2:1", "··"),
                new CropRatio("3:1", "···"),
                new CropRatio("2:2", "∷"),
                new CropRatio("3:2", "∶∶∶"),
                new CropRatio("3:3", "▦")
        };
    }

    /**
     * Zero items give the full screen width. Otherwise items are 60 dp wide, stretched to an equal
     * share of the screen only when they would not fill it.
     */
    private int getRatioItemWidth(int childCount) {
        int itemWidth = 0;

        if (childCount < 1) {
            itemWidth = AppUtils.screenSize;

        } else {
            itemWidth = AppUtils.dp(60);

            if (itemWidth * childCount < AppUtils.screenSize) {
                itemWidth = Math.round((float) AppUtils.screenSize / childCount);
            }

        }

        return itemWidth;
    }


    /**
     * With animate the panel is dismissed if showing; without it the panel is only repositioned.
     * Returns false only when no panel exists.
     */
    public boolean hideRatioPanel(boolean animate) {
        boolean success = false;

        if (ratioPanel != null) {
            if (animate) {
                success = setRatioPanelVisible(false);
            } else {
                ratioPanel.reposition();
                success = true;
            }
        }

        return success;
    }

    /**
     * Returns true whenever a panel exists, even if it was already in the requested state.
     */
    private boolean setRatioPanelVisible(boolean visible) {
        boolean success = false;
        if (ratioPanel != null) {
            if (visible) {
                ratioPanel.show(findViewById(R.id.bottom_button), 1, 4, false);
            } else if (ratioPanel.isShowing()) {
                ratioPanel.dismiss();
            }
            success = true;
        }

        return success;
    }


    private void setupViews() {
        setContentView(R.layout.activity_crop);

        // Bitmaps the view releases are recycled through BitmapUtils, and the view can ask for
        // colours to be recomputed.
        cropView = (CropImageView) findViewById(R.id.crop_image);
        cropView.setCropImageActivity(this);
        cropView.setReleaser(new CropImageViewBase.Releaser() {
            @Override
            public void release(Bitmap bitmap) {
                BitmapUtils.recycle(bitmap);
            }
        });

        cropView.setImageGetter(new CropImageViewBase.ImageGetter() {
            @Override
            public void onRequest() {
                requestColors(selectedOverlay, cropSource);
            }
        });

        final Handler delayHandler = new Handler();
        // Polls colours every 50 ms from now on, because the overlay that requestColors needs is
        // only created later, asynchronously, by startCrop.
        postRetry(delayHandler, 50);

        // Which stub is inflated is decided once here; bindButtons then looks up the same ids
        // whichever stub was used.
        final boolean freshAnimate = AppUtils.isAnimationEnabled();
        final ViewStub normalStub = (ViewStub) findViewById(R.id.view_stub_bottom_button_normal);
        final ViewStub animatedStub = (ViewStub) findViewById(R.id.view_stub_bottom_button_animation);

        // Posted rather than run inline, so the button bar is inflated and bound only after
        // onCreate returns and the message queue reaches it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (freshAnimate) {
                    animatedStub.inflate();
                } else {
                    normalStub.inflate();
                }

                bindButtons();
            }

            private void bindButtons() {
                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is RESULT_CANCELED either way; a request code above 0 hands
                        // the rest to CropHelper.clearRequest, and otherwise the activity finishes
                        // itself.
                        runAfterAnimation(R.id.btn_cancel, new ActionCallback() {
                            @Override
                            public void onAction() {
                                setResult(RESULT_CANCELED);
                                int requestCode = getRequestCode();
                                if (requestCode > 0) {
                                    CropHelper.clearRequest(CropImageActivity.this, requestCode);
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                });

                // A long press opens the image picker with code 9164; a RESULT_OK reply reloads
                // the crop through onActivityResult.
                findViewById(R.id.btn_cancel).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        setResult(RESULT_CANCELED);
                        startActivityForResult(new Intent(CropImageActivity.this, ImagesPickerActivity.class), 9164);
                        return true;
                    }
                });

                findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving starts only after the button's animation delay; saveCrop itself
                        // ignores presses while a save is running.
                        runAfterAnimation(R.id.btn_done, new ActionCallback() {
                            @Override
                            public void onAction() {
                                saveCrop(cropSource);
                            }
                        });
                    }
                });

                findViewById(R.id.btn_center).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ratioPanel != null) {
                            setRatioPanelVisible(!ratioPanel.isShowing());
                        }
                    }
                });

                // Each long press steps the overlay rotation; for a Custom shape on an image with
                // EXIF rotation it steps twice. Colours are then recomputed and the ratio button
                // is shown or hidden by the shape.
                findViewById(R.id.btn_done).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (selectedOverlay != null) {
                            advanceRotation();
                            if (selectedOverlay.getShape() == CropShape.Custom && isRotated()) {
                                advanceRotation();
                            }

                            requestColors(selectedOverlay, cropSource);
                            updateButtons(selectedOverlay.getShape() == CropShape.Custom);
                            return true;
                        }
                        return false;
                    }

                    // Custom shapes hide the ratio button and its divider and put the panel away
                    // without animation; if either view is missing, nothing changes and false is
                    // returned.
                    private boolean updateButtons(boolean gone) {
                        int visibility = gone ? View.GONE : View.VISIBLE;
                        View _button = findViewById(R.id.btn_center);
                        View _divider = findViewById(R.id.can_hidden_divider);
                        if (_button != null && _divider != null) {
                            if (gone) {
                                hideRatioPanel(false);
                            }
                            _button.setVisibility(visibility);
                            _divider.setVisibility(visibility);
                            return true;
                        }
                        return false;
                    }

                    private boolean isRotated() {
                        return rotationDegrees % 360 != 0;
                    }

                    private void advanceRotation() {
                        cycleIndex++;
                        selectedOverlay.setRotation(AppUtils.nextRotation(cycleIndex));
                        selectedOverlay.invalidate();
                    }
                });

                // After 1.5 s both button animations play once with no callback, so nothing else
                // happens.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runAfterAnimation(R.id.btn_done, null);
                        runAfterAnimation(R.id.btn_cancel, null);
                    }
                }, 1500);
            }
        }, 0);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Puts the ratio panel away without animation before the activity leaves the foreground.
        hideRatioPanel(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        // Each start hides the panel from the last start and builds a new one, so the panel kind
        // follows the current request code.
        super.onStart();
        setRatioPanelVisible(false);
        ratioPanel = createRatioPanel(isChooseRequest());
    }


    /**
     * Polls every retryDelay ms until an overlay and valid crop exist and colours are requested;
     * it stops on success or once the activity is finishing or destroyed.
     */
    private void postRetry(final Handler handler, final int retryDelay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed() && !requestColors(selectedOverlay, cropSource)) {
                    postRetry(handler, retryDelay);
                }
            }
        }, retryDelay);


    }

    /**
     * Cropping needs a valid source bitmap, an overlay, and a crop rect that isEmptyRect accepts.
     */
    private boolean canCrop(CropOverlay overlay, CropSource cropSource) {
        return cropSource != null && BitmapUtils.isValid(cropSource.getBitmap()) && overlay != null
                && !isEmptyRect(overlay.getCropRect());
    }

    public CropResult colors = null;

    /**
     * Returns false when canCrop fails, so postRetry keeps polling. Otherwise it takes a preview
     * crop, which does not end the activity on a bad rect, and hands it to
     * BitmapUtils.computeColors; the callback stores the result in colors, which buildResultIntent
     * later puts in the result.
     */
    private boolean requestColors(CropOverlay overlay, CropSource cropSource) {
        if (!canCrop(overlay, cropSource)) {
            return false;
        }
        if (!overlay.isInitialized()) {
        }

        Bitmap cropped = cropToBitmap(cropSource, true, overlay);

        BitmapUtils.computeColors(cropped, true, new CropCallback() {
            @Override
            public void onResult(CropResult result) {
                colors = result;
            }
        });
        return true;
    }

    /**
     * If the button's drawable is Animatable it is started and the callback waits 400 ms,
     * otherwise 0 ms. The callback is always posted to a new Handler; a null callback only plays
     * the animation. Returns false when the lookup failed, for example when the view is not an
     * ImageView.
     */
    private boolean runAfterAnimation(int viewId, final ActionCallback callback) {
        int delay = 0;
        try {
            ImageView view = (ImageView) findViewById(viewId);
            Drawable drawable = view.getDrawable();

            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
                delay = 400;
            }

        } catch (Exception ex) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAction();
                    }
                }
            }, 0);

            return false;

        } catch (Throwable throwable) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAction();
                    }
                }
            }, 0);

            throw throwable;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAction();
                }
            }
        }, delay);

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful replies with these three request codes reload the image; others are
        // ignored.
        if (resultCode == RESULT_OK && (requestCode == 9162 || requestCode == 9163 || requestCode == 9164)) {
            reloadFromIntent(intent);
        }
    }

    /**
     * Reuses the result intent with all its extras, so MainActivity receives the same data a
     * calling activity would.
     */
    private void openMainActivity(Intent intent) {
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Missing keys come back as -1; readSource uses only positive values.
     */
    private int getIntExtra2(Bundle extras, String key) {
        int value = extras.getInt(key, -1);

        return (value == -1) ? -1 : value;
    }

    private float getFloatExtra(Bundle extras, String key) {
        float value = extras.getFloat(key, -1.0f);

        return (value == -1.0f) ? -1.0f : value;
    }

    /**
     * Extras first update the aspect, initialRatio, PNG flag, keep-ratio flag and output URI, but
     * only positive aspect or ratio values override the current ones. The image comes from the
     * data URI, or else from the first clip item. It is decoded with a sample size from
     * computeSampleSize. An IOException or OutOfMemoryError sets the error result and leaves the
     * return value null.
     */
    private CropSource readSource(Intent intent) {
        CropSource src = null;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int aspectX = getIntExtra2(extras, "aspect_x");
            int aspectY = getIntExtra2(extras, "aspect_y");
            float f1 = getFloatExtra(extras, "initial_with_original_width_height_ratio");

            if (aspectX > 0) {
                this.aspectX = aspectX;
            }

            if (aspectY > 0) {
                this.aspectY = aspectY;
            }

            if (f1 > 0) {
                initialRatio = f1;
            }

            saveAsPng = extras.getBoolean("as_png", false);
            keepRatio = extras.getBoolean("keep_original_width_height_ratio", false);
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }

        Uri uri = intent.getData();
        if (uri == null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                uri = clipData.getItemAt(0).getUri();
                returnsResult = false;
            }
        }

        // Runs whether or not a URI was found, so extra clip items are processed even when nothing
        // is shown for cropping.
        handleClipData(intent);

        if (uri != null) {
            // The rotation is read from the file behind the URI before decoding and stored in the
            // CropSource with the bitmap.
            rotationDegrees = BitmapUtils.getExifRotation(AppUtils.getFileFromUri(this, uri));

            InputStream is = null;
            try {
                // The sample size is computed first on a stream of its own, because the
                // bounds-only decode reads through the stream it is given; computeSampleSize can
                // also overwrite the aspect when keepRatio is set.
                sampleSize = computeSampleSize(uri);
                is = getContentResolver().openInputStream(uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;

                src = new CropSource(BitmapFactory.decodeStream(is, null, options), rotationDegrees, uri);
            } catch (IOException e) {
                setErrorResult(e);
            } catch (OutOfMemoryError e) {
                setErrorResult(e);
            } finally {
                AppUtils.closeQuietly(is);
            }
        }

        return src;
    }

    private int getRequestCode() {
        return getIntent().getIntExtra("choose_image_request_code_key", -1);
    }

    private boolean isChooseRequest() {
        return getRequestCode() == 9163;
    }


    /**
     * Writes a bordered PNG copy of each URI on a background thread and shows a toast per file and
     * at the end. It holds the context weakly, so the task does not keep the activity alive.
     */
    private static class BorderSaveTask extends AsyncTask<Boolean, Integer, Boolean> {

        String lastPath;
        ArrayList<Uri> uris;
        WeakReference<Context> contextRef;

        private BorderSaveTask(Context context, ArrayList<Uri> uris) {
            this.uris = uris;

            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showProgress(values);
        }

        protected void showProgress(Integer... values) {
            super.onProgressUpdate(values);
            // For the second of five files the toast reads "2/5", a line break, then the last
            // output path.
            String msg = values[0] + "/" + uris.size() + "\n" + lastPath;
            Toast.makeText(contextRef.get(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            return saveBorderedImages(voids);
        }

        /**
         * Each URI is decoded from its file, given a border, and written as PNG; an item that
         * throws is logged and skipped, and the loop goes on with the next one.
         */
        protected Boolean saveBorderedImages(Boolean... voids) {
            int index = 0;
            for (Uri uri : uris) {
                try {
                    File file = AppUtils.getFileFromUri(contextRef.get(), uri);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Bitmap bordered = BitmapUtils.addBorder(contextRef.get(), bitmap);

                    String nameDir = Environment.getExternalStorageDirectory() + "/" + "fui_border" + "/";
                    File dir1 = new File(nameDir);
                    dir1.mkdir();

                    // "IMG_1.jpg" becomes "IMG_1.png" in the fui_border folder under external
                    // storage; a name without a dot makes substring throw, and the catch skips
                    // that file.
                    String outPath = nameDir + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".png";
                    Logger.log("FrameApp", file.getAbsolutePath() + "\n" + outPath);

                    File outFile = new File(outPath);
                    BitmapUtils.saveBitmap(outFile, Bitmap.CompressFormat.PNG, bordered);

                    lastPath = outPath;
                    // The index rises only after a successful save, so the progress count is the
                    // number of files written.
                    publishProgress(++index);

                    BitmapUtils.recycle(bordered);
                    BitmapUtils.recycle(bitmap);
                } catch (Exception e) {
                    Logger.log("FrameApp", e + "");
                }
            }

            return true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onFinished(aBoolean);
        }

        protected void onFinished(Boolean value) {
            Toast.makeText(contextRef.get(), "Finish", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The border task starts when there is more than one clip item, or when the single item's URI
     * differs from the intent data URI. A single item equal to the data URI, or one used only
     * because there was no data URI, starts nothing.
     */
    private void handleClipData(Intent intent) {
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() >= 1) {
            if (clipData.getItemCount() > 1 ||
                    (intent.getData() != null &&
                            clipData.getItemAt(0).getUri() != null &&
                            !intent.getData().toString().equals(clipData.getItemAt(0).getUri().toString())
                    )) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }

                new BorderSaveTask(this, uris).execute();
            }
        }


    }


    /**
     * Reads only the image bounds, then doubles the sample size until both scaled sides fit within
     * the screen limits, each capped by getMaxBitmapSize. With both limits at 2048, a 6000x4000
     * image goes 1, 2, 4: at 4, 6000/4 = 1500 and 4000/4 = 1000, so 4 is returned.
     */
    private int computeSampleSize(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;

        try {
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);

        } finally {
            AppUtils.closeQuietly(is);
        }

        // With keepRatio the aspect becomes the image's full-size width and height, read before
        // any downsampling.
        if (keepRatio) {
            aspectX = options.outWidth;
            aspectY = options.outHeight;
        }

        int maxSize = getMaxBitmapSize();

        Pair<Integer, Integer> dimensions = AppUtils.getMaxDimensions();
        int maxWidth = Math.min(dimensions.first, maxSize);
        int maxHeight = Math.min(dimensions.second, maxSize);

        int sizeSample = 1;
        while (options.outHeight / sizeSample > maxWidth || options.outWidth / sizeSample > maxHeight) {
            sizeSample <<= 1;
        }

        return sizeSample;
    }

    /**
     * The array in queryMaxTextureSize starts at zero, so a query that writes nothing gives 0 and
     * the limit falls back to 2048; otherwise the GL limit is capped at 4096.
     */
    private int getMaxBitmapSize() {
        int maxSize = queryMaxTextureSize();
        if (maxSize == 0) {
            maxSize = 2048;
        } else {
            maxSize = Math.min(maxSize, 4096);
        }
        return maxSize;
    }

    private int queryMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * Loads the source into the view, then starts a loading thread. Its runnable must not run on
     * the handler's thread: it posts centring to the handler and waits on the latch, so centring
     * at scale 1 happens before CropSetup posts overlay creation to the same handler.
     */
    private void startCrop(final CropSource newSource) {
        if (!isFinishing()) {
            cropSource = cropView.loadSource(newSource, true);
            showLoadingThen(this, null, getResources().getString(R.string.crop__wait), new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch latch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropView.getScale() == 1f) {
                                cropView.center();
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is turned into an unchecked exception, so the
                        // overlay is never set up.
                        throw new RuntimeException(e);
                    }
                    new CropSetup().postCropResult(cropSource);
                }
            }, handler);
        }
    }


    /**
     * Starts a new Thread that runs a ProgressThread wrapping the runnable, the handler and the
     * two texts; it returns at once.
     */
    public static void showLoadingThen(BaseCropActivity a, final String text, final String text2, final Runnable runnable, final Handler handler) {
        Runnable runable = new ProgressThread(a, runnable, handler, text, text2);
        Thread t = new Thread(runable);
        t.start();
    }

    /**
     * Overlays stop taking touches while saving and take them again when the handler gets message
     * 101.
     */
    private void setSaving(boolean saving) {
        this.saving = saving;
        for (CropOverlay overlay : cropView.overlays) {
            overlay.setInteractive(!saving);
        }
    }

    /**
     * Created when the activity is constructed, so it runs messages on that thread's looper;
     * background work reaches the UI only through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case toastMessageWhat:
                    Activity activity = CropImageActivity.this;
                    // The toast text is the format string filled with the count from
                    // AppUtils.countSaved and is shown for 3000 ms.
                    String message = String.format(CropImageActivity.this.getString(R.string.multi_crop_finish_toast), AppUtils.countSaved(activity, false));
                    AppUtils.showToast(activity, message, 3000);
                    break;

                case invalidateMessageWhat:
                    setSaving(false);
                    cropView.invalidate();
                    break;
            }
        }
    };


    /**
     * Does nothing without a selected overlay or while a save is running. In choose mode a grid
     * cuts the crop into tiles saved as JPEG on the loading thread, and with no grid the activity
     * just finishes. Otherwise the crop goes back in a result intent and the activity finishes.
     */
    private void saveCrop(final CropSource crop) {
        if (selectedOverlay == null || saving) {
            return;
        }
        setSaving(true);
        long time = System.currentTimeMillis();

        final Bitmap cropped = cropToBitmap(crop, false, selectedOverlay);
        if (cropped == null) {
            return;
        }

        if (isChooseRequest()) {
            if (gridRows < 1 && gridCols < 1) {
                finish();
            } else {
                final Activity activity = CropImageActivity.this;
                showLoadingThen(this, getString(R.string.cat_loading_text_crop), null, new Runnable() {
                    @Override
                    public void run() {
                        // A 900x600 crop with 3 columns and 2 rows gives 300 for each margin. The
                        // tile at column 2, row 1 starts at x 600 and y 300 and is 300x300, which
                        // fits the bitmap.
                        int horMargin = cropped.getWidth() / gridCols;
                        int verMargin = cropped.getHeight() / gridRows;

                        for (int row = 0; row < gridRows; row++) {
                            for (int col = 0; col < gridCols; col++) {
                                Bitmap cropped2 = cropTile(cropped, col * verMargin, row * horMargin, horMargin, verMargin);
                                if (cropped2 != null) {
                                    File file = AppUtils.createTempFile(activity, true, false, ".jpeg");
                                    BitmapUtils.saveBitmap(file, Bitmap.CompressFormat.JPEG, cropped2);
                                    AppUtils.scanFile(activity, Uri.fromFile(file));
                                    BitmapUtils.recycle(cropped2);
                                }
                            }
                        }

                        notifyResult(handler);
                    }

                    // The toast is sent at once; message 101 waits the medium animation time plus
                    // 3000 ms, so the overlays stay locked until well after the toast.
                    private void notifyResult(Handler handler) {
                        Message msg = Message.obtain();
                        msg.what = toastMessageWhat;
                        handler.sendMessage(msg);
                        Message msg2 = handler.obtainMessage(invalidateMessageWhat);
                        handler.sendMessageDelayed(msg2, activity.getResources().getInteger(android.R.integer.config_mediumAnimTime) + 3000);
                    }

                    // Returns null for a non-positive size or a negative origin. When createBitmap
                    // rejects the region, it retries with width and height each one pixel smaller,
                    // down to zero, which yields null.
                    private Bitmap cropTile(Bitmap cropped, int x, int y, int w, int h) {
                        Bitmap cropped2 = null;
                        try {
                            if (w > 0 && h > 0 && x >= 0 && y >= 0) {
                                cropped2 = Bitmap.createBitmap(cropped, x, y, w, h);
                            }
                        } catch (IllegalArgumentException e) {
                            cropped2 = cropTile(cropped, x, y, w - 1, h - 1);
                        }

                        return cropped2;
                    }
                }, handler);
            }

        } else {
            // The bitmap goes to CropHelper.cachedBitmap, not into the intent; the result is
            // RESULT_OK with the source URI, colours, shape and custom path points.
            Intent intent = buildResultIntent(cropped, crop.getUri());
            if (!returnsResult) {
                openMainActivity(intent);
            }
            finish();

        }
    }

    /**
     * An invalid source bitmap is reported to CrashReporter, sets the error result and finishes. A
     * rejected crop region returns null, and only outside preview does it also set the error
     * result and finish; previews fail quietly.
     */
    private Bitmap cropToBitmap(CropSource source, boolean preview, CropOverlay overlay) {
        Bitmap cropped_bitmap = null;

        try {
            if (!BitmapUtils.isValid(source.getBitmap())) {
                Exception exception = new Exception("getCropBitmap with invalid bitmap.");
                CrashReporter.report(this, exception);
                setErrorResult(exception);
                finish();
            } else {
                cropped_bitmap = applyOverlayCrop(source.getBitmap(), overlay);
            }

        } catch (IllegalArgumentException e) {
            if (!preview) {
                setErrorResult(e);
                finish();
            }
        }

        return cropped_bitmap;
    }


    /**
     * A rect counts as empty when null, when left or top is negative, or when it is under one
     * pixel wide or tall.
     */
    private boolean isEmptyRect(RectF rect) {
        return rect == null || rect.left < 0 || rect.top < 0 || rect.height() < 1 || rect.width() < 1;
    }

    /**
     * Returns the source bitmap itself when the rect is empty, and also on the rotated path for
     * Custom shapes. Otherwise Rect and Oval crops are cut from the source, and unrotated Custom
     * crops follow the overlay's path.
     */
    private Bitmap applyOverlayCrop(Bitmap cropSourceBitmap, CropOverlay overlay) {
        Bitmap cropped_bitmap = cropSourceBitmap;

        RectF crop_rect = overlay.getCropRect();
        if (!isEmptyRect(crop_rect)) {
            if (rotationDegrees % 360 != 0) {

                // let the matrix map back to non-rotated coordinates
                Matrix matrix = new Matrix();
                // For 90 degrees on an 800x600 bitmap, crop rect (100,200,300,500) maps to
                // (200,-300,500,-100).
                matrix.setRotate(-rotationDegrees);

                // rotate (crop rect.center on non-rotated coordinates)
                RectF rotated_crop_rect = new RectF();
                matrix.mapRect(rotated_crop_rect, new RectF(crop_rect));

                // A negative side is shifted by the bitmap size: in that example top is -300, so
                // 600 is added, giving (200,300,500,500).
                rotated_crop_rect.offset((rotated_crop_rect.left < 0) ? cropSourceBitmap.getWidth() : 0, (rotated_crop_rect.top < 0) ? cropSourceBitmap.getHeight() : 0);

                // right and bottom here hold the width and height, 300 and 200 in that example,
                // because createBitmap below takes a size, not a far corner.
                RectF croppedRect = new RectF(rotated_crop_rect.left, rotated_crop_rect.top, rotated_crop_rect.width(), rotated_crop_rect.height());

                //let matrix map back to rotated coordinates
                matrix.setRotate(rotationDegrees);

                if (overlay.getShape() != CropShape.Custom) {
                    cropped_bitmap = Bitmap.createBitmap(cropSourceBitmap, Math.round(croppedRect.left), Math.round(croppedRect.top), Math.round(croppedRect.right), Math.round(croppedRect.bottom), matrix, false);
                }

                // On this path the oval is cut from the whole rotated piece, so no rect is passed.
                if (overlay.getShape() == CropShape.Oval) {
                    cropped_bitmap = BitmapUtils.cropOval(cropped_bitmap, null);
                } else if (overlay.getShape() == CropShape.Custom) {
                    // custom shapes are left uncropped on a rotated image
                }


            } else {
                // Unrotated images use crop_rect directly in bitmap coordinates; any shape other
                // than these three leaves the source unchanged.
                if (overlay.getShape() == CropShape.Oval) {
                    cropped_bitmap = BitmapUtils.cropOval(cropSourceBitmap, crop_rect);
                } else if (overlay.getShape() == CropShape.Custom) {
                    cropped_bitmap = BitmapUtils.cropPath(cropSourceBitmap, overlay.getCustomPath());
                } else if (overlay.getShape() == CropShape.Rect) {
                    Bitmap rect_bitmap = Bitmap.createBitmap(cropSourceBitmap, Math.round(crop_rect.left), Math.round(crop_rect.top), Math.round(crop_rect.width()), Math.round(crop_rect.height()));
                    // createBitmap can hand back the source itself when the region covers the
                    // whole bitmap; matching hash codes then trigger a mutable copy, so recycling
                    // the source later does not also free the result. RGB_565 is used when the
                    // source has no config.
                    if (cropSourceBitmap.hashCode() == rect_bitmap.hashCode()) {
                        android.graphics.Bitmap.Config bitmap_config = cropSourceBitmap.getConfig();

                        if (bitmap_config == null) {
                            bitmap_config = android.graphics.Bitmap.Config.RGB_565;
                        }

                        cropped_bitmap = rect_bitmap.copy(bitmap_config, true);
                    } else {
                        cropped_bitmap = rect_bitmap;
                    }
                }
            }
        }

        return cropped_bitmap;
    }

    /**
     * The overlays are cleared from the view before the source bitmap is recycled.
     */
    private void releaseCropSource(CropSource crop_source) {
        cropView.clearOverlays();
        if (crop_source != null) {
            crop_source.recycle();
        }
    }

    /**
     * Frees the source bitmap, then calls release on each overlay still listed in the crop view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCropSource(cropSource);
        releaseOverlays();
    }

    private void releaseOverlays() {
        if (cropView != null) {
            for (CropOverlay overlay : cropView.overlays) {
                if (overlay != null) {
                    overlay.release();
                }
            }
        }

    }


    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public boolean isSaving() {
        return saving;
    }


    /**
     * Resets colors to null after copying it, so the next crop starts without colours.
     */
    private Intent buildResultIntent(Bitmap cropped, Uri source_uri) {
        CropHelper.cachedBitmap = cropped;
        Intent intent = new Intent();
        intent.putExtra("crop_image_original_uri", source_uri);
        intent.putExtra("crop_image_colors_key", colors);
        intent.putExtra("crop_image_shape_key", selectedOverlay.getShape());
        intent.putParcelableArrayListExtra("crop_image_crop_points_key", BitmapUtils.toPoints(selectedOverlay.getCustomPath()));
        colors = null;
        setResult(Activity.RESULT_OK, intent);
        return intent;

    }

    /**
     * Failures use result code 404, with the Throwable as the "error" extra.
     */
    private void setErrorResult(Throwable throwable) {
        setResult(404, new Intent().putExtra("error", throwable));
    }


    /**
     * Pairs the ratio key that applyRatio parses with the label shown on the panel item.
     */
    private static class CropRatio {
        private String ratio;
        private String label;

        private CropRatio(String ratio, String label) {
            this.ratio = ratio;
            this.label = label;
        }

        private String getRatio() {
            return ratio;
        }

        private String getLabel() {
            return label;
        }
    }


    /**
     * A nonzero initialRatio scales both sides: 1000x800 at 0.9 gives 900x720 at (50,40).
     * Otherwise the box starts as a square of the shorter side, and with an aspect the matching
     * side shrinks by integer division: 16:9 gives 800x450 at (100,175), and 3:4 gives 600x800 at
     * (200,0). Returns null while finishing.
     */
    private RectF computeCropRect(CropSource cropSource, boolean hasAspect) {
        int imgW = cropSource.getWidth();
        int imgH = cropSource.getHeight();
        int cropW = Math.min(imgW, imgH);
        int cropH = Math.min(imgW, imgH);
        if (initialRatio != 0f) {
            cropW = Math.round(imgW * initialRatio);
            cropH = Math.round(imgH * initialRatio);
        } else if (hasAspect) {
            if (aspectX > aspectY) {
                cropH = (cropH * aspectY / aspectX);
            } else {
                cropW = (cropW * aspectX / aspectY);
            }
        }

        int x1 = (imgW - cropW) / 2;
        int y1 = (imgH - cropH) / 2;

        return isFinishing() ? null : new RectF(x1, y1, x1 + cropW, y1 + cropH);
    }


    /**
     * Grid lines are set on overlays only in choose mode, using the current gridRows and gridCols.
     */
    private void applyGridToOverlays() {
        if (isChooseRequest()) {
            for (CropOverlay overlay : cropView.overlays) {
                overlay.setGrid(gridRows, gridCols);
            }
        }
    }

    /**
     * An aspect counts only when both sides are nonzero.
     */
    private boolean hasAspect() {
        return aspectX != 0 && aspectY != 0;
    }


    /**
     * Creates the single crop overlay once the source is loaded. It fails when the source bitmap
     * is invalid or computeCropRect returns null because the activity is finishing.
     */
    private class CropSetup {
        private boolean setupOverlay(CropSource cropSource) {
            if (cropSource == null || !BitmapUtils.isValid(cropSource.getBitmap())) {
                return false;
            }

            CropOverlay cropOverlay = new CropOverlay(cropView);

            int imgW = cropSource.getWidth();
            int imgH = cropSource.getHeight();
            Rect imgRect = new Rect(0, 0, imgW, imgH);

            boolean hasAspect = hasAspect();
            RectF cropRect = computeCropRect(cropSource, hasAspect);
            if (cropRect == null) {
                return false;
            }

            cropView.addOverlay(cropOverlay);
            // The overlay gets the view's unrotated matrix, the full image bounds and the centred
            // crop rect, so it works in the same bitmap coordinates applyOverlayCrop reads.
            cropOverlay.setup(cropView.getUnrotatedMatrix(), imgRect, cropRect, hasAspect, cropView);

            return true;
        }

        /**
         * Posted to the main handler, so the overlay is added and selected on the UI thread. A
         * failed setup finishes the activity; otherwise the grid is applied and the overlay is
         * made active, but only when it is the only one.
         */
        public void postCropResult(final CropSource cropSource) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!setupOverlay(cropSource)) {
                        finish();
                    } else {
                        applyGridToOverlays();
                        cropView.invalidate();

                        if (cropView.overlays.size() == 1) {
                            selectedOverlay = cropView.overlays.get(0);
                            selectedOverlay.setActive(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Work that runAfterAnimation posts once a button animation has had time to play.
     */
    private interface ActionCallback {
        void onAction();
    }
}
