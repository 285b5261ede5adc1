/*
 * Captures one saved edit's settings and moves their size, frame, matte and background parts
 * between objects, a colon-joined signature string and a Media. getSignature builds that string,
 * putProcessTag reads one back from an image's EXIF into an upload map and the Media, and parser
 * rebuilds a partial Saving from the Media's strings. All three keep the section order size,
 * frame, matte, background, so changing it in one place breaks the others.
 */
package com.privetra.fui.bz.bundle.saving;

import android.text.TextUtils;
import android.util.SparseArray;

import com.privetra.fui.bz.signature.SignatureTraceInfo;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.ExifUtils;

import java.io.Serializable;
import java.util.Map;

public class Saving implements Serializable {
  public boolean cropped;
  public int bitmapShape;

  public SignatureTraceInfo signature;

  public IntString savingBackground;

  public SavingFrame savingFrame;

  public IntString savingMatte;

  public SavingLabel savingLabel;

  public Indexes selectedIndex;

  public SavingSize savingSize;

  public boolean hasSticker;

  public SavingSticker currentSavingSticker;

  public SparseArray<SavingStamp> savingStamps;

  public Saving(boolean cropped,
                int bitmapShape,
                SignatureTraceInfo signature,
                IntString savingBackground,
                SavingFrame savingFrame,
                IntString savingMatte,
                SavingLabel savingLabel,
                Indexes selectedIndex,
                SavingSize savingSize,
                SavingSticker currentSavingSticker,
                boolean hasSticker,
                SparseArray<SavingStamp> savingStamps) {
    this.cropped = cropped;
    this.bitmapShape = bitmapShape;
    this.signature = signature;
    this.savingBackground = savingBackground;
    this.savingFrame = savingFrame;
    this.savingMatte = savingMatte;
    this.savingLabel = savingLabel;
    this.selectedIndex = selectedIndex;
    this.savingSize = savingSize;
    this.hasSticker = hasSticker;
    this.currentSavingSticker = currentSavingSticker;
    this.savingStamps = savingStamps;
  }

  /**
   * Used only by parser, so every field other than the four passed in keeps its default of false,
   * 0 or null.
   */
  private Saving(IntString savingBackground,
                 SavingFrame savingFrame,
                 IntString savingMatte,
                 SavingSize savingSize) {
    this.savingBackground = savingBackground;
    this.savingFrame = savingFrame;
    this.savingMatte = savingMatte;
    this.savingSize = savingSize;
  }

  public String getSignature() {
    // Each part is itself ';'-separated, so ':' separates only the four sections. All four parts
    // must be non-null, or this throws NullPointerException.
    return UiUtils.joinWithSeparator(':', savingSize.getSignature(),
        savingFrame.getSignature(), savingMatte.getSignature(),
        savingBackground.getSignature());
  }

  public static String getSignature(Media media) {
    if (media == null) {
      return "";
    } else {
      // Joins the four strings the Media already holds, in the same section order, giving the same
      // layout as getSignature without parsing anything.
      return UiUtils.joinWithSeparator(':', media.getSavingSize(),
          media.getFrame(), media.getMatte(), media.getBackground());
    }
  }

  public static void putProcessTag(String path, Map<String, String> extra, Media feed) {
    // The URL is set before the null check, so it is updated even when extra is null and nothing
    // else happens.
    feed.setUrl(path);
    if (extra == null) {
      return;
    }

    // Download paths get -10 and other paths get 0, and the value is written both to the Media
    // and, as a string, to extra.
    int pro = UiUtils.isDownloadPath(path) ? -10 : 0;
    feed.setDuration(pro);
    extra.put("x:duration", String.valueOf(pro));

    String signature = ExifUtils.getProValue(path);
    if (TextUtils.isEmpty(signature)) {
      return;
    }
    // A limit of -1 keeps empty sections, so "a:b:c:" still gives four parts. Any other count
    // leaves extra and the Media with only the URL and duration set.
    String[] pairs = signature.split(String.valueOf(':'), -1);
    if (pairs.length != 4) {
      return;
    }

    extra.put("x:sSize", pairs[0]);
    extra.put("x:frame", pairs[1]);
    extra.put("x:matte", pairs[2]);
    extra.put("x:background", pairs[3]);

    feed.setSavingSize(pairs[0]);
    feed.setFrame(pairs[1]);
    feed.setMatte(pairs[2]);
    feed.setBackground(pairs[3]);
  }

  public static Saving parser(Media media) {
    if (media == null) {
      return null;
    }

    // Each part parses on its own, so a malformed or missing string nulls only that part, and
    // callers must check each field.
    IntString savingMatte = IntString.parser(media.getMatte());
    IntString savingBackground = IntString.parser(media.getBackground());
    SavingFrame savingFrame = SavingFrame.parser(media.getFrame());
    SavingSize savingSize = SavingSize.parser(media.getSavingSize());
    return new Saving(savingBackground,savingFrame, savingMatte, savingSize);
  }

  @Override
  public String toString() {
    return "Saving{" +
        "cropped=" + cropped +
        ", bitmapShape='" + bitmapShape + '\'' +
        ", signature='" + signature + '\'' +
        ", savingBackground=" + savingBackground +
        ", savingFrame=" + savingFrame +
        ", savingMatte=" + savingMatte +
        ", savingLabel=" + savingLabel +
        ", selectedIndex=" + selectedIndex +
        ", savingSize=" + savingSize +
        ", hasSticker=" + hasSticker +
        ", currentSavingSticker=" + currentSavingSticker +
        ", savingStamps=" + savingStamps +
        '}';
  }
}
