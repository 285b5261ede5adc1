package com.privetra.fui.widget.toggle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch whose knob slides between off (left) and on (right) while the track changes colour.
 * A tap toggles it. While moving, the listener hears the ratio (0 off, 1 on) with
 * LEFT_TO_RIGHT or RIGHT_TO_LEFT; at the end it hears RIGHT (on) or LEFT (off).
 */
public class FaceOffToggleButton extends View {

    public interface OnStateChangeListener {
        void onStateChange(float ratio, ColorInterpolator.Direction direction, FaceOffToggleButton button);
    }

    private static final int OFF_COLOR = Color.LTGRAY;
    private static final int ON_COLOR = 0xFF00BCD4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private float ratio;
    private ValueAnimator animator;
    private OnStateChangeListener listener;

    public FaceOffToggleButton(Context context) {
        this(context, null);
    }

    public FaceOffToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle());
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Slides to the new state; nothing happens when the state is already the given one.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        final ColorInterpolator.Direction moving = checked ? ColorInterpolator.Direction.LEFT_TO_RIGHT
                : ColorInterpolator.Direction.RIGHT_TO_LEFT;
        animator = ValueAnimator.ofFloat(ratio, checked ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            ratio = (float) animation.getAnimatedValue();
            invalidate();
            if (listener != null && animation.getAnimatedFraction() < 1f) {
                listener.onStateChange(ratio, moving, this);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onStateChange(ratio, FaceOffToggleButton.this.checked
                            ? ColorInterpolator.Direction.RIGHT : ColorInterpolator.Direction.LEFT,
                            FaceOffToggleButton.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(ColorInterpolator.blendColors(OFF_COLOR, ON_COLOR, ratio,
                ColorInterpolator.InterpolationMode.HSV));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float radius = h / 2 - h / 10;
        canvas.drawCircle(h / 2 + (w - h) * ratio, h / 2, radius, paint);
    }
}
