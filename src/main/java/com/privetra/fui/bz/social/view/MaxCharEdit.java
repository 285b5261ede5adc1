/*
 * EditText that limits its content by the width TextWidthUtils measures rather than by character
 * count. The limit comes from the MaxCharEdit styleable (default 5) or setMaxChar. A
 * width-checking InputFilter is appended to existing filters only when attributes are supplied,
 * and setText(String) truncates the text to the limit before setting it.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.privetra.fui.R;

import java.util.Arrays;

public class MaxCharEdit extends AppCompatEditText {
    private int maxChars;

    public MaxCharEdit(Context context) {
        super(context);
        readAttributes(null);
    }

    public MaxCharEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MaxCharEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public void setText(String text) {
        super.setText(TextWidthUtils.truncateToWidth(text, maxChars));
    }

    private class MaxCharFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A limit below 1 turns the filter off and accepts any input.
            if (maxChars < 1) {
                return source;
            }
            // An empty source is a deletion; it passes as an empty replacement.
            if (source == null || TextUtils.isEmpty(source)) {
                return "";
            }

            float currentWidth = 0f;
            if (dest != null) {
                // Width of the text that remains after removing the replaced range dstart to dend;
                // replacing "bc" in "abcd" keeps "ad".
                String kept = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
                currentWidth = TextWidthUtils.measureWidth(kept);
                // The remaining text already fills the limit, so nothing new is accepted.
                if (currentWidth >= maxChars) {
                    return "";
                }
            }

            float newWidth = TextWidthUtils.measureWidth(source.toString());
            if (newWidth <= 0) {
                return "";
            }
            float willBeWidth = currentWidth + newWidth;
            if (willBeWidth <= maxChars) {
                return source;
            } else {
                // Keeps only as much of the source as fits the remaining width: with a limit of 5,
                // kept width 3 and source width 4, the source is truncated to width 2.
                return TextWidthUtils.truncateToWidth(source.toString(), maxChars - currentWidth);
            }
        }
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MaxCharEdit,
                0, 0);
        maxChars = a.getInt(0, 5);
        a.recycle();
        // Appended rather than set, so filters already configured on the view stay active.
        addFilter(new MaxCharFilter());
    }

    protected void addFilter(InputFilter filter) {
        InputFilter[] oldFilters = getFilters();
        InputFilter[] newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        newFilters[oldFilters.length] = filter;
        setFilters(newFilters);
    }

    /**
     * The filter reads maxChars on every call, so a new limit applies to the next edit; text
     * already present is not re-truncated.
     */
    public void setMaxChar(int maxChar) {
        this.maxChars = maxChar;
    }
}
