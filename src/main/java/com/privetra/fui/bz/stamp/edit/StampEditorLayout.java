/*
 * A full-screen stamp editor overlay. show finds or creates it in the source view's parent, binds
 * saved stamp data from PrefStore to an EditText and a CustomStampView, sets a blurred capture of
 * the source as background, adds a row of text menu buttons, and animates it in from the stamp's
 * on-screen position. Menu clicks edit the stamp view or end the session; exit reports to the
 * EditorListener and animates back over the stamp before removing itself and recycling the blur
 * bitmap. Saving renders and writes the stamp images on background threads, waits for the exit
 * animation, then passes the stored stamp to onStampSaved on the main thread.
 */
package com.privetra.fui.bz.stamp.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.SafeBitmapDrawable;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.bz.callback.seekbar.SeekBarListener;
import com.privetra.fui.bz.callback.seekbar.SimpleTextWatcher;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.TextFilter;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.blur.BlurHelper;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.io.File;

public class StampEditorLayout extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each entry is a string resource id that serves both as the button label and as the tag
     * onClick switches on.
     */
    private static final int[] menuItems = new int[]{R.string.stamp_menu_save, R.string.stamp_menu_abandon,
            R.string.stamp_menu_reverse, R.string.stamp_menu_typeface,
            R.string.stamp_menu_shape,
            R.string.stamp_menu_undraw, R.string.stamp_menu_redraw, R.string.stamp_menu_clear};


    /**
     * The same ids without save and abandon, returned by getMenuValue(true).
     */
    private static final int[] menuItemsNoSave = new int[]{R.string.stamp_menu_reverse, R.string.stamp_menu_typeface,
            R.string.stamp_menu_shape,
            R.string.stamp_menu_undraw, R.string.stamp_menu_redraw, R.string.stamp_menu_clear};

    /**
     * Side in pixels of the square image renderStampImage writes; it is static and non-final, so a
     * change affects every later render.
     */
    public static int STAMP_SIZE = 96;
    private EditorListener listener;
    private CustomStampView stampView;
    /**
     * Set in setPositionBitmap during show; getPath, isTextEmpty, exit and saving all dereference
     * it.
     */
    private StampEditRequest positionInfo;

    /**
     * onMenuClick gets the stamp id and cancel flag on exit, onStampSaved the stored stamp after a
     * save, and onTextSubmitted each button label with an optional ':'-prefixed detail; the
     * returned booleans are not read here.
     */
    public interface EditorListener {
        boolean onMenuClick(final int id, final boolean cancel);
        boolean onStampSaved(final StampSerializable stampData);

        void onTextSubmitted(String path);
    }

    public StampEditorLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        inflate(context, R.layout.stamp_editor, this);
        stampView = (CustomStampView) findViewById(R.id.custom_stamp_view);
        // Removed again in notifyResult, which stops the default-text checks once the editor is
        // closing.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void addMenuItems(LinearLayout.LayoutParams params, int[] items) {
        LinearLayout group = (LinearLayout) findViewById(R.id.bottom_menu_wrapper);

        for (int menuId : items) {
            TextView button = new TextView(getContext());
            // The first button in the group gets the left-edge background and each later one the
            // middle background.
            int backgroundId = group.getChildCount() > 0 ? R.drawable.crop_ratio_item_middle : R.drawable.crop_ratio_item_left;
            button.setOnClickListener(this);
            button.setLayoutParams(params);
            button.setTextColor(Color.parseColor("#888888"));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            button.setText(menuId);
            button.setTag(menuId);
            // This keyed tag is stored separately and does not replace the plain tag holding the
            // string id.
            button.setTag(R.id.track_ignore_tag, true);
            button.setBackgroundResource(backgroundId);
            group.addView(button);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Called on every layout pass while registered; each pass posts a check 500 ms later with
        // a 200 dp threshold.
        final int screenRisedHeight = UiUtils.dpToPxInt(200);
        postDelayed(() -> clearDefaultText(screenRisedHeight), 500);
    }

    // Clears the default stamp text once the menu has moved up (keyboard shown).
    private void clearDefaultText(int screenRisedHeight) {
        int[] positions = new int[2];
        LinearLayout group = (LinearLayout) findViewById(R.id.bottom_menu_wrapper);
        if (group == null) {
            return;
        }
        group.getLocationOnScreen(positions);
        // Stops unless the menu's top has risen at least the threshold above the screen bottom,
        // e.g. with a 2000 px screen and a 600 px threshold it must be at y 1400 or less.
        if (positions[1] > UiUtils.screenHeight - screenRisedHeight) {
            return;
        }

        EditText editText = (EditText) findViewById(R.id.stamp_text);
        if (editText == null) {
            return;
        }

        CharSequence textStr = editText.getText().toString();
        // Only the preset default text is cleared, so anything the user has typed is kept.
        if (!"\u4e00\u5e45\u8bda\u54c1".equals(textStr)) {
            return;
        }
        editText.setText("");
    }

    public void bindSerializable(StampSerializable stampData) {
        final EditText editText = (EditText) findViewById(R.id.stamp_text);

        editText.requestFocus();
        // Added before the saved text is set, so editText.setText below already pushes filtered
        // text to stampView, which the direct call after it then replaces with the unfiltered
        // text.
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                stampView.setText(TextFilter.filter(s.toString()));
            }
        });

        // With no saved data only focus and the watcher are set up.
        if (stampData == null) {
            return;
        }

        String text = stampData.getText();
        editText.setText(text);
        stampView.setText(text);
        stampView.setStampId(stampData.getId());
        stampView.setTypeface(TypefaceStore.findByPath(stampData.getTypefacePath()));
        if (!TextUtils.isEmpty(text)) {
            try {
                // Puts the cursor at the end; an out-of-range index is caught and ignored.
                editText.setSelection(text.length());
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        setupRoundShape(stampView, stampData.getRoundShapeFactor());
        stampView.resetRect(stampData, 10);
    }

    public String getPath() {
        return positionInfo.imagePath;
    }

    private void setupRoundShape(final CustomStampView stampView, float value) {
        // The factor and the integer progress convert through maxProgress, e.g. with a max of 100
        // a factor of 0.357 becomes progress 35 and reads back as 0.35.
        final float maxProgress = stampView.getContext().getResources().getInteger(R.integer.stamp_round_shape_factor_max_progress);

        SeekBar seekBar = (SeekBar) findViewById(R.id.stamp_shape_round_ratio);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                stampView.setRoundShapeFactor(progress / maxProgress);
            }
        });

        // Shown only when CustomStampView.isNonNegative accepts the factor; onClick stores -1 when
        // it hides the bar.
        seekBar.setVisibility(CustomStampView.isNonNegative(value) ? VISIBLE : GONE);
        seekBar.setProgress((int) (value * maxProgress));
        stampView.setRoundShapeFactor(value);
    }

    public StampEditorLayout setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    public static StampEditorLayout show(final View source, final EditorListener listener, StampEditRequest positionInfo) {
        // An editor already in the parent is returned as is, and the given listener and
        // positionInfo are not applied to it.
        ViewGroup parent = (ViewGroup) source.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof StampEditorLayout) {
                return (StampEditorLayout) view;
            }
        }
        final StampEditorLayout stampEditorLayout = new StampEditorLayout(source.getContext());
        // Binding happens before the menu is added and the view is attached. The blur background
        // is set before the exit animation, whose end-of-animation code recycles its bitmap.
        stampEditorLayout.bindSerializable(PrefStore.getStampData(source.getContext(), positionInfo.stampId));

        stampEditorLayout.setBlurBg(source);

        stampEditorLayout.addMenuItems(UiUtils.createLayoutParamsForIndex(source.getContext(), menuItems.length), menuItems);
        stampEditorLayout.setListener(listener).setPositionBitmap(positionInfo);
        parent.addView(stampEditorLayout);
        // Starts at 9% scale over the stamp's position and grows to full size.
        Animator anim = stampEditorLayout.createAnimator(true, source, positionInfo);
        anim.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                UiUtils.setHardwareLayer(stampEditorLayout, false);
            }
        });
        anim.start();
        return stampEditorLayout;
    }

    private void setBlurBg(View source) {
        // If the capture is not usable no background is set; otherwise the capture is recycled
        // once its blurred result has been applied.
        Bitmap screen = UiUtils.captureViewBitmapArgb(source);
        if (!BitmapUtils.isBitmapUsable(screen)) {
            return;
        }
        Bitmap blur = BlurHelper.blur(source.getContext(), screen);
        applyBlurBitmap(blur);
        BitmapUtils.recycleBitmap(screen);
    }

    private void setPositionBitmap(StampEditRequest positionInfo) {
        this.positionInfo = positionInfo;
        stampView.setScale(positionInfo.scale);
    }

    public Animator exit(final boolean cancelled) {
        // Notifies before animating and returns the running animator so a save can wait for it.
        notifyResult(cancelled);
        return animateDismiss();
    }

    /**
     * Stops the global-layout checks and reports the stamp id with the cancel flag; on cancel the
     * listener is dropped, so later menu callbacks are not delivered.
     */
    private void notifyResult(final boolean cancelled) {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (listener != null) {
            listener.onMenuClick(positionInfo.stampId, cancelled);
        }
        if (cancelled) {
            setListener(null);
        }
    }

    private Animator animateDismiss() {
        // The layer stays on for the whole dismiss, which ends by recycling the blur bitmap and
        // detaching this view.
        UiUtils.setHardwareLayer(this, true);
        // source can be null here because createAnimator reads it only when show is true, using
        // this view's measured size otherwise.
        Animator anim = createAnimator(false, null, positionInfo);
        anim.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Recycles the blurred background bitmap when the background was set through
                // applyBlurBitmap.
                Drawable bg = ((ViewGroup) stampView.getParent()).getBackground();
                if (bg instanceof SafeBitmapDrawable) {
                    BitmapUtils.recycleBitmap(((SafeBitmapDrawable) bg).getBitmap());
                }
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(StampEditorLayout.this);
                }
            }
        });
        anim.start();
        return anim;
    }

    private Animator createAnimator(boolean show, View source, StampEditRequest positionInfo) {
        float srcScale = show ? 0.09f : 1f;
        float dstScale = show ? 1f : 0.09f;

        // The offset moves this view's centre onto the stamp: stamp centre minus half the
        // reference size plus half the stamp size, e.g. centerX 300, width 100 and a 1080 px
        // reference give 300 - 540 + 50 = -190.
        final float offsetY = positionInfo.centerY - (show ? source.getHeight() : getMeasuredHeight()) / 2f + positionInfo.height / 2f;
        final float offsetX = positionInfo.centerX - (show ? source.getWidth() : getMeasuredWidth()) / 2f + positionInfo.width / 2f;

        // Show runs from the offset to 0 and dismiss from 0 to the offset, so each ends where the
        // other starts.
        final float srcY = show ? offsetY : 0;
        final float dstY = show ? 0 : offsetY;
        final float srcX = show ? offsetX : 0;
        final float dstX = show ? 0 : offsetX;

        ObjectAnimator translationX = ObjectAnimator.ofFloat(this, TRANSLATION_X, srcX, dstX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, TRANSLATION_Y, srcY, dstY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, SCALE_X, srcScale, dstScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, SCALE_Y, srcScale, dstScale);
        // Alpha reuses the scale values, fading from 0.09 to 1 on show and back on dismiss.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, ALPHA, srcScale, dstScale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(AnimationConfig.getDuration());
        animatorSet.playTogether(alpha, translationX, translationY, scaleX, scaleY);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * The menu items, without the save and abandon entries when noSave is set.
     */
    public int[] getMenuValue(boolean noSave) {
        return noSave ? menuItemsNoSave : menuItems;
    }

    public boolean isTextEmpty() {
        // Tests the image path, not the text; abandon passes this as the cancel flag, so it counts
        // as cancelled only when there is no image path.
        return TextUtils.isEmpty(positionInfo.imagePath);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Dispatch is on the string resource id stored as the tag in addMenuItems.
        int id = (int) v.getTag();
        String extra = "";
        switch (id) {
            case R.string.stamp_menu_save:
                // exit starts the dismiss first and its animator is handed to the save, which
                // delivers the stamp only after it ends; the label is then submitted with no
                // detail.
                saveAndNotify(exit(false));
                break;
            case R.string.stamp_menu_abandon:
                extra = getMenuValue(id);
                // Submitted before exit because exit may drop the listener; the return keeps it
                // from being submitted a second time.
                notifyMenuAction(v, extra);
                exit(isTextEmpty());
                return;
            case R.string.stamp_menu_reverse:
                stampView.toggleYinYang();
                extra = getMenuValue(id);
                break;
            case R.string.stamp_menu_typeface:
                stampView.resetTypeface();
                extra = getMenuValue(id);
                break;
            case R.string.stamp_menu_shape:
                SeekBar seekBar = (SeekBar) findViewById(R.id.stamp_shape_round_ratio);
                boolean alreadyShow = seekBar.getVisibility() == View.VISIBLE;
                seekBar.setVisibility(alreadyShow ? GONE : VISIBLE);
                final float maxProgress = stampView.getContext().getResources().getInteger(R.integer.stamp_round_shape_factor_max_progress);
                // Hiding stores -1 as the factor and showing restores the bar's current progress;
                // the detail read next already sees the new visibility.
                stampView.setRoundShapeFactor(alreadyShow ? -1f : seekBar.getProgress() / maxProgress);
                extra = getMenuValue(id);
                break;
            case R.string.stamp_menu_undraw:
                stampView.undo();
                break;
            case R.string.stamp_menu_redraw:
                stampView.redo();
                break;
            case R.string.stamp_menu_clear:
                // When clearStamp returns false the field is emptied, and through the watcher
                // stampView also gets empty text.
                if (!stampView.clearStamp()) {
                    EditText editText = (EditText) findViewById(R.id.stamp_text);
                    editText.setText("");
                }
                break;
            default:
                break;
        }

        notifyMenuAction(v, extra);
    }

    private void saveAndNotify(final Animator waitAnimation) {
        // The stamp is built on the io scheduler and delivered on the main thread; errors are only
        // logged.
        io.reactivex.Observable.just(stampView).observeOn(io.reactivex.schedulers.Schedulers.io()).map(view -> buildSerializable(waitAnimation, view)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyListener, StampEditorLayout::logError);
    }

    // Waits until the given animation has finished before handing back the result.
    private StampSerializable buildSerializable(final Animator waitAnimation, CustomStampView view) throws InterruptedException {
        // Files and PrefStore data are written before the wait, which polls every 5 ms on the io
        // thread.
        StampSerializable data = buildStamp(getContext(), positionInfo.stampId, positionInfo.imagePath, view);
        while (waitAnimation != null && waitAnimation.isRunning()) {
            Thread.sleep(5);
        }
        return data;
    }

    private void notifyListener(StampSerializable stampSerializable) {
        if (listener != null) {
            listener.onStampSaved(stampSerializable);
        }
    }

    private static void logError(Throwable e) {
        UiUtils.logThrowable(e);
    }

    /**
     * Detail for reverse, typeface and shape; other ids give an empty string, which
     * notifyMenuAction leaves off.
     */
    private String getMenuValue(int id) {
        String str = "";
        switch (id) {
            case R.string.stamp_menu_reverse:
                str = stampView.getShapeType();
                break;
            case R.string.stamp_menu_shape:
                boolean isShowSeekBar = findViewById(R.id.stamp_shape_round_ratio).getVisibility() == VISIBLE;
                str = isShowSeekBar ? "Round" : "Rect";
                break;
            case R.string.stamp_menu_typeface:
                str = stampView.getTypefaceName();
                break;
        }
        return str;
    }

    private void notifyMenuAction(View v, String extra) {
        if (listener != null && v != null && v instanceof TextView) {
            if (!TextUtils.isEmpty(extra)) {
                // E.g. label "Shape" with detail "Round" is submitted as "Shape:Round".
                extra = ":" + extra;
            }
            listener.onTextSubmitted(((TextView) v).getText().toString() + extra);
        }
    }

    private static StampSerializable buildStamp(Context context, int stampId, String lastPath, CustomStampView stampView) {
        // renderStampImage must run before saveBitmapAsync, because the async save recycles
        // stampBitmap once written.
        Bitmap stampBitmap = stampView.getBitmap();
        String absolutePath = renderStampImage(context, stampId, stampBitmap);

        File file = UiUtils.createPngFile(context, UiUtils.getStampDir(context), "");
        saveBitmapAsync(context, file, stampBitmap);
        StampSerializable stampData = stampView.toSerializable(null);
        // The serialized data gets the rendered image path as storePath and the request's image
        // path as lastPath before it is stored under stampId.
        stampData.setStorePath(absolutePath);
        stampData.setLastPath(lastPath);
        PrefStore.saveStampData(context, stampData, stampId);
        return stampData;
    }

    private static void saveBitmapAsync(final Context context, final File pngFile, final Bitmap stampBitmap) {
        // Writes on the computation scheduler and hands the file to the media scan on the main
        // thread; failures are logged.
        io.reactivex.Observable.fromCallable(() -> saveBitmap(pngFile, stampBitmap)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(f -> notifySaved(context, f), StampEditorLayout::logThrowable);
    }

    private static File saveBitmap(File pngFile, Bitmap stampBitmap) {
        BitmapUtils.saveLossless(pngFile, Bitmap.CompressFormat.PNG, stampBitmap);
        // The bitmap is recycled right after writing, so no caller may use it after this.
        BitmapUtils.recycleBitmap(stampBitmap);
        return pngFile;
    }

    private static void notifySaved(final Context context, File pngFile) {
        UiUtils.scanMediaFile(context, pngFile);
    }

    private static void logThrowable(Throwable e) {
        UiUtils.logThrowable(e);
    }

    private static String renderStampImage(final Context context, final int stampId, final Bitmap stampBitmap) {
        final float scaledStampSize = STAMP_SIZE;
        // The content fills about 52% of the stamp: with STAMP_SIZE 96 that is 50 px, leaving a 23
        // px margin on each side.
        final float contentSize = 0.52083331f * scaledStampSize;

        final int stampWidth = stampBitmap.getWidth();
        final int stampHeight = stampBitmap.getHeight();
        // Square when the sides differ by less than a fifth of the shorter one, using integer
        // division: 200x230 differs by 30 < 40, so square; 200x260 differs by 60, so not square.
        boolean isStampSquare = Math.abs(stampWidth - stampHeight) < Math.min(stampWidth, stampHeight) / 5;

        // One uniform scale fits the longer side into contentSize, e.g. 200x100 gives min(0.25,
        // 0.5) = 0.25, drawn as 50x25.
        float scale = Math.min(contentSize / stampWidth, contentSize / stampHeight);
        float layoutX = (scaledStampSize - contentSize) / 2;
        float layoutY = layoutX;
        if (!isStampSquare) {
            // Non-square content is shifted right by a quarter of contentSize, moving x from about
            // 23 to about 35.5.
            layoutX += contentSize / 4;
        }

        Bitmap bitmap = Bitmap.createBitmap(STAMP_SIZE, STAMP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(layoutX, layoutY);
        PaintHelper.drawBitmapMatrixPaint(canvas, stampBitmap, matrix, new Paint());

        try {
            File stampFile = StampView.getStampFile(context, stampId);
            BitmapUtils.saveMediumQuality(stampFile, Bitmap.CompressFormat.PNG, bitmap);
            return stampFile.getAbsolutePath();
        } finally {
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    public boolean applyBackground(Drawable drawable) {
        ((ViewGroup) stampView.getParent()).setBackground(drawable);
        return true;
    }

    private boolean applyBlurBitmap(Bitmap blur) {
        // Wrapping in SafeBitmapDrawable is what lets animateDismiss recognise and recycle this
        // bitmap.
        return applyBackground(new SafeBitmapDrawable(getResources(), blur));
    }

    public boolean scrollHandles() {
        if (!isAttachedToWindow()) {
            return false;
        }
        HorizontalScrollView handles = (HorizontalScrollView) findViewById(R.id.handles);
        if (handles == null) {
            return false;
        }
        // Jumps to the far end: right when scrolled less than 10 px, otherwise left; false when
        // detached or the strip is missing.
        int direction = handles.getScrollX() < 10 ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
        handles.fullScroll(direction);
        return true;
    }
}
