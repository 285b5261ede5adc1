package com.privetra.fui.widget.broken;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A layer over an activity on which a view breaks like glass: its picture splits into shards
 * round the point of impact, which fall off the screen.
 */
public class BrokenView extends View {

    private static final int SECTORS = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Random random = new Random();
    private final List<Shard> shards = new ArrayList<>();
    private BrokenCallback callback;
    private Bitmap picture;
    private final int[] offset = new int[2];
    private float progress;
    private boolean breaking;

    private static class Shard {
        final Path path = new Path();
        final PointF center = new PointF();
        float drift;
        float spin;
        float delay;
    }

    private BrokenView(Activity activity) {
        super(activity);
    }

    public static BrokenView attach(Activity activity) {
        BrokenView view = new BrokenView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static void detach(Activity activity, BrokenView view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setCallback(BrokenCallback callback) {
        this.callback = callback;
    }

    /**
     * Breaks the view at (x, y) in its own coordinates. Returns false, doing nothing, while a
     * break runs or when the view has no size.
     */
    boolean breakView(final View target, int x, int y, int radius, long duration) {
        if (breaking || target.getWidth() == 0 || target.getHeight() == 0) {
            return false;
        }
        breaking = true;
        picture = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(picture));
        int[] own = new int[2];
        target.getLocationInWindow(offset);
        getLocationInWindow(own);
        offset[0] -= own[0];
        offset[1] -= own[1];
        cut(x, y, radius, (float) Math.hypot(target.getWidth(), target.getHeight()));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shards.clear();
                picture.recycle();
                picture = null;
                breaking = false;
                invalidate();
                if (callback != null) callback.onFallingEnd(target);
            }
        });
        if (callback != null) callback.onFalling(target);
        animator.start();
        return true;
    }

    /**
     * Cuts wedges round (x, y), each split at the radius into an inner and an outer shard.
     */
    private void cut(int x, int y, int radius, float far) {
        shards.clear();
        double step = 2 * Math.PI / SECTORS;
        for (int i = 0; i < SECTORS; i++) {
            double a0 = i * step + random.nextDouble() * step / 3;
            double a1 = (i + 1) * step + random.nextDouble() * step / 3;
            float r = radius * (0.6f + 0.8f * random.nextFloat());
            shards.add(shard(x, y, a0, a1, 0, r, 0f));
            shards.add(shard(x, y, a0, a1, r, far, 0.3f));
        }
    }

    private Shard shard(int x, int y, double a0, double a1, float r0, float r1, float delay) {
        Shard shard = new Shard();
        Path p = shard.path;
        p.moveTo(x + (float) Math.cos(a0) * r0, y + (float) Math.sin(a0) * r0);
        p.lineTo(x + (float) Math.cos(a0) * r1, y + (float) Math.sin(a0) * r1);
        p.lineTo(x + (float) Math.cos(a1) * r1, y + (float) Math.sin(a1) * r1);
        p.lineTo(x + (float) Math.cos(a1) * r0, y + (float) Math.sin(a1) * r0);
        p.close();
        float mid = (r0 + Math.min(r1, r0 + 200)) / 2;
        double am = (a0 + a1) / 2;
        shard.center.set(x + (float) Math.cos(am) * mid, y + (float) Math.sin(am) * mid);
        shard.drift = (float) Math.cos(am) * 100 * random.nextFloat();
        shard.spin = (random.nextFloat() - 0.5f) * 90;
        shard.delay = delay * random.nextFloat();
        return shard;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        float fall = getHeight() + picture.getHeight();
        for (Shard shard : shards) {
            float t = Math.max(0f, (progress - shard.delay) / (1f - shard.delay));
            canvas.save();
            canvas.translate(offset[0] + shard.drift * t, offset[1] + fall * t * t);
            canvas.rotate(shard.spin * t, shard.center.x, shard.center.y);
            canvas.clipPath(shard.path);
            canvas.drawBitmap(picture, 0, 0, paint);
            canvas.restore();
        }
    }
}
