package com.privetra.fui.widget.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the adapter's first card in the middle. The card follows a drag, tilting with it; let go
 * past a third of the width it flies off and comes back, otherwise it springs back.
 */
public class SwipeFlingAdapterView extends FrameLayout {
    private FlingAdapter adapter;
    private View selected;
    private float downX, downY;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlingAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refresh();
    }

    public FlingAdapter getAdapter() {
        return adapter;
    }

    public View getSelectedView() {
        return selected;
    }

    private void refresh() {
        View view = adapter.getCount() > 0 ? adapter.getView(0, selected, this) : null;
        if (view != selected) {
            removeAllViews();
            if (view != null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            selected = view;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selected == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                selected.setTranslationX(dx);
                selected.setTranslationY(event.getY() - downY);
                selected.setRotation(dx / getWidth() * 20);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float x = selected.getTranslationX();
                if (Math.abs(x) > getWidth() / 3f) {
                    selected.animate().translationX(Math.signum(x) * getWidth() * 2).setDuration(200)
                            .withEndAction(this::springBack).start();
                } else {
                    springBack();
                }
                return true;
        }
        return false;
    }

    private void springBack() {
        if (selected != null) {
            selected.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
        }
    }
}
