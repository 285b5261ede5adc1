/*
 * Wraps one stamp layer and handles its drawing, dragging, long-press drop, double-tap editing and
 * fly-in animation on an anchor view. A touch down on the visible layer records a pivot and posts
 * a 500 ms message. Moving past the touch slop drags the layer and cancels that message. If the
 * message fires instead, the layer is hidden, the move is reported and a ripple plays. A second
 * tap within 500 ms opens the stamp editor, whose callbacks reload the layer or are forwarded to
 * the StampListener. bind must run before touches, because dragging asks the listener for bounds.
 */
package com.privetra.fui.stamp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.privetra.fui.bundle.main.StampLayer;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.bz.callback.BooleanChecker;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.bz.stamp.edit.StampEditRequest;
import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.bz.stamp.edit.StampSerializable;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.WeakContextHandler;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.widget.cardview.CardView;
import com.privetra.fui.widget.ripple.StampRipple;

import java.io.File;

public class StampView implements View.OnTouchListener, StampEditorLayout.EditorListener {
    /**
     * The pixel value of 3 dp. Smaller moves are treated as jitter and leave the long-press timer
     * running.
     */
    private final int touchSlop;
    private final int openDelay;
    private final int closeDelay;
    private final int defaultScale;
    private final StampRipple ripple;
    private Handler handler;
    private View anchorView;
    private StampLayer model;
    private boolean pressing;
    /**
     * The key this view is stored under. It is -2 until setPosition runs.
     */
    private int position;
    /**
     * The slot in the manager's vertical stack. It is -1 at the start and again after a long-press
     * drop.
     */
    private int showIndex;
    /**
     * The time of the last single tap, used to detect a second tap within 500 ms.
     */
    private long lastTapTime;
    private StampEditorLayout editor;
    private StampListener listener;

    public StampView(Context context) {
        touchSlop = UiUtils.dpToPxInt(3);
        openDelay = 500;
        closeDelay = 500;
        defaultScale = 1;
        position = -2;
        model = new StampLayer();
        ripple = new StampRipple();
        showIndex = -1;
        // Messages with what == 1, the long-press timer, are handled in handleMessage.
        handler = new WeakContextHandler(context, this::handleMessage);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    private void handleMessage(Context ctx, Message msg) {
        // Long press: drop the stamp at its current center
        if (msg.what == 1) {
            Handler h = this.handler;
            if (h != null) {
                // Removes any other pending timer so only one drop runs.
                h.removeMessages(1);
            }
            StampView.this.commitPosition(StampView.this.model.getCenter());
        }
    }

    public void setView(View view) {
        anchorView = view;
        // attachStamp is called again on every setView with a CardView anchor.
        attachToCard();
    }

    public boolean moveTo(Point point) {
        StampLayer layer = model;
        if (layer == null) {
            return false;
        }
        // Sets the layer position with no clamping and no redraw.
        layer.setPosition(point.x, point.y);
        return true;
    }

    public void offsetBy(int dx, int dy) {
        StampLayer layer = model;
        if (layer != null && layer.isFlipped()) {
            model.offset(dx, dy);
        }
    }

    private boolean attachToCard() {
        View view = anchorView;
        // Only CardView anchors take the stamp, and the return value tells callers whether that
        // happened.
        if (view instanceof CardView) {
            ((CardView) view).attachStamp(this);
            return true;
        }
        return false;
    }

    private boolean dismissCard(boolean value) {
        View view = anchorView;
        // Precondition: a non-null anchor must implement BooleanChecker, or the cast throws. true
        // is passed on press, and false on release or drop.
        return view != null && ((BooleanChecker) view).check(value);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (model == null) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pressing keeps its value until the next ACTION_DOWN, so MOVE and UP act only
                // when the down event hit this stamp. It is also the return value.
                this.pressing = isHit(model, x, y);
                if (this.pressing) {
                    long now = System.currentTimeMillis();
                    // A hit within 500 ms of the last recorded tap opens the editor instead of
                    // starting a press. No long press is posted, and lastTapTime keeps its old
                    // value.
                    if (now - this.lastTapTime < 500) {
                        StampView.this.onTextSubmitted("QuickStampEditOpen");
                        return startEdit(position, model.getPath());
                    }
                    this.lastTapTime = now;
                    // The pivot is the reference point for drag deltas in moveStamp.
                    model.setPivot(x, y);
                    handler.sendEmptyMessageDelayed(1, 500);
                    dismissCard(true);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressing) {
                    // clamp is false, so the layer can be dragged past the listener's bounds.
                    // Those bounds only limit the redraw area here.
                    if (moveStamp(listener.getStampBounds(), false, model, x, y)) {
                        StampRipple stampRipple = ripple;
                        if (stampRipple != null) {
                            stampRipple.hide();
                        }
                        // The timer is cancelled once dragging begins, so a long press must be
                        // held still.
                        handler.removeMessages(1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressing) {
                    // Lifting the finger before 500 ms cancels the drop.
                    handler.removeMessages(1);
                    dismissCard(false);
                }
        }
        return pressing;
    }

    private boolean startEdit(int stampId, String imagePath) {
        StampEditRequest req = new StampEditRequest(stampId, imagePath, model.getX(), model.getY(), model.getBounds().width(), model.getBounds().height(), model.getScale());
        return openEditor(req);
    }

    public boolean startEditAt(int stampId, String imagePath, PointF center) {
        StampEditRequest req = new StampEditRequest(stampId, imagePath, center.x, center.y, model.getBounds().width(), model.getBounds().height(), model.getScale());
        return openEditor(req);
    }

    private boolean openEditor(StampEditRequest req) {
        // Shows the editor in the anchor's parent. Both anchorView and listener must be non-null,
        // and the method always returns true.
        editor = StampEditorLayout.show((View) anchorView.getParent(), StampView.this, req);
        listener.onStampEdited();
        return true;
    }

    public boolean bind(StampListener listener, StampSerializable serializable) {
        this.listener = listener;
        // Returns whether the layer loaded. The listener is stored even when loading fails.
        return model.loadLayer(serializable.getStorePath(), serializable.getScale());
    }

    public StampView flyTo(ViewGroup viewGroup, PointF from, PointF to, boolean notifyLanded) {
        // Without an anchor nothing animates and null is returned.
        if (anchorView == null) {
            return null;
        }
        Bitmap layerBitmap = model.getLayerBitmap();
        ImageView imageView = new ImageView(viewGroup.getContext());
        // Laying the view out by hand makes getWidth and getHeight 60 before any layout pass, and
        // the math below relies on that.
        imageView.layout(0, 0, 60, 60);
        imageView.setImageBitmap(layerBitmap);
        viewGroup.addView(imageView);
        float startScale = model.getScale();
        float fromX = from.x;
        float fromY = from.y;
        // The peak scale grows with travel distance, measured in view widths and divided by 8.
        // Example: 960 px of travel with width 60 gives 2.0, and with startScale 1 the scale path
        // is 1, 2, 1.5, 0.9.
        float distance = GeometryUtils.distance(fromX, fromY, to.x, to.y) / imageView.getWidth() / 8.0f;
        float midScale = (distance + startScale) / 2.0f;
        // The flight starts one width left of from.x and two heights above from.y.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, fromX - ((float) imageView.getWidth()), to.x);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, fromY - ((float) (imageView.getHeight() * 2)), to.y);
        ObjectAnimator fade = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.8f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, startScale, distance, midScale, 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, startScale, distance, midScale, 0.9f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(AnimationConfig.getFlyDuration());
        animatorSet.playTogether(moveX, moveY, fade, scaleX, scaleY);
        animatorSet.start();
        animatorSet.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // After the flight come a vibration and a settle bounce from 0.9 to 1.0.
                UiUtils.vibrateDefault(imageView.getContext());
                ObjectAnimator bounceX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.9f, 1.0f);
                ObjectAnimator bounceY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.9f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.setDuration(AnimationConfig.getBounceDuration());
                animatorSet.playTogether(bounceX, bounceY);
                animatorSet.addListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The temporary view is removed 20 ms later. notifyLanded decides whether
                        // HintAndMenuHelper.onStampLanded runs.
                        removeLater(viewGroup, imageView, 20);
                        if (anchorView == null) {
                            return;
                        }
                        if (StampView.this.attachToCard()) {
                            return;
                        }
                        anchorView.invalidate();
                    }

                    private boolean removeLater(ViewGroup viewGroup, ImageView imageView, int delayMillis) {
                        if (viewGroup == null || imageView == null) {
                            return false;
                        }
                        viewGroup.postDelayed(() -> removeNow(viewGroup, imageView, notifyLanded), delayMillis);
                        return true;
                    }

                    private static void removeNow(ViewGroup viewGroup, ImageView imageView, boolean flag) {
                        if (viewGroup == null) {
                            return;
                        }
                        viewGroup.removeView(imageView);
                        if (flag) {
                            HintAndMenuHelper.onStampLanded();
                        }
                    }
                });
                animatorSet.start();
            }
        });
        // The layer jumps to the target immediately, before the animation ends, and its visibility
        // is not changed here.
        model.setPosition(to.x, to.y);
        ripple.setSize((int) (startScale * StampEditorLayout.STAMP_SIZE));
        return this;
    }

    private boolean moveStamp(Rect rect, boolean clamp, StampLayer stampLayer, float touchX, float touchY) {
        if (stampLayer == null || anchorView == null || rect == null) {
            return false;
        }
        // The delta is measured from the pivot, and a move is ignored only when both axes stay
        // under the slop. Example with a 6 px slop and pivot (100,100): a touch at (102,101) is
        // ignored, and a touch at (110,104) moves the layer by (10,4).
        float dx = touchX - stampLayer.getPivotX();
        float dy = touchY - stampLayer.getPivotY();
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return false;
        }
        // With clamp, an axis is zeroed when the moved edge would touch or cross rect, so the
        // layer can still slide along the other axis.
        if (clamp) {
            float x = stampLayer.getX() + dx;
            if (stampLayer.getBounds().width() + x >= rect.right || x <= rect.left) {
                dx = 0.0f;
            }
            float y = stampLayer.getY() + dy;
            if (stampLayer.getBounds().height() + y >= rect.bottom || y <= rect.top) {
                dy = 0.0f;
            }
        }
        stampLayer.setPosition(stampLayer.getX() + dx, stampLayer.getY() + dy);
        anchorView.invalidate(rect);
        // The pivot follows the finger, so each MOVE applies only the change since the previous
        // one.
        stampLayer.setPivot(touchX, touchY);
        return true;
    }

    private boolean isHit(StampLayer stampLayer, float x, float y) {
        if (stampLayer == null || !stampLayer.isFlipped()) {
            return false;
        }
        // Hidden layers are never hit, and the test uses the scaled bounds.
        return stampLayer.getScaledBounds().contains(x, y);
    }

    public void drawStamp(Canvas canvas) {
        // The ripple draws first so the bitmap covers it. It still draws when the layer is hidden,
        // as after a long-press drop.
        drawRipple(canvas);
        StampLayer stampLayer = model;
        if (stampLayer == null || !stampLayer.isFlipped()) {
            return;
        }
        Bitmap layerBitmap = model.getLayerBitmap();
        if (!BitmapUtils.isBitmapUsable(layerBitmap)) {
            return;
        }
        PaintHelper.drawBitmapAt(canvas, layerBitmap, model.getX(), model.getY());
    }

    public boolean drawRipple(Canvas canvas) {
        StampRipple stampRipple = ripple;
        if (stampRipple == null) {
            return false;
        }
        return stampRipple.draw(canvas);
    }

    public StampLayer getModel() {
        return model;
    }

    public boolean hasStamp() {
        StampLayer stampLayer = model;
        return stampLayer != null && stampLayer.isFlipped();
    }

    private void startRipple(StampRipple stampRipple, PointF pointF) {
        if (stampRipple == null) {
            return;
        }
        stampRipple.setVisible(true).setCenter((int) pointF.x, (int) pointF.y);
        // The 0 to 100 animation only serves as a frame clock. Each frame redraws the anchor, and
        // the final value 100 hides the ripple.
        ValueAnimator ofInt = ValueAnimator.ofInt(0, 100);
        ofInt.setDuration(AnimationConfig.getRippleDuration());
        ofInt.addUpdateListener(valueAnimator -> onRippleUpdate(stampRipple, valueAnimator));
        ofInt.start();
    }

    private void onRippleUpdate(StampRipple stampRipple, ValueAnimator valueAnimator) {
        if (((Integer) valueAnimator.getAnimatedValue()).intValue() == 100) {
            stampRipple.hide();
        }
        View view = anchorView;
        if (view != null) {
            view.invalidate();
        }
    }

    public boolean isEditing() {
        return editor != null && editor.scrollHandles();
    }

    boolean isEditorAttached() {
        if (editor == null) {
            return false;
        }
        if (!editor.isAttachedToWindow()) {
            return false;
        }
        // Attached means the editor is in a window and returns a non-null menu value for its
        // current text state.
        return editor.getMenuValue(editor.isTextEmpty()) != null;
    }

    private boolean commitPosition(PointF pointF) {
        if (listener != null) {
            // The listener receives the old show index before it is reset to -1, which removes the
            // stamp from layout.
            listener.onStampMoved(position, getShowIndex());
        }
        setShowIndex(-1);
        // The layer is hidden and released without recycling. The vibration, card dismissal and
        // ripple follow only when the release succeeds.
        boolean releaseModel = releaseModel(false);
        if (releaseModel && anchorView != null) {
            UiUtils.vibrateShort(anchorView.getContext());
            dismissCard(false);
            startRipple(ripple, pointF);
        }
        return releaseModel;
    }

    public boolean release() {
        // Unlike a long-press drop, this recycles the layer.
        releaseModel(true);
        Handler handler2 = handler;
        if (handler2 != null) {
            handler2.removeMessages(1);
            handler = null;
        }
        return true;
    }

    private boolean releaseModel(boolean recycle) {
        if (model == null) {
            return false;
        }
        // The layer is hidden before release, so drawing and hit tests skip it even if
        // releaseLayer fails.
        model.setFlipped(false);
        return model.releaseLayer(recycle);
    }

    @Override
    public void onTextSubmitted(String str) {
        if (listener == null) {
            return;
        }
        // Editor text, and the fixed double-tap string, become the host title through setTitle2.
        listener.setTitle2(str);
    }

    public void setStampText(String str, float scale) {
        if (anchorView == null) {
            return;
        }
        model.loadLayer(str, scale);
    }

    @Override
    public boolean onStampSaved(StampSerializable serializable) {
        if (anchorView == null) {
            return false;
        }
        String storePath = serializable.getStorePath();
        // The saved image replaces the layer and the card takes the stamp again. The listener then
        // gets the new bitmap before the redraw.
        model.loadLayer(storePath, serializable.getScale());
        attachToCard();
        if (listener != null) {
            listener.onStampSaved(serializable, model.getLayerBitmap());
        }
        anchorView.invalidate();
        return true;
    }

    @Override
    public boolean onMenuClick(int id, boolean cancel) {
        if (listener == null) {
            return false;
        }
        // Menu actions reach the host as onStampChanged(id, cancel).
        listener.onStampChanged(id, cancel);
        return true;
    }

    public static File getStampFile(Context context, int index) {
        // Builds a path named from the index and a timestamp. Missing parent directories are
        // created, but the file itself is not.
        File file = new File(UiUtils.getStampsDir(context), "stamp_" + index + "_" + TimeUtils.nowTimestamp() + ".png");
        File parentFile = new File(file.getParent());
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return file;
    }

    void restore(SavingStamp savingStamp) {
        StampLayer stampLayer = model;
        if (stampLayer != null) {
            // Restoring makes the layer visible again. moveTo then sets the saved end point
            // without a redraw.
            stampLayer.setFlipped(true);
        }
        position = savingStamp.position;
        PointF pointF = savingStamp.end;
        if (pointF != null) {
            moveTo(MathUtils.toPoint(pointF));
        }
        showIndex = savingStamp.showIndex;
    }
}
