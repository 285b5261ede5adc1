/*
 * Draws frame decorations onto an Android Canvas: flat or blurred shadows around a rect, a border
 * made by repeating a tile bitmap along all four sides just outside the rect, and a ready-made
 * corner image built from the same tile. Every method is static and draws through one shared
 * Paint, Matrix and Path held in static fields. Each obtain helper resets and returns the same
 * instance, so a caller must be done with one before the next obtain call of that kind. The border
 * draws the top, bottom, right and left bands in that order, each between canvas save and restore,
 * and uses difference clips so the side bands meet the earlier bands on diagonals.
 */
package com.privetra.fui.bz.main.draw;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.utils.bitmap.BitmapUtils;

public class ShadowRenderer {

    private static final int SHADOW_COLOR = Color.parseColor("#333333");

    /**
     * Scratch rect shared by both shadow methods; each call overwrites its contents.
     */
    private static volatile Rect tempRect = new Rect();
    private static volatile Matrix matrixCache;
    private static volatile Paint paintCache;
    private static volatile Path pathCache;


    /**
     * Fills two strips that are distance thick: one above the rect that runs distance past its
     * right edge, and one left of it that runs distance past its bottom, so the blurred shadow
     * lies on the top and left. margin is integer-divided by FrameItem.blurDivisor, so a margin
     * smaller than the divisor gives empty strips.
     */
    public static void drawBlurShadow(final Canvas canvas, final Rect rect, final int margin, final BlurMaskFilter maskFilter) {

        final Paint paint = obtainPaint();
        paint.setColor(SHADOW_COLOR);
        paint.setMaskFilter(maskFilter);

        final int distance = margin / FrameItem.blurDivisor;
        final Rect tempRect = ShadowRenderer.tempRect;
        tempRect.set(rect.left, rect.top - distance, rect.right + distance, rect.top);
        canvas.drawRect(tempRect, paint);

        tempRect.set(rect.left - distance, rect.top, rect.left, rect.bottom + distance);
        canvas.drawRect(tempRect, paint);

    }

    /**
     * Grows the rect by margin*5/6 on every side and fills it with the reset paint, which carries
     * a shadow layer of radius margin*17/48 offset margin*5/12 right and down. For margin 48 that
     * is a 40 px outset, radius 17 and offset 20; integer math rounds each term toward zero.
     */
    public static void drawShadow(final Canvas canvas, final Rect rect, final int margin) {

        final Paint paint = obtainPaint();

        final Rect tempRect = ShadowRenderer.tempRect;
        tempRect.set(rect);
        tempRect.inset(-margin * 5 / 6, -margin * 5 / 6);
        paint.setShadowLayer(margin * 17 / 48, margin * 5 / 12, margin * 5 / 12, SHADOW_COLOR);
        canvas.drawRect(tempRect, paint);
    }

    /**
     * Each band is tileHeight thick and sits just outside targetRect; an unusable bitmap draws
     * nothing. Top and bottom are drawn first so the side bands, which later paint only one
     * diagonal half of each corner square, leave a diagonal join.
     */
    public static void drawTiledBorder(Canvas canvas, Bitmap tileBitmap, Rect targetRect) {
        if (!BitmapUtils.isBitmapUsable(tileBitmap)) {
            return;
        }

        drawTopBottomTiles(canvas, tileBitmap, targetRect);
        drawLeftRightTiles(canvas, tileBitmap, targetRect);
    }

    private static void drawTopBottomTiles(Canvas canvas, Bitmap tileBitmap, Rect targetRect) {
        int width = tileBitmap.getWidth();
        int height = tileBitmap.getHeight();

        // A horizontal band spans the rect width plus a corner square at each end; for width 200
        // and a 50x10 tile, (200+20)/50 = 4.4 rounds up to 5 tiles, an overshoot of 30 px that is
        // clipped off past the right end.
        int numTiles = (int) Math.ceil((float) (targetRect.width() + height * 2) / width);

        drawTopTiles(canvas, tileBitmap, targetRect, width, height, numTiles);
        drawBottomTiles(canvas, tileBitmap, targetRect, width, height, numTiles);
    }

    private static void drawLeftRightTiles(Canvas canvas, Bitmap tileBitmap, Rect targetRect) {
        int width = tileBitmap.getWidth();
        int height = tileBitmap.getHeight();

        // The vertical bands cover the height plus both corners, counted in tile widths because
        // the tile is turned on its side.
        int numTiles = (int) Math.ceil((float) (targetRect.height() + height * 2) / width);

        drawRightTiles(canvas, tileBitmap, targetRect, width, height, numTiles);
        drawLeftTiles(canvas, tileBitmap, targetRect, width, height, numTiles);
    }

    /**
     * Rotates the tile 90 degrees so it stands tileHeight wide just right of the rect, stacking
     * numTiles slots downward from top - tileHeight. Even tiles are mirrored before rotating,
     * which flips them end to end so that neighbours meet at matching edges.
     */
    private static void drawRightTiles(Canvas canvas,
                                       Bitmap tileBitmap,
                                       Rect targetRect,
                                       int tileWidth,
                                       int tileHeight,
                                       int numTiles) {
        canvas.save();

        // Overshoot past the bottom corner; it is clipped out along with half of each corner
        // square.
        int distanceSR = numTiles * tileWidth - (targetRect.height() + tileHeight * 2);
        clipRightCorners(canvas, targetRect, distanceSR, tileHeight);

        Matrix matrix = obtainMatrix();
        int offsetTop = targetRect.top - tileHeight;
        int offsetRight = targetRect.right + tileHeight;

        for (int i = 1; i <= numTiles; i++) {
            matrix.reset();
            if ((i % 2) == 1) {
                matrix.postRotate(90f);
                matrix.postTranslate(offsetRight, offsetTop + (i - 1) * tileWidth);
            } else {
                matrix.setScale(-1, 1);
                matrix.postRotate(90f);
                // Mirrored then rotated, the tile spans y from -tileWidth to 0, so it is shifted
                // by i widths, not i-1, to land in slot i.
                matrix.postTranslate(offsetRight, offsetTop + i * tileWidth);
            }

            PaintHelper.drawBitmapWithMatrix(canvas, tileBitmap, matrix);
        }

        canvas.restore();
    }

    /**
     * Left-side counterpart of drawRightTiles; a -90 degree rotation puts the tile between left -
     * tileHeight and left.
     */
    private static void drawLeftTiles(Canvas canvas,
                                      Bitmap tileBitmap,
                                      Rect targetRect,
                                      int tileWidth,
                                      int tileHeight,
                                      int numTiles) {
        canvas.save();

        int distanceSR = numTiles * tileWidth - (targetRect.height() + tileHeight * 2);
        clipLeftCorners(canvas, targetRect, distanceSR, tileHeight);

        int offsetLeft = targetRect.left - tileHeight;
        // A -90 rotation leaves the tile between -tileWidth and 0 in y, so tileWidth is added back
        // to start slot 1 at top - tileHeight.
        int offsetTop = targetRect.top + tileWidth - tileHeight;

        Matrix matrix = obtainMatrix();

        for (int i = 1; i <= numTiles; i++) {
            matrix.reset();
            if ((i % 2) == 1) {
                matrix.postRotate(-90f);
                matrix.postTranslate(offsetLeft, offsetTop + (i - 1) * tileWidth);
            } else {
                matrix.setScale(-1, 1);
                matrix.postRotate(-90f);
                // Mirroring before the -90 rotation leaves the tile between 0 and tileWidth in y,
                // so two widths are taken back off offsetTop; for i = 2 the tile starts at top -
                // tileHeight + tileWidth, which is slot 2.
                matrix.postTranslate(offsetLeft, offsetTop + (i - 2) * tileWidth);
            }

            PaintHelper.drawBitmapWithMatrix(canvas, tileBitmap, matrix);
        }

        canvas.restore();
    }

    /**
     * Flips the tile vertically so the edge that faces the rect in the top band faces it here too;
     * even tiles are also flipped horizontally so neighbours match.
     */
    private static void drawBottomTiles(Canvas canvas,
                                        Bitmap tileBitmap,
                                        Rect targetRect,
                                        int tileWidth,
                                        int tileHeight,
                                        int numTiles) {
        canvas.save();

        int offsetWidth = tileHeight * 2;
        int offsetLeft = targetRect.left - tileHeight;
        // Works out to bottom + tileHeight; after the vertical flip the tile covers bottom to
        // bottom + tileHeight.
        int offsetTop = targetRect.top - tileHeight + targetRect.height() + offsetWidth;
        int distanceBS = numTiles * tileWidth - (targetRect.width() + offsetWidth);
        clipBottomStrip(canvas, targetRect, distanceBS, tileHeight);

        Matrix matrix = obtainMatrix();

        for (int i = 1; i <= numTiles; i++) {
            matrix.reset();
            if ((i % 2) == 1) {
                matrix.setScale(1, -1);
                matrix.postTranslate(offsetLeft + (i - 1) * tileWidth, offsetTop);
            } else {
                matrix.setScale(-1, -1);
                matrix.postTranslate(offsetLeft + i * tileWidth, offsetTop);
            }

            PaintHelper.drawBitmapWithMatrix(canvas, tileBitmap, matrix);
        }

        canvas.restore();
    }

    private static void drawTopTiles(Canvas canvas,
                                     Bitmap tileBitmap,
                                     Rect targetRect,
                                     int tileWidth,
                                     int tileHeight,
                                     int numTiles) {
        canvas.save();

        int distanceTop = numTiles * tileWidth - (targetRect.width() + tileHeight * 2);
        int offsetLeft = targetRect.left - tileHeight;
        int offsetTop = targetRect.top - tileHeight;

        clipTopStrip(canvas, targetRect, distanceTop, tileHeight);

        Matrix matrix = obtainMatrix();
        // Set once outside the loop because each even tile moves it further right; resetting it
        // per tile would put every even tile in the same spot.
        matrix.setScale(-1, 1);
        matrix.postTranslate(offsetLeft, offsetTop);

        for (int i = 1; i <= numTiles; i++) {
            if ((i % 2) == 1) {
                PaintHelper.drawBitmapAt(canvas, tileBitmap, offsetLeft + (i - 1) * tileWidth, offsetTop);
            } else {
                // The mirrored tile starts at x -tileWidth to 0 past offsetLeft; adding
                // 2*tileWidth before tile 2 puts it at offsetLeft + tileWidth to offsetLeft +
                // 2*tileWidth, and tile 4 two widths further.
                matrix.postTranslate(2 * tileWidth, 0);

                PaintHelper.drawBitmapWithMatrix(canvas, tileBitmap, matrix);
            }
        }

        canvas.restore();
    }

    /**
     * Cuts off the part of the band beyond the right corner square, distance wide, which is the
     * overshoot from rounding numTiles up.
     */
    private static void clipBottomStrip(Canvas canvas, Rect targetRect, int distance, int margin) {
        Path clipPath = obtainPath();
        clipPath.addRect(targetRect.right + margin,
                targetRect.bottom,
                targetRect.right + margin + distance,
                targetRect.bottom + margin,
                Path.Direction.CCW);

        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    /**
     * Same cut as clipBottomStrip, for the band above the rect.
     */
    private static void clipTopStrip(Canvas canvas, Rect targetRect, int distanceTop, int offset) {
        Path clipPath = obtainPath();
        clipPath.addRect(targetRect.right + offset,
                targetRect.top - offset,
                targetRect.right + offset + distanceTop,
                targetRect.top,
                Path.Direction.CCW);

        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    /**
     * Clips out two closed shapes. Below the rect: the triangle under the diagonal from (right,
     * bottom) to (right+offset, bottom+offset), plus the overshoot strip beneath it. Above the
     * rect: the triangle next to the top band. The side band then paints only the half of each
     * corner square away from the top or bottom band.
     */
    private static void clipRightCorners(Canvas canvas,
                                         Rect targetRect,
                                         int distanceSR,
                                         int offset) {
        Path clipPath = obtainPath();

        clipPath.moveTo(targetRect.right, targetRect.bottom);
        clipPath.lineTo(targetRect.right + offset, targetRect.bottom + offset);
        clipPath.lineTo(targetRect.right + offset, targetRect.bottom + offset + distanceSR);
        clipPath.lineTo(targetRect.right, targetRect.bottom + offset + distanceSR);
        clipPath.close();

        clipPath.moveTo(targetRect.right, targetRect.top);
        clipPath.lineTo(targetRect.right, targetRect.top - offset);
        clipPath.lineTo(targetRect.right + offset, targetRect.top - offset);
        clipPath.close();

        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    /**
     * The shapes of clipRightCorners, mirrored to the left edge.
     */
    private static void clipLeftCorners(Canvas canvas,
                                        Rect targetRect,
                                        int distanceSR,
                                        int offset) {
        Path clipPath = obtainPath();

        clipPath.moveTo(targetRect.left, targetRect.bottom);
        clipPath.lineTo(targetRect.left - offset, targetRect.bottom + offset);
        clipPath.lineTo(targetRect.left - offset, targetRect.bottom + offset + distanceSR);
        clipPath.lineTo(targetRect.left, targetRect.bottom + offset + distanceSR);
        clipPath.close();

        clipPath.moveTo(targetRect.left, targetRect.top);
        clipPath.lineTo(targetRect.left, targetRect.top - offset);
        clipPath.lineTo(targetRect.left - offset, targetRect.top - offset);
        clipPath.close();

        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    /**
     * Creates the shared Matrix on first use and otherwise resets it to identity, so callers get a
     * clean transform in the same object.
     */
    private static Matrix obtainMatrix() {
        if (matrixCache == null) {
            matrixCache = new Matrix();
        } else {
            matrixCache.reset();
        }

        return matrixCache;
    }

    private static Path obtainPath() {
        if (pathCache == null) {
            pathCache = new Path();
        } else {
            pathCache.reset();
        }

        return pathCache;
    }

    /**
     * reset clears the colour, mask filter and shadow layer left by an earlier shadow call.
     */
    private static Paint obtainPaint() {
        if (paintCache == null) {
            paintCache = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            paintCache.reset();
        }

        return paintCache;
    }

    //center: (50,80)
    public static Bitmap createCornerBitmap(Bitmap originalBitmap) {
        // Builds a 100x160 image (dw << 2 is 160) from the tile scaled so its height is 40 px. The
        // tile appears twice: rotated into a vertical strip at x 30..70 that ends at y 160, and
        // unrotated as a strip running right from (30,30). A 20 px tall tile, for example, is
        // scaled by 2.
        final int dw = 40;
        float scale = (float) dw / (float) originalBitmap.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(100, (int) (dw << 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //clip rect (30,0) - (70,30).
        Path path = obtainPath();
        path.moveTo(30, 0);
        path.lineTo(70, 0);
        path.lineTo(70, 30);
        path.lineTo(30, 30);
        path.close();
        // The canvas is never restored, so this clip applies to both draws and neither strip
        // paints the block at x 30..70, y 0..30.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        //draw the scaled tile rotated by -90 degrees.
        Matrix matrix = obtainMatrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(-90f);
        // After scaling and the -90 rotation, the tile lies at x 0..40 with y from minus its
        // scaled width up to 0; this shift moves it to x 30..70, ending at the bottom edge.
        matrix.postTranslate(30f, 160f);
        PaintHelper.drawBitmapWithMatrix(canvas, originalBitmap, matrix);

        //clip Triangle(30,30) (30,70) (70,70)
        path.reset();
        path.moveTo(30, 30);
        path.lineTo(30, 70);
        path.lineTo(70, 70);
        path.close();
        // Together with the earlier clip, this leaves the horizontal strip only the upper-right
        // half of the 30..70 square; the vertical strip already filled its lower-left half.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        //draw the scaled tile unrotated.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(30, 30);
        PaintHelper.drawBitmapWithMatrix(canvas, originalBitmap, matrix);

        return bitmap;
    }
}
