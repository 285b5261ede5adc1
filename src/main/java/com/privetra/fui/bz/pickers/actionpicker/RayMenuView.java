package com.privetra.fui.bz.pickers.actionpicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privetra.fui.utils.UiUtils;

/**
 * A menu of action icons that opens as a quarter circle ("rays") from its top-right corner and
 * closes again when an action is chosen or the menu is toggled.
 */
public class RayMenuView extends ViewGroup {
    private int itemSize = UiUtils.dpToPxInt(48);
    private boolean expanded;

    public RayMenuView(Context context) {
        super(context);
    }

    public void setItemSize(int size) {
        itemSize = size;
        requestLayout();
    }

    public void addItem(ImageView item) {
        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setVisibility(expanded ? VISIBLE : GONE);
        addView(item);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens or closes the menu. While open, a click on an item closes the menu and goes to the
     * click listener; a long click goes to the long-click listener.
     *
     * @return whether the menu is open now
     */
    public boolean toggle(final OnClickListener clickListener, final OnLongClickListener longClickListener) {
        expanded = !expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setVisibility(expanded ? VISIBLE : GONE);
            item.setOnClickListener(!expanded ? null : v -> {
                toggle(clickListener, longClickListener);
                clickListener.onClick(v);
            });
            item.setOnLongClickListener(expanded ? longClickListener : null);
        }
        requestLayout();
        return expanded;
    }

    private int radius() {
        return itemSize * Math.max(2, getChildCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int size = expanded ? radius() * 2 / 3 + itemSize : itemSize;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = (r - l) - itemSize / 2f;
        float cy = itemSize / 2f;
        float rayLength = radius() * 2 / 3f;
        for (int i = 0; i < count; i++) {
            // The rays fan out from pointing left (180 degrees) to pointing down (90 degrees).
            double angle = Math.toRadians(count == 1 ? 135 : 180 - 90.0 * i / (count - 1));
            int x = (int) (cx + rayLength * Math.cos(angle) - itemSize / 2f);
            int y = (int) (cy + rayLength * Math.sin(angle) - itemSize / 2f);
            getChildAt(i).layout(x, y, x + itemSize, y + itemSize);
        }
    }
}
