/*
 * Holder for one reply emitted by ReplyView: its status (null when opened via openWithMode), its
 * reply target (null when none is set), the trimmed text and the source input field.
 */
package com.privetra.fui.business.social.view.reply;

import android.widget.EditText;

import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.status.Status;

public class ReplyData {
    public Status status;
    public CommentTarget target;
    public String text;
    public EditText editText;

    public ReplyData(Status status, CommentTarget target, String text, EditText editText) {
        this.status = status;
        this.target = target;
        this.text = text;
        this.editText = editText;
    }
}
