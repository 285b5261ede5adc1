package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import base.Empty;
import kotlin.jvm.functions.Function1;

/**
 * A text button that fades while a request runs. When loading succeeds or fails it fades back
 * and then runs the animation end action with the outcome.
 */
public class LoadingButton extends AppCompatTextView {
    private Function1<LoadingAnimation, Empty> animationEndAction;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEndAction(Function1<LoadingAnimation, Empty> action) {
        this.animationEndAction = action;
    }

    public void startLoading() {
        animate().cancel();
        animate().alpha(0.3f).setDuration(300).start();
    }

    public void loadSucceeded() {
        endLoading(LoadingAnimation.SUCCEEDED);
    }

    public void loadFailed() {
        endLoading(LoadingAnimation.FAILED);
    }

    public void resetLoading() {
        animate().cancel();
        setAlpha(1f);
    }

    private void endLoading(LoadingAnimation result) {
        animate().cancel();
        animate().alpha(1f).setDuration(300).withEndAction(() -> {
            if (animationEndAction != null) animationEndAction.invoke(result);
        }).start();
    }
}
