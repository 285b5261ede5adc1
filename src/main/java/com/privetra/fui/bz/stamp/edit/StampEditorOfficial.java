/*
 * Hosts a CustomStampViewOfficial with two inputs, one for the main text and one for the sub text.
 * Each input forwards its edits to the stamp through a text watcher, and init fills both with
 * default text. The shape button toggles the stamp's scale, and every handled click reports an
 * empty title to the optional OfficialCallback. saveStamp records trace info, caches the stamp
 * bitmap to a file and emits both once the stamp's mesh animation reports back.
 */
package com.privetra.fui.bz.stamp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.callback.seekbar.SimpleTextWatcher;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.io.File;

public class StampEditorOfficial extends RelativeLayout implements View.OnClickListener {
    private CustomStampViewOfficial stampView;

    public StampEditorOfficial(Context context) {
        super(context);
        init(context);
    }

    public StampEditorOfficial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StampEditorOfficial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        inflate(context, R.layout.stamp_editor_official, this);

        stampView = findViewById(R.id.custom_stamp_view);
        stampView.setTag(R.id.track_ignore_tag, true);

        setClickListener(R.id.shader, R.id.clear, R.id.redraw, R.id.undraw, R.id.shape, R.id.typeface, R.id.revert);

        final EditText textInput = findViewById(R.id.input_main);
        // The watcher is registered before the default text is set, so the stamp receives that
        // text through setTextMain.
        textInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                stampView.setTextMain(s.toString());
            }
        });
        String text = "星河示例集团";

        textInput.setText(text);

        // Places the caret after the default text.
        UiUtils.setCursorToEnd(textInput, text);

        final EditText textInput1 = findViewById(R.id.input_sub1);
        // The same order applies here: the watcher comes first, so the default sub text reaches
        // setTextSub.
        textInput1.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                stampView.setTextSub(s.toString());
            }
        });
        text = "财务章";

        textInput1.setText(text);
    }

    private void setClickListener(final int... idArr) {
        for (final int id : idArr) {
            final View view = findViewById(id);
            // Ids missing from the inflated layout are skipped.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if (view == null) return;

        final int id = view.getId();
        // The title stays empty for every button in this editor.
        final String title = "";

        switch (id) {
            case R.id.shape: {
                // Each press alternates the oval between full height and squashed.
                stampView.updateScale();
                break;
            }
            case R.id.color: {
                stampView.resetState();
                break;
            }
        }

        notifyCallback(view, title);
    }

    public boolean hasText() {
        return stampView.hasText();
    }

    public Observable<BitmapFile> saveStamp() {
        // Deferred until subscription; each subscriber triggers a fresh record, save and
        // animation.
        return Observable.create((ObservableOnSubscribe<BitmapFile>) this::emitSavedStamp);
    }

    private void emitSavedStamp(final ObservableEmitter emitter) {
        final StampTraceInfo savingParam = stampView.getSavingParam();
        savingParam.record(getContext());
        final Bitmap bitmap = stampView.getSaveBitmap();
        final File file = FileUtils.saveBitmapToCache(bitmap);
        // The emission happens only inside the animation listener, so a subscriber receives
        // nothing until that listener is called.
        stampView.startAladdinAnimation(BitmapUtils.copyBitmap(bitmap), result -> emitSavedResult(emitter, bitmap, file, result));
    }

    private static void emitSavedResult(final ObservableEmitter emitter, final Bitmap bitmap, final File file, final boolean result) {
        // Emits the original bitmap and file whatever the animation result is, and never
        // completes.
        emitter.onNext(new BitmapFile(bitmap, file));
    }

    public void focusMainInput() {
        // Focus is requested only while attached and visible.
        if (!isAttachedToWindow()) return;
        if (this.getVisibility() != View.VISIBLE) return;

        findViewById(R.id.input_main).requestFocus();
    }

    public interface OfficialCallback {
        void onTextChanged(String d);
    }

    private OfficialCallback callback;

    public void setCallBack(final OfficialCallback callback) {
        this.callback = callback;
    }

    private void notifyCallback(final View view, String s) {
        if (callback != null) callback.onTextChanged(s);
    }
}
