/*
 * Single-line EditText that shows its text as a vertical column by keeping a newline after each
 * character. As a TextWatcher it records in beforeTextChanged whether a newline was being
 * replaced. In afterTextChanged it compares the new length with lastLength, the length of the last
 * formatted text. Growth is rebuilt by collapseNewlines; shrinking goes to onTextShrink and
 * reinsertNewline. Both detach the watcher around setText so the rewrite does not trigger itself,
 * and both then place the caret.
 */
package com.privetra.fui.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privetra.fui.stamp.StampConfig;
import com.privetra.fui.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.utils.FloatUtils;
import com.privetra.fui.utils.ViewUtils;

/**
 * 这个EditText有一个限制：只支持单行
 */
public class VerticalEditText extends AppCompatEditText implements TextWatcher {
    /**
     * Multiplied by StampConfig's text scale in updateTextSize.
     */
    private final float baseTextSize = 20;
    /**
     * Set in beforeTextChanged and read by reinsertNewline in the same edit.
     */
    private boolean newlineBeforeChange;
    private char newlineChar = '\n';
    private TypefaceStore typefaceHolder = new TypefaceStore(3);
    private TouchListener touchListener;
    /**
     * Sentinel for "nothing formatted yet". No length is below it, so the first edit always goes
     * through collapseNewlines, which then treats the previous length as 0.
     */
    private int lastLength = Integer.MIN_VALUE;

    public VerticalEditText(Context context) {
        super(context);
        init();
    }

    public VerticalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(this);
        setTypeface(ViewUtils.loadTypeface(getContext(), typefaceHolder.getTypefaceKey()));
        updateTextSize();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // When start is 0 or past the end, the flag keeps its value from an earlier edit.
        if (s == null || s.length() <= start || start <= 0) return;
        newlineBeforeChange = s.toString().charAt(start) == newlineChar;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) return;
        //每次输入一个字符后，在后面追加一个\n
        //所有的\n的上面不超过1个，文字再在上面组成一列

        //如果是删除，恢复一个\n
        char[] chars = s.toString().toCharArray();
        StringBuilder builder = new StringBuilder();
        // Caret position after the edit and before reformatting; both paths use it to place the
        // caret again.
        int currentPosition = getSelectionStart();
        // A length shorter than the last formatted one means a deletion, which needs a newline
        // restored rather than the text reflowed.
        if (s.toString().length() < lastLength)
            onTextShrink(chars, builder, currentPosition);
        else
            collapseNewlines(chars, builder, currentPosition);
    }

    /**
     * 将文字的多余换行都消除掉
     */
    private void collapseNewlines(char[] chars, StringBuilder builder, int currentPosition) {
        // Empty text returns without setText, and lastLength keeps its old value.
        if (chars.length < 1) return;
        boolean startWithNewline = chars[0] == newlineChar;
        boolean endWithNewline = chars[chars.length - 1] == newlineChar;
        //当前光标是否没有在第一个字或最后一个字后
        boolean fromEditingToOneChar = currentPosition <= chars.length - 1 && chars[currentPosition] != newlineChar;
        //当前光标是否在非第一、最后一个字之间。
        boolean fromEditingToMultiChar = currentPosition >= 1 && currentPosition <= chars.length - 1 && chars[currentPosition - 1] == newlineChar;
        // Each character adds its own newline, so the first newline after a character is dropped
        // and later ones are kept. For example, "ab" builds "a\nb\n", then loses the last newline
        // and becomes "a\nb"; "a\n\nb" stays "a\n\nb".
        boolean newlineBefore = startWithNewline;
        int i = 0;
        for (char c : chars) {
            // Checked before i is incremented, so i is the index of c. A qualifying high surrogate
            // gets no newline, which keeps its low surrogate right after it.
            boolean emoji = isSurrogateEmoji(c, i, chars);
            i++;
            if (c == newlineChar) {
                if (newlineBefore)
                    builder.append(newlineChar);
                newlineBefore = true;
            } else {
                if (emoji) {
                    builder.append(c);
                } else {
                    builder.append(c).append(newlineChar);
                }
                newlineBefore = false;
            }
        }
        // Removes the newline that follows the last character, unless the input itself ended with
        // a newline. The builder cannot be empty here, because the last input character is not a
        // newline.
        if (!endWithNewline) {
            builder = builder.deleteCharAt(builder.length() - 1);
        }
        removeTextChangedListener(this);
        setText(builder.toString());
        addTextChangedListener(this);
        // Each typed character adds itself plus a newline, so the caret moves by half the growth.
        // Typing "c" at the end of "a\nb" (lastLength 3) gives length 5 and caret 4 + 1 = 5. The
        // step back of 1 applies only when the caret sat before a non-newline character that had
        // no newline before it.
        setSelectionCatchException(currentPosition + (builder.length() - (lastLength == Integer.MIN_VALUE ? 0 : lastLength)) / 2 + (fromEditingToOneChar && !fromEditingToMultiChar ? -1 : 0));
        lastLength = builder.length();
    }

    private void onTextShrink(char[] chars, StringBuilder builder, int currentPosition) {
        // With the caret at 0, the text is left unformatted and only lastLength is updated to its
        // raw length.
        if (currentPosition > 0) {
            reinsertNewline(chars, builder, currentPosition);
            lastLength = builder.length();
            return;
        }
        lastLength = chars.length;
    }

    /**
     * 重新插入换行
     *
     * @param chars           原来的字符，有一个换行被删除了
     * @param builder         StringBuilder
     * @param currentPosition 光标位置
     */
    private void reinsertNewline(char[] chars, StringBuilder builder, int currentPosition) {
        // Index of the character just before the caret, the one next to the deletion.
        int selectionStart = currentPosition - 1;
        //当前光标是否没有在第一个字或最后一个字后
        boolean fromEditingToOneChar = currentPosition <= chars.length - 1 && chars[currentPosition] != newlineChar;
        boolean newlinePasted = false;
        for (int i = 0; i < chars.length; i++) {
            // Every character is copied except the one at selectionStart. That one is kept only
            // when the deleted character was a newline and this one is itself a newline or the
            // last character. For example, backspacing "b" in "a\nb" leaves "a\n"; its newline is
            // then dropped, giving "a" with the caret at 1.
            if (i != selectionStart) {
                builder.append(chars[i]);
            } else {
                //在selectionStart之前是换行，那么之后就就要换行
                if (!newlineBeforeChange) {

                } else {
                    if (chars[selectionStart] != newlineChar) {
                        if (selectionStart >= chars.length - 1) {//最后一位数
                            builder.append(chars[selectionStart]);
                            newlinePasted = true;
                        } else {
                            if (chars[selectionStart + 1] == newlineChar) {

                            } else {

                            }
                        }
                    } else {
                        builder.append(chars[selectionStart]);
                        newlinePasted = true;
                    }
                }
            }
        }
        removeTextChangedListener(this);
        setText(builder.toString());
        addTextChangedListener(this);
        int finalPosition;
        // If the character was kept, the caret goes just after it. If the caret sat before a
        // non-newline character, it steps back one more but not below 1. Otherwise it goes to
        // selectionStart.
        if (newlinePasted) {
            finalPosition = selectionStart + 1;
        } else if (fromEditingToOneChar) {
            finalPosition = selectionStart >= 1 ? selectionStart - 1 : 1;
        } else
            finalPosition = selectionStart;
        setSelectionCatchException(finalPosition);
    }

    /**
     * Out-of-range positions are swallowed, so the caret stays wherever setText left it.
     */
    private void setSelectionCatchException(int index) {

        try {
            setSelection(index);
        } catch (IndexOutOfBoundsException ex) {
            //ignore
        }
    }

    public void setColor(int color) {
        setTextColor(color);
        invalidate();
    }

    public String getTypefaceName() {
        // Short file name of the current font, e.g. "default", or "" when there is no holder.
        return typefaceHolder == null ? "" : typefaceHolder.getPathTypeface().getShortPath();
    }

    /**
     * Reads the key from the holder again; call it after the holder's font changes.
     */
    public void reloadTypeface() {
        setTypeface(ViewUtils.loadTypeface(getContext(), typefaceHolder.getTypefaceKey()));
        invalidate();
    }

    public boolean updateTextSize() {
        // setTextSize(float) takes sp while getTextSize returns px, so only the px values before
        // and after are compared. The result is true only when the size really changed, which the
        // caller can use to lay out again.
        float of = getTextSize();
        setTextSize(StampConfig.getTextScale(getContext()) * baseTextSize);
        boolean heightChanged = !FloatUtils.isEqual(of, getTextSize());
        if (heightChanged)
            invalidate();
        return heightChanged;
    }

    /**
     * 监听点击、长按等事件
     */
    public void setTouchEvent(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener gets the event first; if it returns true, the default EditText handling
        // (caret, selection) is skipped.
        if (touchListener != null && touchListener.consume(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface TouchListener {
        /**
         * @return 是否消耗了
         */
        boolean consume(MotionEvent event);
    }

    // 高代理项与后一个字符组成的码点是否为emoji
    private boolean isSurrogateEmoji(int high, int i, char[] chars) {
        // 0xD83C, 0xD83D and 0xD83E are high surrogates covering code points 0x1F000 to 0x1FBFF;
        // other pairs are not checked.
        if (high == 0xD83C || high == 0xD83D || high == 0xD83E) {
            // A high surrogate at the end has no partner and is treated as an ordinary character,
            // with a newline after it.
            if (i + 1 >= chars.length)
                return false;
            // Rebuilds the code point from the UTF-16 pair. The high surrogate 0xD83D with the low
            // surrogate 0xDE00 gives 0xF400 + 0x200 + 0x10000 = 0x1F600.
            int uc = ((high << 10) & 0xFFC00) +
                    ((chars[i + 1]) & 0x03FF) + 0x10000;
            return isEmojiCodePoint(uc);
        }
        return false;
    }

    private boolean isEmojiCodePoint(int emoji) {
        // A code point outside these five ranges makes collapseNewlines treat its two halves as
        // separate characters.
        return (emoji >= 0x1F1E6 && emoji <= 0x1F1FF) ||
                (emoji >= 0x1F300 && emoji <= 0x1F5FF) ||
                (emoji >= 0x1F600 && emoji <= 0x1F64F) ||
                (emoji >= 0x1F680 && emoji <= 0x1F6FF) ||
                (emoji >= 0x1F900 && emoji <= 0x1F9FF);


    }

}
