package com.privetra.fui.widget.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its adapter's card, which can be dragged and flung off either side; a flung card comes
 * back from the middle, a card let go near the middle springs back.
 */
public class SwipeFlingAdapterView extends FrameLayout {

    private FlingAdapter adapter;
    private View selected;
    private float downX;
    private float downY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCard();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlingAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showCard();
    }

    public FlingAdapter getAdapter() {
        return adapter;
    }

    /**
     * The card on show, or null.
     */
    public View getSelectedView() {
        return selected;
    }

    private void showCard() {
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            selected = null;
            return;
        }
        View card = adapter.getView(0, selected, this);
        if (card != selected) {
            removeAllViews();
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            selected = card;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selected == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                selected.setTranslationX(dx);
                selected.setTranslationY(event.getRawY() - downY);
                selected.setRotation(15 * dx / Math.max(1, getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(event.getRawX() - downX);
                return true;
        }
        return false;
    }

    private void release(float dx) {
        final View card = selected;
        if (Math.abs(dx) > getWidth() / 3f) {
            card.animate().translationX(Math.signum(dx) * getWidth() * 1.5f).setDuration(200)
                    .withEndAction(() -> {
                        card.setTranslationX(0);
                        card.setTranslationY(0);
                        card.setRotation(0);
                        card.setAlpha(0);
                        card.animate().alpha(1).setDuration(200).start();
                    }).start();
        } else {
            card.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
        }
    }
}
