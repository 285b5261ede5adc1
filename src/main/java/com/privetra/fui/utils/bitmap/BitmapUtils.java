/*
 * Static helpers for Android bitmaps and colours, in four groups: listing and matching image
 * files, reshaping bitmaps (shadows, borders, polygon, path and oval crops, circles, scaling,
 * rotation), cross-fading MainView backgrounds through TransitionDrawable layers, and deriving a
 * ColorScheme from a Palette. The crop helpers share one pattern: draw the mask shape into a new
 * bitmap, then draw the source with the shared SRC_IN xfermode so only pixels under the mask
 * survive. Many methods recycle their input or intermediate bitmaps, so callers must check each
 * method's recycling behaviour before touching the input again. The background helpers expect a
 * TransitionDrawable whose layer 1 is the currently shown image, and they build the next
 * transition from it. Palette work is asynchronous and reports back through BitmapReleaser,
 * optionally on a caller-supplied executor.
 */
package com.privetra.fui.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.Size;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.bundle.util.FilePathDrawable;
import com.privetra.fui.bz.bundle.util.IndexedBitmap;
import com.privetra.fui.bz.bundle.util.SafeBitmapDrawable;
import com.privetra.fui.bz.bundle.util.TiledBitmapShader;
import com.privetra.fui.bz.bundle.util.TiledResourceDrawable;
import com.privetra.fui.bz.bundle.util.TransitionImageDrawable;
import com.privetra.fui.bz.crop.BitmapReleaser;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.pickers.items.PickerConfig;
import com.privetra.fui.pickers.items.SceneItem;
import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.bz.social.view.blurview.algorithm.BlurHelper;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapUtils {

    /**
     * Matches the whole file name, case-insensitively, so "photo.JPG" matches but "photo.jpg.tmp"
     * does not.
     */
    private static final Pattern IMAGE_FILE_PATTERN = Pattern.compile("^.*?\\.(png|jpg|jpeg|bmp|webp|gif)$", Pattern.CASE_INSENSITIVE);
    /**
     * matches() must cover the whole path, so the path has to contain a "/fui/" segment and end in
     * png, jpg or jpeg; webp, bmp and gif are rejected here.
     */
    private static final Pattern FUI_IMAGE_PATTERN = Pattern.compile(".*(/fui/).*\\.(png|jpg|jpeg)", Pattern.CASE_INSENSITIVE);
    /**
     * Shared by every crop method: SRC_IN keeps the bitmap's pixels only where the mask already
     * drawn on the canvas has alpha.
     */
    private static PorterDuffXfermode SRC_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Sentinel default passed to every Palette getter, so a colour equal to it means Palette had
     * no such swatch; buildColorScheme also uses it as its final fallback.
     */
    private static final int PLACEHOLDER_COLOR = Color.argb(255, 208, 208, 255);

    /**
     * A null array yields an empty array; an unparseable entry makes Color.parseColor throw
     * IllegalArgumentException, which is not caught here.
     */
    public static int[] parseColors(String[] colors) {

        if (colors == null) {
            return new int[0];
        }

        int[] colorsInColor = new int[colors.length];
        for (int i=0; i<colors.length; i++) {
            colorsInColor[i] = Color.parseColor(colors[i]);
        }

        return colorsInColor;
    }

    public static ArrayList<String> listImageUris(String dirPath) {

        ArrayList<File> files =  new ArrayList<File>();
        File dir = new File(dirPath);
        collectImageFiles(dir, files, false);

        File[] fileArray = files.toArray(new File[files.size()]);
        // Ascending lastModified, so the most recently changed image ends up last in the list.
        Arrays.sort(fileArray, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));

        ArrayList<String> uris = new ArrayList<String>();
        for (File file : fileArray) {

            // Re-checks existence and size because a file can vanish or still be empty between
            // listing and building the URI.
            if (file == null || !file.exists() || file.length() <= 0) {
                continue;
            }

            uris.add(Uri.fromFile(file).toString());
        }

        return uris;
    }

    /**
     * Appends matching files to the caller's list; a missing or unreadable directory gives a null
     * listing and adds nothing. With recursive false, subdirectories are still tested by name and
     * are added if their name ends in an image extension.
     */
    public static void collectImageFiles(File dir, ArrayList<File> images, boolean recursive) {
        File[] listFiles = dir.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }

        for (File file : listFiles) {
            if (recursive && file.isDirectory()) {
                collectImageFiles(file, images, recursive);
            } else {
                if (isImageFileName(file.getName())) {
                    images.add(file);
                }
            }
        }
    }

    public static boolean isImageFileName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        Matcher matcher = IMAGE_FILE_PATTERN.matcher(filename);
        return matcher.matches();
    }

    public static boolean isFuiImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Matcher matcher = FUI_IMAGE_PATTERN.matcher(path);
        return matcher.matches();
    }

    /**
     * The output is blurSize pixels larger in each dimension, leaving room for the blur to spread.
     * The input bitmap is recycled, so callers must not use it afterwards.
     */
    public static Bitmap createBlurredShadow(Bitmap bitmapToProcess, int blurSize, int shadowColor) {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapToProcess.getWidth() + blurSize, bitmapToProcess.getHeight() + blurSize, bitmapToProcess.getConfig());

        Paint paint = new Paint();
        paint.setColor(shadowColor);
        BlurMaskFilter filter = new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        Bitmap extractedBitmap = bitmapToProcess.extractAlpha();
        // Integer division centres the alpha mask in the padding: blurSize 5 gives an offset of (5
        // + 1) / 2 = 3 pixels.
        canvas.drawBitmap(extractedBitmap, (float)((blurSize + 1) / 2), (float)((blurSize + 1) / 2), paint);
        recycleBitmap(bitmapToProcess);

        return resultBitmap;
    }

    /**
     * The border drawable is inset 4dp, converted to pixels for the current density.
     */
    public static IndexedBitmap applyImageBorder(Context context, Bitmap image) {

        int borderSize = UiUtils.dpToPxInt(4);
        return drawBorder(context, image, R.drawable.smartisan_note_image_border, borderSize);
    }

    /**
     * Draws the border drawable over the full image size, then draws the image scaled down and
     * shifted by borderSize so the border stays visible around it. Example: width 100 and
     * borderSize 8 give scale 84/100 = 0.84, and the image spans x 8 to 92. The source bitmap is
     * not recycled; the result is keyed by the source's hashCode.
     */
    private static IndexedBitmap drawBorder(Context context, Bitmap image, int borderId, int borderSize) {
        Matrix m = new Matrix();
        m.postScale((float) (image.getWidth() - borderSize * 2) / image.getWidth(), (float) (image.getHeight() - borderSize * 2) / image.getHeight());
        m.postTranslate(borderSize, borderSize);

        Bitmap bitmapWithBorder = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(bitmapWithBorder);

        Drawable borderDrawable = ResourcesCompat.getDrawable(context.getResources(), borderId, null);
        borderDrawable.setBounds(0, 0, image.getWidth(), image.getHeight());
        borderDrawable.draw(canvas);
        canvas.drawBitmap(image, m, null);

        return new IndexedBitmap(image.hashCode(), bitmapWithBorder);
    }

    /**
     * Fixed shrink factor 0.96 for the drawn bitmap; shinkScale only scales the vertical part of
     * the offset inside applyPathShadow.
     */
    public static IndexedBitmap clipToPath(Bitmap original, Path clipPath, PointF poseCenter, float shinkScale) {
        return applyPathShadow(original, clipPath, poseCenter, 0.96f, shinkScale);
    }

    /**
     * Same as clipToPath but shrinks the bitmap more strongly (0.93).
     */
    public static IndexedBitmap clipToPathShrunk(Bitmap original, Path clipPath, PointF poseCenter, float shinkScale) {
        return applyPathShadow(original, clipPath, poseCenter, 0.93f, shinkScale);
    }

    /**
     * Takes the centred square with side equal to the shorter edge, then paints it through a
     * circular shader. Example: 300x200 gives a 200x200 square starting at x 50. The original is
     * recycled when a separate square was created.
     */
    public static Bitmap toCircle(Bitmap original) {

        int minSizeLength = Math.min(original.getWidth(), original.getHeight());
        Bitmap squareBitmap = Bitmap.createBitmap(original, (original.getWidth() - minSizeLength) / 2, (original.getHeight() - minSizeLength) / 2, minSizeLength, minSizeLength);
        if (squareBitmap != original) {
            recycleBitmap(original);
        }

        // Bitmap.getConfig can return null for some formats; ARGB_8888 is used then so the circle
        // keeps transparent corners.
        Bitmap.Config config = original.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap circlerBitmap = Bitmap.createBitmap(minSizeLength, minSizeLength, config);
        Canvas canvas = new Canvas(circlerBitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squareBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float circleRadius = minSizeLength / 2.0f;
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
        recycleBitmap(squareBitmap);

        return circlerBitmap;
    }

    /**
     * Returns the input untouched, wrapped in an IndexedBitmap, when shrinkScale is not strictly
     * between 0 and 1, when poseCenter is below 1 on either axis, or when the path bounds are
     * under 1 pixel. Otherwise it draws the path as a white shape with a grey shadow layer, then
     * the shrunken bitmap over it, onto a canvas padded by blurSize on each side.
     */
    private static IndexedBitmap applyPathShadow(Bitmap bitmapToProcess, Path path, PointF poseCenter, float shrinkScale, float shinkScale) {

        if (shrinkScale >= 1.f ||
            shrinkScale <= 0.f ||
            poseCenter.x < 1.f ||
            poseCenter.y < 1.f) {
            return new IndexedBitmap(bitmapToProcess.hashCode(), bitmapToProcess);
        }

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        if (bounds.height() < 1.f || bounds.width() < 1.f) {
            return new IndexedBitmap(bitmapToProcess.hashCode(), bitmapToProcess);
        }

        int blurSize = UiUtils.dpToPxInt(1);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapToProcess.getWidth() + blurSize * 2, bitmapToProcess.getHeight() + blurSize * 2, bitmapToProcess.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = createShadowPaint(blurSize);
        Matrix matrix = new Matrix();
        matrix.postScale(shrinkScale, shrinkScale);
        // The shift is the distance from the path's left/top edge to poseCenter times the shrink.
        // Example: bounds.left 0, poseCenter.x 200, shrinkScale 0.96 gives 200 * 0.04 = 8 pixels;
        // the vertical shift is additionally multiplied by shinkScale.
        matrix.postTranslate(Math.abs(bounds.left - poseCenter.x) * (1 - shrinkScale), Math.abs(bounds.top - poseCenter.y) * (1 - shrinkScale) * shinkScale);

        // Shifts all drawing into the padding so the shadow on the top and left edges is not
        // clipped.
        canvas.translate(blurSize, blurSize);

        canvas.drawPath(path, paint);
        PaintHelper.drawBitmapMatrixPaint(canvas, bitmapToProcess, matrix, paint);

        return new IndexedBitmap(bitmapToProcess.hashCode(), resultBitmap);
    }

    /**
     * A single paint serves both the white path fill and the bitmap draw, so both get the same
     * 1-pixel-offset grey shadow layer and bitmap filtering.
     */
    private static Paint createShadowPaint(int blurSize) {

        int shadowColor = Color.parseColor("#888888");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShadowLayer(blurSize, 1, 1, shadowColor);
        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        return paint;
    }

    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    // Flipped and transposed orientations also land here and are reported as 0
                    // degrees.
                    return  0;

            }
        } catch (IOException e) {
            // A file EXIF cannot read is treated as unrotated rather than failing the caller.
            android.util.Log.e("Error getting Exif data", e.toString(), e);
            return 0;
        }
    }

    /**
     * Crops to the polygon's bounding box and keeps only pixels inside the polygon. When the point
     * list cannot form a path, the same bitmap instance comes back uncropped.
     */
    public static Bitmap cropToPolygon(Bitmap bitmapToProcess, ArrayList<PointF> polygonPoints) {

        Path path = GeometryUtils.buildPolygonPath(polygonPoints);
        if (path == null) {
            return bitmapToProcess;
        }

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float width = bounds.width();
        float height = bounds.height();

        // The copied list still holds the caller's PointF objects, so this shift also moves the
        // caller's points into crop-local coordinates.
        ArrayList<PointF> resultPoints = new ArrayList<PointF>(polygonPoints);
        for (PointF point : resultPoints) {
            point.x -= bounds.left;
            point.y -= bounds.top;
        }
        path = GeometryUtils.buildPolygonPath(resultPoints);

        Bitmap croppedBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), bitmapToProcess.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The default paint draws opaque black, which serves only as the alpha mask for the SRC_IN
        // pass below.
        canvas.drawPath(path, paint);

        paint.setXfermode(SRC_IN_XFERMODE);
        // The source is offset by the bounds' top-left so the polygon region lands at the origin
        // of the cropped bitmap.
        PaintHelper.drawBitmapAtWithPaint(canvas, bitmapToProcess, -bounds.left, -bounds.top, paint);

        return croppedBitmap;
    }

    /**
     * Mutates both arguments: path is offset into crop-local coordinates and transformMatrix gets
     * an extra translation. Callers who reuse either must pass copies. cropOffsetY trims that many
     * rows from the top of the bounding box.
     */
    public static Bitmap cropPath(Bitmap bitmapToProcess, Path path, Matrix transformMatrix, int cropOffsetY) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float width = bounds.width();
        float height = bounds.height();

        // Height is the rounded bounds height minus cropOffsetY; an offset equal to or larger than
        // that height leaves no rows for the new bitmap.
        Bitmap croppedBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height) - cropOffsetY, bitmapToProcess.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The extra -cropOffsetY moves both the mask and the bitmap up, so the top cropOffsetY
        // rows fall outside the canvas.
        path.offset(-bounds.left, -bounds.top - cropOffsetY);
        canvas.drawPath(path, paint);

        paint.setXfermode(SRC_IN_XFERMODE);
        transformMatrix.postTranslate(-bounds.left, -bounds.top - cropOffsetY);
        PaintHelper.drawBitmapMatrixPaint(canvas, bitmapToProcess, transformMatrix, paint);

        return croppedBitmap;
    }

    /**
     * Returns null when no path can be built. As in cropToPolygon, the returned list shares its
     * PointF objects with the input, so the input points are shifted too.
     */
    public static ArrayList<PointF> normalizePoints(ArrayList<PointF> polygonPoints) {
        Path path = GeometryUtils.buildPolygonPath(polygonPoints);
        if (path == null) {
            return null;
        }

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        ArrayList<PointF> resultPoints = new ArrayList<PointF>(polygonPoints);
        for (PointF point : resultPoints) {
            point.x -= bounds.left;
            point.y -= bounds.top;
        }

        return resultPoints;
    }

    /**
     * A null rect means the oval inscribed in the whole bitmap. The result has the rect's rounded
     * size, and the rect's top-left maps to its origin.
     */
    public static Bitmap cropToOval(Bitmap bitmapToProcess, RectF ovalRect) {

        if (ovalRect == null) {
            ovalRect = new RectF(0, 0, bitmapToProcess.getWidth(), bitmapToProcess.getHeight());
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(Math.round(ovalRect.width()), Math.round(ovalRect.height()), bitmapToProcess.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF offsetedBounds = new RectF(0, 0, ovalRect.width(), ovalRect.height());
        canvas.drawOval(offsetedBounds, paint);

        paint.setXfermode(SRC_IN_XFERMODE);
        PaintHelper.drawBitmapAtWithPaint(canvas, bitmapToProcess, -ovalRect.left, -ovalRect.top, paint);

        return croppedBitmap;
    }

    private static GradientDrawable createGradient(int startColor, int endColor) {
        return new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[] {startColor, endColor});
    }

    /**
     * Texture variant: the new layer tiles the texture resource, and item.tag becomes the
     * transition's tag.
     */
    public static TransitionImageDrawable crossFadeTo(MainView backgroundView, int startColor, int endColor, TransitionDrawable oldBg, TextureItem item, boolean adjustBackgroundAfterTransition) {

        TiledResourceDrawable newImageDrawable = new TiledResourceDrawable(backgroundView.getContext(), item);
        return crossFadeTo(backgroundView, startColor, endColor, oldBg, newImageDrawable, adjustBackgroundAfterTransition, item.tag);
    }

    /**
     * PickerConfig and FilePickerItem paths are loaded through the Context; any other SceneItem
     * path goes through Resources. The tag is always 0.
     */
    public static TransitionImageDrawable crossFadeTo(MainView backgroundView, int startColor, int endColor, TransitionDrawable oldBg, SceneItem item, boolean adjustBackgroundAfterTransition) {

        FilePathDrawable newImageDrawable;
        if (item instanceof PickerConfig) {
            newImageDrawable = new FilePathDrawable(backgroundView.getContext(), item.path);
        } else if (item instanceof FilePickerItem) {
            newImageDrawable = new FilePathDrawable(backgroundView.getContext(), item.path);
        } else {
            newImageDrawable = new FilePathDrawable(backgroundView.getContext().getResources(), item.path);
        }
        return crossFadeTo(backgroundView, startColor, endColor, oldBg, newImageDrawable, adjustBackgroundAfterTransition, 0);
    }

    /**
     * The target is a diagonal gradient from startColor to the picked colour, and that colour
     * doubles as the tag.
     */
    public static TransitionImageDrawable crossFadeTo(MainView backgroundView, int startColor, int endColor, TransitionDrawable oldBg, ColorPickerItem item, boolean adjustBackgroundAfterTransition) {

        int newColor = item.color;
        return crossFadeTo(backgroundView, startColor, endColor, oldBg, createGradient(startColor, newColor), adjustBackgroundAfterTransition, newColor);
    }

    /**
     * Builds a two-layer fade from the current background to newDrawable, installs it on the view,
     * and starts it at once. With an existing oldBg, its layer 0 bitmap is recycled, because that
     * layer is no longer shown, and its layer 1 becomes the start image. oldBg must therefore have
     * at least two layers. Without oldBg the fade starts from a startColor-to-endColor gradient.
     */
    private static TransitionImageDrawable crossFadeTo(MainView backgroundView, int startColor,int endColor, TransitionDrawable oldBg, Drawable newDrawable, boolean adjustBackgroundAfterTransition, int tag) {
        Drawable from = null;

        if (oldBg != null) {
            from = oldBg.getDrawable(0);
            recycleDrawable(from);
        }

        if (oldBg == null) {
            from = createGradient(startColor, endColor);
        } else {
            from = oldBg.getDrawable(1);
        }

        TransitionImageDrawable transDrawable = new TransitionImageDrawable(new Drawable[] { from, (Drawable)newDrawable }, tag, adjustBackgroundAfterTransition);
        backgroundView.setBackground(transDrawable);
        transDrawable.setCrossFadeEnabled(true);
        transDrawable.startTransition(AnimationConfig.getTransitionDuration());

        return transDrawable;
    }

    /**
     * Blurs a copy of drawable's bitmap and pairs the top layer of oldBg with a blurred clone of
     * it. The transition is installed with cross-fade off and is not started, so the caller must
     * start it. Returns null for non-bitmap input, a failed copy or blur, an empty oldBg, or a top
     * layer that is neither a TiledResourceDrawable nor a FilePathDrawable. oldBg must be
     * non-null, since its layer count is read without a check.
     */
    public static TransitionImageDrawable blurBackground(MainView backgroundView, TransitionDrawable oldBg, Drawable drawable, int blurSize) {
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }

        // Copy to prevent destroying original bitmap
        Bitmap transitioningBitmap = copyBitmap(((BitmapDrawable)drawable).getBitmap());
        if (!isBitmapUsable(transitioningBitmap)) {
            return null;
        }

        Bitmap newDrawableBitmap = BlurHelper.blur(transitioningBitmap, blurSize);
        if (!isBitmapUsable(newDrawableBitmap)) {
            return null;
        }

        SafeBitmapDrawable newDrawable = null;
        Drawable currentDrawable = null;
        int currentImageResId = 0;

        if (oldBg.getNumberOfLayers() < 1) {
            return null;
        }

        currentDrawable = oldBg.getDrawable(oldBg.getNumberOfLayers() - 1);
        // Only tiled textures carry a resource id; for file-backed layers currentImageResId stays
        // 0 and becomes the tag.
        if (currentDrawable instanceof TiledResourceDrawable) {
            TiledResourceDrawable currentBgDrawable = (TiledResourceDrawable)currentDrawable;
            currentImageResId = currentBgDrawable.getResId();
            newDrawable = new TiledResourceDrawable(currentBgDrawable, newDrawableBitmap);
        } else if (currentDrawable instanceof FilePathDrawable) {
            FilePathDrawable currentBgDrawable = (FilePathDrawable)currentDrawable;
            newDrawable = new FilePathDrawable(currentBgDrawable, newDrawableBitmap);
        }

        if (newDrawable == null) {
            return null;
        }

        TransitionImageDrawable transitionDrawable = new TransitionImageDrawable(new Drawable[] { currentDrawable, newDrawable }, currentImageResId, false);
        backgroundView.setBackground(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(false);

        return transitionDrawable;
    }

    /**
     * Fades from oldBg's layer 1, or plain white when oldBg is null, to newDrawable's layer 1.
     * Both drawables must have at least two layers. Unlike crossFadeTo, nothing is recycled here.
     */
    public static void crossFadeLayers(MainView backgroundView, TransitionDrawable oldBg, TransitionDrawable newDrawable) {

        Drawable from = null;

        if (oldBg == null) {
            from = createGradient(Color.WHITE, Color.WHITE);
        } else {
            from = oldBg.getDrawable(1);
        }

        Drawable to = newDrawable.getDrawable(1);

        TransitionDrawable transDrawable = new TransitionDrawable(new Drawable[] {from, to});
        backgroundView.setBackground(transDrawable);
        transDrawable.setCrossFadeEnabled(true);
        transDrawable.startTransition(AnimationConfig.getTransitionDuration());
    }

    /**
     * Reuses cache when isCachedFor accepts it; otherwise decodes a fresh shader, which may be
     * null if decoding fails.
     */
    public static TiledBitmapShader obtainCachedBitmap(Context context, TiledBitmapShader cache, TextureItem item) {
        if (item == null) {
            return null;
        }

        if (isCachedFor(cache, item.resId)) {
            return cache;
        }

        return loadBitmapFor(context, item);
    }

    /**
     * Compares the cache's getTileSize() value with the given resource id. On a mismatch the
     * cache's bitmap is recycled before returning false, so the old cache must not be drawn
     * afterwards.
     */
    private static boolean isCachedFor(TiledBitmapShader cache, int cacheResId) {
        if (cache == null) {
            return false;
        }

        if (cache.getTileSize() == cacheResId) {
            return true;
        }

        cache.recycleBitmap();
        return false;
    }

    public static TiledBitmapShader loadBitmapFor(Context context, TextureItem item) {
        if (item == null) {
            return null;
        }

        // decodeResource returns null for resources that are not decodable bitmaps; that case
        // yields no shader.
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), item.resId);
        if (tile == null) {
            return null;
        }

        TiledBitmapShader tiledShader = new TiledBitmapShader(tile, item);
        return tiledShader;
    }

    /**
     * Only BitmapDrawable layers own a bitmap to free; gradients and other drawables are ignored.
     */
    public static void recycleDrawable(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        recycleBitmap(bitmap);
    }

    /**
     * Frees the shader first, then the bitmap of every layer. Returns false only for a null
     * drawable.
     */
    public static boolean recycleTransitionDrawable(TransitionImageDrawable transDrawable) {
        if (transDrawable != null) {
            transDrawable.recycleShader();
            for (int i=0; i<transDrawable.getNumberOfLayers(); i++) {
                recycleDrawable(transDrawable.getDrawable(i));
            }
            return true;
        }

        return false;
    }

    public static boolean isColorSchemeReady(ColorScheme colorScheme) {
        return colorScheme != null && colorScheme.isValid();
    }

    /**
     * Starts Palette generation, which runs off the calling thread and calls the listener back
     * later. Without an executor the result is handled directly in that callback; with one, it is
     * handed to the executor. When releaser is set and the bitmap is unusable, releaser receives
     * null immediately and no palette is built.
     */
    public static void generatePalette(final Bitmap bitmap, final boolean isDsgImgBmp, final BitmapReleaser releaser, final ExecutorService executor) {

        if (releaser != null && !BitmapUtils.isBitmapUsable(bitmap)) {
            releaser.onBitmapColorGenerated(null);
            return;
        }

        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {

            @Override
            public void onGenerated(Palette palette) {
                if (executor == null) {
                    notifyResult(palette);
                } else {
                    executor.execute(() -> {
                        dispatchResult(palette);
                    });
                }
            }

            private void dispatchResult(Palette palette) {
                notifyResult(palette);
            }

            private void notifyResult(Palette palette) {
                // Recycling happens only after Palette has finished reading the pixels, and before
                // the releaser is notified.
                if (isDsgImgBmp) {
                    recycleBitmap(bitmap);
                }

                if (releaser == null) {
                    return;
                }

                ColorScheme colorScheme = buildColorScheme(palette);
                releaser.onBitmapColorGenerated(colorScheme);
            }

            // Returns null when the palette has no swatches, so the releaser can receive null.
            // Otherwise primaryColor is the first swatch, in the order dark vibrant, vibrant,
            // muted, light vibrant, dark muted, light muted, that exists and differs from the
            // dominant colour. Example: if the dark vibrant colour equals the dominant one, the
            // vibrant colour is tried next.
            private ColorScheme buildColorScheme(Palette palette) {
                int vibrantColor = PLACEHOLDER_COLOR;
                int primaryColor = 0;

                Palette.Swatch maxPopulation = BitmapUtils.findDominantSwatch(palette);

                if (maxPopulation == null) {
                    return null;
                }

                int highVibrantColor = palette.getVibrantColor(PLACEHOLDER_COLOR);
                int darkVibrantColor = palette.getDarkVibrantColor(PLACEHOLDER_COLOR);
                int lightVibrantColor = palette.getLightVibrantColor(PLACEHOLDER_COLOR);

                int mutedColor = palette.getMutedColor(PLACEHOLDER_COLOR);
                int darkMutedColor = palette.getDarkMutedColor(PLACEHOLDER_COLOR);
                int lightMutedColor = palette.getLightMutedColor(PLACEHOLDER_COLOR);

                int dominantColor = maxPopulation.getRgb();

                if (dominantColor != darkVibrantColor && darkVibrantColor != PLACEHOLDER_COLOR) {
                    primaryColor = darkVibrantColor;
                } else if (dominantColor != highVibrantColor && highVibrantColor != PLACEHOLDER_COLOR) {
                    primaryColor = highVibrantColor;
                } else if (dominantColor != mutedColor && mutedColor != PLACEHOLDER_COLOR) {
                    primaryColor = mutedColor;
                } else if (dominantColor != lightVibrantColor && lightVibrantColor != PLACEHOLDER_COLOR) {
                    primaryColor = lightVibrantColor;
                } else if (dominantColor != darkMutedColor && darkMutedColor != PLACEHOLDER_COLOR) {
                    primaryColor = darkMutedColor;
                } else if (dominantColor != lightMutedColor && lightMutedColor != PLACEHOLDER_COLOR) {
                    primaryColor = lightMutedColor;
                } else {
                    // No candidate qualified; the placeholder colour is used.
                    primaryColor = vibrantColor;
                }

                ColorScheme colorScheme = new ColorScheme();
                colorScheme
                    .setValid(true)
                    .setDominantColor(dominantColor)
                    .setPrimaryColor(primaryColor)
                    .setSecondaryColor(mutedColor);

                return colorScheme;
            }
        });
    }

    /**
     * Same as the four-argument form, with the result handled directly in Palette's callback.
     */
    public static void generatePalette(final Bitmap bitmap, final boolean isDsgImgBmp, final BitmapReleaser releaser) {
        generatePalette(bitmap, isDsgImgBmp, releaser, null);
    }

    /**
     * Returns null for a null palette or one without swatches.
     */
    public static Palette.Swatch findDominantSwatch(Palette palette) {
        if (palette == null || palette.getSwatches() == null || palette.getSwatches().isEmpty()) {
            return null;
        }

        // The dominant swatch is the one with the largest population.
        Palette.Swatch dominantSwatch = Collections.max(palette.getSwatches(), (o1, o2) -> {
            return Integer.compare(o1.getPopulation(), o2.getPopulation());
        });

        return dominantSwatch;
    }

    /**
     * Whether generatePalette found a dominant colour for the scheme.
     */
    public static boolean findDominantSwatch(ColorScheme scheme) {
        return scheme != null && scheme.isValid();
    }

    /**
     * Writes a new file in the directory from UiUtils.getFuiDir at quality 100, as PNG or JPEG.
     * For JPEG, EXIF is then copied from startingPoint, passing saving's signature or null.
     * Returns null only when the file cannot be created; write errors are logged inside
     * writeBitmap, and the file is still returned.
     */
    public static File saveBitmap(Context context, Uri startingPoint, boolean png, String type, Bitmap bitmap, Saving saving) {
        File savingPath = UiUtils.getFuiDir(context);

        File imageFile = UiUtils.createImageFile(true, savingPath, type, png? ".png" : ".jpeg");
        if (imageFile == null) {
            return null;
        }

        saveLossless(imageFile, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, bitmap);

        if (!png) {
            ExifUtils.copyExif(context, startingPoint, imageFile.getAbsolutePath(), saving == null ? null : saving.getSignature());
        }

        return imageFile;
    }

    /**
     * Re-encodes oldFile at 70% size as WEBP quality 90 into a temp file and returns the smaller
     * of the two. A tie keeps the old file. Example: 2000x1000 is scaled to 1400x700. When the
     * temp file cannot be created, oldFile is returned without decoding.
     */
    public static File pickSmallerFile(File oldFile) {
        File newFile = UiUtils.createTempImageFile(BaseApplication.getInstance());

        if (newFile == null) {
            return oldFile;
        }

        Bitmap oldBitmap = BitmapFactory.decodeFile(oldFile.getAbsolutePath());
        Bitmap scaledBitmap = scaleBitmapUniform(oldBitmap, 0.7f);

        saveHighQuality(newFile, Bitmap.CompressFormat.WEBP, scaledBitmap);

        // Both bitmaps exist only for this comparison, so they are freed before the file sizes are
        // checked.
        recycleBitmap(oldBitmap);
        recycleBitmap(scaledBitmap);

        if (oldFile.length() > newFile.length()) {
            return newFile;
        }

        return oldFile;
    }

    /**
     * Convenience form without a Saving, so JPEG EXIF is copied with a null signature.
     */
    public static File saveBitmap(Context context, Uri startingPoint, boolean png, String type, Bitmap bitmap) {
        return saveBitmap(context, startingPoint, png, type, bitmap, null);
    }

    private static void saveHighQuality(File saveTo, Bitmap.CompressFormat format, Bitmap bitmap) {
        final int HIGH = 90;
        writeBitmap(saveTo, format, bitmap, HIGH);
    }

    public static void saveLowQuality(File saveTo, Bitmap.CompressFormat format, Bitmap bitmap) {
        final int LOW = 30;
        writeBitmap(saveTo, format, bitmap, LOW);
    }

    public static void saveLossless(File saveTo, Bitmap.CompressFormat format, Bitmap bitmap) {
        final int LOSSLESS = 100;
        writeBitmap(saveTo, format, bitmap, LOSSLESS);
    }

    public static void saveMediumQuality(File saveTo, Bitmap.CompressFormat format, Bitmap bitmap) {
        final int MEDIUM = 80;
        writeBitmap(saveTo, format, bitmap, MEDIUM);
    }

    /**
     * Any exception is logged under the "ImageTools" tag and swallowed, so callers cannot tell
     * whether the write succeeded.
     */
    private static void writeBitmap(File saveTo, Bitmap.CompressFormat format, Bitmap bitmap, int quality) {

        try {
            FileOutputStream fOut = new FileOutputStream(saveTo);

            bitmap.compress(format, quality, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Logger.error("ImageTools", e, "");
        }
    }

    /**
     * inJustDecodeBounds reads only the header dimensions, without allocating pixel memory.
     */
    public static float getFileAspectRatio(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        float ratio = (float)options.outWidth / (float)options.outHeight;
        return ratio;
    }

    /**
     * Width over height; a 1920x1080 bitmap gives about 1.78.
     */
    public static float getAspectRatio(Bitmap bitmap) {

        float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        return ratio;
    }

    /**
     * Averages a weighted luminance of each pixel over the whole image, reading pixels one at a
     * time with getPixel. A null image gives 0.
     */
    public static float getBrightness(Bitmap image) {

        if (image == null) {
            return 0.f;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        long sumBrightness = 0;
        int count = 0;

        for(int i = 0; i < height; i++){
            for(int j = 0; j < width; j++){
                count += 1;

                int color = image.getPixel(j, i);
                float r = Color.red(color);
                float g = Color.green(color);
                float b = Color.blue(color);

                //calculate the luminance value of the channel.
                sumBrightness +=  (long) (0.21f * r + 0.71f * g + 0.07f * b);
            }
        }

        //avg max {computed pixel} = 255
        //avg min {computed pixel} = 0
        // so we have to divide by 256 to get value within 0-1 range
        float avgBright = sumBrightness / count / 256.0f;

        return avgBright;
    }

    /**
     * Returns the largest power of two that still leaves reqWidth divided by it at or above
     * rightSize. Example: 4000 and 1000 give 2, because 4000 / 4 = 1000 is not greater than 1000.
     */
    public static int calculateInSampleSize(int reqWidth, int rightSize) {

        int inSampleSize = 1;

        while(reqWidth / (inSampleSize * 2) > rightSize) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }


    /*
     * Adjusts color's brightness and sets its alpha.
     * @param alpha - 0-255 range
     */
    public static int tintColor(int color, int alpha, float brightness) {
        // Brightness is adjusted first; setColorAlpha then replaces whatever alpha the colour had.
        color = adjustColorBrightness(color, brightness);
        color = setColorAlpha(alpha, color);
        return color;
    }

    /*
     * Adjusts color's brightness: saturation is multiplied and value divided by the factor.
     */
    public static int adjustColorBrightness(int color, float brightness) {
        // A factor above 1 darkens and saturates. Example: S 0.4, V 0.8 with factor 2 become S
        // 0.8, V 0.4. Color.HSVToColor pins out-of-range components.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * brightness;
        hsv[2] = hsv[2] / brightness;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Inverse of adjustColorBrightness. Example: factor 1.25 turns V 0.6 into 0.75 and S 0.5 into
     * 0.4.
     */
    public static int lightenColor(int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] / brightness;
        hsv[2] = hsv[2] * brightness;
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int setColorAlpha(int alpha, int baseColor) {
        // The base colour's alpha is discarded.
        int newColor = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        return newColor;
    }

    public static int invertColor(int baseColor) {
        // Color.rgb makes the result fully opaque, whatever the base alpha was.
        return Color.rgb(255 - Color.red(baseColor), 255 - Color.green(baseColor), 255 - Color.blue(baseColor));
    }

    /**
     * Produces a reqDimension x reqDimension square, so the aspect ratio is not preserved.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqDimension) {
        return scaleToSize(bitmap, reqDimension, reqDimension);
    }

    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        return scaleBitmapBy(bitmap, (float)width / (float)bitmap.getWidth(), (float)height / (float)bitmap.getHeight());
    }

    public static Bitmap scaleBitmapBy(Bitmap bitmap, float widthScale, float heightScale) {
        // Negative scales, or both scales near 0 or 1, return an immutable copy, so the caller
        // always gets a bitmap it may recycle separately. A copy rather than the same instance
        // keeps that rule uniform.
        if (widthScale < 0 || heightScale < 0 || isUnitScale(widthScale) && isUnitScale(heightScale)) {
            return bitmap.copy(bitmap.getConfig(), false);
        }

        // Sizes round up. Example: width 101 at scale 0.5 gives 51. Filtering is off, so upscaling
        // is nearest-neighbour.
        return Bitmap.createScaledBitmap(bitmap, (int)Math.ceil((float)bitmap.getWidth() * widthScale), (int)Math.ceil((float)bitmap.getHeight() * heightScale), false);
    }

    public static Bitmap scaleBitmapUniform(Bitmap bitmap, float scale) {
        if (isUnitScale(scale)) {
            return bitmap.copy(bitmap.getConfig(), false);
        }

        return scaleBitmapBy(bitmap, scale, scale);
    }

    /**
     * Treats negative, near-zero and near-one scales alike as "no scaling"; a zero scale therefore
     * yields a copy instead of an empty bitmap.
     */
    private static boolean isUnitScale(float scale) {
        return scale < 0 || MathUtils.isNearlyEqual(0, scale) || MathUtils.isNearlyEqual(1, scale);
    }

    /**
     * Returns null for an unusable input. The copy is immutable, and a null config falls back to
     * ARGB_8888.
     */
    public static Bitmap copyBitmap(Bitmap original) {
        if (!isBitmapUsable(original)) {
            return null;
        }

        Bitmap.Config config = original.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        return original.copy(config, false);
    }

    public static boolean isBitmapUsable(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when this call actually recycled the bitmap; null or already-recycled
     * bitmaps give false.
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        bitmap.recycle();
        return true;
    }

    /**
     * Treats the URI as an image when its header decodes to positive dimensions and the stream
     * still reports more than 100 bytes available. Open or read failures leave the result false,
     * and the stream is closed in every case.
     */
    public static boolean isImageUri(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream bitmapStream = null;
        boolean isImage = false;

        try {
            bitmapStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(bitmapStream, null, options);

            if (options.outWidth > 0 && options.outHeight > 0 && bitmapStream.available() > 100) {
                isImage = true;
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
           FileUtils.closeQuietly(bitmapStream);
        }

        return isImage;
    }

    /**
     * Always rotates by a fixed 90 degrees, then mirrors horizontally if requested, and crops from
     * the top-left corner to the target's aspect ratio. The source is recycled only when
     * recycleSrc is set and a new bitmap was created, since createBitmap may return the same
     * instance.
     */
    public static Bitmap rotateAndCrop(Bitmap image, int rotation, Size targetSize,  boolean horizontalFlip, boolean recycleSrc) {

        Matrix transform = new Matrix();
        transform.postRotate(90);

        if (horizontalFlip) {
            transform.postScale(-1f, 1f);
        }

        Bitmap rotateImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), transform, false);
        if (recycleSrc && image != rotateImage) {
            image.recycle();
        }

        if (targetSize == null) {
            return rotateImage;
        }

        float imageWidth = rotateImage.getWidth();
        float imageHeight = rotateImage.getHeight();

        float widthScale = targetSize.getWidth() / imageWidth;
        float heightScale = targetSize.getHeight() / imageHeight;
        float targetAspectRatio = (float)targetSize.getWidth()/(float)targetSize.getHeight();

        // The axis with the smaller scale keeps its full length. Example: a rotated 3000x4000
        // image with target 1080x1920 has widthScale 0.36 and heightScale 0.48, so width becomes
        // 4000 * 0.5625 = 2250 and the crop is 2250x4000.
        if (widthScale > heightScale) {
            imageHeight = imageWidth / targetAspectRatio;
        } else {
            imageWidth = imageHeight * targetAspectRatio;
        }

        Bitmap croppedBitmap = Bitmap.createBitmap(rotateImage, 0, 0, (int)imageWidth, (int)imageHeight);
        // The intermediate rotated image is freed unless the crop returned that same instance.
        if (croppedBitmap != rotateImage) {
            recycleBitmap(rotateImage);
        }

        return croppedBitmap;
    }
}
