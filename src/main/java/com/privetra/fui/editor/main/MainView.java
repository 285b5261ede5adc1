/*
 * Draws a photo inside a layered frame on top of the PageCurlView base class: the photo, a matte
 * around it, a border band, an outer frame band and drop shadows. It also turns touches into edge
 * resizing, pinch scaling, two-finger swipes, a swipe up from the bottom, texture cycling and
 * colour picks by zone. Per-image state lives in getParam(): the bitmap, frame item, decoder,
 * handle and the contentRect/frameRect pair. Colours, widths, paddings and the matteRect/photoRect
 * pair are view fields shared by every image. computeFrameRects builds the nested rects from the
 * paddings and photo ratio, and onDraw reads them back to front, ending with stamps and the
 * sticker. onFrameSelected resets paddings, adjusts widths per frame type and rebuilds shadow
 * styles before laying out again, and the save methods walk every image state to build Saving
 * records and rendered bitmaps.
 */
package com.privetra.fui.editor.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapUri;
import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bz.bundle.saving.IntString;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.saving.SavingFrame;
import com.privetra.fui.bz.bundle.saving.SavingLabel;
import com.privetra.fui.bz.bundle.saving.SavingSize;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.bz.bundle.util.TiledBitmapShader;
import com.privetra.fui.bz.bundle.util.TransitionImageDrawable;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.bz.main.frameview.FrameRenderer;
import com.privetra.fui.bz.main.frameview.FrameSelection;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.signature.SignatureChecker;
import com.privetra.fui.bz.signature.SignatureTraceInfo;
import com.privetra.fui.bz.stamp.sticker.StickerController;
import com.privetra.fui.callback.MainCallback;
import com.privetra.fui.main.frame.FrameFactory;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.main.frame.Type;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.stamp.StampManager;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.cardview.CardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainView extends PageCurlView implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Length in milliseconds of each colour change that animateColor runs after its own 350 ms
     * start delay.
     */
    private final int animDurationMs = 500;

    /**
     * Pixels by which drawFrameShadow pulls the shadow rect in from photoRect for default, curve
     * and resource frames, and subtracts from the scaled pattern height for sub-type frames.
     */
    private final int frameInsetPx = 6;
    private final int defaultBorderWidth = 1;
    private final int defaultShadowAlpha = 1;
    private final int defaultCornerDepth = 3;
    private final int defaultFrameStyle = 1;
    private final int defaultLineCount = 2;
    private final int defaultGlowLevel = 1;

    /**
     * RGB multiplier that applyColorScale applies to the frame colour for the four bevel
     * trapezoids; 0.95 turns a channel of 200 into 190.
     */
    private final float matteAlpha = .95f;

    /**
     * RGB multiplier for the corner tabs drawn over the bevel seams; 0.75 makes them darker than
     * the bevels beside them.
     */
    private final float edgeAlpha = .75f;
    /**
     * RGB multiplier for the one-pixel mitre lines in the matte; 1.1 brightens each channel, and
     * ColorMatrix clamps results at 255.
     */
    private final float strokeScale = 1.1f;
    /**
     * Starting selection in showColorPickerAt; each zone overwrites it with its own picker index,
     * which stays -1 until a pick in that zone has been tagged.
     */
    private final int noSelectionIndex = -1;

    // Multitouch
    private float touchStartX;
    private float touchStartY;
    /**
     * Steps of the finger-count machine in setMultitouchState; each step is reached only from the
     * one before it, and -1 marks a finished or cancelled gesture.
     */
    private final int touchStateDown = 1;
    private final int touchStateTwo = 2;
    private final int touchStateThree = 3;
    private final int touchStateFour = 4;
    private int touchState;
    private float touchLastX;
    private float touchLastY;


    /**
     * Drag kind chosen on ACTION_DOWN: Move for a touch inside the photo away from its edges, Grow
     * for a touch near an edge.
     */
    private enum Mode {None, Move, Grow}

    private Mode mode = Mode.None;

    private MainCallback callback;
    /**
     * In view coordinates, so it always starts at (0,0); layoutFrame rebuilds it, and it serves as
     * the background area, the full redraw area and the outer limit of the background zone.
     */
    private Rect viewBounds = new Rect(); // 整个绘制区域

    /**
     * Outermost rect of the layout: matteRect grown by frameWidth. The frame zone, the bevel
     * trapezoids and the crop bounds are measured from it.
     */
    private Rect photoRect = new Rect();

    /**
     * frameRect grown by frameBorderWidth; drawMatteFrame fills it with the frame colour before
     * the matte covers its middle.
     */
    private Rect matteRect = new Rect();

    /**
     * Base alpha that initShadowStyles scales down for the three shadow colours; setup returns
     * before applying any colours when it is not positive.
     */
    private int alpha = 255; // 默认透明度

    private int backgroundColor = Color.WHITE;  // 背景色
    private int frameColor; // 相框颜色
    private int matteColor; // 内相框颜色

    /**
     * Always 40/64 of frameWidth and recomputed by initShadowStyles, so a 32 px frame gives 20 px;
     * it is also the gap between frameRect and matteRect.
     */
    private int frameBorderWidth; // 外框宽度
    private int frameStrokeWidth;
    /**
     * Width of the band between matteRect and photoRect; frame types may replace it with the
     * catalogue width or set it to zero.
     */
    private int frameWidth; // 相框宽度

    private final boolean useShadowFlag = false;
    private final boolean useClipFlag = true;
    /**
     * Photo width divided by height; computeFrameRects and adjustRectToBounds keep contentRect at
     * this ratio.
     */
    private float photoWidthHeightFactor = 1f;
    /**
     * Space kept free around the layout on each side; frame types add to, subtract from or replace
     * these after resetPadding has restored the defaults.
     */
    private int paddingX = 150, paddingY = 150;
    /**
     * Matte colour lightened by 0.8; setMatteShadowColor keeps it in step, and drawOuterBorder
     * uses it for the photo border lines.
     */
    private int matteShadowColor;
    private int shadowColorLight, shadowColorMid, shadowColorDark, shadowRadius, arrowSize;
    /**
     * Blur filters for the three shadow layers; applyBlur skips a null filter, so that layer is
     * then drawn unblurred.
     */
    private BlurMaskFilter blurSmall, blurMedium, blurLarge;

    /**
     * Width of the matte between contentRect and frameRect; 0 removes the matte, and onDraw fills
     * the photo area only when it is positive.
     */
    private int matteWidth;
    /**
     * Index of the current texture among the frame's sub types; cycleFrameTexture wraps it, and
     * onFrameSelected takes it from the selection.
     */
    private int textureIndex;

    private final StampManager stampManager = new StampManager();
    /**
     * Built during field initialisation, before the constructor body runs, and first hosted by
     * this view; setThirdPartView may move it to the card view.
     */
    private final StickerController sticker = new StickerController(getContext()).setHostView(this);
    /**
     * Set by the editor; draws the signature into saved images.
     */
    SignatureChecker signatureChecker;
    /**
     * Draws the label into saved bitmaps only; the on-screen draw never calls it.
     */
    private final FrameRenderer frameRenderer;
    /**
     * Kept from setup and handed to FrameRenderTask.applyFrame on every frame change.
     */
    private CropParcel cropParcel;

    /**
     * Shared scratch rect behind getTmpRect and the *Tmp helpers; each new call overwrites the
     * previous result.
     */
    private Rect tmpRectCache;
    /**
     * Shared scratch path from getPath; every drawing helper resets it, so a path must be drawn
     * before the next getPath call.
     */
    private Path pathCache;
    /**
     * Notch shape reused by buildArrowPath; it is kept apart from pathCache so it can be
     * subtracted from a path built with getPath.
     */
    private Path arrowPath;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * multiTouchActive holds from the second finger until the last finger lifts; multiTouchMoved
     * records that this gesture already fired its one vertical swipe.
     */
    private boolean multiTouchActive, multiTouchMoved;

    // 拖动区域开始参数
    private MainView dragTarget;
    /**
     * Touch zone bits that getTouchZone returned when the drag started.
     */
    private int dragHandle;
    /**
     * Last pointer position of the drag; it is updated on every move, so dx and dy are per-event
     * steps.
     */
    private float dragX;
    private float dragY;

    // 图片形状
    private int bitmapShape;
    /**
     * A third of the configured distance from the bottom edge, within which a swipe up must start.
     */
    private int frameTouchStartRange;
    /**
     * Minimum upward travel for the bottom swipe; the move case in onTouchEvent uses a local 7 dp
     * threshold instead.
     */
    private int moveThreshold;
    /**
     * Slop around each contentRect edge that getTouchZone counts as touching that edge.
     */
    private int edgeTouchRange;
    /**
     * A third of the smaller screen side; adjustRectToBounds widens the photo's long side to at
     * least this size.
     */
    private int maxMatteSize;

    // 自定义多边形点坐标
    private ArrayList<PointF> customPoints;

    /**
     * Picker item tags last applied to each zone, with -1 for none yet; collectSavings writes them
     * into every saving.
     */
    private int backgroundPickerIndex = -1, framePickerIndex = -1, mattePickerIndex = -1;
    /**
     * Scratch float rect for drag resizing, loaded from contentRect before each adjustment.
     */
    private RectF insetRect = new RectF();

    /**
     * Colour filters keyed by RGB scale, so each scale builds its ColorMatrix only once; the cache
     * is cleared when the frame colour changes.
     */
    private HashMap<Float, ColorMatrixColorFilter> colorFilterCache;

    /**
     * Bitmap-to-view matrix from the last drawScaledBitmap call; isInsidePhotoShape reuses it, so
     * polygon hit tests follow the last drawn layout.
     */
    private Matrix drawMatrix = new Matrix();

    public void setCallBack(MainCallback aCallback) {
        callback = aCallback;
    }

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        check(false);
        colorFilterCache = new HashMap<>();

        // Keeps a third of the configured start range, so a 180 px dimension leaves 60 px above
        // the bottom edge.
        frameTouchStartRange = Math.round(0.33333334f * context.getResources().getDimension(R.dimen.main_view_frame_picker_start_point_range_dp));
        moveThreshold = Math.round(context.getResources().getDimension(R.dimen.main_view_frame_picker_touch_move_range_dp));
        edgeTouchRange = Math.round(context.getResources().getDimension(R.dimen.main_view_touch_edge_range_dp));
        // Taken from the screen rather than the view, so it stays fixed while the view lives.
        maxMatteSize = Math.min(UiUtils.screenHeight, UiUtils.screenWidth) / 3;
        frameRenderer = new FrameRenderer(context);

        // Order matters: resetPadding sets frameWidth before initShadowStyles derives the border
        // width and stroke width from it.
        resetPadding();
        initShadowStyles();

        initBlankLayout();
        setup();

        setOnClickListener(this);

        setLongClickable(true);
        setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Move, drag, swipe and curve-page handling zero touchStartX/Y, so only an uncancelled tap
        // reaches handleTap; a real tap within one pixel of (0,0) looks the same and is dropped.
        if (!(touchStartX < 1 && touchStartY < 1)) {
            handleTap(touchStartX, touchStartY);
            clearTouchStart();
        }
    }

    /**
     * An invalid or unchanged bitmap returns false and leaves the view as it was.
     */
    public boolean setPhoto(Bitmap aBitmap) {
        // Unusable or unchanged bitmaps stop here, so the card view is rebuilt only for a new
        // photo.
        if (!setPhotoIfChanged(aBitmap)) {
            return false;
        }
        // The frame's masked photo goes to the card view when card frames are on; otherwise stamps
        // and the sticker are hosted by this view.
        setThirdPartView(getParam().frame.getMaskedBitmap(getParam().bitmap));
        invalidate();
        return true;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    private void initBlankLayout() {
    }

    /**
     * Restores the defaults that frame types then adjust: the first texture, the default frame and
     * matte widths, and equal padding on both axes.
     */
    private void resetPadding() {
        textureIndex = 0;
        frameWidth = getDefaultFrameWidth();
        matteWidth = Math.round(getResources().getDimension(R.dimen.main_view_matte_default_width_dp));
        paddingX = Math.round(getResources().getDimension(R.dimen.main_view_default_padding_dp));
        paddingY = Math.round(getResources().getDimension(R.dimen.main_view_default_padding_dp));
    }

    private int getDefaultFrameWidth() {
        return Math.round(getResources().getDimension(R.dimen.main_view_frame_default_width_dp));
    }

    private void initShadowStyles() {
        // Make shadow styles
        frameBorderWidth = frameWidth * 40 / 64;
        // Example: frameWidth 32 gives a border of 20 and a stroke of (int)(20 × 2.7) = 54; with
        // no frame the stroke falls back to 5 dp.
        if (frameWidth != 0) {
            frameStrokeWidth = (int) (frameBorderWidth * 2.7);
        } else {
            frameStrokeWidth = UiUtils.dpToPxInt(5);
        }

        arrowSize = UiUtils.dpToPxInt(3);
        shadowRadius = UiUtils.dpToPxInt(11);
        // With alpha 255 these become black at alpha 30, 20 and 10, ordered light, mid and dark by
        // depth of use.
        shadowColorLight = Color.argb((int) (alpha * .12), 0, 0, 0);
        shadowColorMid = Color.argb((int) (alpha * .08), 0, 0, 0);
        shadowColorDark = Color.argb((int) (alpha * .04), 0, 0, 0);
        // BlurMaskFilter rejects a radius that is not positive; a failed filter keeps its previous
        // value, which is null on the first run.
        try {
            blurSmall = new BlurMaskFilter(shadowRadius * .54f / 14, BlurMaskFilter.Blur.NORMAL);
            blurMedium = new BlurMaskFilter(shadowRadius * .54f / 10, BlurMaskFilter.Blur.NORMAL);
            blurLarge = new BlurMaskFilter(shadowRadius * .54f / 5, BlurMaskFilter.Blur.NORMAL);
        } catch (IllegalArgumentException e) {
            UiUtils.logThrowable(e);
        } catch (Exception e) {
            Logger.error("PhotoFrame", e, "");
        }
    }

    public boolean setPhotoIfChanged(Bitmap aPhoto) {
        if (!BitmapUtils.isBitmapUsable(aPhoto)) {
            Logger.warn("PhotoFrame", "");
            return false;
        }
        // Equal hash codes count as unchanged, so passing the current bitmap again is rejected.
        if (getParam().bitmap != null && getParam().bitmap.hashCode() == aPhoto.hashCode()) {
            Logger.warn("PhotoFrame", "");
            return false;
        }
        getParam().bitmap = aPhoto;
        return true;
    }

    public float getPhotoWidthHeightFactor() {
        return photoWidthHeightFactor;
    }

    public int getBitmapShape() {
        return bitmapShape;
    }

    /**
     * An invalid or unchanged bitmap returns early and leaves the shape and points untouched.
     * Without a valid colour scheme in the crop parcel, the colours arrive later from the palette,
     * which also reports the main colour.
     */
    public void setup(Bitmap aBitmap, CropParcel aParcel) {
        if (!setPhotoIfChanged(aBitmap)) {
            Logger.warn("PhotoFrame", "Initial with invalid bitmap.");
            return;
        }

        // The layout needs the new ratio; before the first layout the width is 0, and onLayout
        // computes the rects later.
        photoWidthHeightFactor = BitmapUtils.getAspectRatio(getParam().bitmap);
        if (getWidth() > 0) {
            updateLayout(getWidth(), getHeight());
        }
        cropParcel = aParcel;
        // A null parcel resets the shape to rectangle and drops any polygon points.
        bitmapShape = aParcel == null ? 0 : aParcel.rotation;
        customPoints = aParcel == null ? null : aParcel.points;

        // Returning here keeps the photo and shape but applies no colours.
        if (alpha <= 0) {
            Logger.warn("PhotoFrame", "alphaBasic <= 0.");
            return;
        }

        // A valid colour scheme in the parcel is applied at once; otherwise the palette callback
        // first reports the main colour and then applies the same mapping.
        if (aParcel != null && aParcel.crop != null && aParcel.crop.isValid()) {
            applyCrop(aParcel.crop);
        } else {
            BitmapUtils.generatePalette(aBitmap, false, aResult -> {
                if (aResult == null || !aResult.isValid()) {
                    Logger.warn("PhotoFrame", "Generate invalid bitmap.");
                    return;
                }
                if (callback != null) {
                    callback.onMajorColorGenerated(aResult.getColor());
                }

                applyCrop(aResult);
            });
        }
    }

    private boolean applyCrop(ColorScheme aResult) {
        // Mapping used for both sources: the scheme colour goes to the background, the tint to the
        // matte (and its lightened shadow) and the theme colour to the frame. It always returns
        // true.
        backgroundColor = aResult.getColor();
        setMatteColor(aResult.getTintColor());
        frameColor = aResult.getThemeColor();
        invalidate();
        return true;
    }

    /**
     * Scales red, green and blue by aScale and leaves alpha alone. The filter depends only on the
     * scale, so one cached entry serves every colour.
     */
    private void applyColorScale(Paint paint, float aScale) {
        if (colorFilterCache != null) {
            ColorMatrixColorFilter colorFilter = colorFilterCache.get(aScale);
            if (colorFilter == null) {
                ColorMatrix scale = new ColorMatrix();
                scale.setScale(aScale, aScale, aScale, 1f);
                ColorMatrix matrix = new ColorMatrix();
                matrix.postConcat(scale);
                colorFilter = new ColorMatrixColorFilter(matrix);
                colorFilterCache.put(aScale, colorFilter);
            }

            paint.setColorFilter(colorFilter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new size is known only after the next layout, so a one-shot listener removes itself
        // first and rebuilds the card photo only when width or height changed.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(this);
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    setThirdPartView(getParam().frame.getMaskedBitmap(getParam().bitmap));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rects and frame images are rebuilt only when the position or size changed.
        if (changed) {
            layoutFrame(left, top, right, bottom);
        }
    }

    private void layoutFrame(int left, int top, int right, int bottom) {
        viewBounds = new Rect(0, 0, right - left, bottom - top);
        updateLayout(right - left, bottom - top);

        // Reloads the frame images for the current textureIndex: resource frames load
        // nine-patches, sub-type frames their layered bitmaps.
        if (getParam().frame.hasResIds()) {
            getParam().frame.loadNinePatch(getContext(), textureIndex);
        } else if (getParam().frame.hasSubTypes()) {
            getParam().frame.loadHuakaBitmaps(getContext(), textureIndex);
        }
    }


    /**
     * Fits the photo to the padded width first, then to the padded height if it would not fit
     * vertically. Example: a 1080×1920 view, padding 150 and ratio 1.5 give 780×520 at (150,700).
     * With ratio 0.4 the height 1950 plus 300 exceeds 1920, so h = 1620, w = 648, x = 216 and y =
     * 150.
     */
    private void computeFrameRects(int aW, int aH) {
        int w = aW - 2 * paddingX;
        int h = (int) (w / photoWidthHeightFactor + 0.5f);

        int x = paddingX;
        int y = (aH - h) / 2;

        if (h + 2 * paddingY > aH) {
            h = aH - 2 * paddingY;
            w = (int) (photoWidthHeightFactor * h + 0.5f);
            x = (aW - w) / 2;
            y = paddingY;
        }

        // Nesting from inside out: contentRect (the photo), frameRect (+matteWidth), matteRect
        // (+frameBorderWidth), photoRect (+frameWidth).
        getParam().contentRect = new Rect(x, y, x + w, y + h);

        getParam().frameRect = inflateRect(getParam().contentRect, matteWidth);

        matteRect = inflateRect(getParam().frameRect, frameBorderWidth);

        photoRect = inflateRect(matteRect, frameWidth);
    }

    /**
     * Returns a new Rect, so it can be held alongside the shared scratch rect.
     */
    private Rect inflateRect(Rect aRect, int aDistance) {
        return new Rect(
                aRect.left - aDistance,
                aRect.top - aDistance,
                aRect.right + aDistance,
                aRect.bottom + aDistance);
    }

    /**
     * Writes into the shared scratch rect, which the next getTmpRect call overwrites.
     */
    private Rect inflateRectTmp(Rect aRect, int aDistance) {
        Rect inflateRect = getTmpRect();
        inflateRect.set(
                aRect.left - aDistance,
                aRect.top - aDistance,
                aRect.right + aDistance,
                aRect.bottom + aDistance);
        return inflateRect;
    }

    // Only rect height and width greater than aDistance x 2.
    private Rect deflateRectTmp(Rect aRect, int aDistance) {
        Rect deflateRect = getTmpRect();
        // A rect that is too small comes back empty from getTmpRect: 10×10 with distance 6 gives
        // an empty rect that contains no point.
        if (aRect.width() > 2 * aDistance && aRect.height() > 2 * aDistance) {
            deflateRect.set(
                    aRect.left + aDistance,
                    aRect.top + aDistance,
                    aRect.right - aDistance,
                    aRect.bottom - aDistance);
        }
        return deflateRect;
    }

    private void updateLayout(int aW, int aH) {
        computeFrameRects(aW, aH);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees frame images, stamps, the background decoder and the matte shader; the gesture
        // detector is dropped and rebuilt lazily on the next pinch.
        super.onDetachedFromWindow();
        getParam().frame.release();
        stampManager.clearAll();
        releaseTexture();
        releaseMatteShader();
        scaleGestureDetector = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no usable photo nothing is drawn, and a toast appears on every draw pass.
        if (!BitmapUtils.isBitmapUsable(getParam().bitmap)) {
            UiUtils.showShortToast(getContext().getString(R.string.draw_with_empty_bitmap_toast));
            return;
        }
        Paint paint = PaintHelper.obtainPaint();

        // drawMatteBackground runs only when there is no background decoder, so it always gets a
        // null decoder and backgroundColor here.
        if (getParam().decoder == null) {
            drawMatteBackground(canvas, viewBounds, paint, getParam().frame, backgroundColor);
        }

        // Card frames stop after the background; the card view shows the photo itself.
        if (isCardView()) {
            return;
        }

        // Drop shadows come first, so every later layer covers them.
        if (getParam().frame.isRegular()) {
            drawFrameShadow(canvas, paint, getParam().frame, photoRect, getParam().frameRect, matteRect, getParam().frame.getPrimaryBitmap(), frameWidth);
        }

        // Bevels, the frame-colour border and the corner tabs are drawn only for curve and default
        // frames; the tabs come after the bevels so they cover the corner seams.
        if (hasShadowFrame(getParam().frame)) {
            drawBevelEdges(canvas, photoRect, matteRect, paint);
            drawMatteFrame(canvas, matteRect, getParam().frameRect, paint);
            drawCornerTabs(canvas, photoRect, matteRect, paint);
        }

        if (matteWidth > 0) {
            drawPhotoArea(canvas, bitmapShape, getParam().frame, getParam().frameRect, getParam().contentRect, paint);
        }

        // For hollow resource frames the photo goes under the frame image; for other resource
        // frames the photo is drawn over it.
        if (getParam().frame.hasResIds()) {

            if (getParam().frame.isHollowResource()) {
                drawScaledBitmap(canvas, getParam().frame, drawMatrix, getParam().bitmap, getParam().contentRect);
                drawFrameBitmap(canvas, getParam().frame, photoRect);
            } else {
                drawFrameBitmap(canvas, getParam().frame, photoRect);
                drawScaledBitmap(canvas, getParam().frame, drawMatrix, getParam().bitmap, getParam().contentRect);
            }
        } else if (!getParam().frame.isCurve()) {
            drawScaledBitmap(canvas, getParam().frame, drawMatrix, getParam().bitmap, getParam().contentRect);
        } else {
            // Curve frames leave the photo to the base class draw, with the canvas state saved
            // around it.
            canvas.save();
            super.onDraw(canvas);
            canvas.restore();
        }

        // Non-hollow frames with a matte wider than 3 px get the outer border only when the photo
        // is rectangular.
        if (!getParam().frame.isHollowResource() && (matteWidth > 3) && bitmapShape == 0) {
            // 方形时才画外边框
            drawOuterBorder(canvas, paint);
        }

        if (getParam().frame.isDefault()) {
            drawMatteShadow(canvas, paint);
        }

        if (getParam().frame.hasSubTypes()){
            PaintHelper.drawLayeredBitmaps(canvas, getParam().frameRect, getParam().frame, getParam().frame.getSecondaryBitmap(), getParam().frame.getPrimaryBitmap());
        }
        if (getParam().frame.isSingleBitmap()){
            drawFrameTexture(canvas, getParam().frame, viewBounds, getParam().contentRect);
        }
        if (!getParam().frame.isSpecial()) {
            drawAppName(paint, canvas);
        }
        // Stamps and then the sticker are drawn last, so they sit on top of everything else.
        stampManager.drawAll(canvas);
        sticker.draw(canvas);
    }

    private boolean drawFrameBitmap(Canvas aCanvas, FrameItem aFrameType, Rect aPhotoRect) {
        PaintHelper.drawFrameDrawable(aCanvas, aFrameType, aPhotoRect);
        return true;
    }

    /**
     * Sub-type frames use frameRect grown by the scaled pattern height minus 6, with no further
     * lift; a height of 40 at scale 0.5 grows it by 14. Default, curve and resource frames use
     * photoRect pulled in by 6. It always returns false.
     */
    private boolean drawFrameShadow(Canvas aCanvas, Paint aPaint, FrameItem aFrameType,
                                 Rect aPhotoRect, Rect aFrameRect, Rect aMatteRect, Bitmap aPatternBmp, int aFrameWidth) {
        if (aFrameType.hasSubTypes()) {
            float bitmap = aPatternBmp.getHeight();

            float scale = aFrameType.getHuakaScale(aFrameRect);
            bitmap *= scale;
            Rect rect = inflateRectTmp(aFrameRect, (int) bitmap - frameInsetPx);
            drawShadowLayers(aCanvas, aFrameType, aPaint, rect, 0, aFrameWidth);
        } else if (aFrameType.isDefault() || aFrameType.isCurve()) {
            drawShadowLayers(aCanvas, aFrameType, aPaint, aPhotoRect, frameInsetPx, aFrameWidth);
        } else if (aFrameType.hasResIds()) {
            drawShadowLayers(aCanvas, aFrameType, aPaint, aPhotoRect, frameInsetPx, aFrameWidth);
        }
        return false;
    }

    /**
     * Three passes, each drawn over the one before: mid colour with medium blur at 1.2× radius and
     * 56°, light colour with small blur at radius and 40°, then dark colour with large blur at
     * 1.2× radius and 50°.
     */
    private void drawShadowLayers(Canvas aCanvas, FrameItem aFrameType, Paint aPaint, Rect aPhotoRect, int aLift, int aFrameWidth) {
        Rect photoRect;
        if (aLift != 0) {
            photoRect = deflateRectTmp(aPhotoRect, aLift);
        } else {
            photoRect = aPhotoRect;
        }

        drawShadowShape(aCanvas, aFrameType, aPaint, photoRect, shadowColorMid, blurMedium,
                (int) (shadowRadius * 1.2f), 56, aFrameWidth);
        drawShadowShape(aCanvas, aFrameType, aPaint, photoRect, shadowColorLight, blurSmall,
                shadowRadius, 40, aFrameWidth);
        drawShadowShape(aCanvas, aFrameType, aPaint, photoRect, shadowColorDark, blurLarge,
                (int) (shadowRadius * 1.2f), 50, aFrameWidth);
    }

    // 画 app name
    private void drawAppName(Paint aPaint, Canvas aCanvas) {
        aPaint.reset();
        aPaint.setColor(BitmapUtils.setColorAlpha(127, backgroundColor));
        // Text size is a tenth of the photo width and the padding a sixth of that: a 780 px photo
        // gives 78 px text ending 13 px left of and above the photo's bottom-right corner.
        int textSize = getParam().contentRect.width() / 10;
        aPaint.setTextSize(textSize);
        aPaint.setTextAlign(Paint.Align.RIGHT);
        int padding = textSize / 6;
        aCanvas.drawText(getResources().getString(R.string.app_name), getParam().contentRect.right - padding, getParam().contentRect.bottom - padding, aPaint);
    }

    /**
     * The matrix translates before it scales, so the centring offset is divided by the factor
     * first; the frame's offset pair is added in bitmap pixels and is scaled with the rest.
     * Example: a 1080-wide rect, a 900-wide target and a 450-wide bitmap give factor 2 and a
     * translation of 90 / 2 = 45 before scaling.
     */
    private void drawFrameTexture(Canvas aCanvas, FrameItem aFrameType, Rect aFrameRect, Rect aContentRect) {
        float aspectRatio = aFrameType.getScale();
        int width = Math.round(aContentRect.width() / aspectRatio);
        int height = Math.round(aContentRect.height() / aspectRatio);

        Bitmap bitmap = aFrameType.getBaseBitmap();
        float factorWidth = (float) width / (float) bitmap.getWidth();
        float factorHeight = (float) height / (float) bitmap.getHeight();

        Matrix matrix = PaintHelper.obtainMatrix();
        Pair<Integer, Integer> offset = aFrameType.getOffset();
        float translateX = ((aFrameRect.width() - width) / 2) / factorWidth + offset.first;
        float translateY = ((aFrameRect.height() - height) / 2) / factorHeight + offset.second;
        matrix.postTranslate(translateX, translateY);
        matrix.postScale(factorWidth, factorHeight);
        aCanvas.drawBitmap(bitmap, matrix, null);
    }

    private void applyBlur(Paint aPaint, BlurMaskFilter aBlur) {
        if (aPaint != null && aBlur != null) {
            aPaint.setMaskFilter(aBlur);
        }
    }

    /**
     * Two bands along the left and top inside matteRect, reaching frameRect's bottom and right;
     * tan 45° is 1, so the top band is as deep as the left one. With shadowRadius 28 the bands are
     * 21 and 17 px, and the narrower mid-colour band is drawn over the wider light one.
     */
    private void drawMatteShadow(Canvas aCanvas, Paint aPaint) {
        aPaint.reset();
        aPaint.setColor(shadowColorLight);
        aPaint.setAntiAlias(true);
        int angleRad = 45;
        Path poly = getPath();
        int rightMoveInset = Math.round(shadowRadius * .74f);
        poly.moveTo(matteRect.left, matteRect.top);
        poly.lineTo(matteRect.left, matteRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset, getParam().frameRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset, matteRect.top + (int) (rightMoveInset * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(getParam().frameRect.right, matteRect.top + (int) (rightMoveInset * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(matteRect.right, matteRect.top);
        poly.close();
        aCanvas.drawPath(poly, aPaint);

        aPaint.reset();
        aPaint.setColor(shadowColorMid);
        aPaint.setAntiAlias(true);
        poly = getPath();
        int rightMoveInset2 = rightMoveInset * 5 / 6;
        poly.moveTo(matteRect.left, matteRect.top);
        poly.lineTo(matteRect.left, matteRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset2, getParam().frameRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset2, matteRect.top + (int) (rightMoveInset2 * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(getParam().frameRect.right, matteRect.top + (int) (rightMoveInset2 * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(matteRect.right, matteRect.top);
        poly.close();
        aCanvas.drawPath(poly, aPaint);
    }

    /**
     * Top and left lines are 3 px wide and extend one pixel past the corners, since floor(1.5) and
     * ceil(0.5) are both 1; bottom and right lines are 1 px.
     */
    private void drawOuterBorder(Canvas aCanvas, Paint aPaint) {
        aPaint.reset();
        aPaint.setColor(matteShadowColor);
        aPaint.setStrokeWidth(3);
        int inset = (int) Math.floor(1.5);
        int outset = (int) Math.ceil(.5);
        aCanvas.drawLine(getParam().contentRect.left - inset, getParam().contentRect.top, getParam().contentRect.right + outset, getParam().contentRect.top, aPaint);
        aCanvas.drawLine(getParam().contentRect.left, getParam().contentRect.top - inset, getParam().contentRect.left, getParam().contentRect.bottom + outset, aPaint);
        aPaint.setStrokeWidth(1);
        aCanvas.drawLine(getParam().contentRect.left, getParam().contentRect.bottom, getParam().contentRect.right + outset, getParam().contentRect.bottom, aPaint);
        aCanvas.drawLine(getParam().contentRect.right, getParam().contentRect.top + outset, getParam().contentRect.right, getParam().contentRect.bottom, aPaint);
    }

    public void drawMatteBackground(Canvas aCanvas, Rect aBackgroundRect, Paint aPaint,
                                    FrameItem aFrameType, int aBackgroundColor) {
        PaintHelper.drawItemBackground(aCanvas, getParam().decoder, aBackgroundRect, aBackgroundColor, getParam().showGuides, 1);
    }

    // 绘制方框周围
    private void drawPhotoArea(Canvas aCanvas, int aBorderShape, FrameItem aFrameType, Rect aFrameRect, Rect aContentRect, Paint aPaint) {
        aPaint.reset();

        // 处理照片显示区域
        if (getParam().handle != null) {
            // A matte texture shader takes precedence over the plain matte colour.
            aPaint.setShader(getParam().handle);
        } else {
            aPaint.setColor(matteColor);
        }
        aCanvas.drawRect(aFrameRect, aPaint);

        // 处理照片边框
        if (aBorderShape == 0 && aFrameType.isDefault()) {
            // Rectangular default frames get four 1 px mitre lines from the photo corners to the
            // matte corners, in the matte colour brightened by 1.1.
            aPaint.reset();
            aPaint.setAntiAlias(true);
            aPaint.setColor(matteColor);
            applyColorScale(aPaint, strokeScale);
            aPaint.setStrokeWidth(1);
            aCanvas.drawLine(aContentRect.left, aContentRect.top, aFrameRect.left, aFrameRect.top, aPaint);
            aCanvas.drawLine(aContentRect.right, aContentRect.top, aFrameRect.right, aFrameRect.top, aPaint);
            aCanvas.drawLine(aContentRect.left, aContentRect.bottom, aFrameRect.left, aFrameRect.bottom, aPaint);
            aCanvas.drawLine(aContentRect.right, aContentRect.bottom, aFrameRect.right, aFrameRect.bottom, aPaint);
        }
    }

    /**
     * Fills matteRect with the frame colour; when a matte is present, drawPhotoArea later covers
     * frameRect, leaving a border of frameBorderWidth. The mitre lines from the matteRect corners
     * to the frameRect corners use the light shadow colour without anti-aliasing.
     */
    private void drawMatteFrame(Canvas aCanvas, Rect aMatteRect, Rect aFrameRect, Paint aPaint) {
        aPaint.reset();
        aPaint.setColor(frameColor);
        aPaint.setStrokeWidth(frameBorderWidth);
        aCanvas.drawRect(aMatteRect, aPaint);

        aPaint.reset();
        aPaint.setAntiAlias(false);
        aPaint.setColor(shadowColorLight);
        aPaint.setStrokeWidth(1);
        aCanvas.drawLine(aMatteRect.left, aMatteRect.top, aFrameRect.left, aFrameRect.top, aPaint);
        aCanvas.drawLine(aMatteRect.right, aMatteRect.top, aFrameRect.right, aFrameRect.top, aPaint);
        aCanvas.drawLine(aMatteRect.left, aMatteRect.bottom, aFrameRect.left, aFrameRect.bottom, aPaint);
        aCanvas.drawLine(aMatteRect.right, aMatteRect.bottom, aFrameRect.right, aFrameRect.bottom, aPaint);
    }

    /**
     * Four trapezoids between the outer rect and the inset rect (top, right, bottom, left) in the
     * frame colour scaled by 0.95; the two-pixel trims at the outer corners leave seams that
     * drawCornerTabs fills.
     */
    private void drawBevelEdges(Canvas aCanvas, Rect aRect, Rect aInset, Paint aPaint) {
        aPaint.reset();
        aPaint.setColor(frameColor);
        applyColorScale(aPaint, matteAlpha);

        aPaint.setStrokeWidth(frameWidth);

        Path path;
        path = getPath();
        aPaint.setAntiAlias(true);
        path.moveTo(aRect.right - 2, aRect.top);
        path.lineTo(aInset.right - 1, aInset.top);
        path.lineTo(aInset.left + 1, aInset.top);
        path.lineTo(aRect.left + 2, aRect.top);
        path.close();
        aCanvas.drawPath(path, aPaint);

        path = getPath();
        aPaint.setAntiAlias(true);
        path.moveTo(aRect.right, aRect.top + 2);
        path.lineTo(aRect.right, aRect.bottom - 2);
        path.lineTo(aInset.right, aInset.bottom - 1);
        path.lineTo(aInset.right, aInset.top + 1);
        path.close();
        aCanvas.drawPath(path, aPaint);

        path = getPath();
        aPaint.setAntiAlias(true);
        aPaint.setFilterBitmap(true);
        aPaint.setDither(true);
        path.moveTo(aRect.right - 2, aRect.bottom);
        path.lineTo(aRect.left + 2, aRect.bottom);
        path.lineTo(aInset.left + 1, aInset.bottom);
        path.lineTo(aInset.right - 1, aInset.bottom);
        path.close();
        aCanvas.drawPath(path, aPaint);

        path = getPath();
        aPaint.setAntiAlias(true);
        path.moveTo(aRect.left, aRect.top + 2);
        path.lineTo(aRect.left, aRect.bottom - 2);
        path.lineTo(aInset.left, aInset.bottom - 1);
        path.lineTo(aInset.left, aInset.top + 1);
        path.close();
        aCanvas.drawPath(path, aPaint);
    }

    /**
     * Builds an L-shaped drop shadow below and to the right of aRect, shifted right by sideWidth
     * and down by aDropDistance. sideWidth = drop / tan(angle), so a drop of 33 at 56° gives 33 /
     * 1.483 ≈ 22. When there is a frame band or sub types, a small notch is cut from the far
     * bottom-right corner.
     */
    private void drawShadowShape(Canvas aCanvas, FrameItem aFrameType, Paint aPaint,
                                 Rect aRect, int aColor, BlurMaskFilter aBlur, int aDropDistance, int aAngle, int aFrameWidth) {
        aPaint.reset();
        aPaint.setColor(aColor);
        applyBlur(aPaint, aBlur);
        int sideWidth = (int) Math.round(aDropDistance / Math.tan(Math.toRadians(aAngle)));
        Path poly = getPath();
        int x = aRect.right + sideWidth;
        int y = aRect.bottom + aDropDistance;
        poly.moveTo(aRect.left, aRect.bottom); // 底左
        poly.lineTo(aRect.left + sideWidth, aRect.bottom + aDropDistance); // 左下
        poly.lineTo(x, y); // 右下
        poly.lineTo(aRect.right + sideWidth, aRect.top + aDropDistance); // 右上
        poly.lineTo(aRect.right, aRect.top); // 顶右
        poly.lineTo(aRect.right, aRect.bottom); // 底右
        poly.close();
        aPaint.setAntiAlias(true);
        // 在阴影基础上裁剪右下角的三角形
        if (aFrameWidth > 0 || aFrameType.hasSubTypes()) {
            Path arrow = buildArrowPath(x, y);
            // DIFFERENCE keeps the shadow minus the notch; the notch lives in arrowPath, so
            // building it does not reset poly.
            poly.op(arrow, Path.Op.DIFFERENCE);
        }
        aCanvas.drawPath(poly, aPaint);
    }

    /**
     * Four small quads, one per corner, bridging the outer rect and the inset rect in the frame
     * colour scaled by 0.75.
     */
    private void drawCornerTabs(Canvas aCanvas, Rect aRect, Rect aInset, Paint aPaint) {
        Path poly = getPath();
        aPaint.reset();
        aPaint.setAntiAlias(true);
        aPaint.setColor(frameColor);
        applyColorScale(aPaint, edgeAlpha);
        poly.moveTo(aRect.right - 2, aRect.top);
        poly.lineTo(aRect.right - 2, aRect.top + 4);
        poly.lineTo(aInset.right, aInset.top + 1);
        poly.lineTo(aInset.right - 1, aInset.top);
        poly.close();
        aCanvas.drawPath(poly, aPaint);

        poly = getPath();
        poly.moveTo(aRect.left, aRect.top + 2);
        poly.lineTo(aRect.left + 4, aRect.top + 2);
        poly.lineTo(aInset.left + 1, aInset.top);
        poly.lineTo(aInset.left, aInset.top + 1);
        poly.close();
        aCanvas.drawPath(poly, aPaint);

        poly = getPath();
        poly.moveTo(aRect.left, aRect.bottom - 2);
        poly.lineTo(aRect.left + 4, aRect.bottom - 2);
        poly.lineTo(aInset.left + 1, aInset.bottom);
        poly.lineTo(aInset.left, aInset.bottom - 1);
        poly.close();
        aCanvas.drawPath(poly, aPaint);

        poly = getPath();
        poly.moveTo(aRect.right - 2, aRect.bottom);
        poly.lineTo(aRect.right - 2, aRect.bottom - 4);
        poly.lineTo(aInset.right, aInset.bottom - 1);
        poly.lineTo(aInset.right - 1, aInset.bottom);
        poly.close();
        aCanvas.drawPath(poly, aPaint);
    }

    /**
     * Translates by left/factor before scaling so that scaling brings the photo back to left.
     * Example: content 780×520 at (150,700) and a 1560×1040 bitmap give factor 0.5 and a
     * translation of (300,1400), which scales to (150,700). The matrix is the drawMatrix field,
     * which polygon hit tests reuse.
     */
    private void drawScaledBitmap(Canvas aCanvas, FrameItem aFrameType,
                                  Matrix aDrawMatrix, Bitmap aBitmap, Rect aContentRect) {
        Bitmap bitmap = aFrameType.getMaskedBitmap(aBitmap);
        float factorWidth = (float) aContentRect.width() / (float) bitmap.getWidth();
        float factorHeight = (float) aContentRect.height() / (float) bitmap.getHeight();

        aDrawMatrix.reset();
        aDrawMatrix.postTranslate(aContentRect.left / factorWidth, aContentRect.top / factorHeight);
        aDrawMatrix.postScale(factorWidth, factorHeight);
        aCanvas.drawBitmap(bitmap, aDrawMatrix, null);
    }

    private Rect getTmpRect() {
        if (tmpRectCache == null) {
            tmpRectCache = new Rect();
        } else {
            tmpRectCache.setEmpty();
        }
        return tmpRectCache;
    }

    private Path getPath() {
        if (pathCache == null) {
            pathCache = new Path();
        } else {
            pathCache.reset();
        }
        return pathCache;
    }

    /**
     * A four-point notch at the corner: two pixels up, arrowSize diagonally in, then two pixels
     * left of the corner.
     */
    private Path buildArrowPath(int aRightCornerX, int aRightCornerY) {
        if (arrowPath == null) {
            arrowPath = new Path();
        } else {
            arrowPath.reset();
        }
        arrowPath.moveTo(aRightCornerX, aRightCornerY);
        arrowPath.lineTo(aRightCornerX, aRightCornerY - 2);
        arrowPath.lineTo(aRightCornerX - arrowSize, aRightCornerY - arrowSize);
        arrowPath.lineTo(aRightCornerX - 2, aRightCornerY);
        arrowPath.close();
        return arrowPath;
    }

    /**
     * Pinches scale contentRect about its centre, limited to frameRect's size; onScaleBegin
     * accepts every pinch.
     */
    private ScaleGestureDetector getScaleGestureDetector() {
        if (scaleGestureDetector == null) {
            scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector aDetector) {
                    float factor = aDetector.getScaleFactor();
                    return scaleRectInPlace(getParam().frameRect, getParam().contentRect, factor);
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            });
        }
        return scaleGestureDetector;
    }

    /**
     * Masking out the pointer index lets every POINTER_DOWN through. POINTER_UP is not handled, so
     * lifting one of several fingers keeps the state until the last finger lifts.
     */
    private void setMultitouchState(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = touchStateDown;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouchActive = false;
                touchState = -1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger counts only if the first went down in this gesture; it starts a
                // multi-touch that has not swiped yet.
                if (event.getPointerCount() == 2) {
                    if (touchState == touchStateDown) {
                        touchState = touchStateTwo;
                        multiTouchActive = true;
                        multiTouchMoved = false;
                    }
                } else if (event.getPointerCount() == 3) {
                    if (touchState == touchStateTwo) {
                        touchState = touchStateThree;
                    }
                } else if (event.getPointerCount() == 4) {
                    if (touchState == touchStateThree) {
                        touchState = touchStateFour;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sticker.onTouch(this, event)) {
            return true;
        }
        boolean gestureDetected = stampManager.dispatchTouch(this, event);
        // From here true means stampManager did not take the event.
        gestureDetected = !gestureDetected;
        if (gestureDetected) {
            setMultitouchState(event);
            float x = event.getX();
            float y = event.getY();

            // On curve frames a touch on the photo belongs to the base class and can no longer
            // become a tap.
            if (getParam().frame.isCurve() && isInsidePhotoShape(Math.round(x), Math.round(y))) {
                clearTouchStart();
                return super.onTouchEvent(event);
            }

            // Pinches count only on regular frames and only for events inside frameRect;
            // contentRect changes in place.
            if (isMultiTouching() && getParam().frame.isRegular()) {
                if (getParam().frameRect.contains(Math.round(x), Math.round(y))) {
                    if (getScaleGestureDetector().onTouchEvent(event)) {
                        invalidate(getParam().frameRect);
                    }
                }
            }

            // getAction() is not masked here, so only the DOWN, UP and MOVE codes match; pointer
            // events go straight to the base class.
            switch (event.getAction()) {
                // 根据按下位置设置手势模式（Grow / Move）
                case MotionEvent.ACTION_DOWN:
                    touchStartX = x;
                    touchStartY = y;
                    touchLastX = x;
                    touchLastY = y;
                    // 1 means away from contentRect, 32 inside it away from the edges, and other
                    // values are 1 plus edge bits; every value except 1 starts a drag.
                    int touchZone = getTouchZone(x, y, getParam().contentRect, edgeTouchRange);
                    if (touchZone != 1) {
                        dragTarget = this;
                        dragHandle = touchZone;
                        dragX = x;
                        dragY = y;
                        dragTarget.setMode(touchZone == 32 ? Mode.Move : Mode.Grow);
                        check(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragTarget != null) {
                        setMode(Mode.None);
                        dragTarget = null;
                        check(false);
                    }
                    // A swipe up from the bottom: touchLastY still holds the down point, which
                    // must lie within frameTouchStartRange of the bottom, and the finger must rise
                    // more than moveThreshold and more than it moved sideways. Example: height
                    // 1920 and range 60 need a down at y ≥ 1860; releasing at y 1700 after 20 px
                    // sideways qualifies.
                    if (touchLastY >= getHeight() - frameTouchStartRange
                            && touchLastY - y > moveThreshold && touchLastY - y > Math.abs(x - touchLastX)) {
                        notifyTap(x, y);
                        clearTouchStart();
                    }
                    touchLastY = 0;
                    touchLastX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // (x, y) 与 (touchStartX, touchStartY) 之间的距离
                    double distance = Math.sqrt((touchStartX - x) * (touchStartX - x) + (touchStartY - y) * (touchStartY - y));
                    // Moving 7 dp from the down point ends the chance of a tap.
                    if (distance >= UiUtils.dpToPxInt(7)) {
                        clearTouchStart();
                    }

                    boolean dragFlag = false;
                    // 根据按住区域不同，设置拖动或者 mode
                    if (dragTarget != null) {
                        float dx = x - dragX;
                        float dy = y - dragY;
                        // dx and dy are steps since the last move event; an active drag also
                        // cancels the tap and the bottom swipe, whether or not it resized.
                        dragFlag = handleDragResize(dragHandle, dx, dy, getParam().frameRect, getParam().contentRect);

                        clearTouchStart();
                        touchLastY = 0;
                        touchLastX = 0;
                    }

                    // A two-finger vertical step past 7 dp fires one swipe per gesture, because
                    // multiTouchMoved blocks the rest until the last finger lifts.
                    if (!dragFlag && canSwipe()) {
                        float dy = y - dragY;
                        int moveThreshold = UiUtils.dpToPxInt(7);
                        if (dy < -moveThreshold || dy > moveThreshold) {
                            callback.onVerticalSwipe(dy < 0); // dy < 0 是上滑，dy > 0 是下滑
                            clearTouchStart();
                            multiTouchMoved = true;
                        }
                    }

                    dragX = x;
                    dragY = y;

                    break;
            }

            // Passing the event on lets the base class raise the click that leads to onClick and
            // handleTap.
            return super.onTouchEvent(event);
        }
        return true;
    }

    private boolean clearTouchStart() {
        touchStartX = touchStartY = 0;
        return true;
    }

    private boolean isMultiTouching() {
        return multiTouchActive;
    }

    private boolean canSwipe() {
        return isMultiTouching() && !multiTouchMoved;
    }

    private void notifyTap(float aX, float aY) {
        if (callback != null) {
            callback.onSwipeUpFromBottom();
        }
    }

    public boolean isReady() {
        if (isCardView()) {
        }
        return true;
    }

    private boolean isCardView() {
        return getParam().frame.isCardView();
    }

    // 获取 card view
    private View getCardViewRoot() {
        return callback.getCardView().findViewById(R.id.frame_card_view_root);
    }

    /**
     * Card frames save the card root and display through the wrapper found in the root view;
     * otherwise this view is used, and it must have been laid out, since a zero-size view throws.
     */
    public View getDrawTarget(boolean forSave) {
        if (isCardView()) {
            return forSave ? getCardViewRoot() : getRootView().findViewById(R.id.draw_view_wrapper);
        } else if ((getHeight() > 0) && (getWidth() > 0)) {
            return this;
        }
        throw new RuntimeException("Main view empty? ");
    }

    /**
     * One saving per image, in image order. Textures are saved by key and colours as numbers. The
     * matte name is empty when there is no matte texture. The frame colour goes with the frame.
     */
    public List<Saving> collectSavings(boolean withCrop, boolean frameOnlyCrop) {
        List<Saving> savings = new ArrayList<>();
        SparseArray<FrameCanvasState> params = getParams();
        // SparseArray values come in ascending key order. Picker indexes, colours, texture index,
        // sticker and stamp state are view-wide, so every image gets the same ones; frame type,
        // decoder, handle, contentRect and signature come from each image.
        for (int i = 0; i < params.size(); i++) {
            FrameCanvasState param = params.valueAt(i);
            // Built from the shared photoRect and the view size, so every image gets the same
            // output size.
            Rect saved = getSaveBounds(withCrop, frameOnlyCrop);
            // A missing or hidden signature is saved as null.
            SignatureTraceInfo signature = param.signature != null && param.signature.visible
                    ? new SignatureTraceInfo(param.signature.text) : null;
            param.indexes.setBackgroundColorIndex(backgroundPickerIndex);
            param.indexes.setFrameColorIndex(framePickerIndex);
            param.indexes.setMatteColorIndex(mattePickerIndex);
            param.indexes.setFrameTypeIndex(param.frame.getType());
            param.savingStamps = stampManager.saveState();
            savings.add(new Saving(withCrop, bitmapShape, signature,
                    new IntString(backgroundColor, param.decoder != null ? param.decoder.getPath() : ""),
                    new SavingFrame(param.frame.getType(), textureIndex, String.valueOf(param.frame.getResourceName()), frameColor),
                    new IntString(matteColor, param.handle != null ? param.handle.getKey() : ""),
                    new SavingLabel(frameRenderer.isProfileActive(), frameRenderer.getProfileName(), backgroundColor),
                    param.indexes,
                    new SavingSize(true, param.contentRect, saved.width(), saved.height()),
                    sticker.toSavingSticker(), sticker.isActive(), param.savingStamps));
        }
        return savings;
    }

    /**
     * The whole view without crop; with crop the frame and its shadow, or only the frame.
     */
    private Rect getSaveBounds(boolean withCrop, boolean frameOnlyCrop) {
        if (!withCrop) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        // With crop the bounds are photoRect alone, or photoRect grown by twice shadowRadius to
        // take in the shadows, then clipped to the view; with no overlap the whole view is used.
        // Example: photoRect (100,500,980,1300) and radius 28 grow to (44,444,1036,1356), which
        // fits a 1080×1920 view unchanged.
        Rect bounds = frameOnlyCrop ? new Rect(photoRect) : inflateRect(photoRect, shadowRadius * 2);
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            bounds.set(0, 0, getWidth(), getHeight());
        }
        return bounds;
    }

    /**
     * Draws each image with the current frame into a bitmap of the saved bounds. Batch images
     * without a state yet take over the current one, and their photo is decoded from the picked
     * uri. The view shows the current image again afterwards.
     */
    public List<BitmapUri> collectBitmaps(boolean withCrop, boolean frameOnlyCrop, List<PickedImage> extras) {
        List<BitmapUri> items = new ArrayList<>();
        // Null, empty or single-item lists render only the current image.
        if (extras == null || extras.size() < 2) {
            items.add(new BitmapUri(renderBitmap(withCrop, frameOnlyCrop), getParam().imageUri));
            return items;
        }
        int current = getImageId();
        Uri currentUri = getParam().imageUri;
        for (int i = 0; i < extras.size(); i++) {
            PickedImage image = extras.get(i);
            // After this call getParam() is read as image i's state.
            setImageUri(i, image.uri);
            if (!BitmapUtils.isBitmapUsable(getParam().bitmap)) {
                // Missing photos are decoded to fit the larger view side; a failed decode is
                // logged and that image is left out, so the result can be shorter than the input.
                try {
                    getParam().bitmap = BitmapCropper.decodeBitmap(getContext(), image.uri, Math.max(getWidth(), getHeight()), 1);
                } catch (IOException e) {
                    UiUtils.logThrowable(e);
                }
            }
            if (BitmapUtils.isBitmapUsable(getParam().bitmap)) {
                // Each image has its own ratio, so the rects are recomputed before rendering.
                photoWidthHeightFactor = BitmapUtils.getAspectRatio(getParam().bitmap);
                updateLayout(getWidth(), getHeight());
                items.add(new BitmapUri(renderBitmap(withCrop, frameOnlyCrop), image.uri));
            }
        }
        // Restores the current image and its layout for the screen.
        setImageUri(current, currentUri);
        photoWidthHeightFactor = BitmapUtils.getAspectRatio(getParam().bitmap);
        updateLayout(getWidth(), getHeight());
        return items;
    }

    private Bitmap renderBitmap(boolean withCrop, boolean frameOnlyCrop) {
        // The canvas is shifted so the saved bounds start at (0,0); anything outside them falls
        // off the bitmap.
        Rect bounds = getSaveBounds(withCrop, frameOnlyCrop);
        Bitmap output = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.translate(-bounds.left, -bounds.top);
        // draw runs the full on-screen pipeline, stamps and sticker included; the label and
        // signature are added only to this bitmap.
        draw(canvas);
        // The label goes below the photo's right corner, or inside the saved bounds when it would pass them.
        frameRenderer.drawFrame(canvas, getParam().contentRect, bounds, getParam().frame, backgroundColor, bounds.bottom);
        PaintHelper.drawSignature(canvas, signatureChecker, getParam().signature);
        return output;
    }

    /**
     * Takes the label that the label dialog stored; the next save draws and keeps it.
     */
    public void refreshLabel() {
        frameRenderer.refreshProfile(getContext());
    }

    public boolean isCardViewAndFlag(boolean flag){
        return isCardView() && flag;
    }

    // 获取照片可视区域
    public Rect getPhotoBoundsInView(boolean isSupportSystemHomeKeyRecent) {
        if (!isCardView() && isSupportSystemHomeKeyRecent) {
            Rect photoBoundsInView = null;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // A photo that is relatively wider than the view spans the full width with a vertical
            // margin of half the horizontal slack; otherwise the roles of the axes swap. Example:
            // a 1080×1920 view and photoRect (100,600,980,1200): 880/600 ≥ 0.5625, offset 100,
            // giving (0,500,1080,1300).
            if ((float) photoRect.width() / photoRect.height() >= (float) viewWidth / viewHeight) {
                int offset = Math.max((viewWidth - photoRect.width()) / 2, 0);
                int top = photoRect.top - offset;
                int left = 0;
                // When the margin would pass the top, it shrinks to the space above the photo and
                // is reused on the left.
                if (top < 0) {
                    offset = photoRect.top;
                    left = Math.max(photoRect.left - offset, 0);
                    top = 0;
                }

                photoBoundsInView = new Rect(left, top, viewWidth, Math.min(offset + photoRect.bottom, viewHeight));
            } else {
                int offset = Math.max((viewHeight - photoRect.height()) / 2, 0);
                int left = photoRect.left - offset;
                int top = 0;
                if (left < 0) {
                    offset = photoRect.left;
                    top = Math.max(photoRect.top - offset, 0);
                    left = 0;
                }

                photoBoundsInView = new Rect(left, top, Math.min(offset + photoRect.right, viewWidth), viewHeight);
            }

            return photoBoundsInView;
        }

        // Card frames, or callers without the flag, get null.
        return null;
    }

    /**
     * The selection's index picks the frame's style; a null selection keeps the first style.
     */
    public void onFrameSelected(int aFrameType, FrameSelection aFrameSelection) {
        FrameItem next = FrameFactory.forType(aFrameType);
        if (null == next) {
            UiUtils.showShortToast("Null frame type.");
            return;
        }
        // Picking the current type again changes nothing, not even the texture index.
        if (next.getType() == getParam().frame.getType()) {// 点击重复模式不处理
            return;
        }

        // The old frame's images are freed before the swap, and the callback sees the new frame.
        getParam().frame.release();
        getParam().frame = next;
        callback.onFrameTypeChanged(getParam().frame);
        resetPadding(); // 每次切换都重置 padding

        if (next.isCurve()) {
            setup();
        }
        getParam().styleHolder = new FrameSelection(aFrameSelection);

        // Each group adjusts padding and widths before initShadowStyles and updateLayout read
        // them. For the sub-type group, padding 150 and frame 20 first become 130 and 0;
        // applyFrameMargins then replaces the padding for sub-type frames or adds the frame size
        // for resource frames.
        switch (next.getType()) {
            case Type.FRAME_TYPE_HUAKA_600:
            case Type.FRAME_TYPE_HUAKA_599:
            case Type.FRAME_TYPE_HUAKA_CONVENTYR:
            case Type.FRAME_TYPE_HUAKA_HAMPTON:
            case Type.FRAME_TYPE_HUAKA_PRAGUES_SILVER:
            case Type.FRAME_TYPE_HUAKA_URBANE:
                reducePaddingByFrame();
                applyFrameMargins(next);
                break;
            case Type.FRAME_TYPE_CURVE:
                // Called for its effect; the result is not used.
                isFrameActionReady();
                break;
            case Type.FRAME_TYPE_VOUN_3_ORIGAMI:
            case Type.FRAME_TYPE_VOUN_VERTICAL_NAIL:
            case Type.FRAME_TYPE_VOUN_HORIZONTAL_NAIL:
            case Type.FRAME_TYPE_VOUN_LITTLE_CURVE:
            case Type.FRAME_TYPE_VOUN_NO_FRAME:
                applyVounFrame();
                break;
            case Type.FRAME_TYPE_CLASSICAL:
            case Type.FRAME_TYPE_WOOD_MATTE_DEFAULT:
            case Type.FRAME_TYPE_WOOD_MATTE_BIG:
            case Type.FRAME_TYPE_SILVER:
            case Type.FRAME_TYPE_GLASS_BLUE:
            case Type.FRAME_TYPE_WOOD_WIDE_YELLOW:
            case Type.FRAME_TYPE_WOOD_OLD:
            case Type.FRAME_TYPE_GLASS_YELLOW:
            case Type.FRAME_TYPE_GLASS_RED_HEART:
            case Type.FRAME_TYPE_GLASS_GREEN_STRIPE:
            case Type.FRAME_TYPE_GLASS_GREEN_NAIL:
            case Type.FRAME_TYPE_GLASS_RED_DOT:
                // These types take both the margins and the catalogue width, while the two wood
                // types below only take the width.
                applyFrameMargins(next);
                // falls through
            case Type.FRAME_TYPE_WOOD_SMALL:
            case Type.FRAME_TYPE_WOOD_LARGE:
                updateFrameWidthFromCatalog();
                break;
            case Type.FRAME_TYPE_WHEAT: // 特殊处理
                getParam().frame.setFlags(false, false);
                updateFrameWidthFromCatalog();
                applyFrameMargins(next);
                // Wheat frames have no matte, after taking the catalogue width and margins.
                matteWidth = 0;
                break;
            default:
                break;
        }

        // Must follow the width changes so frameBorderWidth matches them, and must precede the
        // layout that reads it.
        initShadowStyles();

        updateLayout(viewBounds.width(), viewBounds.height());

        // Frames of the none kind drop the matte area, so the photo fills frameRect.
        if (next.isNone()) {
            getParam().contentRect = new Rect(getParam().frameRect);
        }

        // A negative selection index falls back to the first texture.
        textureIndex = Math.max(0, getParam().styleHolder.index);
        FrameRenderTask.applyFrame(getContext(), next, textureIndex, getParam().bitmap, cropParcel);

        setThirdPartView(next.getMaskedBitmap(getParam().bitmap));

        invalidate(getParam().contentRect);
    }

    /**
     * Shows the masked photo on the card only for card frames with a usable bitmap and a card view
     * from the callback. The card is sized to the screen width and the screen height less the
     * bottom bar, so 1080×2340 with a 200 px bar gives 1080×2140. Stamps and the sticker follow
     * whichever view is shown.
     */
    private void setThirdPartView(Bitmap bitmap) {
        CardView cardView = callback == null ? null : callback.getCardView();
        View target = cardView;
        if (cardView != null && isCardView() && BitmapUtils.isBitmapUsable(bitmap)) {
            Pair<Integer, Integer> size = UiUtils.getScreenSize();
            int cardWidth = size.first;
            // The card is shorter by the bottom bar height.
            int cardHeight = size.second - callback.getBottomBarHeight();

            cardView.setPhoto(bitmap, cardWidth, cardHeight);
            cardView.setColors(backgroundColor, matteColor, getParam().handle);

            cardView.setVisibility(View.VISIBLE);
        } else {
            if (cardView != null) {
                cardView.setVisibility(View.GONE);
            }
            target = this;
        }

        stampManager.attachView(target);
        sticker.setHostView(target);
    }

    /**
     * Removes both the matte and the frame band, first taking their widths back out of the
     * padding.
     */
    private void applyVounFrame() {
        reduceMatteInsets();
        reducePaddingByFrame();
    }

    private boolean updateFrameWidthFromCatalog() {
        frameWidth = getParam().frame.getWidthPx();
        return true;
    }

    /**
     * Resource frames add their pixel size to the padding; sub-type frames replace it with frame
     * height plus matte width plus 3.5 shadow radii, so 60 + 40 + 98 = 198 on both axes. Only the
     * resource case returns true.
     */
    private boolean applyFrameMargins(FrameItem aType) {
        if (aType.hasResIds()) {
            int widthPadding = aType.getWidthPx();
            int heightPadding = aType.getHeightPx();
            paddingX = widthPadding + paddingX;
            paddingY = heightPadding + paddingY;
            return true;
        }
        if (aType.hasSubTypes()) {
            paddingX = aType.getFrameHeight(getContext()) + matteWidth + (int) (shadowRadius * 3.5f);
            paddingY = paddingX;
            return false;
        }
        return false;
    }

    /**
     * Padding shrinks only if both axes exceed the matte width, so 150 and 40 give 110; the matte
     * is cleared either way.
     */
    private void reduceMatteInsets() {
        if (paddingX > matteWidth && paddingY > matteWidth) {
            paddingX -= matteWidth;
            paddingY -= matteWidth;
        }
        matteWidth = 0;
    }

    /**
     * The padding is reduced only for a positive frame width smaller than both paddings; the frame
     * band is cleared either way.
     */
    private void reducePaddingByFrame() {
        if (frameWidth > 0 && paddingX > frameWidth && paddingY > frameWidth) {
            paddingX -= frameWidth;
            paddingY -= frameWidth;
        }
        frameWidth = 0;
    }

    private void releaseTexture() {
        getParam().releaseDecoder();
    }

    private void releaseMatteShader() {
        getParam().releaseHandle();
    }

    private interface ColorListener {
        void onColorChanged(int color);
    }

    /**
     * The palette result arrives through a callback; an invalid result leaves the colour as it
     * was.
     */
    private void applyHexColorFromTexture(Bitmap bitmap, ColorListener listener) {
        BitmapUtils.generatePalette(bitmap, false, aResult -> {
            if (aResult != null && aResult.isValid()) {
                listener.onColorChanged(aResult.getColor());
            }
        });
    }

    /**
     * Keeps matteShadowColor in step with every matte colour change, animated steps included.
     */
    private void setMatteColor(int aColor) {
        matteColor = aColor;
        setMatteShadowColor(aColor);
    }

    private void setMatteShadowColor(int aColor) {
        matteShadowColor = BitmapUtils.lightenColor(aColor, .8f);
    }

    /**
     * Applies the pick, then records which item was picked for the zone under the point.
     */
    public void onPickerSelected(View aAnchor, PickerItem item, Point point) {
        if (item instanceof ColorPickerItem) {
            applyColorPick((ColorPickerItem) item, point);
        } else if (item instanceof TextureItem) {
            applyTexturePick((TextureItem) item, point);
        }

        applyPickerTag(aAnchor, point);
    }

    /**
     * The anchor's tag must be an Integer, otherwise nothing is recorded. The three zones are
     * disjoint, and a point on the photo itself matches none of them.
     */
    private boolean applyPickerTag(View aAnchor, Point point) {
        Object obj = aAnchor.getTag(R.id.main_bottom_scroll_view_item_tag);
        if (!(obj instanceof Integer)) {
            return false;
        }
        int tag = (int) obj;
        if (isInBackgroundZone(point)) {
            backgroundPickerIndex = tag;
        } else if (isInFrameZone(point)) {
            framePickerIndex = tag;
        } else if (isInMatteZone(point)) {
            mattePickerIndex = tag;
        }
        return true;
    }

    private void applyColorPick(ColorPickerItem aItem, Point aPoint) {
        int newColor = aItem.color;
        if (isInBackgroundZone(aPoint)) {
            // Without a texture the colour animates; with one, the texture cross-fades to the
            // colour and backgroundColor changes at once.
            if (PaintHelper.isEmptyItem(getParam().decoder)) {
                releaseTexture();
                animateColor(backgroundColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        backgroundColor = (Integer) anim.getAnimatedValue();
                        invalidate(viewBounds);
                    }
                });
            } else {
                getParam().decoder = BitmapUtils.crossFadeTo(this, backgroundColor, newColor, getParam().decoder, aItem, false);
                backgroundColor = newColor;
            }
        } else if (isInFrameZone(aPoint)) {
            // Filters are cached by scale only, and the cache is cleared here when the frame
            // colour changes.
            colorFilterCache.clear();
            animateColor(frameColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    frameColor = (Integer) anim.getAnimatedValue();
                    invalidate(photoRect);
                }
            });
        } else if (isInMatteZone(aPoint)) {
            // On card frames the card gets the new matte colour at once, with no animation and no
            // change to this view's matteColor.
            if (isCardView()) {
                callback.getCardView().setColors(frameColor, newColor, null);
            } else {
                // Dropping the matte shader first lets the animated plain colour show.
                releaseMatteShader();
                animateColor(matteColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        setMatteColor((Integer) anim.getAnimatedValue());
                        invalidate(getParam().frameRect);
                    }
                });
            }
        }
    }

    /**
     * Runs for aDurationMs after a 350 ms delay, calling check(true) on start and check(false) on
     * end or cancel. The animator is already started when callers add their update listener.
     */
    private ValueAnimator animateColor(int currentColor, int newColor, int aDurationMs) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, newColor);
        animator.setStartDelay(350);
        animator.setDuration(aDurationMs);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator aAnimation) {
                check(true);
            }

            @Override
            public void onAnimationEnd(Animator aAnimation) {
                check(false);
            }

            @Override
            public void onAnimationCancel(Animator aAnimation) {
                check(false);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * In the background zone the texture replaces the current one and the colour stays. In the
     * matte zone the card gets the texture directly; otherwise the handle is reused or replaced,
     * and its palette sets the matte colour used for the border and mitre lines. Taps in the frame
     * zone do nothing.
     */
    private void applyTexturePick(TextureItem aItem, Point aPoint) {
        if (isInBackgroundZone(aPoint)) {
            getParam().decoder = BitmapUtils.crossFadeTo(this, backgroundColor, backgroundColor, getParam().decoder, aItem, false);
        } else if (!isInFrameZone(aPoint) && isInMatteZone(aPoint)) {
            if (isCardView()) {
                callback.getCardView().setColors(frameColor, matteColor, BitmapUtils.obtainCachedBitmap(getContext(), null, aItem));
            } else {
                getParam().handle = BitmapUtils.obtainCachedBitmap(getContext(), getParam().handle, aItem);
                if (getParam().handle == null) {
                    Logger.warn("PhotoFrame", "Unknown matte texture null.");
                    invalidate(getParam().frameRect);
                } else {
                    applyHexColorFromTexture(getParam().handle.getBitmap(), new ColorListener() {
                        @Override
                        public void onColorChanged(int color) {
                            setMatteColor(color);
                            invalidate(getParam().frameRect);
                        }
                    });
                }
            }
        }
    }

    /**
     * The frame zone is offered only for curve and default frames. The background flag is true for
     * the background and matte and false for the frame; a point in no zone, or a missing callback,
     * returns false.
     */
    private boolean showColorPickerAt(Point aPoint) {
        if (callback != null) {
            int select = noSelectionIndex;
            int color = Color.WHITE;
            int title = -1;
            boolean background = false;
            if (isInBackgroundZone(aPoint)) {
                background = true;
                color = backgroundColor;
                select = backgroundPickerIndex;
                title = R.string.color_picker_background;
            } else if (isInFrameZone(aPoint) && hasShadowFrame(getParam().frame)) {
                color = frameColor;
                select = framePickerIndex;
                title = R.string.color_picker_frame;
            } else if (isInMatteZone(aPoint)) {
                background = true;
                color = matteColor;
                select = mattePickerIndex;
                title = R.string.color_picker_matte;
            }
            if (title != -1) {
                callback.showColorPicker(select, background, title, color, aPoint);
            } else {
                Logger.warn("PhotoFrame", "");
                return false;
            }
            return true;
        } else {
            Logger.warn("PhotoFrame", "");
            return false;
        }
    }

    private boolean isInBackgroundZone(Point aPoint) {
        return viewBounds.contains(aPoint.x, aPoint.y) && !photoRect.contains(aPoint.x, aPoint.y);
    }

    // (x, y) 落在 拖动区域
    private boolean canDragFrame(float x, float y) {
        // The band width is the pattern height for sub-type frames and the catalogue width for
        // resource frames; other frames cannot be touched this way.
        if (getParam().frame.hasSubTypes()) {
            return isInsideFrameTouch(getParam().frame.getPrimaryBitmap().getHeight(), getParam().frameRect, x, y);
        } else if (getParam().frame.hasResIds()) {
            return isInsideFrameTouch(getParam().frame.getWidthPx(), getParam().frameRect, x, y);
        } else {
            return false;
        }
    }

    /**
     * A band narrower than 48 dp becomes a 48 dp ring straddling frameRect's edge: at 144 px and a
     * 40 px band, it reaches 52 px inside and 92 px outside. Otherwise the ring is the band just
     * outside frameRect.
     */
    private boolean isInsideFrameTouch(int aCritical, Rect aStartRect, float aEndX, float aEndY) {
        int x = Math.round(aEndX);
        int y = Math.round(aEndY);
        int innerRange = UiUtils.dpToPxInt(48);
        if (innerRange > aCritical) {
            int range = (innerRange - aCritical) / 2;
            // deflateRectTmp uses the scratch rect, so the outer rect must be a new one; a
            // frameRect too small to shrink gives an empty inner rect, and then the whole outer
            // rect counts.
            Rect innerRect = deflateRectTmp(aStartRect, range);
            Rect outerRect = inflateRect(aStartRect, innerRange - range);
            return outerRect.contains(x, y) && !innerRect.contains(x, y);
        }

        Rect outerRect = inflateRectTmp(aStartRect, aCritical);
        return outerRect.contains(x, y) && !aStartRect.contains(x, y);
    }

    /**
     * Between photoRect and frameRect, which covers both the frame band and the border.
     */
    private boolean isInFrameZone(Point aPoint) {
        return photoRect.contains(aPoint.x, aPoint.y) && !getParam().frameRect.contains(aPoint.x, aPoint.y);
    }

    private boolean isInMatteZone(Point aPoint) {
        return getParam().frameRect.contains(aPoint.x, aPoint.y) && !isInsidePhotoShape(aPoint.x, aPoint.y);
    }

    // (x, y) 是否落在照片形状内
    private boolean isInsidePhotoShape(int x, int y) {
        // Shape 1 is an ellipse with the photo's half width and half height as its radii.
        if (bitmapShape == 1) {
            int ovalCenterX = getParam().contentRect.width() / 2 + getParam().contentRect.left;
            int ovalCenterY = getParam().contentRect.height() / 2 + getParam().contentRect.top;
            return GeometryUtils.isInsideEllipse(new Point(x, y), new Point(ovalCenterX, ovalCenterY), getParam().contentRect.width() / 2, getParam().contentRect.height() / 2);
        }
        // Shape 2 needs at least three points; the polygon is built in bitmap space and mapped by
        // drawMatrix. Fewer points, or any other shape, fall back to contentRect.
        if (bitmapShape == 2 && customPoints != null && customPoints.size() > 2) {
            Path roundPath = GeometryUtils.buildPolygonPath(customPoints);
            roundPath.transform(drawMatrix);
            return GeometryUtils.pathContains(roundPath, x, y);
        }
        return getParam().contentRect.contains(x, y);
    }

    private boolean hasShadowFrame(FrameItem aType) {
        return aType.isCurve() || aType.isDefault();
    }

    // 点击 坐标 x, y
    protected boolean handleTap(float x, float y) {
        boolean handled = false;
        // This is read before hitTest runs, so the base class cannot change what this tap
        // decides.
        boolean canSelectFrame = isFrameSelectable();

        // hitTest comes from the base class; a hit, or a picker that was already showing, passes
        // the tap to the callback instead.
        handled = hitTest(x, y);
        if (handled) {
            return callbackAction();
        }

        if (canSelectFrame) {
            return callbackAction();
        }

        Point point = new Point(Math.round(x), Math.round(y));

        // 优先处理 更换边框
        if (getParam().frame.hasMultipleSubTypes() && canDragFrame(x, y)) {
            // On frames with several textures a tap on the frame band cycles the texture; if
            // loading fails, the colour picker opens instead.
            handled = cycleFrameTexture();
            if (handled) {
                invalidate(viewBounds);
            } else {
                return showColorPickerAt(point);
            }
        } else {
            return showColorPickerAt(point);
        }
        return handled;
    }

    /**
     * Wraps modulo the sub-type count, so with 3 textures the index goes 0, 1, 2, 0; success means
     * the loader reported more than zero images.
     */
    private boolean cycleFrameTexture() {
        boolean ok;
        if (getParam().frame.hasResIds()) {
            textureIndex = (textureIndex + 1) % getParam().frame.getSubTypeCount();
            ok = getParam().frame.loadNinePatch(getContext(), textureIndex) > 0;
        } else if (getParam().frame.hasSubTypes()) {
            textureIndex = (textureIndex + 1) % getParam().frame.getSubTypeCount();
            ok = getParam().frame.loadHuakaBitmaps(getContext(), textureIndex) > 0;
        } else {
            ok = false;
        }
        return ok;
    }

    private boolean callbackAction() {
        return callback != null ? callback.onViewTapped() : false;
    }

    private boolean isFrameSelectable() {
        return callback != null ? callback.isPickerShowing() : false;
    }

    private void setMode(Mode aMode) {
        if (aMode != mode) {
            mode = aMode;
            invalidate(photoRect);
        }
    }

    /**
     * Starts at 1 and adds a bit for each edge within slop: left 2, right 4, top 8, bottom 16; a
     * touch inside with no edge bit gives 32. Example: contentRect (150,700,930,1220) with slop 30
     * gives 1|2|8 = 11 for (160,710), 32 for (500,900), and 1 for (500,100).
     */
    private int getTouchZone(float aX, float aY, Rect aSlop, int aTouchRange) {
        int left = aSlop.left, top = aSlop.top, right = aSlop.right, bottom = aSlop.bottom;

        // Make Regions a little larger for finger.
        int slop = aTouchRange;

        // An edge counts only within the rect's span widened by slop, so a point far above the
        // rect is not taken as near the left edge.
        boolean vertAnswer = aY >= top - slop && aY < bottom + slop;
        boolean horizAnswer = aX >= left - slop && aX < right + slop;

        final int touch_inside = 1;
        final int touch_left = 1 << 1;
        final int touch_right = 1 << 2;
        final int touch_top = 1 << 3;
        final int touch_bottom = 1 << 4;

        int answer = touch_inside; // 1
        if (Math.abs(left - aX) < slop && vertAnswer) {
            answer |= touch_left; // 2
        }
        if (Math.abs(right - aX) < slop && vertAnswer) {
            answer |= touch_right; // 4
        }
        if (Math.abs(top - aY) < slop && horizAnswer) {
            answer |= touch_top; // 8
        }
        if (Math.abs(bottom - aY) < slop && horizAnswer) {
            answer |= touch_bottom; // 16
        }
        int touch_and_move = 32;
        return (answer == touch_inside) && aSlop.contains(Math.round(aX), Math.round(aY))
                ? touch_and_move // 32
                : answer;
    }

    /**
     * 1 and 32 never resize: 1 reports handled, and 32 leaves the swipe check free to run. Only
     * regular frames resize, and an axis without an edge bit does not move. Left and top deltas
     * are negated so that positive always means growing: dragging the left edge 10 px left gives
     * dx = -10, then +10.
     */
    private boolean handleDragResize(int aHandle, float aDx, float aDy, Rect aOldRect, Rect aSnap) {
        if (aHandle == 1) {
            return true;
        }

        if (aHandle == 32) { // Touch and move
            return false;
        }

        if (getParam().frame.isRegular()) {
            float newX = aDx;
            float newY = aDy;
            if ((aHandle & (2 | 4)) == 0) {
                newX = 0;
            }
            if ((aHandle & (8 | 16)) == 0) {
                newY = 0;
            }

            insetRect.set(aSnap);
            // Negate inwards and downwards dragging.
            newX *= (aHandle & (2)) != 0 ? -1 : 1;
            newY *= (aHandle & (8)) != 0 ? -1 : 1;
            adjustRectToBounds(aHandle, newX, newY, aOldRect, aSnap, insetRect);
            return true;
        }

        return false;
    }

    /**
     * Keeps the centre and limits the size, but not the position, to aBounds. Example: 400×300 at
     * centre (500,800) with factor 1.2 gives (260,620,740,980). Both halves use integer division,
     * so an odd size of 481 ends as 480.
     */
    private boolean scaleRectInPlace(Rect aBounds, Rect aRect, float aFactor) {
        int width = Math.round(Math.min(aRect.width() * aFactor, (float) aBounds.width()));
        int height = Math.round(Math.min(aRect.height() * aFactor, (float) aBounds.height()));

        int centerX = aRect.centerX();
        int centerY = aRect.centerY();
        aRect.left = centerX - width / 2;
        aRect.top = centerY - height / 2;
        aRect.right = centerX + width / 2;
        aRect.bottom = centerY + height / 2;
        return true;
    }

    /**
     * Couples the axes to the photo ratio, width first: dx 10 at ratio 1.5 gives dy 6.67, growing
     * the rect by 20 × 13.3 in total.
     */
    private void adjustRectToBounds(int aHandle, float aDx, float aDy, Rect aOldRect, Rect aSnap, RectF aInsetRect) {
        if (aDx != 0) {
            aDy = aDx / photoWidthHeightFactor; // 按宽度等比处理
        } else if (aDy != 0) {
            aDx = photoWidthHeightFactor * aDy; // 按高度等比处理
        }

        // 向外扩展超出 aOldRect 时不扩展
        aInsetRect.inset(-(aDx > 0 && aInsetRect.width() + 2 * aDx >= aOldRect.width()
                ? 0
                : aDx), -(aDy > 0 && aInsetRect.height() + 2 * aDy >= aOldRect.height() ? 0 : aDy));

        // Growth on an axis stops once it would reach frameRect's size. maxMatteSize then acts as
        // a lower bound on the long side: with 360 px and ratio 1.5 the rect is at least 360×240.
        float widthMax, heightMax;
        if (photoWidthHeightFactor > 1) {
            widthMax = maxMatteSize;
            heightMax = widthMax / photoWidthHeightFactor; // 如果宽比高大，那么，根据宽度做最大处理
        } else {
            heightMax = maxMatteSize;
            widthMax = photoWidthHeightFactor * heightMax; // 如果高比宽大，那么，根据高度做最大处理
        }

        if (aInsetRect.width() <= widthMax) {
            aInsetRect.inset(-(widthMax - aInsetRect.width()) / 2, 0);
        }
        if (aInsetRect.height() <= heightMax) {
            aInsetRect.inset(0, -(heightMax - aInsetRect.height()) / 2);
        }

        // The rect is shifted back inside frameRect, checking left before right and top before
        // bottom, then rounded into contentRect.
        if (aInsetRect.left < aOldRect.left) {
            aInsetRect.offset(aOldRect.left - aInsetRect.left, 0);
        } else if (aInsetRect.right > aOldRect.right) {
            aInsetRect.offset(-(aInsetRect.right - aOldRect.right), 0);
        }
        if (aInsetRect.top < aOldRect.top) {
            aInsetRect.offset(0, aOldRect.top - aInsetRect.top);
        } else if (aInsetRect.bottom > aOldRect.bottom) {
            aInsetRect.offset(0, -(aInsetRect.bottom - aOldRect.bottom));
        }

        aSnap.set(
                Math.round(aInsetRect.left),
                Math.round(aInsetRect.top),
                Math.round(aInsetRect.right),
                Math.round(aInsetRect.bottom));

        invalidate();
    }

    public StampManager getStampManager() {
        return stampManager;
    }

    /**
     * A new sticker lands in the middle of the photo; one already there is swapped in place.
     */
    public boolean placeSticker(String path, int type) {
        Rect content = getParam().contentRect;
        return sticker.placeSticker((ViewGroup) getParent(), new Point(content.centerX(), content.centerY()), path, type, false);
    }

    public boolean isStampShowing() {
        return stampManager.countVisible() > 0;
    }

    public boolean isFrameActionReady(){
        // Non-curve frames always report false; curve frames take the answer from
        // cancelDragIfActive.
        return getParam().frame.isCurve() ? cancelDragIfActive() : false;
    }

    /**
     * Where the first-use hints point: the photo's top edge and the frame's top-right corner.
     */
    public Point getPhotoScaleHintPosition() {
        return new Point(getParam().contentRect.centerX(), getParam().contentRect.top);
    }

    public Point getFrameScaleHintPosition() {
        return getParam().getCornerPoint();
    }

    /**
     * Scales the photo about its centre by the animated value, from its size when the updater is
     * made; values past 1 keep it at that size, so the run ends where it began.
     */
    public ValueAnimator.AnimatorUpdateListener getHintScaleUpdater() {
        // origin is captured once, so each frame restarts from it and the scale never compounds.
        Rect origin = new Rect(getParam().contentRect);
        return animation -> {
            getParam().contentRect.set(origin);
            scaleRectInPlace(getParam().frameRect, getParam().contentRect, Math.min(1f, (Float) animation.getAnimatedValue()));
            invalidate();
        };
    }
}
