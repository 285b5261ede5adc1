package com.privetra.fui.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A speech bubble around its children: a rounded box with an arrow on one side, the arrow's
 * middle arrowOffset px from the start of that side.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float radius;
    private ArrowDirection direction = ArrowDirection.LEFT;
    private float arrowOffset;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 8 * density;
        arrowOffset = 12 * density;
        paint.setColor(0xCC000000);
        setWillNotDraw(false);
        applyPadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        this.direction = direction;
        applyPadding();
        invalidate();
    }

    public void setArrowDirection(int direction) {
        setArrowDirection(ArrowDirection.values()[direction]);
    }

    public void setArrowOffset(float offset) {
        arrowOffset = offset;
        invalidate();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void applyPadding() {
        int base = (int) radius;
        int arrow = (int) arrowSize;
        setPadding(base + (direction == ArrowDirection.LEFT ? arrow : 0),
                base + (direction == ArrowDirection.TOP ? arrow : 0),
                base + (direction == ArrowDirection.RIGHT ? arrow : 0),
                base + (direction == ArrowDirection.BOTTOM ? arrow : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        RectF box = new RectF(direction == ArrowDirection.LEFT ? arrowSize : 0,
                direction == ArrowDirection.TOP ? arrowSize : 0,
                w - (direction == ArrowDirection.RIGHT ? arrowSize : 0),
                h - (direction == ArrowDirection.BOTTOM ? arrowSize : 0));
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        switch (direction) {
            case LEFT:
                path.moveTo(box.left, arrowOffset - arrowSize);
                path.lineTo(0, arrowOffset);
                path.lineTo(box.left, arrowOffset + arrowSize);
                break;
            case RIGHT:
                path.moveTo(box.right, arrowOffset - arrowSize);
                path.lineTo(w, arrowOffset);
                path.lineTo(box.right, arrowOffset + arrowSize);
                break;
            case TOP:
                path.moveTo(arrowOffset - arrowSize, box.top);
                path.lineTo(arrowOffset, 0);
                path.lineTo(arrowOffset + arrowSize, box.top);
                break;
            default:
                path.moveTo(arrowOffset - arrowSize, box.bottom);
                path.lineTo(arrowOffset, h);
                path.lineTo(arrowOffset + arrowSize, box.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
