/*
 * Picker item for a multi-colour gradient whose colour list comes from GradientHelper by index.
 * The item keeps a direction index, colorIndex. onClick, restore and next change that index, and
 * each change rebuilds the preview PaintDrawable and, once a sized gradient exists, that gradient
 * too. The direction is saved to PrefStore on next and read back on restore. gradientFor caches
 * one SizedGradient and rebuilds it only when the requested size changes.
 */
package com.privetra.fui.pickers.items;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Pair;

import com.privetra.fui.bundle.main.SizedGradient;
import com.privetra.fui.pay.GradientHelper;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class ColorPattern extends PickerItem {
    /**
     * The key is "multi_color" followed by the gradient id that GradientHelper returns, so two
     * items built from the same index get equal keys.
     */
    public final String key;
    private final int[] colors;
    /**
     * Used to generate Shader
     */
    private int colorIndex = 0;
    /**
     * The drawable is rebuilt on every direction change, so a caller holding an older drawable
     * keeps the old direction.
     */
    private PaintDrawable drawable;
    /**
     * Holds null until gradientFor is first called. After that apply reuses its width and height
     * to rebuild it for the new direction.
     */
    private SizedGradient gradient;

    public ColorPattern(int index) {
        final Pair<Integer, int[]> pair = GradientHelper.getGradient(index);

        // An index that GradientHelper cannot resolve fails construction with a RuntimeException,
        // so no item exists without a colour list.
        if (pair == null) {
            throw new RuntimeException("Empty cl");
        }

        key = "multi_color" + pair.first;
        colors = pair.second;

        drawable = createDrawable(colorIndex, colors);
    }

    public boolean matchesKey(String key) {
        return this.key != null && this.key.equals(key);
    }

    @Override
    public void onClick() {
        // A click always resets to direction 0 and does not write to PrefStore, so a later restore
        // brings back the last direction that next saved.
        colorIndex = 0;
        apply(colorIndex);
        return;
    }

    public void restore() {
        colorIndex = PrefStore.getMultiColorDirection();
        apply(colorIndex);
    }

    /**
     * The index is incremented before apply and is not wrapped, so it keeps growing. pointsFor
     * reduces it modulo 7, and the raw value is what gets saved.
     */
    public void next() {
        apply(++colorIndex);
        PrefStore.setMultiColorDirection(colorIndex);
    }

    private void apply(int i) {
        drawable = createDrawable(i, colors);
        // Without an earlier gradientFor call there is no size to build for, so only the drawable
        // is refreshed here.
        if (gradient == null) return;
        gradient = createGradient(pointsFor(i, (int) gradient.getWidth(), (int) gradient.getHeight()), colors);
    }

    public SizedGradient gradientFor(int width, int height) {
        // The cached gradient is reused only while the size matches. Otherwise a new one is built
        // for the current colorIndex and replaces the cache.
        if (gradient != null && gradient.matchesSize(width, height)) return gradient;
        gradient = createGradient(pointsFor(colorIndex, width, height), colors);
        return gradient;
    }

    public PaintDrawable getDrawable() {
        return drawable;
    }

    private static SizedGradient createGradient(PointF[] pt, int[] colors) {
        // With fewer than two colours the given list is ignored and a black-to-gray gradient is
        // drawn along the same line.
        if (colors.length < 2) {
            SizedGradient gradient = new SizedGradient(pt[0], pt[1],
                    new int[]{Color.BLACK, Color.GRAY}, new float[]{0.0f, 1.0f});
            return gradient;
        }
        float[] position = new float[colors.length];
        // Stops are spread evenly from 0 to 1. Three colours give step 0.5 and stops 0, 0.5 and 1.
        // Two colours skip the loop and get 0 and 1 from the two lines after it.
        final float step = 1.0f / (position.length - 1);
        for (int i = 1; i < position.length - 1; i++) {
            position[i] = i * step;
        }
        position[0] = 0;
        position[position.length - 1] = 1;

        SizedGradient gradient = new SizedGradient(pt[0], pt[1], colors, position);
        return gradient;
    }

    /**
     * PaintDrawable calls the shader factory with its real size, so the gradient line is computed
     * when the drawable is measured, not here. The captured index and colours are fixed for this
     * drawable.
     */
    public static PaintDrawable createDrawable(final int index, final int[] cl) {
        ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                PointF[] pt = pointsFor(index, width, height);
                // A null or one-colour list is replaced with green-to-cyan, so the fallback inside
                // createGradient is not reached from this path.
                int[] c = cl == null || cl.length < 2 ? new int[]{Color.GREEN, Color.CYAN} : cl;
                Shader shader = createGradient(pt, c);
                return shader;
            }
        };

        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(factory);
        return drawable;
    }

    public int middleColor() {
        if (colors != null && colors.length >= 1) {
            // Picks the element at length / 2: four colours give index 2 and five give index 2. An
            // empty or null list gives gray.
            return colors[colors.length / 2];
        }
        return Color.GRAY;
    }

    /**
     * Returns the start and end points of the gradient line for the given direction index.
     */
    private static PointF[] pointsFor(int i, int width, int height) {
        PointF start = new PointF();
        PointF end = new PointF();
        // The sum is halved in integer arithmetic before the result becomes a float. For example,
        // width 101 and height 60 give 161 / 2 = 80, not 80.5.
        final float halfBorder = (width + height) / 2;

        // Only remainders 0 to 6 are matched. A negative index gives a negative remainder, no case
        // matches, and both points stay at (0, 0).
        switch (i % 7) {
            case 0: // 0
                start.x = halfBorder;
                start.y = height;
                end.x = halfBorder;
                end.y = 0;
                break;

            case 1: // -45
                start.x = 0;
                start.y = height;
                end.x = width;
                end.y = 0;
                break;

            case 2: // +90
                start.x = 0;
                start.y = halfBorder;
                end.x = width;
                end.y = halfBorder;
                break;

            case 3: // 45
                start.x = 0;
                start.y = 0;
                end.x = width;
                end.y = height;
                break;

            case 4: // 180
                start.x = halfBorder;
                start.y = 0;
                end.x = halfBorder;
                end.y = height;
                break;

            case 5: // 135
                start.x = width;
                start.y = 0;
                end.x = 0;
                end.y = height;
                break;

            case 6: // -90
                start.x = width;
                start.y = halfBorder;
                end.x = 0;
                end.y = halfBorder;
                break;

            case 7: // -135
                start.x = width;
                start.y = height;
                end.x = 0;
                end.y = 0;
                break;
        }
        return new PointF[] { start, end };
    }
}
