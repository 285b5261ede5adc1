/*
 * Draws a bitmap texture as a curled page by warping it through a 40x7 cell mesh with
 * drawBitmapMesh. A transition feeds progress through update and setProgress, which set targetX. A
 * Handler loop started by start() eases currentX toward targetX every 20 ms and redraws. onDraw
 * bends each row by the gap between the two values, so rows far from targetY lag behind. Shading
 * comes from per-vertex grey colors when SDK is 18 or above, otherwise from a gradient shadow
 * bitmap drawn over the same mesh; stop() ends the loop and can recycle the texture.
 */
package com.privetra.fui.widget.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

/**
 * page curl view.
 */
public class PageCurlView extends View implements TransitionTarget {
  private Bitmap texture, shadow;
  private Shader shader;
  private int textureWidth, textureHeight;
  /**
   * targetX and targetY are the point set through setTarget, and currentX trails targetX; their
   * difference is what makes distant rows lag in onDraw.
   */
  private int targetX, targetY, currentX;
  private int maxAlpha = 255;
  /**
   * The mesh has (40+1) x (7+1) = 328 vertices; the arrays sized in the constructor assume these
   * counts never change afterwards.
   */
  private int meshColumns = 40;
  private int meshRows = 7;
  // 1: curls from the right, 2: curls from the left
  private int direction = 2;
  private float[] meshVerts;
  private int[] meshColors;

  private Handler handler = new Handler();
  private Runnable frameUpdater = new Runnable() {
    @Override
    public void run() {
      // Each frame closes 30% of the remaining gap, with the int compound assignment truncating:
      // from 0 toward 100 gives 30, then 51, then 65. The loop reposts itself until stop removes
      // it.
      currentX += (targetX - currentX) * 0.3f;
      handler.postDelayed(this, 20);
      invalidate();
    }
  };
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Decides between per-vertex colors (SDK 18 and above) and the shadow bitmap path in onDraw.
   */
  private boolean supportsAlphaMesh = Build.VERSION.SDK_INT >= 18;
  private AccelerateInterpolator interpolator = new AccelerateInterpolator();

  public PageCurlView(Context context) {
    this(context, null);
  }

  public PageCurlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageCurlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    meshVerts = new float[(meshColumns + 1) * (meshRows + 1) * 2];
    meshColors = new int[(meshColumns + 1) * (meshRows + 1)];
    // The texture is still null here, so this returns early; the shadow is first built from
    // setTexture.
    buildShadow();
  }

  private void buildShadow() {
    if (supportsAlphaMesh || null == texture) {
      return;
    }
    shadow = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas shadowCanvas = new Canvas(shadow);
    // The width is integer-divided by meshColumns first. For a 400 px texture: 10 * 6.28 = 62.8
    // px, samples = 6, which is bumped to odd 7.
    float penumbraWidth = texture.getWidth() / meshColumns * 6.28f;
    int samples = (int) (penumbraWidth / (texture.getWidth() / meshColumns));
    if (samples % 2 == 0) {
      samples++;
    }
    // Fractional part of width / penumbraWidth, scaled back to pixels, plus half a penumbra: for
    // 400 px that is about 0.369 * 62.8 + 31.4 ≈ 54.6.
    float offset =
        (float) ((texture.getWidth() / penumbraWidth - Math.floor(texture.getWidth()
            / penumbraWidth)) * penumbraWidth)
            + penumbraWidth / 2;
    int[] colors = new int[samples];
    float[] stops = new float[samples];
    float step = 1f / (float) samples;
    int center = (int) Math.floor(samples * 0.5f);
    // With 7 samples, center = 3 and div = 255 / 2 = 127. The loop fills indices 0..6 with c =
    // 0,1,2,3,2,1,0, so alpha peaks mid-band along a sine.
    int div = maxAlpha / (center - 1);
    for (int i = -center; i < center + 1; i++) {
      int index = i + center;
      int c = center - Math.abs(i);
      int alpha = (int) (div * Math.sin(c / (float) samples * 3.14f));
      // Only the alpha byte is set, so every stop is black of varying opacity.
      int color = alpha << 24;
      colors[index] = color;
      stops[index] = index * step;
    }
    // REPEAT tiles the band across the whole bitmap width.
    shader = new LinearGradient(offset, 0, offset + penumbraWidth, 0, colors, stops, Shader.TileMode.REPEAT);
    paint.setShader(shader);
    shadowCanvas.drawRect(0, 0, texture.getWidth(), texture.getHeight(), paint);
    paint.setShader(null);
  }

  public void setTexture(Bitmap texture) {
    // The old texture goes to recycleBitmap before being replaced. The shadow is built only while
    // shadow is still null, so later textures keep the first shadow.
    BitmapUtils.recycleBitmap(this.texture);
    this.texture = texture;
    if (null == shadow) {
      buildShadow();
    }
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!BitmapUtils.isBitmapUsable(texture)) {
      return;
    }
    textureWidth = texture.getWidth();
    textureHeight = texture.getHeight();
    // The view takes the texture's size regardless of the measure specs; onDraw relies on these
    // cached dimensions.
    setMeasuredDimension(textureWidth, textureHeight);
  }

  /**
   * Sets the point the page curls toward.
   */
  public void setTarget(int x, int y) {
    // In left-curl mode an x below 2 is dropped and the previous target stays.
    if (direction == 2 && x < 2) {
      return;
    }
    targetX = x;
    targetY = y;
    invalidate();
  }

  /**
   * @param progress [0,1]
   */
  public void setProgress(float progress) {
    // Uses the measured width, so it is 0 before the first measure. For width 1000 and progress
    // 0.25, direction 1 targets 250 and direction 2 targets 750; direction 2 ignores progress
    // above 0.99.
    int viewWidth = getMeasuredWidth();
    if (direction == 1) {
      setTarget((int) (viewWidth * progress), 0);
    } else {
      if (progress > 0.99) {
        return;
      }
      setTarget((int) (viewWidth - viewWidth * progress), 0);
    }
  }

  public void setDirection(int direction) {
    this.direction = direction;
    if (2 == direction) {
      // Both values jump to the screen width together, so the page starts flat with no easing from
      // 0.
      currentX = targetX = UiUtils.screenWidth;
    }
    invalidate();
  }


  @Override
  public void onDraw(Canvas canvas) {
    if (!BitmapUtils.isBitmapUsable(texture)) {
      return;
    }
    // For targetX 250 of 1000 in direction 1, progression becomes 0.75 and th = 45 px of bend
    // amplitude.
    float progression = (float) targetX / (float) textureWidth;
    if (1 == direction) {
      progression = 1 - progression;
    }
    float maxAngle = 60f;
    float th = maxAngle * progression;
    int shadowColor = 0;
    int alpha;
    int index = 0;
    for (int row = 0; row <= meshRows; row++) {
      float py = textureHeight / meshRows * row;
      // my is the larger distance from targetY to the top or bottom, so p stays within [0,1].
      float my = targetY > textureHeight - targetY ? targetY : textureHeight - targetY;
      float p = Math.abs(py - targetY) / my;
      float v = interpolator.getInterpolation(p);
      // AccelerateInterpolator squares p by default, so rows near targetY follow targetX almost at
      // once while far rows lag by up to the full targetX - currentX gap.
      float offsetX = (targetX - currentX) * v;
      float rowWidth = (float) textureWidth / (float) meshColumns;
      for (int column = 0; column <= meshColumns; column++) {
        // k is the fraction of width the page still spans on this row.
        float k = (targetX - offsetX) / textureWidth;
        if (direction == 1) {
          meshVerts[index * 2] = column * rowWidth * k;
        } else if (direction == 2) {
          // The right edge stays fixed at textureWidth and column 0 moves to k * width. For width
          // 1000 and k = 0.5 (cell 25 px), columns 0, 20 and 40 land at 500, 750 and 1000.
          meshVerts[index * 2] = column * rowWidth + (meshColumns - column) * rowWidth * k;
        }
        // sin ranges over [-1,1], so y lies between textureHeight - 2*th and textureHeight. Column
        // * 0.5 radians gives a wave about 12.6 columns long.
        float y = textureHeight - (th + th * (float) Math.sin((column * 0.5f) - Math.PI));
        float py2 = (y / (float) meshRows) * (float) row;
        // Rows are scaled into height y, and half of the lost height is added so the strip stays
        // vertically centred.
        meshVerts[index * 2 + 1] = py2 + (textureHeight - y) / 2f;


        // Darkness grows with squeeze: a loss of 45 px gives alpha 165.
        alpha = 255 - (int) (textureHeight - y) * 2;

        if (alpha < 255) {
          // This is overwritten per vertex, so only the last vertex with alpha below 255 decides
          // the shadow alpha. Alpha 165 gives (90 / 120 * 255) truncated to 191, times 4 = 764,
          // later clamped to 255.
          shadowColor = (int) (((255 - alpha) / 120f * maxAlpha)) * 4;
        }

        if (supportsAlphaMesh) {
          if (alpha < 0) {
            alpha = 0;
          }
          if (alpha > 255) {
            alpha = 255;
          }
          // Opaque grey with rgb equal to alpha; drawBitmapMesh multiplies vertex colors into the
          // texture, darkening squeezed areas.
          int color = 0xff000000;
          color |= (alpha << 16);
          color |= (alpha << 8);
          color |= alpha;
          meshColors[index] = color;
        }
        index++;
      }
    }
    canvas.drawBitmapMesh(texture, meshColumns, meshRows, meshVerts, 0, meshColors, 0, null);
    // The shadow bitmap is drawn over the same mesh so it bends with the page.
    if (!supportsAlphaMesh) {
      if (shadowColor > 255) {
        shadowColor = 255;
      }
      if (shadowColor < 0) {
        shadowColor = 0;
      }
      paint.setAlpha(shadowColor);
      canvas.drawBitmapMesh(shadow, meshColumns, meshRows, meshVerts, 0, null, 0, paint);
      paint.setAlpha(255);
    }
  }

  @Override
  public void update(long timeMs, float percent) {
    // The time argument is ignored; only percent drives the target.
    setProgress(percent);
  }

  @Override
  public void start() {
    // Starts the easing loop.
    handler.post(frameUpdater);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void stop(boolean bitmapRecycle) {
    // Stops the easing loop; the texture is recycled only when asked.
    handler.removeCallbacks(frameUpdater);
    if (bitmapRecycle) {
      BitmapUtils.recycleBitmap(texture);
    }
  }
}
