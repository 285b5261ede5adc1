package com.privetra.fui.main;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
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
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privetra.fui.R;
import com.privetra.fui.callback.MainCallback;
import com.privetra.fui.crop.BitmapShape;
import com.privetra.fui.crop.CropCallback;
import com.privetra.fui.crop.CropResult;
import com.privetra.fui.db.snapshot.DrawSnapshot;
import com.privetra.fui.loglib.CrashReporter;
import com.privetra.fui.loglib.Logger;
import com.privetra.fui.loglib.guide.GuideState;
import com.privetra.fui.pickers.common.PickerModels;
import com.privetra.fui.pickers.framepicker.FrameTypes;
import com.privetra.fui.pickers.framepicker.model.FrameSelection;
import com.privetra.fui.shader.gradient.GradientShader;
import com.privetra.fui.shader.texture.TextureShader;
import com.privetra.fui.shader.texture.TextureSource;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.utils.AppUtils;
import com.privetra.fui.utils.BitmapUtils;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.SimpleAnimatorListener;
import com.privetra.fui.widget.anim.SlideAnimator;
import com.privetra.fui.widget.bubble.ArrowDirection;
import com.privetra.fui.widget.bubble.BubbleLayout;
import com.privetra.fui.widget.cardview.CardView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainView extends BaseFrameView implements View.OnClickListener, View.OnLongClickListener {
    private final int animDurationMs = 500;

    private final int frameInsetPx = 6;
    private final int defaultBorderWidth = 1;
    private final int defaultShadowAlpha = 1;
    private final int defaultCornerDepth = 3;
    private final int defaultFrameStyle = 1;
    private final int defaultLineCount = 2;
    private final int defaultGlowLevel = 1;

    private final float matteAlpha = .95f;

    private final float edgeAlpha = .75f;
    private final float strokeScale = 1.1f;
    private final int noSelectionIndex = -1;

    // Multitouch
    private float touchStartX;
    private float touchStartY;
    private final int touchStateDown = 1;
    private final int touchStateTwo = 2;
    private final int touchStateThree = 3;
    private final int touchStateFour = 4;
    private int touchState;
    private float touchLastX;
    private float touchLastY;


    private enum Mode {None, Move, Grow}

    private Mode mode = Mode.None;

    private MainCallback callback;
    private Rect frameRect;
    private Rect viewBounds; // 整个绘制区域

    private Rect photoRect;

    private Rect matteRect;

    private int alpha = 255; // 默认透明度

    private int backgroundColor = Color.WHITE;  // 背景色
    private int frameColor; // 相框颜色
    private int matteColor; // 内相框颜色

    private int frameBorderWidth; // 外框宽度
    private int frameWidth; // 相框宽度

    private final boolean useShadowFlag = false;
    private final boolean useClipFlag = true;
    private float photoWidthHeightFactor = 1f;
    private int paddingX = 150, paddingY = 150;
    private int matteShadowColor;
    private int shadowColorLight, shadowColorMid, shadowColorDark, shadowRadius, arrowSize;
    private BlurMaskFilter blurSmall, blurMedium, blurLarge;

    private int matteWidth;
    private int textureIndex;

    private TextureSource textureSource;
    private GradientShader gradientShader;
    private StampView stampView;

    private Rect tmpRectCache;
    private Path pathCache;
    private Path arrowPath;
    private ScaleGestureDetector scaleGestureDetector;

    private boolean multiTouchActive, multiTouchMoved;

    private SlideAnimator slideAnimator;

    // 拖动区域开始参数
    private MainView dragTarget;
    private int dragHandle;
    private float dragX;
    private float dragY;

    // 图片形状
    private BitmapShape bitmapShape;
    private int frameTouchStartRange;
    private int moveThreshold;
    private int edgeTouchRange;
    private int maxMatteSize;

    // 自定义多边形点坐标
    private ArrayList<PointF> customPoints;

    private TextureShader matteTextureShader;

    private int backgroundPickerIndex = -1, framePickerIndex = -1, mattePickerIndex = -1;
    private RectF insetRect = new RectF();

    private HashMap<Float, ColorMatrixColorFilter> colorFilterCache;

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

    /**
     * frameTouchStartRange is one third of the dimension. maxMatteSize is a third of the shorter
     * display side.
     */
    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAnimating(false);
        colorFilterCache = new HashMap<>();

        frameTouchStartRange = Math.round(0.33333334f * context.getResources().getDimension(R.dimen.main_view_frame_picker_start_point_range_dp));
        moveThreshold = Math.round(context.getResources().getDimension(R.dimen.main_view_frame_picker_touch_move_range_dp));
        edgeTouchRange = Math.round(context.getResources().getDimension(R.dimen.main_view_touch_edge_range_dp));
        maxMatteSize = Math.min(AppUtils.displayHeight, AppUtils.displayWidth) / 3;

        resetPadding();
        initShadowStyles();

        initBlankLayout();

        setOnClickListener(this);

        setLongClickable(true);
        setOnClickListener(this);

        showGuideIfNeeded();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * onClick relies on touchStartX/Y set in ACTION_DOWN. Any move, drag or swipe resets them to
     * 0, which suppresses the tap. A real tap within 1px of the view origin is also ignored.
     */
    @Override
    public void onClick(View v) {
        if (!(touchStartX < 1 && touchStartY < 1)) {
            handleTap(touchStartX, touchStartY);
            clearTouchStart();
        }
    }

    /**
     * A non-bitmap frame with an invalid bitmap returns false before the animator is created.
     */
    public boolean setPhoto(Bitmap aBitmap) {
        setAnimating(true);

        Rect from;
        if (frameType.hasFrameBitmap()) {
            from = centerBitmapRect(photoRect, aBitmap);
        } else if (isCardView()) {
            from = photoRect;
        } else {
            if (BitmapUtils.isValid(aBitmap)) {
                from = new Rect(photoRect);
            } else {
                return false;
            }
        }
        if (slideAnimator == null) {
            slideAnimator = new SlideAnimator(this, aBitmap, from, getAladdinAnimationEndPoint());
        } else {
            slideAnimator.reset(getContext(), aBitmap, from);
        }
        return slideAnimator.start(false, new SlideAnimator.SlideAnimationListener() {
            @Override
            public void onFinished(boolean aSuccess) {
                setAnimating(false);
            }
        });
    }

    private Point getAladdinAnimationEndPoint() {
        return new Point(AppUtils.getWindowWidth(getContext()), 0);
    }

    /**
     * Centres the bitmap's own size on aRect. Odd sizes lose one pixel.
     */
    private Rect centerBitmapRect(Rect aRect, Bitmap aBitmap) {
        int width = aBitmap.getWidth();
        int height = aBitmap.getHeight();
        int top = aRect.centerY() - height / 2;
        int left = aRect.centerX() - width / 2;
        int right = aRect.centerX() + width / 2;
        int bottom = aRect.centerY() + height / 2;

        return new Rect(left, top, right, bottom);
    }


    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Shown once, a second after construction. The flag is set before showing, so a failed popup
     * is not retried.
     */
    private void showGuideIfNeeded() {
        if (!GuideState.isFrameSwitchGuideShown(getContext())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideState.markFrameSwitchGuideShown(getContext());
                    showFrameSwitchGuide(getContext());
                }
            }, 1000);
        }
    }

    private void showFrameSwitchGuide(final Context aContext) {
        post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(aContext);
                BubbleLayout bubbleView = (BubbleLayout) inflater.inflate(R.layout.lib_frame_switch_first_popup_guide, null);
                PopupWindow window = createGuideWindow(aContext, bubbleView);
                bubbleView.setArrowDirection(ArrowDirection.BOTTOM);
                window.showAtLocation(MainView.this, Gravity.NO_GRAVITY, 40, MainView.this.getHeight());
            }

            private PopupWindow createGuideWindow(Context aContext, BubbleLayout aBubbleView) {
                PopupWindow window = new PopupWindow(aContext);
                window.setContentView(aBubbleView);
                window.setOutsideTouchable(true);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setAnimationStyle(android.R.style.Animation_Dialog);
                int version = Build.VERSION.SDK_INT;
                Drawable drawable = version >= Build.VERSION_CODES.LOLLIPOP
                        ? aContext.getDrawable(R.drawable.lib_popup_window_transparent_shape)
                        : aContext.getResources().getDrawable(R.drawable.lib_popup_window_transparent_shape);
                window.setBackgroundDrawable(drawable);
                return window;
            }
        });
    }

    private void initBlankLayout() {
    }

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

    /**
     * Derives the border and stroke widths from frameWidth, so it must run after frameWidth is
     * set. onFrameSelected calls it again after each type change. For example, frameWidth 64 gives
     * a border of 40 and a stroke of 108.
     */
    private void initShadowStyles() {
        // Make shadow styles
        frameBorderWidth = frameWidth * 40 / 64;
        if (frameWidth != 0) {
            frameStrokeWidth = (int) (frameBorderWidth * 2.7);
        } else {
            frameStrokeWidth = AppUtils.dpToPx(5);
        }

        arrowSize = AppUtils.dpToPx(3);
        shadowRadius = AppUtils.dpToPx(11);
        // Shadow alphas scale with alpha: at 255 they come to 30, 20 and 10.
        shadowColorLight = Color.argb((int) (alpha * .12), 0, 0, 0);
        shadowColorMid = Color.argb((int) (alpha * .08), 0, 0, 0);
        shadowColorDark = Color.argb((int) (alpha * .04), 0, 0, 0);
        // If a blur filter fails to build, it stays as it was; applyBlur then skips a null filter,
        // and the shadow draws unblurred.
        try {
            blurSmall = new BlurMaskFilter(shadowRadius * .54f / 14, BlurMaskFilter.Blur.NORMAL);
            blurMedium = new BlurMaskFilter(shadowRadius * .54f / 10, BlurMaskFilter.Blur.NORMAL);
            blurLarge = new BlurMaskFilter(shadowRadius * .54f / 5, BlurMaskFilter.Blur.NORMAL);
        } catch (IllegalArgumentException e) {
            CrashReporter.report(getContext().getApplicationContext(), e);
        } catch (Exception e) {
            Logger.error("PhotoFrame", e, "");
        }
    }

    /**
     * A different bitmap with an equal hashCode counts as unchanged and is rejected.
     */
    public boolean setPhotoIfChanged(Bitmap aPhoto) {
        if (!BitmapUtils.isValid(aPhoto)) {
            Logger.warn("PhotoFrame", "");
            return false;
        }
        if (photo != null && photo.hashCode() == aPhoto.hashCode()) {
            Logger.warn("PhotoFrame", "");
            return false;
        }
        photo = aPhoto;
        return true;
    }

    public float getPhotoWidthHeightFactor() {
        return photoWidthHeightFactor;
    }

    public BitmapShape getBitmapShape() {
        return bitmapShape;
    }

    /**
     * An invalid or unchanged bitmap returns early and leaves the shape and points untouched.
     * Without a valid crop result, the colours arrive later through the extractColors callback,
     * which also reports the main colour.
     */
    public void setup(Bitmap aBitmap, CropResult aResult, BitmapShape aBitmapShape, ArrayList<PointF> aPolygonPoints) {
        if (!setPhotoIfChanged(aBitmap)) {
            Logger.warn("PhotoFrame", "Initial with invalid bitmap.");
            return;
        }

        photoWidthHeightFactor = BitmapUtils.getAspectRatio(photo);
        bitmapShape = aBitmapShape;
        customPoints = aPolygonPoints;

        if (alpha <= 0) {
            Logger.warn("PhotoFrame", "alphaBasic <= 0.");
            return;
        }

        if (BitmapUtils.isValidResult(aResult)) {
            applyCrop(aResult);
        } else {
            BitmapUtils.extractColors(aBitmap, false, new CropCallback() {
                @Override
                public void onResult(CropResult aResult) {
                    if (!BitmapUtils.isValidResult(aResult)) {
                        Logger.warn("PhotoFrame", "Generate invalid bitmap.");
                        return;
                    }
                    if (callback != null) {
                        callback.onMajorColorGenerated(aResult.getBackgroundColor());
                    }

                    applyCrop(aResult);
                }
            });
        }
    }

    private boolean applyCrop(CropResult aResult) {
        backgroundColor = aResult.getBackgroundColor();
        setMatteColor(aResult.getMatteColor());
        frameColor = aResult.getFrameColor();
        invalidate();
        return true;
    }

    /**
     * The shader is rebuilt only when the colour changes; a new aRect with the same colour keeps
     * the old bounds.
     */
    private void applyGradientShader(Paint paint, int aColor, Rect aRect) {
        if (gradientShader == null || aColor != gradientShader.getColor()) {
            gradientShader = new GradientShader(aRect.left, aRect.top, aRect.right, aRect.bottom, aColor);
        }
        paint.setShader(gradientShader);
    }

    /**
     * Each distinct scale's filter is cached by its float key. The cache is cleared when the frame
     * colour changes.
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
        if (slideAnimator != null) {
            slideAnimator.setEndPoint(getAladdinAnimationEndPoint());
        }

        // The new size is only known at the next layout, so this one-shot listener removes itself
        // and reprocesses the photo only if the width or height actually changed.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(this);
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    setThirdPartView(frameType.processPhoto(photo));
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
        if (changed) {
            layoutFrame(left, top, right, bottom);
        }
    }

    /**
     * photoRect and frameRect must be computed before the frame and edge styles load, since those
     * are sized from them.
     */
    private void layoutFrame(int left, int top, int right, int bottom) {
        viewBounds = new Rect(left, top, right, bottom);
        updateLayout(right - left, bottom - top);

        if (frameType.hasFrameBitmap()) {
            frameType.loadFrameStyle(getContext(), photoRect, textureIndex);
        } else if (frameType.hasEdgeTexture()) {
            frameType.loadEdgeStyle(getContext(), frameRect, textureIndex);
        }
    }


    /**
     * Nests four rects outward from the photo: contentRect, then frameRect (plus matteWidth), then
     * matteRect (plus frameBorderWidth), then photoRect (plus frameWidth). So photoRect is the
     * outermost box, not the picture itself.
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

        contentRect = new Rect(x, y, x + w, y + h);

        frameRect = inflateRect(contentRect, matteWidth);

        matteRect = inflateRect(frameRect, frameBorderWidth);

        photoRect = inflateRect(matteRect, frameWidth);
    }

    private Rect inflateRect(Rect aRect, int aDistance) {
        return new Rect(
                aRect.left - aDistance,
                aRect.top - aDistance,
                aRect.right + aDistance,
                aRect.bottom + aDistance);
    }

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
        super.onDetachedFromWindow();
        frameType.release();
        if (stampView != null) {
            stampView.release();
            stampView = null;
        }
        releaseTexture();
        releaseMatteShader();
        scaleGestureDetector = null;
        gradientShader = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (slideAnimator != null) {
            slideAnimator.onSizeChanged(w, h, oldw, oldh);
        }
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

    /**
     * Places aGreen above and left of the border's top-left corner and aOrange below its
     * bottom-left. Both are offset by the scaled aOrange height and clamped to 0 so they stay on
     * the canvas.
     */
    private void drawCornerBitmaps(Canvas aCanvas, Rect aBorder, FrameTypes.FrameType aType, Bitmap aGreen, Bitmap aOrange) {
        float scale = aType.getScale(aBorder);
        Matrix matrix = getTmpMatrix();
        matrix.postScale(scale, scale);
        float offset = aOrange.getHeight() * scale;
        matrix.postTranslate(Math.max(aBorder.left - offset, 0), Math.max(aBorder.top - offset, 0));
        aCanvas.drawBitmap(aGreen, matrix, null);

        matrix = getTmpMatrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(Math.max(aBorder.left - offset, 0), aBorder.bottom);
        aCanvas.drawBitmap(aOrange, matrix, null);
    }

    /**
     * Paint order sets the layering: background, slide animation, shadows, bevel and matte, photo
     * area, photo and frame bitmap, then overlays. Card view stops after the animation because the
     * card draws itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!BitmapUtils.isValid(photo)) {
            AppUtils.showToast(getContext(), getContext().getString(R.string.draw_with_empty_bitmap_toast));
            return;
        }
        Paint paint = getTmpPaint();

        // A texture background replaces the plain fill.
        if (textureSource == null) {
            drawMatteBackground(canvas, viewBounds, paint, frameType, backgroundColor);
        }

        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.draw(canvas);
        }

        if (isCardView()) {
            return;
        }

        if (frameType.hasDropShadow()) {
            drawFrameShadow(canvas, paint, frameType, photoRect, frameRect, matteRect, frameType.getEdgeBitmap(), frameWidth);
        }

        if (hasShadowFrame(frameType)) {
            drawBevelEdges(canvas, photoRect, matteRect, paint);
            drawMatteFrame(canvas, matteRect, frameRect, paint);
            drawCornerTabs(canvas, photoRect, matteRect, paint);
        }

        if (matteWidth > 0) {
            drawPhotoArea(canvas, bitmapShape, frameType, frameRect, contentRect, paint);
        }

        // drawsFrameOverPhoto decides whether the frame bitmap covers the photo or sits beneath
        // it.
        if (frameType.hasFrameBitmap()) {

            if (frameType.drawsFrameOverPhoto()) {
                drawScaledBitmap(canvas, frameType, drawMatrix, photo, contentRect);
                drawFrameBitmap(canvas, frameType, photoRect);
            } else {
                drawFrameBitmap(canvas, frameType, photoRect);
                drawScaledBitmap(canvas, frameType, drawMatrix, photo, contentRect);
            }
        } else if (!frameType.isShaped()) {
            drawScaledBitmap(canvas, frameType, drawMatrix, photo, contentRect);
        } else {
            super.onDraw(canvas);
            clipToView(canvas);
        }

        if (!frameType.drawsFrameOverPhoto() && (matteWidth > 3) && bitmapShape == BitmapShape.Rect) {
            // 方形时才画外边框
            drawOuterBorder(canvas, paint);
        }

        if (frameType.hasMatteShadow()) {
            drawMatteShadow(canvas, paint);
        }

        if (frameType.hasEdgeTexture()){
            drawCornerBitmaps(canvas, frameRect, frameType, frameType.getCornerBitmap(), frameType.getEdgeBitmap());
        }
        if (frameType.hasOuterTexture()){
            drawFrameTexture(canvas, frameType, viewBounds, contentRect);
        }
        if (!frameType.hidesAppName()) {
            drawAppName(paint, canvas);
        }
        if (stampView != null) {
            stampView.draw(canvas);
        }
    }

    private boolean drawFrameBitmap(Canvas aCanvas, FrameTypes.FrameType aFrameType, Rect aPhotoRect) {
        Bitmap bitmap = aFrameType.getFrameBitmap();
        aCanvas.drawBitmap(bitmap, aPhotoRect.left, aPhotoRect.top, null);
        return true;
    }

    /**
     * Edge-texture frames cast their shadow from frameRect grown by the scaled edge-bitmap height,
     * less frameInsetPx. Bevel, shaped and bitmap frames cast it from photoRect. Always returns
     * false.
     */
    private boolean drawFrameShadow(Canvas aCanvas, Paint aPaint, FrameTypes.FrameType aFrameType,
                                 Rect aPhotoRect, Rect aFrameRect, Rect aMatteRect, Bitmap aPatternBmp, int aFrameWidth) {
        if (aFrameType.hasEdgeTexture()) {
            float bitmap = aPatternBmp.getHeight();

            float scale = aFrameType.getScale(aFrameRect);
            bitmap *= scale;
            Rect rect = inflateRectTmp(aFrameRect, (int) bitmap - frameInsetPx);
            drawShadowLayers(aCanvas, aFrameType, aPaint, rect, 0, aFrameWidth);
        } else if (aFrameType.hasBevel() || aFrameType.isShaped()) {
            drawShadowLayers(aCanvas, aFrameType, aPaint, aPhotoRect, frameInsetPx, aFrameWidth);
        } else if (aFrameType.hasFrameBitmap()) {
            drawShadowLayers(aCanvas, aFrameType, aPaint, aPhotoRect, frameInsetPx, aFrameWidth);
        }
        return false;
    }

    /**
     * Three layers are stacked with different colour, blur, drop and angle. A non-zero aLift first
     * shrinks the rect so the shadow starts inside the frame edge.
     */
    private void drawShadowLayers(Canvas aCanvas, FrameTypes.FrameType aFrameType, Paint aPaint, Rect aPhotoRect, int aLift, int aFrameWidth) {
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
        aPaint.setColor(BitmapUtils.applyAlpha(backgroundColor, 0.5f));
        int textSize = contentRect.width() / 10;
        aPaint.setTextSize(textSize);
        aPaint.setTextAlign(Paint.Align.RIGHT);
        int padding = textSize / 6;
        aCanvas.drawText(getResources().getString(R.string.app_name), contentRect.right - padding, contentRect.bottom - padding, aPaint);
    }

    /**
     * Scales the outer texture by getTextureScale relative to the content, then centres it in
     * aFrameRect with the type's offset. The translate comes before the scale, so it is expressed
     * in unscaled bitmap units, which is why it is divided by the factors.
     */
    private void drawFrameTexture(Canvas aCanvas, FrameTypes.FrameType aFrameType, Rect aFrameRect, Rect aContentRect) {
        float aspectRatio = aFrameType.getTextureScale();
        int width = Math.round(aContentRect.width() / aspectRatio);
        int height = Math.round(aContentRect.height() / aspectRatio);

        Bitmap bitmap = aFrameType.getOuterBitmap();
        float factorWidth = (float) width / (float) bitmap.getWidth();
        float factorHeight = (float) height / (float) bitmap.getHeight();

        Matrix matrix = getTmpMatrix();
        Pair<Integer, Integer> offset = aFrameType.getTextureOffset();
        float translateX = ((aFrameRect.width() - width) / 2) / factorWidth + offset.first;
        float translateY = ((aFrameRect.height() - height) / 2) / factorHeight + offset.second;
        matrix.postTranslate(translateX, translateY);
        matrix.postScale(factorWidth, factorHeight);
        aCanvas.drawBitmap(bitmap, matrix, null);
    }

    private void clipToView(Canvas aCanvas) {
        aCanvas.clipRect(viewBounds, Region.Op.UNION);
    }

    private void applyBlur(Paint aPaint, BlurMaskFilter aBlur) {
        if (aPaint != null && aBlur != null) {
            aPaint.setMaskFilter(aBlur);
        }
    }

    /**
     * Two translucent inner-shadow layers along the matte's left and top edges. The 45° angle
     * makes the drop equal to the inset.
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
        poly.lineTo(matteRect.left + rightMoveInset, frameRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset, matteRect.top + (int) (rightMoveInset * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(frameRect.right, matteRect.top + (int) (rightMoveInset * Math.tan(Math.toRadians(angleRad))));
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
        poly.lineTo(matteRect.left + rightMoveInset2, frameRect.bottom);
        poly.lineTo(matteRect.left + rightMoveInset2, matteRect.top + (int) (rightMoveInset2 * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(frameRect.right, matteRect.top + (int) (rightMoveInset2 * Math.tan(Math.toRadians(angleRad))));
        poly.lineTo(matteRect.right, matteRect.top);
        poly.close();
        aCanvas.drawPath(poly, aPaint);
    }

    /**
     * Top and left lines are 3px and bottom and right are 1px, which gives a
     * light-from-bottom-right look. inset is 1 and outset is 1.
     */
    private void drawOuterBorder(Canvas aCanvas, Paint aPaint) {
        aPaint.reset();
        aPaint.setColor(matteShadowColor);
        aPaint.setStrokeWidth(3);
        int inset = (int) Math.floor(1.5);
        int outset = (int) Math.ceil(.5);
        aCanvas.drawLine(contentRect.left - inset, contentRect.top, contentRect.right + outset, contentRect.top, aPaint);
        aCanvas.drawLine(contentRect.left, contentRect.top - inset, contentRect.left, contentRect.bottom + outset, aPaint);
        aPaint.setStrokeWidth(1);
        aCanvas.drawLine(contentRect.left, contentRect.bottom, contentRect.right + outset, contentRect.bottom, aPaint);
        aCanvas.drawLine(contentRect.right, contentRect.top + outset, contentRect.right, contentRect.bottom, aPaint);
    }

    public void drawMatteBackground(Canvas aCanvas, Rect aBackgroundRect, Paint aPaint,
                                    FrameTypes.FrameType aFrameType, int aBackgroundColor) {
        aPaint.setAntiAlias(true);

        if (aFrameType.hasGradientBackground()) {
            applyGradientShader(aPaint, aBackgroundColor, aBackgroundRect);
        } else {
            aPaint.setColor(Color.WHITE);
        }

        aCanvas.drawRect(aBackgroundRect, aPaint);
    }

    // 绘制方框周围
    private void drawPhotoArea(Canvas aCanvas, BitmapShape aBorderShape, FrameTypes.FrameType aFrameType, Rect aFrameRect, Rect aContentRect, Paint aPaint) {
        aPaint.reset();

        // 处理照片显示区域
        if (matteTextureShader != null) {
            aPaint.setShader(matteTextureShader);
        } else {
            aPaint.setColor(matteColor);
        }
        aCanvas.drawRect(aFrameRect, aPaint);

        // 处理照片边框
        if (aBorderShape == BitmapShape.Rect && aFrameType.hasBevel()) {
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
     * Draws a slanted drop shadow extending right and down from aRect. The horizontal shift is
     * aDropDistance / tan(aAngle); for example, a drop of 30 at 45° shifts by 30. The far corner
     * is notched out when there is a frame width or an edge texture.
     */
    private void drawShadowShape(Canvas aCanvas, FrameTypes.FrameType aFrameType, Paint aPaint,
                                 Rect aRect, int aColor, BlurMaskFilter aBlur, int aDropDistance, int aAngle, int aFrameWidth) {
        aPaint.reset();
        aPaint.setColor(aColor);
        applyBlur(aPaint, aBlur);
        // An aAngle of 0 would make tan zero and the width infinite; the callers only pass 40, 50
        // and 56.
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
        if (aFrameWidth > 0 || aFrameType.hasEdgeTexture()) {
            Path arrow = buildArrowPath(x, y);
            poly.op(arrow, Path.Op.DIFFERENCE);
        }
        aCanvas.drawPath(poly, aPaint);
    }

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
     * The translate is divided by the scale because the scale is applied after it. For example,
     * left 100 with factor 2 translates by 50, which lands at 100. drawMatrix is reused by
     * isInsidePhotoShape to map custom polygon points.
     */
    private void drawScaledBitmap(Canvas aCanvas, FrameTypes.FrameType aFrameType,
                                  Matrix aDrawMatrix, Bitmap aBitmap, Rect aContentRect) {
        Bitmap bitmap = aFrameType.processPhoto(aBitmap);
        float factorWidth = (float) aContentRect.width() / (float) bitmap.getWidth();
        float factorHeight = (float) aContentRect.height() / (float) bitmap.getHeight();

        aDrawMatrix.reset();
        aDrawMatrix.postTranslate(aContentRect.left / factorWidth, aContentRect.top / factorHeight);
        aDrawMatrix.postScale(factorWidth, factorHeight);
        aCanvas.drawBitmap(bitmap, aDrawMatrix, null);
    }

    /**
     * Hands out one shared Rect that is cleared on each call. Any earlier result becomes invalid
     * after the next call.
     */
    private Rect getTmpRect() {
        if (tmpRectCache == null) {
            tmpRectCache = new Rect();
        } else {
            tmpRectCache.setEmpty();
        }
        return tmpRectCache;
    }

    /**
     * Hands out one shared Path that is reset on each call. Each path must be drawn before getPath
     * is called again.
     */
    private Path getPath() {
        if (pathCache == null) {
            pathCache = new Path();
        } else {
            pathCache.reset();
        }
        return pathCache;
    }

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

    private ScaleGestureDetector getScaleGestureDetector() {
        if (scaleGestureDetector == null) {
            scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector aDetector) {
                    float factor = aDetector.getScaleFactor();
                    return scaleRectInPlace(frameRect, contentRect, factor);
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
     * Tracks a strict 1→2→3→4 finger progression; a pointer count reached out of order leaves
     * touchState unchanged. Only the second finger going down arms multiTouchActive and resets
     * multiTouchMoved. Up or cancel disarms both.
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
        boolean gestureDetected = stampView != null && stampView.onTouch(this, event);
        // From here, gestureDetected means the stamp did not take the event.
        gestureDetected = !gestureDetected;
        if (gestureDetected) {
            setMultitouchState(event);
            float x = event.getX();
            float y = event.getY();

            // Touches on the shaped photo itself go straight to the base class and clear the tap
            // origin, so onClick will not open a picker for them.
            if (frameType.isShaped() && isInsidePhotoShape(Math.round(x), Math.round(y))) {
                clearTouchStart();
                return super.onTouchEvent(event);
            }

            // Pinch scaling only applies while the focal event lies inside frameRect. The detector
            // resizes contentRect in place.
            if (isMultiTouching() && frameType.isResizable()) {
                if (frameRect.contains(Math.round(x), Math.round(y))) {
                    if (getScaleGestureDetector().onTouchEvent(event)) {
                        invalidate(frameRect);
                    }
                }
            }

            // The unmasked action is compared here, so ACTION_POINTER_DOWN/UP do not reach these
            // cases.
            switch (event.getAction()) {
                // 根据按下位置设置手势模式（Grow / Move）
                case MotionEvent.ACTION_DOWN:
                    touchStartX = x;
                    touchStartY = y;
                    touchLastX = x;
                    touchLastY = y;
                    int touchZone = getTouchZone(x, y, contentRect, edgeTouchRange);
                    // A zone of 1 means the press is far from the content rect; no drag starts,
                    // and the tap origin is kept for onClick.
                    if (touchZone != 1) {
                        dragTarget = this;
                        dragHandle = touchZone;
                        dragX = x;
                        dragY = y;
                        dragTarget.setMode(touchZone == 32 ? Mode.Move : Mode.Grow);
                        setAnimating(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragTarget != null) {
                        setMode(Mode.None);
                        dragTarget = null;
                        setAnimating(false);
                    }
                    // This is a bottom-edge swipe up: it starts within frameTouchStartRange of the
                    // bottom, travels more than moveThreshold upward, and is more vertical than
                    // horizontal. touchLastX/Y still hold the ACTION_DOWN position, because MOVE
                    // never updates them and drag clears them to 0.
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
                    // Movement of 7 dp or more turns the press from a tap into a drag, so onClick
                    // will ignore it.
                    if (distance >= AppUtils.dpToPx(7)) {
                        clearTouchStart();
                    }

                    boolean dragFlag = false;
                    // 根据按住区域不同，设置拖动或者 mode
                    if (dragTarget != null) {
                        float dx = x - dragX;
                        float dy = y - dragY;
                        dragFlag = handleDragResize(dragHandle, dx, dy, frameRect, contentRect);

                        clearTouchStart();
                        touchLastY = 0;
                        touchLastX = 0;
                    }

                    // A vertical swipe fires at most once per multi-touch gesture; multiTouchMoved
                    // blocks repeats until the next second-finger down. dragY is the previous
                    // event's y, so this compares per-event movement, not total travel.
                    if (!dragFlag && canSwipe()) {
                        float dy = y - dragY;
                        int moveThreshold = AppUtils.dpToPx(7);
                        if (dy < -moveThreshold || dy > moveThreshold) {
                            callback.onVerticalSwipe(dy < 0); // dy < 0 是上滑，dy > 0 是下滑
                            clearTouchStart();
                            multiTouchMoved = true;
                        }
                    }

                    // The drag anchor advances every move, so handleDragResize receives per-event
                    // deltas.
                    dragX = x;
                    dragY = y;

                    break;
            }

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

    private Point anchorForStamp(StampView aStampView) {
        return anchorPoint(aStampView.getPosition());
    }

    /**
     * Stamps anchor to the bottom-right of photoRect for bitmap frames and of frameRect otherwise.
     */
    private Point anchorPoint(PointF aPointF) {
        if (isCardView()) {
            return callback.getCardView().mapPoint(aPointF);
        }
        if (frameType.hasFrameBitmap()) {
            return new Point(photoRect.right, photoRect.bottom);
        }
        return new Point(frameRect.right, frameRect.bottom);
    }

    public void showStamp(StampView.StampParams aParams, Bitmap aPattern, PointF aPointF) {
        CardView cardView = callback.getCardView();
        ViewGroup stampContainer = isCardView() ? (ViewGroup) cardView.getParent() : (ViewGroup) getParent();
        if (stampView == null) {
            stampView = new StampView(isCardView() ? cardView : this);
        }
        stampView.show(aParams, aPattern, stampContainer, frameType, contentRect.centerX(), contentRect.centerY(), aPointF, anchorPoint(aPointF));
        if (cardView != null) {
            cardView.setStampView(stampView);
        }
    }

    public boolean isReady() {
        if (isCardView()) {
        }
        return true;
    }

    private boolean isCardView() {
        return frameType == FrameTypes.FrameType.FRAME_TYPE_CARD_VIEW;
    }

    // 获取 card view
    private View getCardViewRoot() {
        return callback.getCardView().findViewById(R.id.frame_card_view_root);
    }

    /**
     * Throws when the view has not been laid out yet.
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
     * Textures are saved by key and colours as decimal strings. The matte key is null when there
     * is no matte. The frame colour is saved only for shadow frames.
     */
    public DrawSnapshot.Data buildPhotoInfo(boolean gifPaid) {
        String texture;
        if (isCardView()) {
            texture = callback.getCardView().getTextureShader() != null
                    ? callback.getCardView().getTextureShader().getKey()
                    : String.valueOf(callback.getCardView().getMajorColor());
        } else {
            texture = matteWidth > 0
                    ? matteTextureShader != null
                    ? matteTextureShader.getKey()
                    : String.valueOf(matteColor)
                    : null;
        }

        String frameColor = null;
        if (hasShadowFrame(frameType)) {
            frameColor = String.valueOf(this.frameColor);
        }

        String background = String.valueOf(backgroundColor);
        if (textureSource != null) {
            TextureShader matteShader = textureSource.getShader();
            if (matteShader != null) {
                background = matteShader.getKey();
            }
        }
        return new DrawSnapshot.Data(
                frameType.toString(),
                textureIndex,
                background,
                texture,
                frameColor,
                gifPaid);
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
            // This branch covers a photo area wider than the view: full width, with vertical
            // bounds spread by the horizontal margin.
            if ((float) photoRect.width() / photoRect.height() >= (float) viewWidth / viewHeight) {
                int offset = Math.max((viewWidth - photoRect.width()) / 2, 0);
                int top = photoRect.top - offset;
                int left = 0;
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

        return null;
    }

    /**
     * aFrameSelection is dereferenced for its key even when it is null, so callers must pass a
     * non-null selection.
     */
    public void onFrameSelected(int aFrameType, FrameSelection aFrameSelection) {
        String type = null;
        if (aFrameSelection != null) {
            type = (String)aFrameSelection.name;
        }

        FrameTypes.FrameType next = FrameTypes.fromKey(getContext(), aFrameSelection.key);
        if (null == next) {
            AppUtils.showToast(getContext(), "Null frame type.");
            return;
        }
        if (next == frameType) {// 点击重复模式不处理
            return;
        }

        // The old type is released before switching. Padding and widths are reset first, so each
        // type's adjustments start from the defaults rather than piling up.
        frameType.release();
        frameType = next;
        callback.onFrameTypeChanged(frameType);
        resetPadding(); // 每次切换都重置 padding

        if (next.isShaped()) {
            prepareShapedFrame();
        }

        switch (next) {
            case FRAME_TYPE_HUAKA_600:
            case FRAME_TYPE_HUAKA_599:
            case FRAME_TYPE_HUAKA_CONVENTYR:
            case FRAME_TYPE_HUAKA_HAMPTON:
            case FRAME_TYPE_HUAKA_PRAGUES_SILVER:
            case FRAME_TYPE_HUAKA_URBANE:
                reducePaddingByFrame();
                applyFrameMargins(next);
                break;
            case FRAME_TYPE_CURVE:
                isFrameActionReady();
                break;
            case FRAME_TYPE_VOUN_3_ORIGAMI:
            case FRAME_TYPE_VOUN_VERTICAL_NAIL:
            case FRAME_TYPE_VOUN_HORIZONTAL_NAIL:
            case FRAME_TYPE_VOUN_LITTLE_CURVE:
            case FRAME_TYPE_VOUN_NO_FRAME:
                applyVounFrame();
                break;
            case FRAME_TYPE_CLASSICAL:
            case FRAME_TYPE_WOOD_MATTE_DEFAULT:
            case FRAME_TYPE_WOOD_MATTE_BIG:
            case FRAME_TYPE_SILVER:
            case FRAME_TYPE_GLASS_BLUE:
            case FRAME_TYPE_WOOD_WIDE_YELLOW:
            case FRAME_TYPE_WOOD_OLD:
            case FRAME_TYPE_GLASS_YELLOW:
            case FRAME_TYPE_GLASS_RED_HEART:
            case FRAME_TYPE_GLASS_GREEN_STRIPE:
            case FRAME_TYPE_GLASS_PURPLE:
            case FRAME_TYPE_GLASS_GREEN_NAIL:
            case FRAME_TYPE_GLASS_RED_DOT:
                // These types also take the frame width from the catalogue in the next case.
                applyFrameMargins(next);
                // falls through
            case FRAME_TYPE_WOOD_SMALL:
            case FRAME_TYPE_WOOD_LARGE:
                updateFrameWidthFromCatalog();
                break;
            // This type has no matte, so its padding uses the current matteWidth before that is
            // zeroed.
            case FRAME_TYPE_WHEAT: // 特殊处理
                frameType.setOptions(false, false);
                updateFrameWidthFromCatalog();
                applyFrameMargins(next);
                matteWidth = 0;
                break;
            default:
                break;
        }

        initShadowStyles();

        // Rects must be recomputed after the widths change and before styles load, because the
        // styles are sized from photoRect and frameRect.
        updateLayout(viewBounds.width(), viewBounds.height());

        // For these types the photo fills the matte area.
        if (next.fillsMatte()) {
            contentRect = new Rect(frameRect);
        }

        next.loadFrameStyle(getContext(), photoRect, textureIndex);
        next.loadEdgeStyle(getContext(), frameRect, textureIndex);
        next.preparePhoto(getContext(), photo, bitmapShape, customPoints);
        next.prepare(getContext());

        setThirdPartView(next.processPhoto(photo));

        invalidate(contentRect);
    }

    /**
     * Card view shows the card only when the processed bitmap is valid; otherwise the card is
     * hidden and the stamp goes back to this view.
     */
    private void setThirdPartView(Bitmap bitmap) {
        CardView cardView = callback.getCardView();
        View target = cardView;
        if (frameType == FrameTypes.FrameType.FRAME_TYPE_CARD_VIEW && BitmapUtils.isValid(bitmap)) {
            Pair<Integer, Integer> size = AppUtils.getScreenSize(getContext());
            int cardWidth = size.first;
            int cardHeight = size.second;
            // With a navigation bar, the card is shorter by the bottom bar height.
            if (AppUtils.hasNavigationBar(getContext())) {
                cardHeight -= callback.getBottomBarHeight();
            }

            cardView.setPhoto(bitmap, cardWidth, cardHeight);

            TextureShader matteTextureShader = cardView.getTextureShader();
            int textureResId = matteTextureShader == null
                    ? R.drawable.texture_bg_res_common_daily_art
                    : matteTextureShader.getResId();
            Shader.TileMode mode = matteTextureShader == null ? Shader.TileMode.REPEAT : matteTextureShader.getTileMode();
            cardView.setColors(
                    backgroundColor,
                    matteColor,
                    new PickerModels.TexturePickerItem(getContext(), mode, -1, textureResId));

            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
            target = this;
        }

        if (stampView != null) {
            stampView.attachTo(target, frameType, contentRect.centerX(), contentRect.centerY(), anchorForStamp(stampView));
        }
    }

    private void applyVounFrame() {
        reduceMatteInsets();
        reducePaddingByFrame();
    }

    private boolean updateFrameWidthFromCatalog() {
        frameWidth = frameType.getFrameWidth();
        return true;
    }

    /**
     * Bitmap frames add their padding on top of the default. Edge-texture frames replace the
     * padding with the margin plus matte plus 3.5 shadow radii, used on both axes.
     */
    private boolean applyFrameMargins(FrameTypes.FrameType aType) {
        if (aType.hasFrameBitmap()) {
            int widthPadding = aType.getPaddingX();
            int heightPadding = aType.getPaddingY();
            paddingX = widthPadding + paddingX;
            paddingY = heightPadding + paddingY;
            return true;
        }
        if (aType.hasEdgeTexture()) {
            paddingX = aType.getMargin(getContext()) + matteWidth + (int) (shadowRadius * 3.5f);
            paddingY = paddingX;
            return false;
        }
        return false;
    }

    /**
     * Padding shrinks only when both axes can absorb the matte. matteWidth becomes 0 either way.
     */
    private void reduceMatteInsets() {
        if (paddingX > matteWidth && paddingY > matteWidth) {
            paddingX -= matteWidth;
            paddingY -= matteWidth;
        }
        matteWidth = 0;
    }

    /**
     * Padding shrinks only when both axes can absorb the frame. frameWidth becomes 0 either way.
     */
    private void reducePaddingByFrame() {
        if (frameWidth > 0 && paddingX > frameWidth && paddingY > frameWidth) {
            paddingX -= frameWidth;
            paddingY -= frameWidth;
        }
        frameWidth = 0;
    }

    private void releaseTexture() {
        BitmapUtils.release(textureSource);
        textureSource = null;
    }

    private void releaseMatteShader() {
        if (matteTextureShader != null) {
            matteTextureShader.release();
            matteTextureShader = null;
        }
    }

    private interface ColorListener {
        void onColorChanged(int color);
    }

    private void applyHexColorFromTexture(Bitmap bitmap, ColorListener listener) {
        BitmapUtils.extractColors(bitmap, false, new CropCallback() {
            @Override
            public void onResult(CropResult aResult) {
                if (BitmapUtils.isValidResult(aResult)) {
                    listener.onColorChanged(aResult.getBackgroundColor());
                }
            }
        });
    }

    private void setMatteColor(int aColor) {
        matteColor = aColor;
        setMatteShadowColor(aColor);
    }

    private void setMatteShadowColor(int aColor) {
        matteShadowColor = BitmapUtils.scaleColor(aColor, .8f);
    }

    public void onPickerSelected(View aAnchor, PickerModels.PickerItem item, Point point) {
        if (item instanceof PickerModels.ColorPickerItem) {
            applyColorPick((PickerModels.ColorPickerItem) item, point);
        } else if (item instanceof PickerModels.TexturePickerItem) {
            applyTexturePick((PickerModels.TexturePickerItem) item, point);
        }

        applyPickerTag(aAnchor, point);
    }

    /**
     * Records the picker index for the zone under the point, so reopening the picker preselects
     * it. Anchors without an Integer tag are ignored.
     */
    private boolean applyPickerTag(View aAnchor, Point point) {
        Object obj = aAnchor.getTag();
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

    /**
     * Background colour: when there is no live texture it animates directly; otherwise the texture
     * fades to the colour and backgroundColor jumps at once.
     */
    private void applyColorPick(PickerModels.ColorPickerItem aItem, Point aPoint) {
        int newColor = aItem.color;
        if (isInBackgroundZone(aPoint)) {
            if (textureSource == null || textureSource.isReleased()) {
                releaseTexture();
                animateColor(backgroundColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        backgroundColor = (Integer) anim.getAnimatedValue();
                        invalidate(viewBounds);
                    }
                });
            } else {
                textureSource = BitmapUtils.animateToColor(this, backgroundColor, textureSource, aItem, animDurationMs);
                backgroundColor = newColor;
            }
        } else if (isInFrameZone(aPoint)) {
            // Filters are cached by scale only, so the colour change clears them.
            colorFilterCache.clear();
            animateColor(frameColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    frameColor = (Integer) anim.getAnimatedValue();
                    invalidate(photoRect);
                }
            });
        } else if (isInMatteZone(aPoint)) {
            if (isCardView()) {
                callback.getCardView().setColors(frameColor, newColor, null);
            } else {
                releaseMatteShader();
                animateColor(matteColor, newColor, animDurationMs).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        setMatteColor((Integer) anim.getAnimatedValue());
                        invalidate(frameRect);
                    }
                });
            }
        }
    }

    /**
     * The animator starts at once but waits 350 ms before changing the colour. The animating flag
     * follows its start, end and cancel.
     */
    private ValueAnimator animateColor(int currentColor, int newColor, int aDurationMs) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, newColor);
        animator.setStartDelay(350);
        animator.setDuration(aDurationMs);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator aAnimation) {
                setAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator aAnimation) {
                setAnimating(false);
            }

            @Override
            public void onAnimationCancel(Animator aAnimation) {
                setAnimating(false);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * A texture pick on the matte also derives matteColor from the texture asynchronously, keeping
     * the matte shadow and the saved colour key consistent with the texture.
     */
    private void applyTexturePick(PickerModels.TexturePickerItem aItem, Point aPoint) {
        if (isInBackgroundZone(aPoint)) {
            textureSource = BitmapUtils.animateToTexture(this, backgroundColor, textureSource, aItem, animDurationMs);
        } else if (!isInFrameZone(aPoint) && isInMatteZone(aPoint)) {
            if (isCardView()) {
                callback.getCardView().setColors(frameColor, matteColor, aItem);
            } else {
                matteTextureShader = BitmapUtils.loadTextureShader(getContext(), matteTextureShader, aItem);
                if (matteTextureShader == null) {
                    Logger.warn("PhotoFrame", "Unknown matte texture null.");
                    invalidate(frameRect);
                } else {
                    applyHexColorFromTexture(matteTextureShader.getBitmap(), new ColorListener() {
                        @Override
                        public void onColorChanged(int color) {
                            setMatteColor(color);
                            invalidate(frameRect);
                        }
                    });
                }
            }
        }
    }

    /**
     * Zones are checked from outside in: background, frame, then matte. The frame zone opens only
     * for shadow-frame types; otherwise the tap falls through to the matte check.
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
            } else if (isInFrameZone(aPoint) && hasShadowFrame(frameType)) {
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
                callback.showColorPicker(new PickerModels.PickerSelection(select, background, title, color), aPoint);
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

    /**
     * These zones nest in this order: the background lies outside photoRect, the frame is between
     * photoRect and frameRect, and the matte is inside frameRect but off the photo shape.
     */
    private boolean isInBackgroundZone(Point aPoint) {
        return viewBounds.contains(aPoint.x, aPoint.y) && !photoRect.contains(aPoint.x, aPoint.y);
    }

    // (x, y) 落在 拖动区域
    private boolean canDragFrame(float x, float y) {
        if (frameType.hasEdgeTexture()) {
            return isInsideFrameTouch(frameType.getEdgeBitmap().getHeight(), frameRect, x, y);
        } else if (frameType.hasFrameBitmap()) {
            return isInsideFrameTouch(frameType.getFrameWidth(), frameRect, x, y);
        } else {
            return false;
        }
    }

    /**
     * Tests whether a point lies in the band around aStartRect. When the minimum touch size
     * exceeds aCritical, the band is widened evenly inward and outward to that size. For example,
     * with aCritical 10 and a minimum of 30, the band runs from 10 inside to 20 outside the rect.
     */
    private boolean isInsideFrameTouch(int aCritical, Rect aStartRect, float aEndX, float aEndY) {
        int x = Math.round(aEndX);
        int y = Math.round(aEndY);
        int innerRange = AppUtils.getMinTouchSize(aCritical);
        if (innerRange > aCritical) {
            int range = (innerRange - aCritical) / 2;
            // deflateRectTmp and inflateRectTmp share one cached Rect, so only one of them may be
            // held at a time. This branch pairs it with a freshly allocated outer rect.
            Rect innerRect = deflateRectTmp(aStartRect, range);
            Rect outerRect = inflateRect(aStartRect, innerRange - range);
            return outerRect.contains(x, y) && !innerRect.contains(x, y);
        }

        // With no widening, the band is aCritical wide and lies entirely outside aStartRect.
        Rect outerRect = inflateRectTmp(aStartRect, aCritical);
        return outerRect.contains(x, y) && !aStartRect.contains(x, y);
    }

    private boolean isInFrameZone(Point aPoint) {
        return photoRect.contains(aPoint.x, aPoint.y) && !frameRect.contains(aPoint.x, aPoint.y);
    }

    private boolean isInMatteZone(Point aPoint) {
        return frameRect.contains(aPoint.x, aPoint.y) && !isInsidePhotoShape(aPoint.x, aPoint.y);
    }

    // (x, y) 是否落在照片形状内
    private boolean isInsidePhotoShape(int x, int y) {
        if (bitmapShape == BitmapShape.Oval) {
            int ovalCenterX = contentRect.width() / 2 + contentRect.left;
            int ovalCenterY = contentRect.height() / 2 + contentRect.top;
            return GeometryUtils.isInOval(new Point(x, y), new Point(ovalCenterX, ovalCenterY), contentRect.width() / 2, contentRect.height() / 2);
        }
        if (bitmapShape == BitmapShape.Custom && customPoints != null && customPoints.size() > 2) {
            Path roundPath = GeometryUtils.buildPath(customPoints);
            roundPath.transform(drawMatrix);
            return GeometryUtils.contains(roundPath, x, y);
        }
        return contentRect.contains(x, y);
    }

    private boolean hasShadowFrame(FrameTypes.FrameType aType) {
        return aType.isShaped() || aType.hasBevel();
    }

    // 点击 坐标 x, y
    @Override
    protected boolean handleTap(float x, float y) {
        boolean handled = false;
        // This is read before super.handleTap runs, so the base class cannot change what this tap
        // decides.
        boolean canSelectFrame = isFrameSelectable();

        handled = super.handleTap(x, y);
        if (handled) {
            return callbackAction();
        }

        if (canSelectFrame) {
            return callbackAction();
        }

        Point point = new Point(Math.round(x), Math.round(y));

        // 优先处理 更换边框
        if (frameType.isStyleSwitchable() && canDragFrame(x, y)) {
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
     * Advances textureIndex with wrap-around. For example, with 3 styles, index 2 goes to 0. A
     * type with zero styles would divide by zero here.
     */
    private boolean cycleFrameTexture() {
        boolean ok;
        if (frameType.hasFrameBitmap()) {
            textureIndex = (textureIndex + 1) % frameType.getStyles().length;
            ok = frameType.loadFrameStyle(getContext(), photoRect, textureIndex);
        } else if (frameType.hasEdgeTexture()) {
            textureIndex = (textureIndex + 1) % frameType.getTextureCount();
            ok = frameType.loadEdgeStyle(getContext(), frameRect, textureIndex);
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

    /**
     * Repaints only when the mode actually changes.
     */
    private void setMode(Mode aMode) {
        if (aMode != mode) {
            mode = aMode;
            invalidate(photoRect);
        }
    }

    /**
     * Returns a bit mask over aSlop: 1 means inside with no edge hit, and 2/4/8/16 are added for
     * left/right/top/bottom within aTouchRange. 32 is returned only when no edge is hit and the
     * point lies within aSlop. A value of exactly 1 means the point is far outside every edge.
     */
    private int getTouchZone(float aX, float aY, Rect aSlop, int aTouchRange) {
        int left = aSlop.left, top = aSlop.top, right = aSlop.right, bottom = aSlop.bottom;

        // Make Regions a little larger for finger.
        int slop = aTouchRange;

        // These bands stop an edge from counting when the finger is level with the edge line but
        // far beyond the rect along the other axis.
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
        // 1 on its own can come from a point outside the rect too, so containment decides between
        // 32 (move) and 1.
        return (answer == touch_inside) && aSlop.contains(Math.round(aX), Math.round(aY))
                ? touch_and_move // 32
                : answer;
    }

    /**
     * The aHandle values are the masks from getTouchZone. For 1 the drag is treated as consumed
     * with no resize, so the swipe check is skipped. For 32 it returns false, which lets the swipe
     * logic run. Corner handles carry two bits, so both axes may be driven.
     */
    private boolean handleDragResize(int aHandle, float aDx, float aDy, Rect aOldRect, Rect aSnap) {
        if (aHandle == 1) {
            return true;
        }

        if (aHandle == 32) { // Touch and move
            return false;
        }

        if (frameType.isResizable()) {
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
     * Scales aRect about its centre, capped at aBounds' size. Odd sizes lose one pixel because of
     * integer halving; for example, a width of 101 becomes left = c-50 and right = c+50.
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
     * Resizes aSnap (the content rect) around the drag, keeps the photo aspect ratio, grows it to
     * at least maxMatteSize on its long side, and slides it back inside aOldRect. Writes the
     * result into aSnap and redraws everything.
     */
    private void adjustRectToBounds(int aHandle, float aDx, float aDy, Rect aOldRect, Rect aSnap, RectF aInsetRect) {
        // Only one axis drives the change; the other is derived from photoWidthHeightFactor. For
        // example, with a factor of 1.5, aDx = 30 gives aDy = 20.
        if (aDx != 0) {
            aDy = aDx / photoWidthHeightFactor; // 按宽度等比处理
        } else if (aDy != 0) {
            aDx = photoWidthHeightFactor * aDy; // 按高度等比处理
        }

        // 向外扩展超出 aOldRect 时不扩展
        aInsetRect.inset(-(aDx > 0 && aInsetRect.width() + 2 * aDx >= aOldRect.width()
                ? 0
                : aDx), -(aDy > 0 && aInsetRect.height() + 2 * aDy >= aOldRect.height() ? 0 : aDy));

        float widthMax, heightMax;
        // The size floor follows the longer side. For example, with maxMatteSize 360 and a factor
        // of 2, the floor is 360 x 180. With a factor of 0.5 it is 180 x 360.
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

        // The left/top check comes first, so a rect larger than aOldRect ends up flush with the
        // left/top edges and overflows right/bottom.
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

    public boolean isStampShowing() {
        return stampView != null && stampView.isShowing();
    }

    public boolean isFrameActionReady(){
        return frameType.isShaped() ? isShapeReady() : false;
    }
}
