/*
 * Input bar for writing and publishing a reply. openFor or openWithMode stores the mode and an
 * optional status, shows the bar, clears any reply target, and focuses the field with the soft
 * keyboard. setReplyTo must follow opening, since showing the bar clears the target. On send,
 * empty trimmed text shakes the button; otherwise the bar is hidden or only the keyboard is
 * closed, depending on mode, and if the settings check passes a ReplyData is emitted on the
 * subject and the field is emptied. Visibility transitions are reported to an optional listener.
 */
package com.privetra.fui.business.social.view.reply;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;

/**
 * 输入并发表回复
 *
 */
public class ReplyView extends LinearLayout {
    /**
     * 发布事件
     */
    private final io.reactivex.subjects.PublishSubject<ReplyData> replyPublisher = io.reactivex.subjects.PublishSubject.create();
    private EditText editText;
    private TextView sendButton;
    private VisibilityChangeListener listener;
    /**
     * -1 matches neither MODE_SHOW nor MODE_OPEN_ALWAYS, so sending leaves both the bar and the
     * keyboard as they are.
     */
    private int mode = -1;
    private CommentTarget replyTo;
    private Status status;

    public ReplyView(Context context) {
        super(context);
        setup(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Subscribers receive each ReplyData synchronously on the thread that handled the send click.
     */
    public io.reactivex.subjects.PublishSubject<ReplyData> getReplyPublisher() {
        return replyPublisher;
    }

    public EditText getEditText() {
        return editText;
    }

    private void setup(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.social_reply_view, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.main_bg));
        editText = findViewById(R.id.etComment);
        sendButton = findViewById(R.id.btnSendComment);
        sendButton.setOnClickListener(v -> onSendClicked(v));
    }

    private void onSendClicked(final View view) {
        trySend(view);
    }


    private void trySend(View view) {
        if (!validateInput()) return;
        if (mode == MODE_SHOW) {
            hide();
        } else if (mode == MODE_OPEN_ALWAYS) {
            AppUtils.hideSoftInput(getContext(), editText);
        }

        // Checked after hiding, so on failure the bar or keyboard is already closed, but no reply
        // is emitted and the text is kept.
        if (!SettingActivity.loadFromSubPath()) return;

        // Emitted before the field is cleared, so subscribers still see the text in the passed
        // EditText.
        replyPublisher.onNext(new ReplyData(status, replyTo, editText.getText().toString().trim(), editText));
        editText.setText("");
    }

    public void hide() {
        // Returns early when the view is already gone, so the listener hears false only on a real
        // change.
        if (getVisibility() == GONE) return;
        setVisibility(GONE);
        if (listener != null) listener.onVisibilityChanged(false);
        AppUtils.hideSoftInput(getContext(), editText);
    }

    private boolean validateInput() {
        String content = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            return true;
        }
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.social_shake_error);
        sendButton.startAnimation(shakeAnimation);
        return false;
    }

    public void reset() {
        // Shows the bar without focusing the field.
        mode = -1;
        makeVisible();
    }

    public void openWithMode(int mode) {
        this.openFor(null, mode);
    }

    /**
     * 打开键盘发表回复
     */
    public void openFor(Status status, final int mode) {
        this.mode = mode;
        this.status = status;
        makeVisible();
        focusInput();
    }

    /**
     * 使edittext可见
     */
    private void makeVisible() {
        // True when the view was not yet visible, so the listener is told only on a transition to
        // visible.
        boolean isVisible = getVisibility() != VISIBLE;
        setVisibility(VISIBLE);
        if (isVisible) {
            if (listener != null) listener.onVisibilityChanged(true);
        }
        clearReplyTarget();
    }

    /**
     * 使edittext获取焦点，并召唤软键盘
     */
    private void focusInput() {
        editText.requestFocus();
        AppUtils.showSoftInput2(getContext(), editText);
    }

    public void clearReplyTarget() {
        replyTo = null;
        editText.setHint(getContext().getString(R.string.reply_view_hint));
    }

    public void setReplyTo(CommentTarget replyTo) {
        if (replyTo == null) return;

        this.replyTo = replyTo;
        // The hint becomes the reply label, then the author's nickname truncated to width 8, then
        // a colon.
        editText.setHint(getContext().getString(R.string.reply) + TextWidthUtils.truncateToWidth(replyTo.getAuthor().nickName, 8f) + ":");
    }

    public final static int MODE_OPEN_ALWAYS = 2;

    public final static int MODE_SHOW = 1;
}
