/*
 * Hosts a CustomStampViewArt in an inflated layout with a text input, a seek bar row for corner
 * rounding and a set of buttons. bindStamp routes input edits through TextFilter into the stamp
 * and, when given a saved stamp, restores its text and round factor. Button clicks call into the
 * stamp view (shape cycling, undo, redo, clearing, typeface and shape toggling), and each click
 * reports a title string to the optional ArtCallback. The shape button animates the seek bar row's
 * height and then either turns rounding off with −1 or reapplies the bar's progress. saveStamp
 * records trace info, caches the stamp bitmap to a file and emits both once the stamp's play
 * animation calls back.
 */
package com.privetra.fui.bz.stamp.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.bz.callback.seekbar.SeekBarListener;
import com.privetra.fui.bz.callback.seekbar.SimpleTextWatcher;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.TextFilter;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.io.File;

public class StampEditorArt extends RelativeLayout implements View.OnClickListener {
    private CustomStampViewArt stampView;

    public StampEditorArt(Context context) {
        super(context);
        init(context);
    }

    public StampEditorArt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StampEditorArt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // ViewGroups skip onDraw by default; this turns drawing on for this layout.
        setWillNotDraw(false);
        inflate(context, R.layout.stamp_editor_art, this);

        stampView = findViewById(R.id.custom_stamp_view);
        stampView.setTag(R.id.track_ignore_tag, true);

        // Ids that the inflated layout lacks are skipped silently by setClickListener.
        setClickListener(R.id.shader, R.id.clear, R.id.redraw, R.id.undraw, R.id.shape, R.id.typeface, R.id.revert);
    }

    private void setClickListener(final int... idArr) {
        for (final int id : idArr) {
            final View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void focusTextInput() {
        // Focus is requested only while attached and visible; otherwise the call does nothing.
        if (!isAttachedToWindow()) return;
        if (this.getVisibility() != View.VISIBLE) return;

        findViewById(R.id.stamp_text).requestFocus();
    }

    public void bindStamp(final StampSerializable stamp) {
        final EditText textInput = findViewById(R.id.stamp_text);
        textInput.requestFocus();
        // The watcher is added before setText below, so restored text also reaches the stamp
        // through TextFilter.
        textInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                stampView.setText(TextFilter.filter(s.toString()));
            }
        });

        // With no saved stamp, only the watcher is installed. The seek bar gets no listener and
        // the row keeps its layout visibility.
        if (stamp == null) return;

        final String text = stamp.getText();
        textInput.setText(text);

        // The shape and typeface calls run before the text is set on the stamp.
        stampView.toggleShape();
        stampView.resetTypeface();
        stampView.setText(text);

        UiUtils.setCursorToEnd(textInput, text);

        bindRoundShape(stampView, stamp.getRoundShapeFactor());
    }

    private void bindRoundShape(final CustomStampViewArt stamp, final float factor) {
        final Context context = stamp.getContext();
        final Resources resources = context.getResources();
        // Read as a float so that progress/maxProgress is a float division: a progress of 30 out
        // of 100 gives 0.3.
        final float maxProgress = resources.getInteger(R.integer.stamp_round_shape_factor_max_progress);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.stamp_shape_round_ratio);

        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Fires for user drags and also for the setProgress call below.
                stamp.setRoundShapeFactor(progress / maxProgress);
            }
        });

        final ViewGroup layout = (ViewGroup) seekBar.getParent();
        // The row is shown only when CustomStampView.isNonNegative accepts the factor, so the −1
        // default of StampSerializable's no-arg constructor is handled here.
        layout.setVisibility(CustomStampView.isNonNegative(factor) ? View.VISIBLE : View.GONE);
        // A negative factor yields a negative progress, which SeekBar clamps to its minimum.
        seekBar.setProgress((int) (maxProgress * factor));
        // The stored factor itself is applied afterwards, so it overrides whatever the listener
        // derived from the clamped progress.
        stamp.setRoundShapeFactor(factor);
    }

    @Override
    public void onClick(final View view) {
        if (view == null) return;

        final int id = view.getId();
        // Ids without a case still notify the callback, with an empty title.
        String title = "";

        switch (id) {
            case R.id.shader: {
                final int shader = stampView.nextShape();
                title = String.valueOf(shader);
                break;
            }

            case R.id.undraw: {
                final boolean undraw = stampView.undo();
                title = String.valueOf(undraw);
                break;
            }

            case R.id.redraw: {
                final boolean redraw = stampView.redo();
                title = String.valueOf(redraw);
                break;
            }

            case R.id.clear: {
                final EditText textInput = findViewById(R.id.stamp_text);
                // The text is captured before any clearing, so the callback receives the text as
                // it was.
                title = textInput.getText().toString();

                // Strokes are cleared first, and the text is cleared only when clearStrokes
                // returns false.
                if (!stampView.clearStrokes()) {
                    textInput.setText("");
                }
                break;
            }

            case R.id.shape: {
                final SeekBar seekBar = findViewById(R.id.stamp_shape_round_ratio);
                final ViewGroup layout = (ViewGroup) seekBar.getParent();
                // The visibility read before the animation decides its direction and the rounding
                // applied afterwards.
                final boolean isVisible = layout.getVisibility() == View.VISIBLE;

                // The rounding change waits for the animation end. The title reflects the state
                // before the toggle: "Round" when the row was visible and is now collapsing.
                animateGroupVisibility(layout, isVisible).subscribe(done -> applyRoundProgress(done, isVisible, seekBar));

                title = isVisible ? "Round" : "Rect";
                break;
            }

            case R.id.typeface: {
                stampView.resetTypeface();
                title = stampView.getTypefaceName();
                break;
            }

            case R.id.revert: {
                stampView.toggleShape();
                title = stampView.getShapeType();
                break;
            }
        }

        notifyCallback(view, title);
    }

    private void applyRoundProgress(final Boolean done, final boolean isVisible, final SeekBar seekBar) {
        final float maxProgress = stampView.getContext().getResources().getInteger(R.integer.stamp_round_shape_factor_max_progress);
        // Collapsing the row turns rounding off with −1, and expanding it reapplies the bar's
        // position: progress 50 of 100 gives 0.5.
        final float roundFactor = isVisible ? -1 : seekBar.getProgress() / maxProgress;
        stampView.setRoundShapeFactor(roundFactor);
    }

    private Observable<Boolean> animateGroupVisibility(final ViewGroup layout, final boolean isVisible) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            final ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // The animation runs from 1 to 0 when collapsing and from 0 to 1 when expanding.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(isVisible ? 1f : 0f, isVisible ? 0f : 1f);

            // The full row height is always stamp_btn_height, whatever height the layout had
            // before.
            final int btnHeight = UiUtils.getDimenPixels(R.dimen.stamp_btn_height);

            valueAnimator.addUpdateListener(animation -> applyAnimatedHeight(layoutParams, btnHeight, layout, animation));
            valueAnimator.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // Making the row visible at the start lets the expansion show; a collapsing
                    // row is already visible.
                    layout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Only a collapse hides the row, after it reaches zero height. The stream
                    // emits once and never completes.
                    if (isVisible) layout.setVisibility(GONE);
                    emitter.onNext(isVisible);
                }
            });
            valueAnimator.start();
        });
    }

    private static void applyAnimatedHeight(final ViewGroup.LayoutParams layoutParams, final int btnHeight, final ViewGroup layout, final ValueAnimator animation) {
        final float animatedValue = (Float) animation.getAnimatedValue();
        // The height is truncated: a btnHeight of 120 at an animated value of 0.25 gives 30 px.
        layoutParams.height = (int) (btnHeight * animatedValue);
        layout.setLayoutParams(layoutParams);
    }

    public boolean isReady() {
        return stampView.hasContent();
    }

    public Observable<BitmapFile> saveStamp() {
        // Nothing runs until subscription, and each subscription records, saves and animates
        // again.
        return Observable.create((ObservableOnSubscribe<BitmapFile>) this::emitSavedStamp);
    }

    private void emitSavedStamp(final ObservableEmitter emitter) {
        final StampTraceInfo savingParam = stampView.getSavingParam();
        // The trace is recorded before the bitmap is rendered and cached.
        savingParam.record(getContext());
        final Bitmap bitmap = stampView.getSaveBitmap();
        final File file = FileUtils.saveBitmapToCache(bitmap);
        // The animation receives the result of BitmapUtils.copyBitmap, while the bitmap from
        // getSaveBitmap is the one emitted with the file.
        stampView.playAnimation(BitmapUtils.copyBitmap(bitmap), result -> emitSavedResult(emitter, bitmap, file, result));
    }

    private static void emitSavedResult(final ObservableEmitter emitter, final Bitmap bitmap, final File file, final boolean result) {
        // Emits whatever the animation result is, and never completes.
        emitter.onNext(new BitmapFile(bitmap, file));
    }

    public int getBottomRightButtonsTop() {
        final View revert = findViewById(R.id.revert);
        // Returns 0 when the layout has no revert button; otherwise it returns the button's top y
        // in window coordinates.
        if (revert == null) return 0;

        final int[] location = new int[2];
        revert.getLocationInWindow(location);
        return location[1];
    }

    public interface ArtCallback {
        void setTitle2(String d);
    }

    private ArtCallback callback;

    public void setCallBack(final ArtCallback callback) {
        this.callback = callback;
    }

    /**
     * With no callback set, the title is dropped.
     */
    private void notifyCallback(final View view, String s) {
        if (callback != null) callback.setTitle2(s);
    }
}
