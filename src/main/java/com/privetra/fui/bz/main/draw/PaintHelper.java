/*
 * Draws the parts of a framed photo layout onto an Android Canvas: slot backgrounds, bevels and
 * borders, blurred drop shadows, photos placed through a Matrix, size labels, a footer with a
 * generated QR bitmap, crop guides, and signature stamps. Most drawing methods borrow one shared
 * Paint, Matrix, Path or Rect through the obtain methods, and each obtain call resets that object,
 * so a borrowed object stays valid only until the next call that obtains it. The shadow alphas and
 * blur filters are set once in the static block, and the edge gradient and the brightness filters
 * are cached across calls. The QR bitmap is built on a background scheduler and cached; the footer
 * skips it until it is ready.
 */
package com.privetra.fui.bz.main.draw;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bundle.main.GradientKey;
import com.privetra.fui.bz.bundle.util.SafeNinePatchDrawable;
import com.privetra.fui.bz.bundle.util.TiledBitmapShader;
import com.privetra.fui.bz.bundle.util.TransitionImageDrawable;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.bz.signature.SignatureChecker;
import com.privetra.fui.bz.signature.StampParams;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.widget.QrCodeGenerator;

import java.io.File;

public class PaintHelper {

  /**
   * Last edge gradient built by applyEdgeShader; it is reused while the bounds and fill color of
   * later calls still match it.
   */
  public static GradientKey currentGradient;
  /**
   * Single shared instance returned by obtainPaint; it is reset on each obtain, so a caller must
   * finish with it before calling anything that obtains it again.
   */
  private static volatile Paint sharedPaint;
  private static volatile Matrix sharedMatrix;
  private static volatile Path sharedPath;
  /**
   * sharedRect and sharedRect2 are separate so that one method can hold a source Rect and a target
   * Rect at once without one overwriting the other.
   */
  private static volatile Rect sharedRect;
  private static volatile Rect sharedRect2;

  /**
   * QR bitmap set by the loadQrCodeAsync subscriber and drawn by drawFooter; it stays null until
   * generation finishes.
   */
  private static Bitmap cachedBitmap;

  /**
   * Shadow depth of 11dp in pixels; it sets the blur radii, the shadow offsets and the label
   * spacing.
   */
  private static final int baseElevation = UiUtils.dpToPxInt(11);
  public static final int elevation = baseElevation;

  static boolean isLegacyMode() {
    return false;
  }

  /**
   * 2dp inset: photo shadows are drawn from photoRect shrunk by this, and it is subtracted from
   * the shadow size of items with sub types.
   */
  private static final int borderWidth = UiUtils.dpToPxInt(2);

  /**
   * 网格线的粗线宽度。
   */
  private static int thickStroke = 3;

  /**
   * Pixel width of the bottom and right grid lines, against thickStroke for the top and left ones.
   */
  private static int thinStroke = 1;

  private static final int dotRadius = UiUtils.dpToPxInt(10);
  private static final int dashWidth = UiUtils.dpToPxInt(2);
  private static final int guideWidth = UiUtils.dpToPxInt(1);
  private static final int guideColor = Color.parseColor("#ccffff");
  private static final int shadowColor = Color.parseColor("#99000000");
  /**
   * Dash pattern for the crop outline, taken from UiUtils.ViewConstants.sizes with a phase of 0.
   */
  private static final DashPathEffect dashEffect = new DashPathEffect(UiUtils.ViewConstants.sizes, 0);
  private static final int cornerSize = UiUtils.dpToPxInt(3);

  /**
   * 阴影路径右下角缺口的偏移量。
   */
  private static final int shadowOffset = UiUtils.dpToPxInt(3);

  /**
   * 按缩放系数缓存的 ColorMatrixColorFilter。
   */
  public static ArrayMap<Float, ColorMatrixColorFilter> colorFilterCache = new ArrayMap<>();
  /**
   * Reused by buildShadowPath on each call, so the path it returns holds only until the next call.
   */
  private static final Path sharedShadowPath = new Path();

  /**
   * 模糊滤镜的缩放比例。
   */
  private static final float DEFAULT_SCALE = 0.6f;
  /**
   * ARGB black shadow colors of falling alpha (30, 20, 10), plus the dim color for the area
   * outside a crop target.
   */
  private static int shadowAlphaStrong;
  private static int shadowAlphaMid;
  private static int shadowAlphaWeak;
  private static int highlightAlpha;

  /**
   * Three blur filters sized from elevation by initBlurFilters, from the softest radius (small) to
   * the widest (large).
   */
  private static BlurMaskFilter blurSmall;
  private static BlurMaskFilter blurMedium;
  private static BlurMaskFilter blurLarge;

  static {
    try {
      // Each of these is plain black with only the alpha set, so shadows tint without changing
      // hue.
      shadowAlphaStrong = Color.argb(30, 0, 0, 0);
      shadowAlphaMid = Color.argb(20, 0, 0, 0);
      shadowAlphaWeak = Color.argb(10, 0, 0, 0);
      initBlurFilters(DEFAULT_SCALE);
    } catch (Exception e) {
      // A failure here is logged and the class keeps loading; any filter not yet built stays null,
      // and applyMaskFilter then skips it.
      Logger.error("FrameApp", e, "");
    }
    // Set outside the try so the dim color starts fully transparent even if the setup above
    // throws.
    highlightAlpha = 0;
  }

  /**
   * Radii are elevation times scale over 14, 10 and 5; with elevation 33px and scale 0.6 that
   * gives about 1.41, 1.98 and 3.96 px.
   */
  private static void initBlurFilters(float scale) {
    blurSmall = new BlurMaskFilter(elevation * scale / 14F, BlurMaskFilter.Blur.NORMAL);
    blurMedium = new BlurMaskFilter(elevation * scale / 10F, BlurMaskFilter.Blur.NORMAL);
    blurLarge = new BlurMaskFilter(elevation * scale / 5F, BlurMaskFilter.Blur.NORMAL);
  }

  /**
   * Creates the anti-aliased shared Paint on first use; later calls reset it, which also clears
   * the anti-alias flag, so callers that want smoothing set it again.
   */
  public static Paint obtainPaint() {

    if (sharedPaint == null) {
      sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    } else {
      sharedPaint.reset();
    }
    return sharedPaint;
  }

  public static Matrix obtainMatrix() {
    if (sharedMatrix == null) {
      sharedMatrix = new Matrix();
    } else {
      sharedMatrix.reset();
    }
    return sharedMatrix;
  }

  public static Path obtainPath() {
    if (sharedPath == null) {
      sharedPath = new Path();
    } else {
      sharedPath.reset();
    }
    return sharedPath;
  }

  public static Rect obtainRect() {
    if (sharedRect == null) {
      sharedRect = new Rect();
    } else {
      // setEmpty zeroes all four sides, so a borrowed Rect never carries values from an earlier
      // caller.
      sharedRect.setEmpty();
    }
    return sharedRect;
  }

  public static Rect obtainSecondRect() {
    if (sharedRect2 == null) {
      sharedRect2 = new Rect();
    } else {
      sharedRect2.setEmpty();
    }
    return sharedRect2;
  }

  /**
   * Hands the cached QR bitmap to BitmapUtils for release; the field keeps its reference, and
   * drawBitmapAtWithPaint checks isBitmapUsable before it draws.
   */
  public static void recycleBitmap() {
    BitmapUtils.recycleBitmap(cachedBitmap);
  }

  /**
   * Generates the QR bitmap off the calling thread: the fixed text is emitted, observeOn moves the
   * map step and the subscriber onto the computation scheduler, and the result lands in
   * cachedBitmap; any error is only logged.
   */
  public static void loadQrCodeAsync() {
    if (TextUtils.isEmpty("http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui")) {
      return;
    }
    io.reactivex.Observable.just("http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui")
        .observeOn(io.reactivex.schedulers.Schedulers.computation())
        .map(PaintHelper::createQrBitmap)
        .subscribe(PaintHelper::setCachedBitmap, PaintHelper::reportError);
  }

  private static Bitmap createQrBitmap(String qrText) {
    // The QR image is capped at 50dp in pixels.
    int maxSize = UiUtils.dpToPxInt(50);
    return QrCodeGenerator.generateQrBitmap(qrText, maxSize);
  }

  private static void setCachedBitmap(Bitmap bitmap) {
    cachedBitmap = bitmap;
  }

  private static void reportError(Throwable throwable) {
    UiUtils.logThrowable(throwable);
  }

  /**
   * 将矩形区域从裁剪区域中排除。
   *
   * @param canvas  被裁剪的画布。
   * @param destRect 矩形区域。
   */
  public static void clipOutside(Canvas canvas, Rect destRect) {
    // Later draws skip destRect for as long as this clip holds; nothing is saved here, so the
    // caller must wrap this in save and restore to undo it.
    canvas.clipRect(destRect, Region.Op.DIFFERENCE);
  }

  public static void drawFrameDrawable(Canvas canvas, FrameItem item, Rect destRect) {
    // Items without a nine-patch draw nothing; otherwise the drawable is stretched to fill
    // destRect.
    SafeNinePatchDrawable drawable = item.getNinePatch();
    if (drawable == null) {
      return;
    }
    drawable.setBounds(destRect);
    drawable.draw(canvas);
  }

  public static boolean isEmptyItem(TransitionImageDrawable item) {
    // A null item counts as empty, and so does an item that reports a gradient, so both get a
    // plain or gradient fill instead of an image.
    return item == null || item.hasGradient();
  }

  public static void drawPatternRect(Canvas canvas, Rect patternRect, ColorPattern pattern) {
    Paint paint = obtainPaint();
    // The pattern shader is built for the rect's width and height, and the shared Paint is reset
    // before use.
    paint.setShader(pattern.gradientFor(patternRect.width(), patternRect.height()));
    canvas.drawRect(patternRect, paint);
  }

  /**
   * 绘制选框的背景。
   *
   * @param canvas           画布。
   */
  public static void drawItemBackground(Canvas canvas, TransitionImageDrawable item, Rect rect, int liantuColor, boolean isMulti, int slotIndex) {
    // Picks the fill by slot and item: empty items get transparent (slot 2), an edge gradient, or
    // solid liantuColor; flipped items, or any item in slot 0, get the tiled shader or a scaled
    // bitmap.
    Paint paint = obtainPaint();
    paint.setAntiAlias(true);
    boolean isEmptySlot = (slotIndex == 0);
    boolean isLiantuSlot = (slotIndex == 2);
    if (isEmptyItem(item)) {
      if (isLiantuSlot) {
        // A transparent color under the default source-over mode leaves the slot showing whatever
        // is already on the canvas.
        paint.setColor(Color.TRANSPARENT);
      } else if (shouldUseHighlight(isMulti, liantuColor, isEmptySlot)) {
        applyEdgeShader(paint, liantuColor, rect);
      } else {
        paint.setColor(liantuColor);
      }
      canvas.drawRect(rect, paint);
    } else if (item.isFlipped() || isEmptySlot) {
      // When no tile shader exists, only slot 0 items whose file sits under the scene directory
      // fall back to stretching the whole bitmap over the rect.
      TiledBitmapShader shader = item.getShaderDrawable();
      if (shader != null) {
        paint.setShader(shader);
        canvas.drawRect(rect, paint);
      } else if (isInAppDir(BaseApplication.getInstance(), item) && isEmptySlot) {
        drawScaledBitmap(canvas, item.getBitmap(), rect);
      }
    }
  }

  public static void drawScaledBitmap(Canvas canvas, Bitmap bitmap, Rect rect) {
    if (bitmap == null) {
      return;
    }
    // Separate x and y scales stretch the bitmap to the rect without keeping its aspect ratio; a
    // 100x50 bitmap in a 300x300 rect scales by 3 and 6.
    float scaleX = rect.width() / (float) bitmap.getWidth();
    float scaleY = rect.height() / (float) bitmap.getHeight();
    Matrix matrix = PaintHelper.obtainMatrix();
    matrix.postScale(scaleX, scaleY);
    drawBitmapWithMatrix(canvas, bitmap, matrix);
  }

  public static boolean shouldUseHighlight(boolean isMulti, int liantuColor, boolean isEmptySlot) {
    // The gradient is used only in multi mode with a non-white color; in slot 0 a transparent
    // color also rules it out, so isMulti with 0x00000000 in slot 0 gives false.
    boolean result = isMulti && !UiUtils.isWhiteColor(liantuColor);
    if (isEmptySlot) {
      result = result && liantuColor != Color.TRANSPARENT;
    }
    return result;
  }

  /**
   * 绘制画框效果的边框。
   *
   * @param canvas     画框的画布。
   * @param outerRect  最外层的边框矩形。
   * @param innerRect  内层边框矩形。
   * @param frameColor 画框的颜色。
   * @param frameWidth 画框的宽度尺寸。
   */
  public static void drawBorderFrame(Canvas canvas, Rect outerRect, Rect innerRect, int frameColor, int frameWidth) {
    // obtainPaint has already reset the Paint, and its style stays the default fill, so outerRect
    // is painted solid with frameColor before the lines go on top.
    Paint paint = obtainPaint();
    paint.reset();
    paint.setColor(frameColor);
    paint.setStrokeWidth(frameWidth);
    canvas.drawRect(outerRect, paint);

    // 内阴影
    paint.reset();
    // Anti-aliasing is off so the 1px mitre lines stay single hard pixels.
    paint.setAntiAlias(false);
    paint.setColor(shadowAlphaStrong);
    paint.setStrokeWidth(1);
    float left = outerRect.left;
    float top = outerRect.top;
    float right = outerRect.right;
    float bottom = outerRect.bottom;

    // Each line runs from an outer corner to the matching inner corner, giving the mitre seams of
    // a picture frame.
    canvas.drawLine(left, top, innerRect.left, innerRect.top, paint);
    canvas.drawLine(right, top, innerRect.right, innerRect.top, paint);
    canvas.drawLine(left, bottom, innerRect.left, innerRect.bottom, paint);
    canvas.drawLine(right, bottom, innerRect.right, innerRect.bottom, paint);
  }

  /**
   * 绘制选择框。
   *
   * @param canvas       画布。
   * @param slotIndex    拼图选框的索引。
   * @param item         选框效果。
   * @param selectionRect   区域的矩形。
   * @param outerRect  最外层的边框矩形。
   * @param pattern      选框底部所填充的图样。
   * @param frameColor   画框的颜色。
   */
  public static void drawSelectionBox(Canvas canvas, int slotIndex, FrameItem item,
                                      Rect selectionRect, Rect outerRect, TiledBitmapShader pattern,
                                      int frameColor) {
    Paint paint = obtainPaint();
    paint.reset();
    // A tiled pattern takes priority over the plain frame color for the selection fill.
    if (pattern != null) {
      paint.setShader(pattern);
    } else {
      paint.setColor(frameColor);
    }
    canvas.drawRect(selectionRect, paint);

    // Only the default item in slot 0 gets mitre lines, drawn in frameColor brightened by a factor
    // of 1.1 per channel.
    if (slotIndex == 0 && item.isDefault()) {
      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(frameColor);
      applyScaleColorFilter(paint, 1.1f);
      paint.setStrokeWidth(1);
      float left = outerRect.left;
      float top = outerRect.top;
      float right = outerRect.right;
      float bottom = outerRect.bottom;
      canvas.drawLine(left, top, selectionRect.left, selectionRect.top, paint);
      canvas.drawLine(right, top, selectionRect.right, selectionRect.top, paint);
      canvas.drawLine(left, bottom, selectionRect.left, selectionRect.bottom, paint);
      canvas.drawLine(right, bottom, selectionRect.right, selectionRect.bottom, paint);
    }
  }

  public static void drawCornerTriangles(Canvas canvas, Rect selection, Rect outer, int color) {
    // Draws four small quadrilaterals that link each corner of the selection with the matching
    // outer corner, in the color darkened to 0.75 per channel.
    Paint paint = obtainPaint();
    Path path = obtainPath();
    paint.reset();
    paint.setAntiAlias(true);
    paint.setColor(color);
    applyScaleColorFilter(paint, 0.75f);
    // The 2 and 4 pixel offsets give each wedge a small width at the selection end, while the
    // outer end narrows to a 1px step.
    path.moveTo(selection.right - 2, selection.top);
    path.lineTo(selection.right - 2, selection.top + 4);
    path.lineTo(outer.right, outer.top + 1);
    path.lineTo(outer.right - 1, outer.top);
    path.close();
    canvas.drawPath(path, paint);

    // Getting the path again resets it; the Paint is not fetched again, so color and filter carry
    // over to all four wedges.
    path = obtainPath();
    path.moveTo(selection.left, selection.top + 2);
    path.lineTo(selection.left + 4, selection.top + 2);
    path.lineTo(outer.left + 1, outer.top);
    path.lineTo(outer.left, outer.top + 1);
    path.close();
    canvas.drawPath(path, paint);

    path = obtainPath();
    path.moveTo(selection.left, selection.bottom - 2);
    path.lineTo(selection.left + 4, selection.bottom - 2);
    path.lineTo(outer.left + 1, outer.bottom);
    path.lineTo(outer.left, outer.bottom - 1);
    path.close();
    canvas.drawPath(path, paint);

    path = obtainPath();
    path.moveTo(selection.right - 2, selection.bottom);
    path.lineTo(selection.right - 2, selection.bottom - 4);
    path.lineTo(outer.right, outer.bottom - 1);
    path.lineTo(outer.right - 1, outer.bottom);
    path.close();
    canvas.drawPath(path, paint);
  }

  /**
   * 绘制图片及阴影。
   *
   * @param canvas           画布。
   * @param photo            要绘制的图片。
   * @param photoRect           图片的矩形。
   * @param patternColor 网格线的颜色。
   */
  public static void drawItemWithShadow(Canvas canvas, FrameItem item, Matrix matrix,
                                        Bitmap photo, Rect photoRect, int slotIndex,
                                        int patternColor, CropParcel crop, boolean isMulti, int slotIndex2) {
    // Draws the photo with its shadow first and the grid lines after, so the lines sit on top; a
    // missing crop counts as rotation 0 for the lines.
    drawShadowedBitmap(canvas, item, matrix, photo, photoRect, crop, isMulti, patternColor);
    drawGridLines(canvas, slotIndex, photoRect, patternColor, crop == null ? 0 : crop.rotation);
  }

  public static void drawGridLines(Canvas canvas, int slotIndex, Rect photoRect, int patternColor, int rotation) {
    Paint paint = obtainPaint();
    // Lines are drawn only when slotIndex exceeds thickStroke (3) and the crop rotation is 0.
    if (slotIndex > thickStroke && rotation == 0) {
      paint.reset();
      paint.setColor(patternColor);
      paint.setStrokeWidth(thickStroke);
      // floor(3/2) = 1 and ceil(1/2) = 1, so each line runs 1px past the corner and the thick and
      // thin lines meet without a gap.
      int top = (int) Math.floor(thickStroke / (float) 2);
      int bottom = (int) Math.ceil(thinStroke / (float) 2);
      canvas.drawLine(photoRect.left - top, photoRect.top,
          photoRect.right + bottom, photoRect.top, paint);
      canvas.drawLine(photoRect.left, photoRect.top - top,
          photoRect.left, photoRect.bottom + bottom, paint);
      // The bottom and right edges switch to the thinner stroke.
      paint.setStrokeWidth(thinStroke);
      canvas.drawLine(photoRect.left, photoRect.bottom, photoRect.right + bottom,
          photoRect.bottom, paint);
      canvas.drawLine(photoRect.right, photoRect.top, photoRect.right, photoRect.bottom, paint);
    }
  }

  /**
   * 根据基于一定公式来变暗或变亮图片的色彩。
   *
   * @param filter         色彩的缩放系数
   */
  public static void applyScaleColorFilter(Paint paint, float filter) {
    // Boxed Float keys compare by value in ArrayMap, so each distinct factor builds its filter
    // once and later calls reuse it.
    Float key = filter;
    if (colorFilterCache != null) {
      ColorMatrixColorFilter floatColorFilter = colorFilterCache.get(key);
      if (floatColorFilter == null) {
        ColorMatrix colorMatrixBrightness = new ColorMatrix();
        // Scales R, G and B by the factor and leaves alpha alone; 0.75 turns (200, 100, 40) into
        // (150, 75, 30), and factors above 1 brighten, with channels capped at 255.
        colorMatrixBrightness.setScale(filter, filter, filter, 1);

        ColorMatrix groundColorMatrix = new ColorMatrix();
        // Concatenating onto a fresh identity matrix leaves the same scale, so the filter equals
        // colorMatrixBrightness.
        groundColorMatrix.postConcat(colorMatrixBrightness);
        floatColorFilter = new ColorMatrixColorFilter(groundColorMatrix);
        colorFilterCache.put(key, floatColorFilter);
      }

      paint.setColorFilter(floatColorFilter);
    }
  }

  /**
   * 绘制画框矩形内图片及阴影。
   *
   * @param canvas           画布。
   * @param item             选框效果。
   * @param matrix           绘制的坐标变换。
   * @param photo            要绘制的图片。
   * @param photoRect           图片的矩形。
   */
  public static void drawShadowedBitmap(Canvas canvas, FrameItem item, Matrix matrix,
                                        Bitmap photo, Rect photoRect, CropParcel cropParcel,
                                        boolean isMulti, int patternColor) {
    // Without crop data nothing is drawn, not even the bitmap.
    if (cropParcel == null) {
      return;
    }
    Bitmap maskedBitmap = item.getMaskedBitmap(photo);
    // sx and sy map the masked bitmap onto photoRect; with photoRect left 100, width 200 and a
    // 400px bitmap, sx is 0.5, the translate is 200, and after scaling the bitmap starts at x 100.
    float sx = photoRect.width() / (float) maskedBitmap.getWidth();
    float sy = photoRect.height() / (float) maskedBitmap.getHeight();
    matrix.reset();
    matrix.postTranslate(photoRect.left / sx, photoRect.top / sy);
    matrix.postScale(sx, sy);
    // Items of the none kind get a drop shadow: rectangular crops (rotation 0) use an 8dp offset
    // tinted from patternColor, other crops 4dp in dark gray.
    if (item.isNone()) {
      boolean isRect = cropParcel.rotation == 0;
      int extentDp = UiUtils.dpToPxInt(isRect ? 8 : 4);
      int darkColor = isRect ? BitmapUtils.lightenColor(patternColor, 0.7f) : Color.DKGRAY;
      Paint paint = obtainPaint();
      // The shadow is cast by drawing the crop shape with a shadow layer; the photo drawn on top
      // hides the shape and leaves only the offset shadow showing.
      paint.setShadowLayer(elevation / 2, extentDp, extentDp,
          darkColor);
      matrix.postTranslate(extentDp, extentDp);
      if (cropParcel.rotation == 0) {
        canvas.drawRect(photoRect, paint);
      } else if (cropParcel.rotation == 1) {
        // Rotation 1 uses the item's mask outline, built at the origin from the crop points and
        // then moved to photoRect; other rotations draw no shadow shape.
        Path maskPath = PaintHelper.obtainPath();
        FrameItem.computeMaskPath(cropParcel.rotation, maskPath, photoRect.width(), photoRect.height(),
            cropParcel.points, cropParcel.filter);
        maskPath.offset(photoRect.left, photoRect.top);
        canvas.drawPath(maskPath, paint);
      }
      matrix.postTranslate(-extentDp, -extentDp);
    }
    // drawBitmapWithMatrix fetches the Paint again, which resets it, so the shadow layer does not
    // apply to the photo.
    drawBitmapWithMatrix(canvas, maskedBitmap, matrix);
    // The light gradient along the top-left edge is added only to rectangular crops in multi mode.
    if (cropParcel.rotation == 0 && isMulti) {
      drawGradientEdge(canvas, photoRect);
    }
  }

  private static void drawGradientEdge(Canvas canvas, Rect photoRect) {
    int offset;
    // The triangle has legs of 3/8 of the width across and up to three times that downward, capped
    // at the height; for an 80x200 rect the legs are 30 and 90.
    offset = photoRect.width() * 3 / 8;
    int second = Math.min(offset * 3, photoRect.height());

    float tan = (float) offset / second;
    double radians = Math.atan(tan);

    // x is the distance from the corner to the hypotenuse, leg times leg over hypotenuse: 2700 /
    // 94.87 ≈ 28.46 in the example.
    double m = offset * second;
    double n = Math.sqrt(offset * offset + second * second);
    double x = m / n;

    // Along the angle atan(offset/second) this lands on the foot of that perpendicular; in the
    // example it is left + 27, top + 9.
    int pointX = photoRect.left + (int) (x * Math.cos(radians));
    int pointY = photoRect.top + (int) (x * Math.sin(radians));

    // The first pass fades from clear at the corner to faint white at the hypotenuse.
    LinearGradient linearGradient1 = new LinearGradient(photoRect.left, photoRect.top, pointX, pointY,
        new int[]{Color.TRANSPARENT, 0x22FFFFFF},
        new float[]{0f,1f}, Shader.TileMode.CLAMP);
    Paint paint = PaintHelper.obtainPaint();
    paint.setAntiAlias(true);
    paint.setShader(linearGradient1);

    Path path = PaintHelper.obtainPath();
    path.moveTo(photoRect.left, photoRect.top);
    path.lineTo(photoRect.left + offset, photoRect.top);
    path.lineTo(photoRect.left, photoRect.top + second);
    path.close();
    canvas.drawPath(path, paint);

    // The second pass runs along the hypotenuse from the top end to the bottom end, fading from
    // faint white to clear over the same triangle.
    LinearGradient linearGradient2 = new LinearGradient(photoRect.left + offset, photoRect.top,
        photoRect.left, photoRect.top + second,
        new int[]{0x22FFFFFF, Color.TRANSPARENT},
        new float[]{0f,1f}, Shader.TileMode.CLAMP);
    paint.setShader(linearGradient2);
    // The path is reused as-is because nothing between the two draws obtains a Path.
    canvas.drawPath(path, paint);
  }

  /**
   * 按缩放与偏移绘制选框的底图。
   *
   * @param canvas 画布。
   * @param item   选框效果。
   * @param place  绘制区域。
   */
  public static void drawCenteredBitmap(Canvas canvas, FrameItem item, Rect place) {
    float currentScale = item.getScale();
    // The drawing area is the place divided by the item's scale; with a 300x200 place and scale
    // 1.5 it is 200x133.
    int width = Math.round(place.width() / currentScale);
    int height = Math.round(place.height() / currentScale);
    Bitmap bitmap = item.getBaseBitmap();
    // With no bitmap the scale stays 1; in the example a 100x100 bitmap gets sx 2 and sy 1.33.
    float sx = bitmap == null ? 1 : width / (float) bitmap.getWidth();
    float sy = bitmap == null ? 1: height / (float) bitmap.getHeight();
    Matrix matrix = PaintHelper.obtainMatrix();
    Pair<Integer, Integer> offset = item.getOffset();
    matrix.postScale(sx, sy);
    // Centers the scaled area on the place, so x = left - (200 - 300) / 2 = left + 50, then adds
    // the item's offset scaled into pixels.
    matrix.postTranslate(place.left - (width - place.width()) / 2 + offset.first * sx,
        place.top -  (height - place.height()) / 2 + offset.second * sy);
    drawBitmapWithMatrix(canvas, bitmap, matrix);
  }

  /**
   * 取得阴影的尺寸，用来做进一步调整。
   *
   * @param item 画框选项。
   */
  private static int computeShadowSize(FrameItem item) {
    if (item == null) {
      return 0;
    }
    // Items without sub types add no shadow room; otherwise it is 1.8 times the primary height,
    // truncated, so 50 becomes 90.
    return !item.hasSubTypes() ? 0 : (int) (1.8 * item.getPrimaryHeight());
  }

  /**
   * 绘制标签。
   *
   * @param canvas     要绘制的画布。
   * @param place      图片的区域的矩形。
   * @param textRect   标签文字的矩形。
   * @param labelText 向画布添加的标签。
   * @param patternColor 标签底色。
   * @param slotIndex  当前Slot的索引。
   * @param item       选框效果
   */
  public static int drawLabel(Canvas canvas, Rect place, Rect textRect,
                              String labelText, int patternColor,
                              int slotIndex, FrameItem item) {
    // Returns -1 for empty text; otherwise the label's bottom plus its padding, or just its bottom
    // when the canvas is null.
    return drawLabelText(canvas, place, textRect,
        labelText, patternColor, slotIndex,
        computeShadowSize(item));
  }

  // 文字是否超出边界。
  private static boolean isLabelOverflowing(Rect place, int shadowSize, int slotIndex) {
    // slotIndex is the bottom limit here: the label overflows when its measured bottom passes that
    // value.
    return measureLabelHeight(place, shadowSize, slotIndex) > slotIndex;
  }

  private static boolean exceedsLimit(int y, int slotIndex) {
    // The same test as isLabelOverflowing, for a y that is already computed.
    int bottom = getLabelCenterOffset(y);
    return bottom > slotIndex;
  }

  public static boolean fitsWithin(Rect place, FrameItem item, int slotIndex) {
    int shadowSize = computeShadowSize(item);
    // Returns true when the label would run past the limit, not when it fits.
    return isLabelOverflowing(place, shadowSize, slotIndex);
  }

  // 得到标签所占的底部位置，供后续判断使用。
  public static int measureLabelHeight(Rect place, int shadowSize, int slotIndex) {
    // The bottom is the anchor y plus half the label size; with 60px text, elevation 33, no shadow
    // and place.bottom 1000, y is 1089 and the result 1119.
    int Point[] = computeLabelPosition(place, getLabelSize(), shadowSize, slotIndex);
    int h = getLabelCenterOffset(Point[1]);
    return h;
  }

  private static int getLabelSize() {
    return UiUtils.dpToPxInt(20);
  }

  private static int[] computeLabelPosition(Rect place, int labelSize, int shadowSize, int slotIndex) {
    // The anchor sits below and to the right of the place: 1.1 label sizes plus elevation plus
    // shadow below the bottom, and both coordinates pulled back by a sixth of the label size.
    int y =  (int) (labelSize * 1.1) + elevation + shadowSize;
    int x = place.right + shadowSize - labelSize / 6;
    y = y + place.bottom - labelSize / 6;
    return new int[] {x, y};
  }

  // 取得标签文字中心到底部的偏移量。
  private static int getLabelCenterOffset(int y) {
    int h = getLabelSize();
    return y + h / 2;
  }

  private static int drawLabelText(Canvas canvas, Rect place, Rect textRect,
                                   String labelText, int patternColor, int slotIndex,
                                   int shadowSize) {
    if (TextUtils.isEmpty(labelText)) {
      // An empty label draws nothing and returns -1.
      return -1;
    }
    int labelSize = getLabelSize();
    int[] point = computeLabelPosition(place, labelSize, shadowSize, slotIndex);
    int x = point[0];
    int y = point[1];

    int margin = measureLabelHeight(place, shadowSize, slotIndex);
    // Labels that would overflow are pinned inside textRect's bottom-right corner, inset by a
    // sixth of the label size.
    if (isLabelOverflowing(place, shadowSize, slotIndex)) {
      x = textRect.right;
      y = textRect.bottom;
      x = x - labelSize / 6;
      y = y - labelSize / 6;
    }

    if (canvas != null) {
      drawTextWithBackground(canvas, x, y, labelText, patternColor, labelSize);
      // The padding is added to the returned margin only when something was drawn.
      margin += getLabelPadding(labelSize);
    }
    return margin;
  }

  private static void drawTextWithBackground(Canvas canvas, int x, int y, String labelText, int patternColor, int labelSize) {
    // isLegacyMode returns false, so the boxed label in the else branch is the one that runs.
    if (isLegacyMode()) {
      Paint paint = PaintHelper.obtainPaint();
      paint.reset();
      paint.setColor(Color.DKGRAY);
      paint.setTextSize(labelSize);
      paint.setTextAlign(Paint.Align.RIGHT); // 右对齐
      canvas.drawText(labelText, x, y, paint);
    } else {
      Paint paint = PaintHelper.obtainPaint();
      // obtainPaint has reset the Paint, so the box is a plain fill in patternColor with a gray
      // drop shadow.
      paint.setColor(patternColor);
      int shadowColor = 0xFF444444;
      // Integer division happens before the float conversion, so 60px text gives a 3px shadow
      // radius and offset.
      float fontHeight = labelSize / 20;
      paint.setShadowLayer(fontHeight, fontHeight, fontHeight, shadowColor);
      // The box comes from the shared Rect; the text must be drawn before anything else obtains
      // it.
      Rect labelRect = createLabelRect(x, y, labelText, labelSize);
      canvas.drawRect(labelRect, paint);
      paint.reset();
      paint.setColor(Color.DKGRAY);
      paint.setTextSize(labelSize);
      Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
      // Centers the text on the box vertically: top plus half of the free height, then minus the
      // ascent, since metricsInt.top is negative.
      int baseline = labelRect.top
          + (labelRect.bottom - labelRect.top
          - metricsInt.bottom + metricsInt.top) / 2
          - metricsInt.top;
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(labelText, labelRect.centerX(), baseline, paint);
    }
  }

  public static Rect measureLabelRect(Rect place, Rect textRect, String labelText, FrameItem item, int slotIndex) {
    int shadowSize = computeShadowSize(item);
    return labelRect(place, textRect, shadowSize, labelText, slotIndex);
  }

  private static Rect labelRect(Rect place, Rect textRect, int shadowSize,
                                String labelText, int slotIndex) {
    // Legacy mode or empty text returns the shared Rect emptied to all zeros.
    if (isLegacyMode() || TextUtils.isEmpty(labelText)) {
      return obtainRect();
    }
    int labelSize = getLabelSize();
    return labelRectAligned(place, textRect, shadowSize, labelText, labelSize, slotIndex);
  }

  private static Rect labelRectAligned(Rect place, Rect textRect, int shadowSize,
                                       String labelText, int labelSize, int slotIndex) {
    int[] point = computeLabelPosition(place, labelSize, shadowSize, slotIndex);
    int x = point[0];
    int y = point[1];

    Rect labelRect = createLabelRect(x, y, labelText, labelSize);
    // When the label would pass the limit, the box keeps its size but moves so its bottom-right
    // corner sits inside textRect's, inset by a sixth of the label size.
    if (exceedsLimit(y, slotIndex)) {
      int padding = labelSize / 6;
      x = textRect.right - padding;
      y = textRect.bottom - padding;
      labelRect.set(x - labelRect.width(), y - labelRect.height(), x, y);
    }
    return labelRect;
  }

  private static Rect createLabelRect(int x, int y, String labelText, int labelSize) {
    int padding = getLabelPadding(labelSize);
    Rect labelRect = obtainRect();
    // Width assumes each character is one label size wide; "AB" at 60px with padding 15 spans
    // x-135 to x+15, and vertically y-75 to y+15.
    int left = x - labelText.length() * labelSize - padding;
    int top = y - labelSize - padding;
    int right = x + padding;
    int bottom = y + padding;
    labelRect.set(left, top, right, bottom);
    return labelRect;
  }

  private static int getLabelPadding(int labelSize) {
    if (isLegacyMode()) {
      return 0;
    }
    // A quarter of the label size, so 60px text gets 15px padding.
    int padding = labelSize / 4;
    return padding;
  }

  public static void drawProduceText(Context context, Canvas canvas, Rect textRect, int patternColor) {
    String text = context.getResources().getString(R.string.pay_dead_produce);
    // Text size is a thirtieth of the rect's width in whole pixels, so 900px gives 30px; a width
    // under 30 gives 0.
    int textSize = textRect.width() / 30;

    Paint paint = obtainPaint();
    paint.reset();
    // The inverted pattern color keeps the text visible against the background.
    patternColor = BitmapUtils.invertColor(patternColor);
    paint.setColor(patternColor);
    paint.setTextSize(textSize);
    paint.setTextAlign(Paint.Align.LEFT );
    // The baseline sits one text size below textRect, so the line appears just under it.
    canvas.drawText(text, textRect.left, textRect.bottom + textSize, paint);
  }

  public static void drawFooter(Context context, Canvas canvas, Rect frameRect, Rect textRect, int patternColor) {
    // The QR bitmap goes at the frame's bottom-right corner and is skipped while it is still null.
    drawBitmapBottomRight(canvas, frameRect, PaintHelper.cachedBitmap);
    drawProduceText(context, canvas, textRect, patternColor);
  }

  public static void drawLayeredBitmaps(Canvas canvas, Rect place, FrameItem item, Bitmap background, Bitmap overlay) {
    if (!BitmapUtils.isBitmapUsable(overlay) || !BitmapUtils.isBitmapUsable(background)) {
      return;
    }

    // The overlay height times the item's scale sets how far the background spreads past the place
    // on each side.
    float scale = item.getHuakaScale(place);
    int shift = (int) (overlay.getHeight() * scale);

    int testSize = item.measureHuaka(place);
    Rect source = PaintHelper.obtainRect();
    Rect target = PaintHelper.obtainSecondRect();

    // The top testSize rows of the background are stretched over the place expanded by shift on
    // all sides.
    source.set(0, 0, background.getWidth(), testSize);
    target.set(place.left - shift, place.top - shift,
        place.right + shift, place.bottom + shift);
    drawBitmapInRects(canvas, background, source, target);

    source.set(0, 0, overlay.getWidth(), overlay.getHeight());
    // The overlay fills the bottom strip of that expanded area, shift pixels tall.
    target.set(target.left, target.bottom - shift, target.right, target.bottom);
    drawBitmapInRects(canvas, overlay, source, target);
  }

  private static void drawBitmapInRects(Canvas canvas, Bitmap bitmap, Rect source, Rect target) {
    if (BitmapUtils.isBitmapUsable(bitmap)) {
      // obtainPaint does not touch either Rect, so source and target stay as set.
      canvas.drawBitmap(bitmap, source, target, obtainPaint());
    }
  }

  private static void drawBitmapBottomRight(Canvas canvas, Rect place, Bitmap bitmap) {
    // 二维码图片异步加载，尚未就绪时不绘制
    if (bitmap == null) {
      return;
    }
    int x = place.right - bitmap.getWidth();
    int y = place.bottom - bitmap.getHeight();
    drawBitmapAt(canvas, bitmap, x, y);
  }

  public static void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
    Paint paint = obtainPaint();
    drawBitmapAtWithPaint(canvas, bitmap, x, y, paint);
  }

  public static void drawBitmapWithMatrix(Canvas canvas, Bitmap bitmap, Matrix matrix) {
    Paint paint = obtainPaint();
    drawBitmapMatrixPaint(canvas, bitmap, matrix, paint);
  }

  public static void drawBitmapAtWithPaint(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
    if (!BitmapUtils.isBitmapUsable(bitmap)) {
      return;
    }
    canvas.drawBitmap(bitmap, x, y, paint);
  }

  /**
   * Returns whether anything was drawn, so callers can tell when the bitmap was not usable.
   */
  public static boolean drawBitmapMatrixPaint(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint) {
    if (!BitmapUtils.isBitmapUsable(bitmap)) {
      return false;
    }
    canvas.drawBitmap(bitmap, matrix, paint);
    return true;
  }

  public static void drawShadowTriangles(Canvas canvas, Rect photoRect, Rect outerRect) {
    Path shadowPath;
    // Draws two soft shadow wedges along the left and top edges of the photo that reach toward the
    // outer rect, the darker one first and the lighter and narrower one second.
    Paint paint = obtainPaint();
    paint.reset();
    paint.setColor(shadowAlphaStrong);
    paint.setAntiAlias(true);
    paint.setMaskFilter(blurLarge);
    shadowPath = obtainPath();
    // Slope is 1.1 times elevation rounded, so 33px gives 36; tan of 45 degrees is about 1, so the
    // top edge drops roughly that far.
    int slope = Math.round(elevation * 1.1f);
    shadowPath.moveTo(photoRect.left, photoRect.top);
    shadowPath.lineTo(photoRect.left, photoRect.bottom);
    shadowPath.lineTo(photoRect.left + slope, outerRect.bottom);
    shadowPath.lineTo(photoRect.left + slope, photoRect.top + (int) (slope * Math.tan(Math.toRadians(45))));
    shadowPath.lineTo(outerRect.right, photoRect.top + (int) (slope * Math.tan(Math.toRadians(45))));
    shadowPath.lineTo(photoRect.right, photoRect.top);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);

    paint.reset();
    paint.setColor(shadowAlphaMid);
    paint.setAntiAlias(true);
    paint.setMaskFilter(blurLarge);
    shadowPath = obtainPath();
    // The second layer is five sixths as deep, 30 in the example, with the middle alpha.
    slope = slope * 5 / 6;
    shadowPath.moveTo(photoRect.left, photoRect.top);
    shadowPath.lineTo(photoRect.left, photoRect.bottom);
    shadowPath.lineTo(photoRect.left + slope, outerRect.bottom);
    shadowPath.lineTo(photoRect.left + slope, photoRect.top + (int) (slope * Math.tan(Math.toRadians(45))));
    shadowPath.lineTo(outerRect.right, photoRect.top + (int) (slope * Math.tan(Math.toRadians(45))));
    shadowPath.lineTo(photoRect.right, photoRect.top);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);
  }

  public static void drawBevelFrame(Canvas canvas, Rect photoRect, Rect outerRect, int frameWidth, int patternColor) {
    Path shadowPath;
    Paint paint = obtainPaint();
    // Fills four trapezoids, top, right, bottom and left, between photoRect and outerRect in
    // patternColor darkened to 0.92 per channel.
    paint.reset();
    paint.setColor(patternColor);
    applyScaleColorFilter(paint, 0.92f);
    paint.setStrokeWidth(frameWidth);

    shadowPath = obtainPath();
    paint.setAntiAlias(true);
    // The 1 and 2 pixel offsets pull each trapezoid's corners inward so neighbouring pieces do not
    // overlap at the mitres.
    shadowPath.moveTo(photoRect.right - 2, photoRect.top);
    shadowPath.lineTo(outerRect.right - 1, outerRect.top);
    shadowPath.lineTo(outerRect.left + 1, outerRect.top);
    shadowPath.lineTo(photoRect.left + 2, photoRect.top);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);

    shadowPath = obtainPath();
    paint.setAntiAlias(true);
    shadowPath.moveTo(photoRect.right, photoRect.top + 2);
    shadowPath.lineTo(photoRect.right, photoRect.bottom - 2);
    shadowPath.lineTo(outerRect.right, outerRect.bottom - 1);
    shadowPath.lineTo(outerRect.right, outerRect.top + 1);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);

    shadowPath = obtainPath();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(true);
    shadowPath.moveTo(photoRect.right - 2, photoRect.bottom);
    shadowPath.lineTo(photoRect.left + 2, photoRect.bottom);
    shadowPath.lineTo(outerRect.left + 1, outerRect.bottom);
    shadowPath.lineTo(outerRect.right - 1, outerRect.bottom);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);

    shadowPath = obtainPath();
    paint.setAntiAlias(true);
    shadowPath.moveTo(photoRect.left, photoRect.top + 2);
    shadowPath.lineTo(photoRect.left, photoRect.bottom - 2);
    shadowPath.lineTo(outerRect.left, outerRect.bottom - 1);
    shadowPath.lineTo(outerRect.left, outerRect.top + 1);
    shadowPath.close();
    canvas.drawPath(shadowPath, paint);
  }

  /**
   * 绘制有阴影的框。
   *
   * @param canvas            要绘制的画布。
   * @param item              画框选项。
   * @param photoRect            图片的区域的矩形。
   * @param outerRect           外层的矩形。
   * @param frameWidth       边框的宽度。
   * @param points 区域参数数组。
   */
  public static boolean drawFrameShadow(Canvas canvas, FrameItem item,
                                        Rect photoRect, Rect outerRect, int frameWidth,
                                        int slotIndex, int[] points) {
    // needClip is not changed by any branch, so the method returns false.
    boolean needClip = false;
    Paint paint = obtainPaint();
    if (item.hasSubTypes()) {
      float scale = item.getHuakaScale(outerRect);
      // For items with sub types the shadow follows the outer rect grown by the scaled frame width
      // less borderWidth, computed within the given points.
      int shadowSize = (int) (frameWidth * scale) - borderWidth;
      Rect huakaRect = CropGeometry.expandRectWithin(outerRect, shadowSize, points);

      drawLayeredShadows(canvas, item, paint, huakaRect, 0, slotIndex,
          shadowAlphaMid, shadowAlphaStrong, shadowAlphaWeak);
    } else if (item.isDefault() || item.isCurve()) {
      drawLayeredShadows(canvas, item, paint, photoRect, borderWidth, slotIndex,
          shadowAlphaMid, shadowAlphaStrong, shadowAlphaWeak);
    } else if (item.hasResIds()) {
      drawLayeredShadows(canvas, item, paint, photoRect, borderWidth, slotIndex,
          shadowAlphaMid, shadowAlphaStrong, shadowAlphaWeak);
    }
    return needClip;
  }

  private static void drawLayeredShadows(Canvas canvas, FrameItem item, Paint paint,
                                         Rect photoRect, int adjust, int slotIndex,
                                         int mid, int strong, int weak) {
    // A zero adjust uses the rect as given; any other value shrinks it first.
    Rect target = adjust == 0 ? photoRect : CropGeometry.shrinkRect(photoRect, adjust);
    // Three passes build up the shadow: middle alpha with medium blur at 1.2 elevations and 56
    // degrees, strong alpha with small blur at elevation and 40 degrees, and weak alpha with large
    // blur at 1.2 elevations and 50 degrees.
    drawBlurredShadow(canvas, item, paint, target, mid,
        blurMedium, (int) (elevation * 1.2f), 56,
        slotIndex);
    drawBlurredShadow(canvas, item, paint, target, strong,
        blurSmall, elevation, 40, slotIndex);
    drawBlurredShadow(canvas, item, paint, target, weak,
        blurLarge, (int) (elevation * 1.2f), 50,
        slotIndex);
  }

  private static void drawBlurredShadow(Canvas canvas, FrameItem item, Paint paint,
                                        Rect photoRect, int alpha, BlurMaskFilter maskFilter,
                                        int scale, int angle, int slotIndex) {
    paint.reset();
    paint.setColor(alpha);
    applyMaskFilter(paint, maskFilter);

    // The horizontal shift is depth over the tangent of the angle; depth 33 at 40 degrees gives 33
    // / 0.839 ≈ 39, and depth 39 at 56 degrees gives about 26.
    int adjust = (int) Math.round(scale / Math.tan(Math.toRadians(angle)));
    Path shadowPath = obtainPath();
    int sheddingRight = photoRect.right + adjust;
    int sheddingBottom = photoRect.bottom + scale;
    // The polygon outlines the band below the bottom edge and right of the right edge, so the
    // shadow falls down and to the right of the rect.
    shadowPath.moveTo(photoRect.left, photoRect.bottom);
    shadowPath.lineTo(photoRect.left + adjust, photoRect.bottom + scale);
    shadowPath.lineTo(sheddingRight, sheddingBottom);
    shadowPath.lineTo(photoRect.right + adjust, photoRect.top + scale);
    shadowPath.lineTo(photoRect.right, photoRect.top);
    shadowPath.lineTo(photoRect.right, photoRect.bottom);
    shadowPath.close();

    paint.setAntiAlias(true);
    // Slots after the first and items with sub types get a small notch cut from the shadow's outer
    // corner.
    if (slotIndex > 0 || item.hasSubTypes()) {
      shadowPath.op(buildShadowPath(sheddingRight, sheddingBottom), Path.Op.DIFFERENCE);
    }
    canvas.drawPath(shadowPath, paint);
  }

  private static Path buildShadowPath(int x0, int y0) {
    sharedShadowPath.reset();
    sharedShadowPath.moveTo(x0, y0);
    sharedShadowPath.lineTo(x0, y0 - 2);
    // A thin triangle-like wedge reaching shadowOffset pixels in from the corner, with 2px sides
    // along the two edges.
    sharedShadowPath.lineTo(x0 - shadowOffset, y0 - shadowOffset);
    sharedShadowPath.lineTo(x0 - 2, y0);
    sharedShadowPath.close();
    return sharedShadowPath;
  }

  private static void applyEdgeShader(Paint paint, int fillColor, Rect bounds) {
    GradientKey current = currentGradient;
    // The gradient is rebuilt only when the bounds or fill color change; otherwise the cached one
    // is set again.
    if (current == null || !current.matches(bounds.left, bounds.top, bounds.right, bounds.bottom, fillColor)) {
      int shadowColor = BitmapUtils.adjustColorBrightness(fillColor, 0.6f);
      int highlightColor = BitmapUtils.lightenColor(fillColor, 0.5f);
      currentGradient = new GradientKey(bounds.left, bounds.top, bounds.right, bounds.bottom, shadowColor, highlightColor, fillColor);
    }
    paint.setShader(currentGradient);
  }

  private static void applyMaskFilter(Paint paint, BlurMaskFilter maskFilter) {
    // Skips missing filters, which happens when the static setup threw before building them.
    if (paint != null && maskFilter != null) {
      paint.setMaskFilter(maskFilter);
    }
  }

  private static void drawDecorations(Canvas canvas, Rect target, Rect bounds, int mode) {
    // The order matters: the outline goes first, then the outside is dimmed, then the dots or
    // guides go on top.
    drawDashedRect(canvas, target);
    drawDimmedOutside(canvas, target, bounds);
    // Without the move flag the corners get handle dots; while moving, guide lines show when the
    // target is centered.
    if (!CropGeometry.hasMoveFlag(mode)) {
      drawCornerDots(canvas, target);
    } else {
      drawGuidesIfAligned(canvas, bounds, target);
    }
  }

  private static void drawCornerDots(Canvas canvas, Rect target) {
    Paint paint = obtainPaint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(guideColor);
    float radiusPx = dotRadius;
    // Dots are filled circles of dotRadius centered on each corner of the target.
    canvas.drawCircle(target.right, target.bottom, radiusPx, paint);
    canvas.drawCircle(target.right, target.top, radiusPx, paint);
    canvas.drawCircle(target.left, target.top, radiusPx, paint);
    canvas.drawCircle(target.left, target.bottom, radiusPx, paint);
  }

  private static void drawVerticalGuides(Canvas canvas, Rect target, Rect bounds) {
    Paint paint = obtainGuidePaint();
    canvas.drawLine(target.centerX(), 0, target.centerX(), bounds.top, paint);
    canvas.drawLine(target.centerX(), bounds.bottom, target.centerX(), target.bottom,
        paint);
  }

  private static void drawHorizontalGuides(Canvas canvas, Rect target, Rect bounds) {
    Paint paint = obtainGuidePaint();
    canvas.drawLine(0, target.centerY(), bounds.left, target.centerY(), paint);
    canvas.drawLine(bounds.right, target.centerY(), target.right, target.centerY(),
        paint);
  }

  private static Paint obtainGuidePaint() {
    Paint paint = obtainPaint();
    paint.setColor(guideColor);
    paint.setStrokeWidth(guideWidth);
    return paint;
  }

  private static void drawDashedRect(Canvas canvas, Rect target) {
    Paint paint = obtainPaint();
    paint.setColor(guideColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(dashWidth);
    paint.setPathEffect(dashEffect);
    canvas.drawRect(target, paint);
  }

  private static void drawDimmedOutside(Canvas canvas, Rect target, Rect bounds) {
    Paint paint = obtainPaint();
    paint.setStyle(Paint.Style.FILL);
    // The clip is saved and restored so the DIFFERENCE clip, which leaves target undimmed, does
    // not carry over to later draws.
    canvas.save();
    // highlightAlpha holds a full ARGB color, so 0 dims nothing.
    paint.setColor(highlightAlpha);
    canvas.clipRect(target, Region.Op.DIFFERENCE);
    canvas.drawRect(bounds, paint);
    canvas.restore();
  }

  public static void drawGuidesIfAligned(Canvas canvas, Rect bounds, Rect target) {
    int threshold = SocialDimens.cornerDp;
    // The arguments go in as (bounds, target), so guides run along bounds' center line, from x 0
    // to target's near edge and from target's far edge to bounds' far edge.
    if (Math.abs(bounds.centerY() - target.centerY()) < threshold) {
      drawHorizontalGuides(canvas, bounds, target);
    }
    if (Math.abs(bounds.centerX() - target.centerX()) < threshold) {
      drawVerticalGuides(canvas, bounds, target);
    }
  }

  public static void drawSnapTarget(Canvas canvas, Rect restrictRect, Rect boundsA, Rect boundsB, int mode) {
    if (CropGeometry.isCropAction(mode)) {
      Rect target = obtainRect();
      // Mode 64 or any edge flag outlines boundsA, otherwise boundsB; the choice is copied into
      // the shared Rect.
      target.set(isHighlightType(mode) ? boundsA : boundsB);
      drawDecorations(canvas, target, restrictRect, mode);
    }
  }

  private static boolean isHighlightType(int mode) {
    return 64 == mode || CropGeometry.hasEdgeFlags(mode);
  }

  public static ValueAnimator createArgbAnimator(int from, int to, long durationMillis) {
    // ArgbEvaluator blends each channel separately, so the animator's values are colors.
    return ValueAnimator.ofObject(new ArgbEvaluator(), from, to).setDuration(durationMillis);
  }

  public static ValueAnimator animateColor(int from, int to) {
    ValueAnimator animation = createArgbAnimator(from, to, AnimationConfig.colorDuration());
    // Started right away; the values are not applied here, so callers need an update listener to
    // use them.
    animation.start();
    return animation;
  }

  public static void setHighlightAlpha(int alpha) {
    highlightAlpha = alpha;
  }

  public static ValueAnimator fadeOutAnimator() {
    // animateColor has already started the animator; the duration is replaced with the fade
    // duration and start is called again.
    ValueAnimator animator = animateColor(highlightAlpha, 0);
    animator.setDuration(AnimationConfig.fadeDuration());
    animator.start();
    return animator;
  }

  public static ValueAnimator fadeInAnimator() {
    // Fades in from transparent to shadowColor, a black at about 60% alpha.
    ValueAnimator animator = animateColor(0, shadowColor);
    animator.setDuration(AnimationConfig.fadeDuration());
    animator.start();
    return animator;
  }

  public static void drawSignature(Canvas canvas, SignatureChecker stamp, StampParams model) {
    // Needs a stamp, a visible model and non-empty text; otherwise nothing is drawn.
    if (stamp == null || model == null || !model.visible || TextUtils.isEmpty(model.text)) {
      return;
    }
    // The stamp is drawn from the model first, and the stamp's bitmap is then placed at the
    // model's x and y.
    SignatureChecker.drawStamp(canvas, model);
    Bitmap bitmap = stamp.getBitmap(model);
    PaintHelper.drawBitmapAt(canvas, bitmap, model.x, model.y);
  }

  public static boolean isHiddenItem(Context context, TransitionImageDrawable patty) {
    // An item is hidden when it is empty or its file is not under the scene directory.
    return isEmptyItem(patty) || !isInAppDir(context, patty);
  }

  public static boolean isInAppDir(Context context, TransitionImageDrawable patty) {
    String name = getItemName(patty);
    return isPathInAppDir(context, name);
  }

  public static boolean isPathInAppDir(Context context, String itemName) {
    if (TextUtils.isEmpty(itemName)) {
      return false;
    }
    File frameTempDir = UiUtils.getSceneDir(context);
    // This is a plain prefix test on the scene directory's absolute path; an empty name is ruled
    // out above.
    return itemName.startsWith(frameTempDir.getAbsolutePath());
  }

  public static String getPatternName(ColorPattern pattern) {
    return pattern != null ? pattern.key : "";
  }

  public static String getItemName(TransitionImageDrawable patty) {
    if (patty == null) {
      return "";
    }
    String path = patty.getPath();
    // A missing path becomes an empty string, so isPathInAppDir treats it as not under the scene
    // directory.
    return path == null ? "" : path;
  }
}
