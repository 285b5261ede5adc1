/*
 * Shows an integer count in a TextSwitcher whose child TextViews are built by a factory from
 * styled attributes. setCount replaces the shown text without animation. changeCount animates the
 * new number in, with the direction chosen by the caller, and does nothing when the value is
 * already displayed.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

public class CountTextSwitcher extends TextSwitcher {
  public CountTextSwitcher(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public CountTextSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  /**
   * Color, text size and height are read from the SwitchTextView styleable by index, defaulting to
   * the status_icon color, 14 and s_control_size; the one-argument constructor passes null attrs
   * and so gets only these defaults.
   */
  private void initAttributes(final Context context, final AttributeSet attrs) {
    final int xPadding = UiUtils.dpToPxInt(4);

    final TypedArray a = getContext().getTheme().obtainStyledAttributes(
      attrs,
      R.styleable.SwitchTextView,
      0, 0);
    final int textColor = a.getColor(0, getResources().getColor(R.color.status_icon));
    final int textSize = a.getInteger(2, 14);
    final int dimens = a.getDimensionPixelSize(1, UiUtils.getDimenPixels(R.dimen.s_control_size));
    a.recycle();

    // The switcher calls this factory for each child it creates, so both children share the same
    // values; top and bottom padding are copied from the switcher when each child is built.
    setFactory(() -> CountTextSwitcher.this.createCounterView(context, dimens, textSize, textColor, xPadding));
  }

  private View createCounterView(final Context context, final int height, final int textSize,
                                 final int textColor, final int xPadding) {
    TextView result = new TextView(context);
    result.setTag(R.id.track_ignore_tag, Boolean.TRUE);
    result.setHeight(height);
    result.setGravity(Gravity.CENTER);
    // The int overload of setTextSize interprets the value as sp.
    result.setTextSize(textSize);
    result.setTextColor(textColor);
    result.setPadding(xPadding, getPaddingTop(), xPadding, getPaddingBottom());
    return result;
  }

  public void setCount(int count) {
    setCurrentText(String.valueOf(count));
  }

  /**
   * The new text is compared with the current view's text, so calling with 5 while "5" is shown
   * returns without animating. Animations are set on every call because the direction may differ:
   * goingUp picks the plain resource pair, otherwise the pair whose names end in an underscore.
   */
  public void changeCount(int count, boolean goingUp) {
    final String text = String.valueOf(count);
    final CharSequence currentText = ((TextView) getCurrentView()).getText();
    if (text.equals(currentText)) {
      return;
    }
    setInAnimation(getContext(), goingUp ? R.anim.social_slide_in_likes_counter : R.anim.social_slide_in_likes_counter_);
    setOutAnimation(getContext(), goingUp ? R.anim.social_slide_out_likes_counter : R.anim.social_slide_out_likes_counter_);
    setText(text);
  }
}
