/*
 * Renders a bitmap by mapping a style code to one generator, sizing that generator to the shorter
 * side, and coloring each pixel with its colorAt. Style 70 builds a random gradient instead.
 * Unknown codes fall back to the random walk.
 */
package com.privetra.fui.utils.pattern;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privetra.fui.utils.UiUtils;

/**
 *  Builds pattern bitmaps; the style code picks the
 *  generator that colors each pixel.
 */
public class PatternMaker {

    private static Bitmap createGradient(int width, int height) {
        // strength in [0,1) sets courseStart in 0..127. That is the constant level of the channel
        // that courseQ (0, 1 or 2) leaves out of the gradient.
        double strength = Math.random();
        int count = 128;
        int courseQ = (int) (Math.random() * 3.0) % 3;
        int courseStart = (int) (strength * count);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // r, g and b live across the whole loop, so the channel that is not reassigned keeps
        // courseStart for every pixel.
        for (int x = 0, r = courseStart, g = courseStart, b = courseStart; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (courseQ == 0) {
                    g = 128 * x / width;
                    b = 128 * y / height;
                } else if (courseQ == 1) {
                    r = 128 * x / width;
                    b = 128 * y / height;
                } else {
                    r = 128 * x / width;
                    g = 128 * y / height;
                }

                // Each gradient term is below 128, so adding 128 keeps every channel in 128..255.
                // With courseQ 0 and width 256, x = 128 gives g = 64 and a green of 192.
                bitmap.setPixel(x, y, Color.rgb(r + 128, g + 128, b + 128));
            }
        }
        return bitmap;
    }

    public static Bitmap createPattern(int style, int width, int height) {
        PatternGenerator generator;
        switch (style) {
            case 0:
                generator = new RandomWalkPattern();
                break;
            case 10:
                generator = new DistancePattern();
                break;
            case 11:
                generator = new RingPattern();
                break;
            case 20:
                generator = new RegionPattern();
                break;
            case 30:
                generator = new FractalPattern();
                break;
            case 31:
                generator = new MandelbrotPattern();
                break;
            case 40:
                generator = new CheckerPattern();
                break;
            case 50:
                generator = new WavyCheckerPattern();
                break;
            case 60:
                generator = new TrigPattern();
                break;
            case 70:
                // This branch ignores width and height and sizes the gradient to a quarter of the
                // UiUtils screen dimensions.
                return createGradient(UiUtils.screenWidth / 4, UiUtils.screenHeight / 4);
            default:
                generator = new RandomWalkPattern();
                break;
        }

        // Generators that read size scale their geometry to the shorter side.
        generator.setSize(Math.min(width, height));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Pixels are visited column by column, which sets the order in which the random walk
        // advances.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, generator.colorAt(x, y));
            }
        }
        return bitmap;
    }

    public static Bitmap createPattern(int style) {
        final int size = 1024;

        return createPattern(style, size, size);
    }
}
