package com.privetra.fui.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.privetra.fui.R;

/**
 * One tag of a TagContainerLayout: its text on a rounded background. The tag's id is stored on
 * the view under R.id.tagview_custom_tag.
 */
public class TagViewUtils extends AppCompatTextView {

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

    private final int backgroundColor;
    private final float borderRadius;

    TagViewUtils(Context context, Tag tag, int backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.borderRadius = 14 * context.getResources().getDisplayMetrics().density;
        int pad = (int) (borderRadius * 0.8f);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setText(tag.text);
        setTag(R.id.tagview_custom_tag, tag.id);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(borderRadius);
        setBackground(background);
    }

    public int getTagBackgroundColor() {
        return backgroundColor;
    }

    public float getBorderRadius() {
        return borderRadius;
    }
}
