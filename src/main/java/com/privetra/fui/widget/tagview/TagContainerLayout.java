package com.privetra.fui.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.internal.FlowLayout;

import java.util.List;

/**
 * Lays out tags in rows that wrap; a tap or long press on a tag reaches the listener with its
 * position and text.
 */
public class TagContainerLayout extends FlowLayout {
    private TagViewUtils.OnTagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
        setItemSpacing(spacing);
        setLineSpacing(spacing);
    }

    public void setTags(List<TagViewUtils.Tag> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TagViewUtils.Tag tag = tags.get(i);
            TagViewUtils view = new TagViewUtils(getContext(), tag, TagColors.nextColor());
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagClick(v, position, tag.text);
                }
            });
            view.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onTagLongClick(position, tag.text);
                }
                return true;
            });
            addView(view);
        }
    }

    public void setOnTagClickListener(TagViewUtils.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
