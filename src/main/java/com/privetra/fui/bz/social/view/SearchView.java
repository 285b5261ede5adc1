/*
 * Search box layout that publishes queries through a String subject in two ways. Typing is
 * debounced by posting a delayed message to a WeakContextHandler, replacing any earlier pending
 * message on each edit. The search key and the search button publish at once and cancel any
 * pending message. Close and finish both report a click event, cancel pending text and emit the
 * input view on the close subject. Focus-change listeners set on this view are forwarded to the
 * inner EditText.
 */
package com.privetra.fui.bz.social.view;

import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.utils.WeakContextHandler;
import com.privetra.fui.utils.analytics.UmengEventReporter;

public class SearchView extends LinearLayout implements TextWatcher {
    private static final int HANDLER_TEXT_CHANGED = 1;

    /**
     * Created in init; HANDLER_TEXT_CHANGED messages carry the trimmed text in obj.
     */
    private WeakContextHandler handler;
    private final PublishSubject<String> textChangePublisher = PublishSubject.create();
    private final PublishSubject<View> closePublisher = PublishSubject.create();
    private final int layoutMode;
    private EditText input;

    public PublishSubject<View> getClosePublisher() {
        return this.closePublisher;
    }

    public PublishSubject<String> getTextChangePublisher() {
        return textChangePublisher;
    }

    public SearchView(Context context) {
        super(context);
        layoutMode = 1;
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutMode = 1;
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutMode = 1;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        setOrientation(HORIZONTAL);

        input = (EditText) findViewById(R.id.input);
        input.setOnEditorActionListener(this::onEditorAction);

        setFocusable(true);
        setFocusableInTouchMode(true);

        handler = new WeakContextHandler(getContext(), this::onHandlerMessage);
    }

    /**
     * Only IME_ACTION_SEARCH is consumed, and returning false for other actions leaves them to the
     * editor's default handling. Focus moves to the search button first, and the query here is
     * published untrimmed, unlike the button path.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            findViewById(R.id.search).requestFocus();
            submitQuery(v.getText().toString());
            return true;
        }
        return false;
    }

    private void onHandlerMessage(Context context, Message msg) {
        if (msg.what == HANDLER_TEXT_CHANGED) {
            // Runs 500 ms after the last edit and publishes the text as it was when the message
            // was posted.
            textChangePublisher.onNext((String) msg.obj);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        input.addTextChangedListener(this);

        findViewById(R.id.close).setOnClickListener(this::onCloseClicked);

        findViewById(R.id.finish).setOnClickListener(this::onFinishClicked);
        findViewById(R.id.clear).setOnClickListener(this::onClearClicked);
        findViewById(R.id.search).setOnClickListener(this::onSearchClicked);
    }

    private void onCloseClicked(View view) {
        onCloseRequested();
    }

    private void onFinishClicked(View view) {
        onCloseRequested();
    }

    private void onClearClicked(View view) {
        input.setText("");
    }

    private void onSearchClicked(View view) {
        submitQuery(input.getText().toString().trim());
    }

    private void submitQuery(String query) {
        // Drops a pending debounced message, so a delayed copy of the text is not published after
        // this explicit query.
        handler.removeMessages(HANDLER_TEXT_CHANGED);
        this.textChangePublisher.onNext(query);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Forwarded so the caller's listener observes focus on the EditText rather than on this
        // container.
        input.setOnFocusChangeListener(listener);
    }

    public void requestInputFocus() {
        input.requestFocus();
    }

    /** Empties the search box and puts the cursor back into it. */
    public void reset() {
        // The empty text passes through afterTextChanged, so an empty query is published 500 ms
        // later unless another edit or a submit replaces it.
        input.setText("");
        requestInputFocus();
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
        final String text = input.getText().toString().trim();
        findViewById(R.id.clear).setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // Removing before posting restarts the 500 ms wait on every edit: typing "a", "ab", "abc"
        // 200 ms apart publishes only "abc", 500 ms after the last key.
        handler.removeMessages(HANDLER_TEXT_CHANGED);
        Message msg = Message.obtain();
        msg.what = HANDLER_TEXT_CHANGED;
        msg.obj = text;
        handler.sendMessageDelayed(msg, 500);
    }

    public EditText getInput() {
        return input;
    }

    private void onCloseRequested() {
        UmengEventReporter.reportButtonClick(getContext(), 1800);
        // Cancels pending text, so no debounced query is published after closing.
        handler.removeMessages(HANDLER_TEXT_CHANGED);
        this.closePublisher.onNext(input);
    }
}
