/*
 * Controls one sticker bitmap drawn over a host view: it loads the image into a StampLayer,
 * positions it by center or top-left, and animates placement with temporary ImageViews before the
 * layer itself draws. The layer's flipped flag serves as its selected state; draw and hitTest act
 * only while it is set. A touch starting on the selected sticker arms a 500 ms main-thread
 * message, which dragging past the slop cancels. If the message fires, onRelease logs the event,
 * plays a ripple and dismisses the layer. Static helpers save a scaled bitmap to the stickers
 * directory after deleting older files of the same type.
 */
package com.privetra.fui.bz.stamp.sticker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privetra.fui.base.BaseActivity;
import com.privetra.fui.bundle.main.StampLayer;
import com.privetra.fui.bz.bundle.saving.SavingSticker;
import com.privetra.fui.bz.callback.BooleanChecker;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.WeakContextHandler;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.widget.cardview.CardView;
import com.privetra.fui.widget.ripple.StampRipple;

import java.io.File;

public class StickerController implements View.OnTouchListener {

    /**
     * Edge length in pixels whose square is the area computeScale gives saved stickers.
     */
    private static final float baseSize = UiUtils.dpToPxInt(StampEditorLayout.STAMP_SIZE) * .8f;
    /**
     * Smallest move, in pixels on either axis, that dragSticker treats as a drag.
     */
    private final int touchSlop = UiUtils.dpToPxInt(3);
    private final int canvasWidth = 500;
    private final int canvasHeight = 500;
    private final int defaultScale = 1;
    /**
     * Type of the current sticker, -2 until the first load, and sent with the event that onRelease
     * logs.
     */
    private int stickerType = -2;
    private StampLayer sticker = new StampLayer();
    /**
     * Time of the last DOWN on the sticker that was not taken as a double tap.
     */
    private long lastTapTime;
    /**
     * Set on each DOWN by the hit test; it decides whether MOVE drags and what onTouch returns for
     * the rest of the gesture.
     */
    private boolean touching;
    private View hostView;
    /**
     * Message 1 on this main-looper handler is the hold timer armed in onTouch.
     */
    private Handler handler;
    private final StampRipple trail = new StampRipple();
    private Matrix matrix = new Matrix();

    public StickerController(Context context) {
        handler = new WeakContextHandler(context, Looper.getMainLooper(), (context1, message) -> handleUiMessage(context1, message));
    }

    public int getStickerType() {
        return stickerType;
    }

    private void handleUiMessage(Context context, Message msg) {
        // Removing any other pending 1 messages first means a single onRelease for them.
        if (msg.what == 1) {
            if (handler != null) {
                handler.removeMessages(1);
            }
            // simulate long-press action
            onRelease(sticker.getCenter());
        }
    }

    /**
     * On a failed load it returns false without touching the type or position; loadSticker has
     * then already dismissed the layer.
     */
    public boolean startSticker(Point firstPoint, String stickerPath, int stickerType) {
        if(!loadSticker(stickerPath)) {
            return false;
        }

        this.stickerType = stickerType;
        moveCenterTo(firstPoint);
        return true;
    }

    public StickerController moveCenterTo(Point target) {
        if (!sticker.hasLayer()) {
            return this;
        }

        // Target (300, 200) with a 100 x 60 bitmap gives top-left (250, 170); odd sizes lose the
        // half pixel to integer division.
        int[] centerOffset = getCenterOffset();
        float tx = (target.x - centerOffset[0]);
        float ty = (target.y - centerOffset[1]);
        sticker.setPosition(tx, ty);

        return this;
    }

    /**
     * Unlike moveCenterTo, target is the top-left corner, the same corner getPosition reports,
     * which restoreState relies on.
     */
    public StickerController moveTo(Point target) {
        if (!sticker.hasLayer()) {
            return this;
        }

        sticker.setPosition(target.x, target.y);
        return this;
    }

    public Point getPosition() {
        return sticker.getRoundedPoint();
    }

    private int[] getCenterOffset() {
        if (!sticker.hasLayer()) {
            return new int[]{0, 0};
        }
        return new int[]{sticker.getLayerBitmap().getWidth() / 2, sticker.getLayerBitmap().getHeight() / 2};
    }

    /**
     * Loads at the layer's current scale. On failure it runs onRelease, which dismisses the layer
     * and, when a host is set, also logs, vibrates and plays the ripple.
     */
    private boolean loadSticker(String stickerPath) {
        boolean result = sticker.loadLayer(stickerPath, sticker.getScale());
        if (!result) {
            onRelease(sticker.getCenter());
        }
        return result;
    }

    /**
     * With no layer loaded this starts one and fades it in centered on firstPoint; otherwise it
     * swaps the image, fading the old one out and the new one in.
     */
    public boolean placeSticker(ViewGroup viewGroup, Point firstPoint, String stickerPath, int stickerType, boolean skipHint) {
        Bitmap oldSticker, newSticker;
        PointF oldLocation;
        if (!sticker.hasLayer()) {
            boolean ok = startSticker(firstPoint, stickerPath, stickerType);
            if (ok) {
                placeAt(viewGroup, firstPoint, skipHint);
            }
            return ok;
        } else {
            oldSticker = sticker.getLayerBitmap();
            oldLocation = sticker.getPoint();
            // Copied before loadSticker replaces the layer's image; the copy is what fades out,
            // and animateView recycles it when that fade ends.
            oldSticker = oldSticker.copy(oldSticker.getConfig(), false);
            int oldWidth = oldSticker.getWidth();
            int oldHeight = oldSticker.getHeight();

            boolean ok = loadSticker(stickerPath);
            // The type changes even when the load fails.
            this.stickerType = stickerType;

            if (ok) {
                newSticker = sticker.getLayerBitmap();
                int newWidth = newSticker.getWidth();
                int newHeight = newSticker.getHeight();
                // Keeps the new image centered on the old one: old 100 x 100 and new 60 x 80 give
                // an offset of (20, 10). The halving is integer, so only whole pixels result.
                float dstX = (oldWidth - newWidth) / 2;
                float dstY = (oldHeight - newHeight) / 2;
                insertSticker(viewGroup, new PointF(sticker.getX() + dstX, sticker.getY() + dstY), oldSticker, oldLocation, skipHint);
            }

            return ok;
        }
    }

    public StickerController setHostView(View view) {
        this.hostView = view;
        attachToCard();
        return this;
    }

    public StickerController placeAt(ViewGroup viewGroup, Point firstPoint, boolean skipHint) {
        int[] offset = getCenterOffset();
        float dstX = firstPoint.x - offset[0];
        float dstY = firstPoint.y - offset[1];

        return insertSticker(viewGroup, new PointF(dstX, dstY), null, null, skipHint);
    }

    /**
     * Without a host view nothing is animated and null is returned. Deselecting first makes draw()
     * skip the layer while the ImageViews animate; the incoming animation selects it again when it
     * ends.
     */
    private StickerController insertSticker(ViewGroup viewGroup, PointF translate,
                                            Bitmap old, PointF oldLocation, boolean skipHint) {
        if (hostView == null) {
            return null;
        }
        setSelected(false);
        if (BitmapUtils.isBitmapUsable(old)) {
            animateView(viewGroup, oldLocation, old, false, skipHint);
        }

        Bitmap newSticker = sticker.getLayerBitmap();
        animateView(viewGroup, translate, newSticker, true, skipHint);

        trail.setSize(newSticker.getWidth());
        sticker.setPosition(translate.x, translate.y);
        return this;
    }

    public boolean isActive() {
        if (!sticker.hasLayer()) {
            return false;
        }
        return sticker.isFlipped();
    }

    public void setSelected(boolean selected) {
        if (!sticker.hasLayer()) {
            return;
        }
        sticker.setFlipped(selected);
    }

    /**
     * reverse true fades the view in, with alpha 0 to 1 and scale 0.6 to the layer's getAlpha
     * value, the same factor draw uses; false runs the opposite way. On end, an incoming view
     * hands over to the layer and an outgoing one recycles its bitmap. Both views are removed 20
     * ms after the end.
     */
    private void animateView(final ViewGroup viewGroup, PointF translate,
                             final Bitmap bitmap, final boolean reverse, boolean skipHint) {
        hostView.invalidate();
        final ImageView imageView = new ImageView(viewGroup.getContext());
        imageView.layout(0, 0, 60, 60);
        imageView.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = MathUtils.roundToInt((double) translate.x);
        params.topMargin = MathUtils.roundToInt((double) translate.y);
        viewGroup.addView(imageView, params);

        float alphaFrom = reverse ? 0f : 1.f;
        float alphaTo = reverse ? 1f : 0f;
        float defaultScalingRatio = .6f;
        float scalingFrom = sticker != null ? sticker.getAlpha() : 1f;
        float scalingTo = scalingFrom;
        if (reverse) {
            scalingFrom = defaultScalingRatio;
        } else {
            scalingTo = defaultScalingRatio;
        }
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(imageView, View.ALPHA, alphaFrom, alphaTo);
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, scalingFrom, scalingTo);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, scalingFrom, scalingTo);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(AnimationConfig.getStickerDuration());
        animatorSet.playTogether(alphaAnimation, scaleAnimationX, scaleAnimationY);
        animatorSet.start();
        animatorSet.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (reverse) {
                    setSelected(true);
                    UiUtils.vibrateDefault(imageView.getContext());
                    attachToCard();
                } else {
                    BitmapUtils.recycleBitmap(bitmap);
                }
                removeViewDelayed(viewGroup, imageView, 20, skipHint);
                hostView.invalidate();
            }
        });
    }

    private boolean removeViewDelayed(final ViewGroup viewGroup, final ImageView imageView, int delay, boolean skipHint) {
        if (viewGroup == null || imageView == null) {
            return false;
        } else {
            viewGroup.postDelayed(() -> removeView(viewGroup, imageView, skipHint), delay);
        }
        return true;
    }

    /**
     * Runs for every animated view, so replacing a sticker reaches the hint call twice unless
     * skipHint is set.
     */
    private static void removeView(ViewGroup viewGroup, ImageView imageView, boolean skipHint) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.removeView(imageView);
        if (!skipHint) {
            HintAndMenuHelper.showLongPressHint();
        }
    }

    /**
     * Drives the ripple with a 0..100 animator; each frame invalidates the host so drawTrail
     * repaints it, and the ripple hides once the value reaches 99.
     */
    private void animateTrail(final StampRipple ripple, PointF position) {
        if (ripple == null) {
            return;
        }
        if (hostView == null) {
            return;
        }
        ripple.setVisible(true).setCenter((int) position.x, (int) position.y);
        ValueAnimator animation = ValueAnimator.ofInt(0, 100);
        animation.setDuration(AnimationConfig.getRippleDuration());
        animation.addUpdateListener(valueAnimator -> onTrailUpdate(ripple, valueAnimator));
        animation.start();
    }

    private void onTrailUpdate(StampRipple ripple, ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        if (value >= 99) {
            ripple.hide();
        }
        hostView.invalidate();
    }

    private void attachToCard() {
        if (hostView instanceof CardView) {
            ((CardView) hostView).setSticker(this);
        }
    }

    /**
     * Casts hostView to BooleanChecker, so a host set here must implement it or a
     * ClassCastException follows.
     */
    private boolean setHostSelected(boolean selected) {
        if (hostView == null) {
            return false;
        }
        return ((BooleanChecker) hostView).check(selected);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no layer loaded, every event is declined and goes on to the view's own handling.
        if (!sticker.hasLayer()) {
            return false;
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancels the hold timer and the host highlight; touching is left set, so the UP
                // is still consumed for a gesture that began on the sticker.
                if (touching) {
                    handler.removeMessages(1);
                    setHostSelected(false);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Only a selected sticker can be hit, tested against its scaled bounds.
                touching = hitTest(sticker, x, y);
                if (touching) {
                    // A DOWN within 500 ms of the recorded tap is swallowed without arming the
                    // timer or updating lastTapTime. Taps at 0 and 300 ms swallow the second one,
                    // a third tap at 450 ms is also swallowed, and a tap at 700 ms starts a new
                    // hold.
                    long now = System.currentTimeMillis();
                    if (now - lastTapTime < 500) {  // double tap
                        return consumeTap();
                    } else {
                        lastTapTime = now;
                    }
                    sticker.setPivot(x, y);
                    // holding for 500 ms triggers the stamp via handleUiMessage
                    handler.sendEmptyMessageDelayed(1, 500);
                    setHostSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    boolean moved = dragSticker(sticker, x, y);
                    if (moved) {
                        trail.hide();
                        handler.removeMessages(1);
                    }
                }
                break;
        }
        return touching;
    }

    /**
     * Moves under touchSlop on both axes are ignored without moving the pivot, so they add up.
     * With a 3 px slop, two 2 px moves give dx = 4 on the second and the layer shifts by 4. Each
     * accepted move resets the pivot to the touch point.
     */
    private boolean dragSticker(StampLayer layer, float x, float y) {
        if (layer == null || hostView == null) {
            return false;
        }
        if (!layer.hasLayer()) {
            return false;
        }
        float dx = x - layer.getPivotX();
        float dy = y - layer.getPivotY();
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return false;
        }
        layer.setPosition(layer.getX() + dx, layer.getY() + dy);
        hostView.invalidate();
        layer.setPivot(x, y);
        return true;
    }

    private boolean hitTest(StampLayer layer, float x, float y) {
        return layer != null && layer.isFlipped() && layer.getScaledBounds().contains(x, y);
    }

    public void drawTrail(Canvas canvas) {
        trail.draw(canvas);
    }

    public void draw(Canvas canvas) {
        drawTrail(canvas);
        if (!isActive()) {
            return;
        }
        Bitmap bitmap = sticker.getLayerBitmap();
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return;
        }
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float scale = sticker.getAlpha();
        float translateX = sticker.getX();
        float translateY = sticker.getY();
        // The value from getAlpha acts as the scale, and the translation keeps the scaled bitmap
        // centered on the unscaled one. A bitmap 100 px wide at x 50 with scale 0.6 is placed at
        // 50 + 100 * 0.4 / 2 = 70. It then spans 70 to 130, around the same center of 100.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX + (bitmapWidth * (1 - scale) / 2f), translateY + (bitmapHeight * (1 - scale) / 2f));
        PaintHelper.drawBitmapWithMatrix(canvas, bitmap, matrix);
    }

    private boolean consumeTap() {
        return true;
    }

    /**
     * Reached from the hold timer and from a failed load; without a host only dismiss runs.
     */
    private boolean onRelease(PointF position) {
        // Host context must be a BaseActivity, which tracks events; the cast fails otherwise.
        if (hostView != null) {
            ((BaseActivity) hostView.getContext()).trackEvent(false, "StR:" + stickerType);
            UiUtils.vibrateShort(hostView.getContext());
            setHostSelected(false);
            animateTrail(trail, position);
        }
        return dismiss();
    }

    /**
     * Clears the selected flag, releases the layer without recycling its bitmap and cancels the
     * hold timer; it always returns true.
     */
    public boolean dismiss() {
        endSticker(false);
        if (handler != null) {
            handler.removeMessages(1);
        }
        return true;
    }

    private boolean endSticker(boolean recycleBitmap) {
        sticker.setFlipped(false);
        return sticker.releaseLayer(recycleBitmap);
    }

    /**
     * Returns the saved path, or null for an unusable bitmap. The input bitmap is recycled here,
     * so callers must not use it afterwards. The name sticker_<type>_<timestamp>.png is the
     * pattern deleteOldStickers parses.
     */
    public static String saveSticker(Context context, Bitmap bitmap, int type) {
        if (!BitmapUtils.isBitmapUsable(bitmap)) {
            return null;
        }

        File dir = UiUtils.getStickersDir(context);
        dir.mkdirs();

        deleteOldStickers(context, type);

        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaledCroppedSticker = BitmapUtils.scaleBitmapBy(bitmap, scale, scale);
        BitmapUtils.recycleBitmap(bitmap);

        String now = TimeUtils.nowTimestamp();
        File destFile = new File(dir, "sticker_" + type + "_" + now + ".png");
        BitmapUtils.saveMediumQuality(destFile, Bitmap.CompressFormat.PNG, scaledCroppedSticker);
        Logger.log("StampApp", destFile.toString());
        return destFile.toString();
    }

    /**
     * Chooses a uniform scale that keeps the aspect ratio and gives an area of baseSize squared;
     * real is the target height, since ratio * real * real = baseSize². With baseSize 200, an 800
     * x 200 bitmap has ratio 4, real 100 and scale 0.5, giving 400 x 100.
     */
    private static float computeScale(int realWidth, int realHeight) {
        float ratio = realWidth / (float) realHeight;
        float real = (float) Math.sqrt(baseSize * baseSize / ratio);
        float scale = real / (float) realHeight;
        return scale;
    }

    private static void deleteOldStickers(Context context, int type) {
        File dir = UiUtils.getStickersDir(context);
        // listFiles returns null when the directory is missing or cannot be read.
        if (dir.listFiles() == null) {
            return;
        }
        for (File file : dir.listFiles()) {
            String filename = file.getName();
            try {
                // The second underscore field is the type, so sticker_3_<timestamp>.png yields 3.
                // A name without a numeric second field throws and the catch skips it.
                String[] array = filename.split("_");
                int currentType = Integer.parseInt(array[1]);
                if (currentType == type) {
                    FileUtils.deleteUriFile((Context) null, file.getAbsolutePath());
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public StampLayer getSticker() {
        return sticker;
    }

    /**
     * Null unless selected; stores the center by adding half the bitmap size back to the top-left.
     */
    public SavingSticker toSavingSticker() {
        if (!isActive()) {
            return null;
        }
        PointF point = sticker.getPoint();
        int[] offset = getCenterOffset();
        PointF centerPoint = new PointF(point.x + offset[0], point.y + offset[1]);
        return new SavingSticker(stickerType, sticker.getPath(), centerPoint);
    }

    /**
     * The result of setAlpha decides whether to redraw, and hostView is used here without a null
     * check, so setHostView must come first.
     */
    public boolean scaleBy(float scale) {
        boolean scaled = sticker.setAlpha(scale);
        if (scaled) {
            hostView.invalidate();
        }
        return scaled;
    }

    /**
     * Captures the selected flag and rounded top-left. restoreState ignores a null state and
     * otherwise applies both through setSelected and moveTo, which do nothing without a loaded
     * layer.
     */
    public StickerState getState() {
        return new StickerState(isActive(), getPosition());
    }

    public void restoreState(StickerState state) {
        if (state == null) {
            return;
        }
        setSelected(state.active);
        moveTo(state.position);
    }
}
