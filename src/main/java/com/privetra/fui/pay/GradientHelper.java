/*
 * Builds gradient drawables from color arrays defined in resources. The gradients under
 * R.array.gradients are loaded once into a static cache shared by the methods that read it. From
 * that cache come a cross-fading AnimationDrawable with one frame per gradient, single gradients
 * by index, and the count. createElegantDrawable reads R.array.elegant on each call instead and
 * picks one gradient at random, with no caching.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.util.Random;

/**
 * GradientHelper
 *
 * functions for background gradient status
 */

public class GradientHelper {

    /**
     * Filled on first use by getGradients and kept afterwards; later calls ignore the Context they
     * are given.
     */
    private static int[][] gradientCache;

    // start the animation
    public static void startAnimation(AnimationDrawable anim) {
        if (anim == null) {
            return;
        }

        if (anim.isRunning()) {
            return;
        }

        anim.start();
    }

    // stop animation
    public static void stopAnimation(AnimationDrawable anim) {
        if (anim == null) {
            return;
        }

        anim.stop();
    }

    // set animated background for a view
    public static AnimationDrawable applyAnimatedBackground(Context context, View view) {
        AnimationDrawable anim = createAnimationDrawable(context);
        view.setBackground(anim);

        return anim;
    }

    // generate an animated drawable
    private static AnimationDrawable createAnimationDrawable(Context context) {
        // The same duration is used for each frame and for the fades between frames, so each
        // gradient blends into the next.
        int duration = AnimationConfig.getFrameDuration();

        AnimationDrawable anim = new AnimationDrawable();
        anim.setEnterFadeDuration(duration);
        anim.setExitFadeDuration(duration);

        int[][] list = getGradients(context);

        // Adds one frame per cached gradient, each blending that gradient's colors from top to
        // bottom.
        for (int[] colors : list) {
            Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            anim.addFrame(drawable, duration);
        }

        return anim;
    }

    // get gradients count
    public static int getGradientCount(Context context) {
        int[][] list = getGradients(context);
        if (list == null) {
            return 0;
        }

        return list.length;
    }

    // get the gradient with index
    public static Pair<Integer, int[]> getGradient(int index) {
        if (index < 0) {
            return null;
        }

        int[][] list = getGradients(BaseApplication.getInstance());

        if (index >= list.length) {
            return null;
        }

        return new Pair<>(index, list[index]);
    }

    // get the gradients
    private static int[][] getGradients(Context context) {
        // Only the first call loads from resources; every later call returns the same array
        // object.
        if (gradientCache != null) {
            return gradientCache;
        }

        gradientCache = loadGradients(context);

        return gradientCache;
    }

    // load the gradients
    private static int[][] loadGradients(Context context) {
        Resources resources = context.getResources();
        TypedArray array = resources.obtainTypedArray(R.array.gradients);

        // Each entry is a reference to a string array of colors, which parseColors turns into int
        // colors.
        int count = array.length();
        int[][] list = new int[count][];

        for (int i = 0; i < count; i++) {

            int resId = array.getResourceId(i, 0);
            // getResourceId returns the default 0 when an entry is not a resource reference.
            // Loading then stops with an exception naming the index, and the cache stays unset.
            if (resId > 0) {
                String[] colors = resources.getStringArray(resId);
                list[i] = BitmapUtils.parseColors(colors);
            } else {
                throw new RuntimeException("res error:" + i);
            }
        }

        // Returns the TypedArray once all entries are read.
        array.recycle();

        return list;
    }

    // create a drawable from a randomly chosen elegant gradient
    public static Drawable createElegantDrawable(Context context) {
        Resources resources = context.getResources();
        TypedArray array = resources.obtainTypedArray(R.array.elegant);
        int count = array.length();

        Random random = new Random();
        // Picks an index from 0 to count minus 1; an empty array makes nextInt throw.
        int target = random.nextInt(count);
        int resId = array.getResourceId(target, 0);

        String[] colors = resources.getStringArray(resId);
        // This gradient runs diagonally from top-left to bottom-right, unlike the vertical
        // animated frames.
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, BitmapUtils.parseColors(colors));

        array.recycle();
        return drawable;
    }
}
