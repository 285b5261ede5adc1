package com.privetra.fui.widget.ripple;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;

/**
 * A ring that spreads out from where a stamp or sticker lands and fades while it grows. Its
 * owner shows it at a centre, invalidates its view while the ripple runs, and hides it at the end.
 */
public class StampRipple {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean visible;
    private int centerX;
    private int centerY;
    private int size;
    private long startTime;

    public StampRipple() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(UiUtils.dpToPxInt(2));
    }

    /**
     * Showing restarts the ripple from its smallest ring.
     */
    public StampRipple setVisible(boolean visible) {
        this.visible = visible;
        startTime = SystemClock.uptimeMillis();
        return this;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void hide() {
        visible = false;
    }

    /**
     * The ring starts at the stamp's size and doubles by the end of the ripple duration.
     *
     * @return whether anything was drawn
     */
    public boolean draw(Canvas canvas) {
        if (!visible || size <= 0) {
            return false;
        }
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) Math.max(1, AnimationConfig.getRippleDuration()));
        paint.setAlpha((int) (255 * (1 - progress)));
        canvas.drawCircle(centerX, centerY, size / 2f * (1 + progress), paint);
        return true;
    }
}
