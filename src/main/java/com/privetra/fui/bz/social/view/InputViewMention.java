/*
 * Inflates a layout holding a MentionEditText and a clear button, and shows the button only while
 * the trimmed text is non-empty. The text watcher and clear listener are attached in
 * onAttachedToWindow and the watcher removed on detach, so the button's visibility tracks the text
 * only while attached. getText returns trimmed text, while setText and setSelection act on the raw
 * field.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.privetra.fui.R;

public class InputViewMention extends RelativeLayout implements TextWatcher {
    private MentionEditText input;

    public InputViewMention(Context context) {
        super(context);
        init(context);
    }

    public InputViewMention(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputViewMention(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_input_mention, this, true);
        // The cast requires R.id.input in view_input_mention to be a MentionEditText, otherwise
        // construction throws ClassCastException.
        input = (MentionEditText) findViewById(R.id.input);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so repeated attach and detach cycles do
        // not stack watchers.
        input.addTextChangedListener(this);

        findViewById(R.id.clear).setOnClickListener(this::onClearClicked);
    }

    private void onClearClicked(View view) {
        // Setting an empty string triggers afterTextChanged, which hides the clear button.
        input.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        input.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace counts as empty, so input of only spaces also hides the button.
        final String text = input.getText().toString().trim();
        findViewById(R.id.clear).setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public String getText() {
        return input.getText().toString().trim();
    }

    public void setText(String s) {
        input.setText(s);
    }

    public MentionEditText getInput() {
        return this.input;
    }

    public void setSelection(int index) {
        input.setSelection(index);
    }
}
