/*
 * A RecyclerView that stops intercepting touches once a second finger goes down, so multi-finger
 * gestures reach its children. Normal interception resumes after the gesture's final ACTION_UP.
 */
package com.privetra.fui.bz.gallery.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PreviewRecyclerView extends RecyclerView {
    private boolean multiTouch;

    public PreviewRecyclerView(Context context) {
        super(context);
    }

    public PreviewRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PreviewRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Only the last finger's ACTION_UP resets the flag. ACTION_POINTER_UP leaves it
                // set, so lifting one of two fingers keeps the rest of the gesture with the
                // children.
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
        }
        // Leave multi-pointer gestures to the children.
        if (multiTouch) return false;
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Also tracked here because dispatchTouchEvent sees every event, including those that skip
        // onInterceptTouchEvent after a child disallows interception.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
