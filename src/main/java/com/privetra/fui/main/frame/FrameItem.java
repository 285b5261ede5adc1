/*
 * Describes one picture frame by its integer type code, and loads, serves and recycles the bitmaps
 * used to draw it. The variant field decides which resources apply: the two basic constructors
 * leave it at 0, and the others set it to 2, 4, 8 or 16. hasResIds, hasSubTypes and isSingleBitmap
 * gate loadNinePatch, loadHuakaBitmaps and loadBaseBitmap on that field; each loader returns its
 * variant code on success and 0 when the variant does not fit. The name-taking constructors
 * resolve resourceName by reflecting over Type, and loadBlur uses that name as a file prefix.
 * applyMask caches a masked copy keyed by the source bitmap's hashCode, and release hides the item
 * and passes every held bitmap to BitmapUtils.recycleBitmap.
 */
package com.privetra.fui.main.frame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.NinePatch;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.bz.bundle.util.IndexedBitmap;
import com.privetra.fui.bz.bundle.util.ResourceEntry;
import com.privetra.fui.bz.bundle.util.SafeNinePatchDrawable;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ImageFilter;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class FrameItem
{
  /**
   * loadBlur divides the blur bitmap's height by this to get the BlurMaskFilter radius, using
   * integer division: a height of 50 gives 12. The field is static, so a change affects every item
   * loaded afterwards.
   */
  public static int blurDivisor = 4;
  private Bitmap baseBitmap;
  private Bitmap blurBitmap;
  private BlurMaskFilter blurFilter;
  private boolean curved;
  /**
   * Value 4 marks alpha blending and value 2 marks masking; setFlags changes only those two bits.
   */
  private int flags;
  private boolean hollow;
  private Bitmap secondaryBitmap;
  private float heightDp;
  /**
   * Set by applyMask. Its index holds the hashCode of the bitmap the mask was built from, and
   * becomes 0 after a reset.
   */
  private IndexedBitmap maskHolder;
  private float widthDp;
  private float marginDp;
  private SafeNinePatchDrawable ninePatch;
  private Pair<Integer, Integer> offset;
  private Bitmap primaryBitmap;
  private String resourceName;
  private int[] resIds;
  private float scale;
  /**
   * Stays -1 unless the single-bitmap constructor sets it. loadBaseBitmap decodes it as a resource
   * id, and getResIds returns it when there is no id list.
   */
  private int subIndex = -1;
  private ResourceEntry[] subTypes;
  private final int type;
  private int variant;
  /**
   * Volatile, so a write from release on one thread is visible to isVisible on another.
   */
  private volatile boolean visible = true;

  /**
   * Leaves variant and flags at 0 and resourceName null.
   */
  FrameItem(int type)
  {
    this.scale = 1.0F;
    this.type = type;
  }

  /**
   * Runs the name constructor first, which looks up resourceName and sets variant 2, then replaces
   * variant with 8. getOffset hands out the raw Pair as Pair<Integer, Integer>, so it must hold
   * Integers.
   */
  FrameItem(int type, String name, int subIndex, float scale, Pair offset)
  {
    this(type, name);
    this.subIndex = subIndex;
    this.scale = scale;
    this.offset = offset;
    this.variant = 8;
    setFlags(false, false);
  }

  /**
   * Variant 4 is the only value for which hasResIds can be true; masking is turned on.
   */
  FrameItem(int type, String name, float widthDp, float heightDp, float marginDp, int... resIds)
  {
    this(type, name);
    this.resIds = resIds;
    this.widthDp = widthDp;
    this.heightDp = heightDp;
    this.marginDp = marginDp;
    this.variant = 4;
    setFlags(false, true);
  }

  /**
   * curved and hollow only take effect through isCurved and isHollowResource, which both also
   * require hasResIds.
   */
  FrameItem(int type, boolean curved, boolean hollow, String name, float widthDp, float heightDp, float marginDp, int... resIds)
  {
    this(type, name, widthDp, heightDp, marginDp, resIds);
    this.curved = curved;
    this.hollow = hollow;
  }

  /**
   * Variant 16 is the only value for which hasSubTypes can be true.
   */
  FrameItem(int type, String name, ResourceEntry... subTypes)
  {
    this(type, name);
    this.subTypes = subTypes;
    this.variant = 16;
    setFlags(false, true);
  }

  /**
   * resourceName stays null when no Type constant has this value.
   */
  FrameItem(int type, String name)
  {
    this(type);
    this.variant = 2;
    setFlags(false, false);
    findResourceName(type);
  }

  /**
   * Variant stays 0, so hasResIds, hasSubTypes and isSingleBitmap are all false.
   */
  FrameItem(String resourceName, int type)
  {
    this(type);
    this.resourceName = resourceName;
  }
  
  FrameItem(int type, String name, boolean alphaBlended, boolean maskEnabled)
  {
    this(type, name);
    this.variant = 2;
    setFlags(alphaBlended, maskEnabled);
  }

  // Uses the name of the matching constant in Type as resource name.
  private void findResourceName(int frameType) {
    // Only int fields are compared. Field.get ignores its argument for static fields. Type's
    // values are distinct, so at most one field matches and field order does not matter.
    try {
      Field[] fields = Type.class.getDeclaredFields();
      int count = fields.length;
      for (int j = 0; ; ++j) {
        if (j >= count)
          return;
        Field field = fields[j];
        if ((!field.getType().equals(Integer.TYPE)) || (((Integer)field.get(Type.class)).intValue() != frameType))
          continue;
        this.resourceName = field.getName();
        return;
      }
    } catch (IllegalAccessException ignored) {
    }
  }

  public boolean isAlphaBlended()
  {
    return (0x4 & flags) != 0;
  }

  public boolean isMaskEnabled()
  {
    return (0x2 & flags) != 0;
  }

  /**
   * -5 is ~4 and -3 is ~2, so a false value clears only its own bit; flags 6 with (false, true)
   * becomes 2.
   */
  public void setFlags(boolean alphaBlended, boolean maskEnabled)
  {
    if (alphaBlended) {
      flags |= 4;
    }
    else {
      flags &= -5;
    }
    if (maskEnabled) {
      flags |= 2;
    }
    else {
      flags &= -3;
    }
  }

  public boolean isCurved()
  {
    return hasResIds() && curved;
  }

  public int getType()
  {
    return type;
  }

  public String getResourceName()
  {
    return resourceName;
  }

  public int getSubIndex()
  {
    return subIndex;
  }

  /**
   * Without an id list, returns a one-element array holding subIndex. hasResIds already requires a
   * non-empty list, so the result never has zero entries.
   */
  public int[] getResIds()
  {
    int[] ids;
    if (hasResIds()) {
      ids = this.resIds;
    }
    else {
      Logger.log("JoeyFui", "");
      ids = new int[1];
      ids[0] = getSubIndex();
    }
    return ids;
  }

  /**
   * The default is 13 dp converted to pixels. For sub-type items the tallest decoded bound is
   * divided by 3 and multiplied by density: a 90 px tall image at density 2 gives 60.
   */
  public int getFrameHeight(Context context)
  {
    int defaultHeight = UiUtils.dpToPxInt(13);
    if (hasSubTypes())
    {
      // Only reads the bounds of each sub type image.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      int maxHeight = 0;
      for (ResourceEntry entry : this.subTypes)
      {
        BitmapFactory.decodeResource(context.getResources(), entry.getPrimaryResId(), options);
        if (options.outHeight > 0 && options.outWidth > 0 && options.outHeight > maxHeight) {
          maxHeight = options.outHeight;
        }
      }
      if (maxHeight <= 0) {
        return defaultHeight;
      }
      return (int) (maxHeight / 3.0F * UiUtils.density);
    }
    return defaultHeight;
  }

  /**
   * Never below 1, because hasSubTypes and hasResIds both require a non-empty array;
   * hasMultipleSubTypes builds on this.
   */
  public int getSubTypeCount()
  {
    int i;
    if (hasSubTypes())
      i = this.subTypes != null ? this.subTypes.length : 1;
    else
      i = hasResIds() ? (this.resIds != null ? this.resIds.length : 1) : 1;
    return i;
  }

  public ResourceEntry getSubType(int index)
  {
    if (!hasSubTypes())
      return null;
    // An index past the end, or an item with no sub types, yields null instead of an exception.
    if (index >= this.subTypes.length) {
      Logger.log("JoeyFui", "huaka subTypeIndex out of array size.");
      return null;
    }
    return this.subTypes[index];
  }

  public float getScale()
  {
    return this.scale;
  }

  /**
   * When no offset was given, each call returns a new (0, 0) pair.
   */
  public Pair<Integer, Integer> getOffset()
  {
    if (this.offset != null)
    {
      return this.offset;
    }
    return new Pair<>(Integer.valueOf(0), Integer.valueOf(0));
  }

  public int getWidthPx()
  {
    return Math.round(UiUtils.dpToPx(this.widthDp));
  }

  public int getHeightPx()
  {
    return Math.round(UiUtils.dpToPx(this.heightDp));
  }

  public int getMarginPx()
  {
    return Math.round(UiUtils.dpToPx(this.marginDp));
  }

  public boolean isCardView()
  {
    return type == 33;
  }

  public boolean hasResIds()
  {
    return (this.variant == 4) && (this.resIds != null) && (this.resIds.length > 0);
  }

  public boolean hasSubTypes()
  {
    return (this.variant == 16) && (this.subTypes != null) && (this.subTypes.length > 0);
  }

  public boolean isSingleBitmap()
  {
    return this.variant == 8;
  }

  public boolean isDefault()
  {
    return type == 34;
  }

  public boolean isSpecial()
  {
    return isNone() || isHuaka();
  }

  /**
   * True when bit 30 (value 1073741824) of the type code is set.
   */
  public boolean isHuaka()
  {
    return hasHighFlag(type);
  }

  public boolean isNone()
  {
    return type == 40;
  }

  /**
   * Excludes curve (32) and card view (33).
   */
  public boolean isRegular()
  {
    return !isCurve() && type != 33;
  }

  public boolean isCurveOrDefault()
  {
    return isCurve() || isDefault();
  }

  public boolean isHollowResource()
  {
    return this.hollow && hasResIds();
  }

  public boolean isCurve()
  {
    return type == 32;
  }

  public boolean hasMultipleSubTypes()
  {
    return getSubTypeCount() > 1;
  }

  private boolean isWheatOrCard()
  {
    return (type == 39) || (type == 33);
  }

  /**
   * Wheat (39) and card view (33) accept any value, including null. None (40) accepts only 2 and
   * 3, and every other type rejects all values. So type 40 with 2 is true, and type 40 with 1 is
   * false.
   */
  public boolean acceptsSubType(Integer subType)
  {
    boolean accepted;
    if (subType == null)
      accepted = isWheatOrCard();
    else if ((type == 40) && ((subType.intValue() == 3) || (subType.intValue() == 2)))
      accepted = true;
    else
      accepted = isWheatOrCard();
    return accepted;
  }

  /**
   * The crop parcel's rotation field serves as the shape code, and is 0 when the parcel is null. A
   * rejected shape resets any existing mask, recycles its bitmap and returns false.
   */
  public boolean applyMask(Context context, Bitmap bitmap, CropParcel cropParcel)
  {
    boolean applied = true;
    if (!BitmapUtils.isBitmapUsable(bitmap)) {
      applied = false;
    }
    else {
      if (!acceptsSubType(Integer.valueOf(cropParcel == null ? 0 : cropParcel.rotation)))
      {
        if (this.maskHolder != null)
        {
          this.maskHolder.setIndex(0);
          BitmapUtils.recycleBitmap(this.maskHolder.getBitmap());
        }
        applied = false;
      }
      else
      {
        // Mask already built for this bitmap.
        if ((this.maskHolder != null) && (this.maskHolder.getIndex() == bitmap.hashCode())) {
          return true;
        }
        int shape;
        if (cropParcel == null) {
          shape = 0;
        } else {
          shape = cropParcel.rotation;
        }
        // Shape 0 uses the image-border mask. Any other shape gets a clip path from
        // computeMaskPath, scaled by element 0 of the result around the center in elements 1 and
        // 2.
        if (shape == 0) {
          this.maskHolder = BitmapUtils.applyImageBorder(context, bitmap);
        } else {
          Path path = new Path();
          ArrayList<PointF> points = cropParcel.points;
          ImageFilter filter = cropParcel.filter;
          float[] maskParams = computeMaskPath(shape, path, bitmap.getWidth(), bitmap.getHeight(), points, filter);
          this.maskHolder = BitmapUtils.clipToPath(bitmap, path, new PointF(maskParams[1], maskParams[2]), maskParams[0]);
        }
      }
    }
    return applied;
  }

  // Fills the path for the given shape and returns {scale, centerX, centerY}.
  public static float[] computeMaskPath(int shape, Path path, int width, int height, ArrayList<PointF> points, ImageFilter filter)
  {
    float centerX = 0.0F;
    float centerY = 0.0F;
    float scale = 1.0F;
    switch (shape)
    {
    // Unknown shapes leave the path untouched and return {1, 0, 0}.
    default:
      break;
    // The filter's path is added unchanged, centered on the bitmap at half scale, so filter must
    // be non-null for this shape.
    case 3:
      scale = 0.5F;
      centerX = width / 2.0F;
      centerY = height / 2.0F;
      path.addPath(filter.getPath());
      break;
    case 2:
      // Needs at least 3 points, and the center is their average: (0,0), (4,0) and (2,6) give
      // (2,2). With fewer points the path stays empty and the center stays at (0,0).
      if ((points != null) && (points.size() > 2))
      {
        for (PointF point : points)
        {
          centerX += point.x;
          centerY += point.y;
        }
        centerX /= points.size();
        centerY /= points.size();
        path.set(GeometryUtils.buildPolygonPath(path, points));
      }
      break;
    // Oval inscribed in the whole bitmap, centered, at scale 1.
    case 1:
      RectF ovalRect = new RectF(0.0F, 0.0F, width, height);
      path.addOval(ovalRect, Path.Direction.CW);
      centerX = width / 2.0F;
      centerY = height / 2.0F;
    }
    return new float[] { scale, centerX, centerY };
  }

  /**
   * Falls back to the caller's bitmap when no usable mask is held.
   */
  public Bitmap getMaskedBitmap(Bitmap bitmap)
  {
    if ((this.maskHolder != null) && (BitmapUtils.isBitmapUsable(this.maskHolder.getBitmap())))
      return this.maskHolder.getBitmap();
    return bitmap;
  }

  public void release()
  {
    setVisible(false);
    recycleHuaka();
    if (this.maskHolder != null)
    {
      // Resetting the index keeps the hashCode check in applyMask from matching the recycled mask.
      this.maskHolder.setIndex(0);
      BitmapUtils.recycleBitmap(this.maskHolder.getBitmap());
    }
    BitmapUtils.recycleBitmap(this.baseBitmap);
    if (this.ninePatch != null)
    {
      BitmapUtils.recycleBitmap(this.ninePatch.getSourceBitmap());
    }
    BitmapUtils.recycleBitmap(this.blurBitmap);
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public BlurMaskFilter getBlurFilter()
  {
    return this.blurFilter;
  }

  public int getBlurHeight()
  {
    if (this.blurBitmap == null)
      return 0;
    return this.blurBitmap.getHeight();
  }

  public Bitmap getBlurBitmap()
  {
    return this.blurBitmap;
  }

  /**
   * Decodes the primary and secondary images of sub-type index and returns 16. Items without sub
   * types get their held pair recycled and return 0. The index must be in range, because
   * getSubType returns null past the end.
   */
  public int loadHuakaBitmaps(Context context, int index)
  {
    boolean loaded = hasSubTypes();
    if (loaded)
    {
      this.primaryBitmap = BitmapFactory.decodeResource(context.getResources(), getSubType(index).getPrimaryResId());
      this.secondaryBitmap = BitmapFactory.decodeResource(context.getResources(), getSubType(index).getSecondaryResId());
    }
    else
    {
      recycleHuaka();
    }
    return loaded ? 16 : 0;
  }

  /**
   * Computes floor(rect height / scale + 2 × primary height), capped by the secondary bitmap's
   * height when that bitmap is usable. For a 300×200 rect and a 340×20 primary, the scale is 300 /
   * (340 − 40) = 1, giving 240. Returns 0 without sub types or a usable primary.
   */
  public int measureHuaka(Rect rect)
  {
    int i = 0;
    if ((hasSubTypes()) && (BitmapUtils.isBitmapUsable(this.primaryBitmap)))
    {
      int j = this.primaryBitmap.getHeight();
      float f = getHuakaScale(rect);
      i = (int)Math.floor(rect.height() / f + j * 2);
      if (BitmapUtils.isBitmapUsable(this.secondaryBitmap)) {
        i = Math.min(i, this.secondaryBitmap.getHeight());
      }
    }
    return i;
  }

  /**
   * Divides the rect width by the primary's width minus twice its height. Logs and returns 1 when
   * there are no sub types or no primary.
   */
  public float getHuakaScale(Rect rect)
  {
    if ((hasSubTypes()) && (this.primaryBitmap != null)) {
      float f = rect.width();
      return f / (this.primaryBitmap.getWidth() - 2 * this.primaryBitmap.getHeight());
    }
    Logger.log("JoeyFui", "getHuakaScaleFactor in-valid.");
    return 1;
  }

  private boolean recycleHuaka()
  {
    BitmapUtils.recycleBitmap(this.secondaryBitmap);
    BitmapUtils.recycleBitmap(this.primaryBitmap);
    return false;
  }

  public Bitmap getSecondaryBitmap()
  {
    return this.secondaryBitmap;
  }

  public int getPrimaryHeight()
  {
    if (!BitmapUtils.isBitmapUsable(this.primaryBitmap))
      return 0;
    return this.primaryBitmap.getHeight();
  }

  public Bitmap getPrimaryBitmap()
  {
    return this.primaryBitmap;
  }

  public SafeNinePatchDrawable getNinePatch()
  {
    return this.ninePatch;
  }

  /**
   * Only for types with bit 30 set. It decodes the first file in the raw directory whose name
   * starts with resourceName and builds an outer blur whose radius is the bitmap's height over
   * blurDivisor. It returns false with no name, no directory or an empty directory, and true once
   * the directory has files, whether or not one matched. Other types recycle any blur bitmap and
   * return false.
   */
  public boolean loadBlur(Context context)
  {
    boolean huaka = isHuaka();
    if (huaka)
    {
      if (this.resourceName == null)
      {
        return false;
      }
      File rawDir = UiUtils.getRawDir(context);
      if (!rawDir.exists())
      {
        return false;
      }
      File[] files = rawDir.listFiles();
      if ((files != null) && (files.length >= 1))
      {
        float maxHeight = UiUtils.dpToPxInt(26);
        for (File file : files)
        {
          if (!file.exists()) {
            continue;
          }
          if (!file.getName().startsWith(this.resourceName)) {
            continue;
          }
          Bitmap bitmap = BitmapCropper.decodeFile(file.getAbsolutePath(), -1);

          // The scale is 26 dp over the image height: at density 1 a 52 px image gives 0.5. Only
          // values below 1 resize, so shorter images keep their size.
          float scale = maxHeight / bitmap.getHeight();
          if (scale < 1.0F) {
            this.blurBitmap = BitmapUtils.scaleBitmapUniform(bitmap, scale);
            // The original is recycled only when scaling produced a different bitmap.
            if (bitmap != this.blurBitmap)
              BitmapUtils.recycleBitmap(bitmap);
          }
          else {
            this.blurBitmap = bitmap;
          }
          this.blurFilter = new BlurMaskFilter(this.blurBitmap.getHeight() / blurDivisor, BlurMaskFilter.Blur.OUTER);
          return true;
        }
        return true;
      }
      return false;
    }
    BitmapUtils.recycleBitmap(this.blurBitmap);
    return false;
  }

  /**
   * The decoded bitmap is wrapped only when it carries a valid nine-patch chunk. Returns 4 on
   * success, -4 when decoding fails or the chunk is missing (that bitmap is recycled), and 0
   * without an id list.
   */
  public int loadNinePatch(Context context, int index)
  {
    int i = 0;
    if (!hasResIds()) return 0;
    Bitmap bitmap = decodeFrameBitmap(context, index);
    if (!BitmapUtils.isBitmapUsable(bitmap)) {
      i = -4;
    } else {
      byte[] chunk = bitmap.getNinePatchChunk();
      if (NinePatch.isNinePatchChunk(chunk)) {
        this.ninePatch = new SafeNinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        i = 4;
      } else {
        BitmapUtils.recycleBitmap(bitmap);
        i = -4;
      }
    }
    return i;
  }

  // Falls back to the previous resource when a bitmap cannot be decoded.
  private Bitmap decodeFrameBitmap(Context context, int index)
  {
    // Recurses toward index 0: if index 2 fails it tries 1, then 0. It returns null once the index
    // goes negative.
    Bitmap bitmap = null;
    if (index < 0) return bitmap;
    Resources resources = context.getResources();
    int[] ids = getResIds();
    int i = index - 1;
    bitmap = BitmapFactory.decodeResource(resources, ids[index]);
    if (!BitmapUtils.isBitmapUsable(bitmap))
      bitmap = decodeFrameBitmap(context, i);
    return bitmap;
  }

  public int loadBaseBitmap(Context context)
  {
    boolean loaded = isSingleBitmap();
    if (loaded)
      this.baseBitmap = BitmapFactory.decodeResource(context.getResources(), getSubIndex());
    else
      BitmapUtils.recycleBitmap(this.baseBitmap);
    return loaded ? 8 : 0;
  }

  public Bitmap getBaseBitmap()
  {
    return this.baseBitmap;
  }

  /**
   * Codes 3–7, 9, 23, 25 and 50 are exactly the HUAKA_ constants in Type.
   */
  public static boolean isNinePatchType(int frameType)
  {
    switch (frameType) {
    case 5:
    case 6:
    case 7:
    case 9:
    case 23:
    case 25:
    case 3:
    case 4:
    case 50:
      return true;
    default:
      return false;
    }
  }

  public static boolean hasHighFlag(int frameType)
  {
    return (frameType & 1073741824) != 0;
  }

  /**
   * Static counterparts of isCurveOrDefault, isCurve and isCardView, for callers that hold only a
   * type code.
   */
  public static boolean isDefaultOrCurve(int frameType)
  {
    return 34 == frameType || frameType == 32;
  }

  public static boolean isCurveType(int frameType) {
    return frameType == 32;
  }

  public static boolean isCardViewType(int frameType)
  {
    return frameType == 33;
  }

  @Override
  public String toString()
  {
    return "";
  }
}
