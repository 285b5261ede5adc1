package com.privetra.fui.widget.tagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * One tag of a TagContainerLayout: its text in a rounded box of its own colour.
 */
public class TagViewUtils extends View {

    /**
     * A tag to show: an id the tag view keeps (under R.id.tagview_custom_tag) and its text.
     */
    public static class Tag {
        final int id;
        final String text;

        public Tag(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final String text;
    private final int backgroundColor;
    private final float borderRadius;
    private final int padding;

    TagViewUtils(Context context, String text, int backgroundColor) {
        super(context);
        this.text = text == null ? "" : text;
        this.backgroundColor = backgroundColor;
        float density = context.getResources().getDisplayMetrics().density;
        borderRadius = 4 * density;
        padding = (int) (10 * density);
        paint.setTextSize(14 * density);
    }

    public String getText() {
        return text;
    }

    public int getTagBackgroundColor() {
        return backgroundColor;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) paint.measureText(text) + 2 * padding;
        int height = (int) (fm.descent - fm.ascent) + padding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(0, 0, getWidth(), getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(box, borderRadius, borderRadius, paint);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, padding, (getHeight() - fm.ascent - fm.descent) / 2, paint);
    }
}
