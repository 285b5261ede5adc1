package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The text field of InputViewMention, where a post's text and its @mentions are typed. */
public class MentionEditText extends AppCompatEditText {
    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
