/*
 * Tracks how many pointers have gone down in sequence during one gesture and sets a pinch flag
 * once a second pointer joins the first. Events must be fed in order through onTouchEvent, and
 * isPinching reads the flag.
 */
package com.privetra.fui.editor.main;

import android.view.MotionEvent;

public class TouchGestureTracker {
    private boolean pinching = false;
    private boolean pinchHandled = false;
    private int pointerStage;
    private final int stateNone = -1, stateDown = 1, stateDouble = 2, stateTriple = 3, stateQuad = 4;

    boolean isPinching() {
        return pinching;
    }

    /**
     * Stages advance one step at a time: a second pointer counts only after ACTION_DOWN, a third
     * only after the second, and a fourth only after the third. ACTION_POINTER_UP is not handled,
     * so the pinch flag stays set until the last finger lifts or the gesture is cancelled.
     */
    void onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits so that secondary pointer events match
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerStage = stateDown;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    if (pointerStage == stateDown) {
                        pointerStage = stateDouble;
                        pinching = true;
                        pinchHandled = false;
                    }
                } else if (event.getPointerCount() == 3) {
                    if (pointerStage == stateDouble) {
                        pointerStage = stateTriple;
                    }
                } else if (event.getPointerCount() == 4) {
                    if (pointerStage == stateTriple) {
                        pointerStage = stateQuad;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                pointerStage = stateNone;
                break;
        }
    }
}
