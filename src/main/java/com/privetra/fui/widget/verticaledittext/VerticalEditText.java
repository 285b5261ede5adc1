/*
 * In vertical mode this edit text keeps one character per line by rewriting its own text after
 * each edit. afterTextChanged either re-splits the whole text with a break after every character
 * or, when the text is shorter than after the last rewrite, handles a deletion using the flag
 * beforeTextChanged recorded. Each programmatic setText is wrapped in removing and re-adding this
 * object as watcher, so the rewrite does not trigger itself. It also cycles a text size scale,
 * holds a PathTypeface whose offsets position a background rectangle, and lets a callback hear
 * edits and intercept touches.
 */
package com.privetra.fui.widget.verticaledittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.privetra.fui.R;
import com.privetra.fui.bz.signature.StampParams;
import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceOffset;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;

import java.lang.reflect.Field;

public class VerticalEditText extends AppCompatEditText implements TextWatcher {

  private static final int insetPx = UiUtils.dpToPxInt(3);
  @Nullable private VerticalEditCallback callback;
  private char lineBreak = '\n';
  private boolean newlineRemoved;
  /**
   * Length of the text after the last rewrite. MIN_VALUE means no rewrite has happened yet, so the
   * first edit is never taken as a shrink.
   */
  private int lastLength = Integer.MIN_VALUE;
  public final float baseTextSize = 20f;
  private TypefaceStore typefaceSource = new TypefaceStore(3);
  private PathTypeface typeface;
  private boolean vertical = true;
  private boolean needDrawBg;
  private float sizeScale = 1f;
  private int scaleStep = 2;
  private boolean scaleGrowing = true;
  private int bgColor = UiUtils.makeGray(255);
  /**
   * Scratch rectangle reused by every background computation.
   */
  private final Rect visibleRect = new Rect();

  public VerticalEditText(Context context) {
    super(context);
    initView();
  }

  public VerticalEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public VerticalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public void setCallback(@Nullable VerticalEditCallback callback) {
    this.callback = callback;
  }

  /**
   * Widens the horizontal padding by 1dp on each side and applies the initial size of 20 times a
   * scale of 1.
   */
  private void initView() {
    setPadding(getPaddingLeft() + UiUtils.dpToPxInt(1), getPaddingTop(),
        getPaddingRight() + UiUtils.dpToPxInt(1), getPaddingBottom());
    setCursorColor(this);
    addTextChangedListener(this);
    updateTextSize();
  }

  /**
   * Writes a private TextView field through reflection, and any failure is silently ignored.
   */
  private void setCursorColor(@NonNull EditText view) {
    try {
      // Get the cursor resource id
      Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
      field.setAccessible(true);
      field.set(view, R.drawable.edit_text_cursor_selector);
    } catch (Exception ignored) {
    }
  }

  /**
   * Records whether the character at the edit start is a line break. When start is 0, the flag
   * keeps its value from the previous edit.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (s != null && s.length() > start) {
      if (start > 0) {
        newlineRemoved = s.toString().charAt(start) == lineBreak;
      }
    }
  }

  /**
   * Newlines are stripped and the text trimmed before switching. The method returns 1 for vertical
   * and 2 for horizontal.
   */
  public int toggleVertical() {
    String text = getEditableText().toString().replace("\n", "").trim();
    vertical = !vertical;
    if (vertical) {
      StringBuilder sb = new StringBuilder();
      int sel = getSelectionStart();
      rebuildWithLineBreaks(text.toCharArray(), sb, sel);
    } else {
      removeTextChangedListener(this);
      setText(text);
      addTextChangedListener(this);
    }
    return vertical ? 1 : 2;
  }

  public boolean isVertical() {
    return vertical;
  }

  /**
   * Horizontal text is passed through unchanged, and only the callback is notified.
   */
  @Override
  public void afterTextChanged(Editable s) {
    if (!vertical) {
      notifyCallback();
      return;
    }
    char[] source = s.toString().toCharArray();
    final StringBuilder sb = new StringBuilder();
    final int sel = getSelectionStart();
    // A length that has shrunk since the last rebuild is treated as a deletion. Otherwise the
    // whole text is re-split.
    if (s.toString().length() < lastLength) {
      handleTextShrink(source, sb, sel);
    } else {
      rebuildWithLineBreaks(source, sb, sel);
    }
    notifyCallback();
  }

  private void notifyCallback() {
    if (callback != null) {
      callback.onTextEdited();
    }
  }

  /**
   * Appends a break after each character and keeps a newline only when it follows another newline
   * or opens the text. For example, "ab" with cursor 2 and no earlier rewrite becomes "a\nb". Then
   * delta is 3, halfD is 1 and the cursor lands at 3. A high surrogate recognised by isEmojiAt
   * gets no break, so the break follows its low surrogate and the pair stays on one line.
   */
  private void rebuildWithLineBreaks(char[] source, StringBuilder sb, int sel) {
    if (source.length < 1) {
      return;
    }
    boolean lastLineBreak = source[0] == lineBreak;
    boolean lastChar = source[source.length - 1] == lineBreak;
    boolean char1 = sel <= source.length - 1 && source[sel] != lineBreak;
    boolean char2 = sel >= 1 && sel <= source.length - 1 && source[sel - 1] == lineBreak;
    int i = 0;
    for (char c : source) {
      boolean toEnter = isEmojiAt(c, i, source);
      i++;
      if (c != lineBreak) {
        if (toEnter) {
          sb.append(c);
        } else {
          sb.append(c).append(lineBreak);
        }
        lastLineBreak = false;
      } else {
        if (lastLineBreak) {
          sb.append(lineBreak);
        }
        lastLineBreak = true;
      }
    }
    // The break added after the final character is dropped unless the source already ended with a
    // break.
    if (!lastChar) {
      sb.deleteCharAt(sb.length() - 1);
    }
    removeTextChangedListener(this);
    setText(sb.toString());
    addTextChangedListener(this);

    // Half the growth is added to the cursor because each new character brings a break with it.
    // Typing "c" at the end of "a\nb" gives "a\nb\nc", so delta is 2 and the cursor moves from 4
    // to 5.
    int delta = sb.length() - (lastLength == Integer.MIN_VALUE ? 0 : lastLength);
    int halfD = delta / 2;
    if (char1 && !char2) {
      halfD--;
    }
    setSelectionCatchException(sel + halfD);
    lastLength = sb.length();
  }

  /**
   * With the cursor at 0 nothing is rewritten, and only the length is recorded.
   */
  private void handleTextShrink(char[] source, StringBuilder sb, int sel) {
    if (sel > 0) {
      removeLineBreakAt(source, sb, sel);
      lastLength = sb.length();
    } else {
      lastLength = source.length;
    }
  }

  /**
   * Drops the character just before the cursor unless a deleted break is paired with a kept break
   * or a final character. For example, backspacing the break in "a\nb" leaves "ab" with the cursor
   * at 1. The 'a' at index 0 is then dropped, giving "b", and needDecrease clamps the cursor to 1.
   */
  private void removeLineBreakAt(char[] src, StringBuilder sb, int sel) {
    boolean keepCursor = false;
    int i = 0;
    sel--;
    boolean needDecrease = sel + 1 <= src.length - 1 && src[sel + 1] != lineBreak;
    for (char c : src) {
      if (i == sel) {
        if (newlineRemoved) {
          if (src[sel] != lineBreak) {
            if (sel < src.length - 1) {
              // a character that is followed by more text is dropped
              char next = src[sel + 1];
            } else {
              sb.append(src[sel]);
              keepCursor = true;
            }
          } else {
            sb.append(src[sel]);
            keepCursor = true;
          }
        }
      } else {
        sb.append(c);
      }
      i++;
    }
    removeTextChangedListener(this);
    setText(sb.toString());
    addTextChangedListener(this);

    // A kept character moves the cursor back past it. Otherwise the cursor steps left only when a
    // non-break character follows, and it never goes below 1.
    if (!keepCursor) {
      if (needDecrease) {
        if (sel < 1) {
          sel = 1;
        }
        else {
          sel--;
        }
      }
    }
    else {
      sel++;
    }
    setSelectionCatchException(sel);
  }

  /**
   * A computed position beyond the new text throws IndexOutOfBoundsException from setSelection,
   * which is swallowed here.
   */
  private void setSelectionCatchException(int sel) {
    try {
      setSelection(sel);
    } catch (IndexOutOfBoundsException ignored) {
    }
  }

  public void setTextColorRedraw(int color) {
    setTextColor(color);
    invalidate();
  }

  /**
   * Returns a new PathTypeface built from the current one, or null when none is set.
   */
  public PathTypeface getPathTypeface() {
    return isNullTypeface() ? null : new PathTypeface(typeface);
  }

  private boolean isNullTypeface() {
    return typeface == null;
  }

  public TypefaceOffset getTypefaceOffset() {
    return isNullTypeface() ? null : typeface.offset;
  }

  public float getSizeScale() {
    return sizeScale;
  }

  /**
   * scaleStep starts at 2 and bounces between 0 and 3, giving the sequence 1.2, 1.5, 1.2, 1.0,
   * 0.8, 1.0, 1.2 and so on. The direction flips at steps 3 and 0.
   */
  public float cycleSizeScale() {
    float scale;
    if (scaleStep == 0) {
      scale = 0.8f;
      scaleGrowing = true;
    } else if (scaleStep == 2) {
      scale = 1.2f;
    } else if (scaleStep == 3) {
      scale = 1.5f;
      scaleGrowing = false;
    } else {
      scale = 1f;
    }
    setSizeScale(scale);
    if (scaleGrowing) {
      scaleStep++;
    } else {
      scaleStep--;
    }
    return scale;
  }

  public void setSizeScale(float scale) {
    sizeScale = scale;
    updateTextSize();
  }

  /**
   * setTextSize takes the scaled value in sp while getTextSize reports pixels, so both readings
   * compare pixels. The view is invalidated only when the size really changed.
   */
  public boolean updateTextSize() {
    float prevSize = getTextSize();
    setTextSize(sizeScale * baseTextSize);
    boolean updated = !MathUtils.isNearlyEqual(prevSize, getTextSize());
    if (updated) {
      invalidate();
    }
    return updated;
  }

  public String getTypefaceName() {
    if (isNullTypeface()) {
      return "";
    } else {
      return typeface.getShortPath();
    }
  }

  /**
   * A null typeface is ignored and the current one is kept.
   */
  public PathTypeface setPathTypeface(PathTypeface type) {
    if (type == null) {
      return null;
    }
    typeface = type;
    setTypeface(UiUtils.loadTypeface(getContext(), type));
    invalidate();
    return type;
  }

  /**
   * If the store yields null, the previous typeface stays and is returned.
   */
  public PathTypeface applyDefaultTypeface() {
    setPathTypeface(typefaceSource.next());
    return typeface;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  public boolean isNeedDrawBg() {
    return needDrawBg;
  }

  public void setNeedDrawBg(boolean needDrawBg) {
    this.needDrawBg = needDrawBg;
  }

  public boolean toggleNeedDrawBg() {
    needDrawBg = !needDrawBg;
    return needDrawBg;
  }

  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
  }

  public int getBgColor() {
    return bgColor;
  }

  /**
   * The opacity field is used directly as the paint colour of the shared paint.
   */
  public static void drawSignature(Canvas canvas, StampParams params) {
    final Paint paint = getBGPaint();
    paint.setColor(params.opacity);
    canvas.drawRect(params.bounds, paint);
  }

  public void drawBackgroundRect(Canvas canvas) {
    final Paint paint = getBGPaint();
    paint.setColor(bgColor);
    final Rect rect = computeBgRect(this, visibleRect, paint, getText().toString().length());
    canvas.drawRect(rect, paint);
  }

  /**
   * One paint is shared by every instance and by the static drawing method, so each draw sets its
   * colour just before use.
   */
  private static Paint sharedBgPaint;

  private static Paint getBGPaint() {
    if (sharedBgPaint == null) {
      sharedBgPaint = new Paint();
      configurePaint(sharedBgPaint);
    }
    return sharedBgPaint;
  }

  /**
   * Copies the result because computeBgRect returns the reused visibleRect, which the next call
   * overwrites.
   */
  public Rect getBgRectForBatchSavingDraw() {
    return new Rect(computeBgRect(this, visibleRect, getBGPaint(), getText().toString().length()));
  }

  /**
   * Grows the visible rectangle by insetPx on every side, or by half of it vertically in
   * horizontal mode. It then moves the rectangle into parent coordinates and shifts it by the
   * typeface offsets scaled by text size, using oneChar for single-character text. A typeface must
   * be set first, since its offset is read without a null check.
   */
  @NonNull
  private static Rect computeBgRect(VerticalEditText edit, Rect tempRect, Paint paint,
      final int length) {
    edit.getLocalVisibleRect(tempRect);
    tempRect.inset(-insetPx, edit.isVertical() ? -insetPx : -insetPx / 2);
    tempRect.offset(edit.getLeft(), edit.getTop());
    float baseline = computeBaselineOffset(paint);
    final TypefaceOffset offset = edit.getTypefaceOffset();
    float textSize = edit.getTextSize();
    float xFactor = textSize * (length == 1 ? offset.oneChar : 1f) * offset.xFactor;
    tempRect.offset((int) xFactor,
        (int) (textSize * offset.yFactor) + (int) baseline);
    return tempRect;
  }

  /**
   * Distance from the text's vertical centre to its baseline. For example, an ascent of -20 and a
   * descent of 5 give 25/2 - 5 = 7.5.
   */
  private static float computeBaselineOffset(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    return (fm.descent - fm.ascent) / 2f - fm.descent;
  }

  private static void configurePaint(Paint paint) {
    paint.setTextAlign(Paint.Align.CENTER);
    float sd = UiUtils.dpToPxInt(1);
    paint.setShadowLayer(sd, sd, sd, Color.DKGRAY);
  }

  /**
   * A callback returning true consumes the touch before the edit text sees it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (callback != null) {
      if (callback.onEditTouch(event)) {
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  private boolean isEmojiAt(int c, int i, char[] source) {
    // 55358, 55357 and 55356 are high surrogates. The expression combines one with the next char
    // into a supplementary code point.
    return (c == 55358 || c == 55357 || c == 55356) && i + 1 < source.length && isEmojiCodePoint(
        65536 + (c << 10 & 1047552) + (source[(i + 1)] & 1023));
  }

  /**
   * detachWatcher and attachWatcher let callers change the text without re-splitting, and the two
   * calls must be paired.
   */
  public void detachWatcher() {
    removeTextChangedListener(this);
  }

  public void attachWatcher() {
    addTextChangedListener(this);
  }

  /**
   * Returns true when the code point falls in one of five fixed ranges.
   */
  private boolean isEmojiCodePoint(int cp) {
    return (cp >= 127462 && cp <= 127487)
        || (cp >= 127744 && cp <= 128511)
        || (cp >= 128512 && cp <= 128591)
        || (cp >= 128640 && cp <= 128767)
        || (cp >= 129280 && cp <= 129535);
  }
}
