package com.privetra.fui.widget.favor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privetra.fui.R;

import java.util.Random;

/**
 * Layer over a picture where hearts rise from the bottom: each addFlutter call floats one heart
 * of the given colour up with a sideways drift while it fades, then removes it.
 */
public class FlutteringLayout extends FrameLayout {
    private final Random random = new Random();

    public FlutteringLayout(Context context) {
        super(context);
    }

    public FlutteringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFlutter(int color) {
        ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.s_ic_heart_red);
        heart.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        float drift = (random.nextFloat() - 0.5f) * getWidth() / 2;
        heart.animate()
                .translationY(-getHeight() * (0.5f + random.nextFloat() / 2))
                .translationX(drift)
                .alpha(0)
                .setDuration(1500 + random.nextInt(1000))
                .withEndAction(() -> removeView(heart))
                .start();
    }
}
