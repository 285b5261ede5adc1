/*
 * Holds the editing state for one position of a framed image: bitmaps and drawables, the frame
 * item, colors, layout rectangles, sizes and saved stamp data. A state is built from a previous
 * state, or from none, in one of two ways. The lighter constructor copies dimensions and shares
 * the source's resource objects. The context constructor copies dimensions, makes new signature
 * and selection objects through their copy constructors, then recomputes sizes from resources. The
 * release methods recycle the images and frame resources the state points to.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.saving.Indexes;
import com.privetra.fui.bz.bundle.saving.SavingStamp;
import com.privetra.fui.bz.bundle.util.TiledBitmapShader;
import com.privetra.fui.bz.bundle.util.TransitionImageDrawable;
import com.privetra.fui.main.frame.FrameFactory;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.bz.main.frameview.FrameSelection;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.bz.signature.StampParams;
import com.privetra.fui.bz.stamp.sticker.StickerState;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ThemeColors;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class FrameCanvasState {
    final int mode = 0;
    protected Bitmap bitmap;
    protected int scaledSize;
    protected FrameItem frame = FrameFactory.forType(34);//Create default frame
    StampParams signature;
    ColorPattern picker;
    TransitionImageDrawable decoder;
    Drawable drawable;
    public Uri imageUri;
    protected Bitmap thumbnail;
    StickerState stampStyle = new StickerState();
    FrameSelection styleHolder = new FrameSelection();
    protected Rect frameRect = new Rect();
    int frameWidth;
    int frameHeight;
    int borderColor = Color.GRAY, backgroundColor = Color.GRAY,
            defaultColor = ThemeColors.DEFAULT_COLOR, lastColor = Color.WHITE;
    Rect contentRect = new Rect(), boundsRect = new Rect(), clipRect = new Rect(), paddingRect = new Rect();
    float scale = 1f;
    /**
     * Both flags are read from stored preferences when the object is created, and copyDims
     * overwrites them whenever a source state is given.
     */
    boolean showHints = PrefStore.isHighlightPhoto(BaseApplication.getInstance()),
            showGuides = PrefStore.isShaderBackground(BaseApplication.getInstance());
    /**
     * Taken from a dimension resource here, then replaced by the source's value in copyDims.
     */
    int defaultWidth = Math.round(BaseApplication.getInstance().getResources().getDimension(R.dimen.main_view_matte_default_width_dp));
    /**
     * The position-and-source constructor keeps 150 for both values, while the context constructor
     * replaces them with the resource padding in readDimens.
     */
    int paddingX = 150,
            paddingY = 150;
    int offset = 0;
    /**
     * Fixed at construction; the context constructor also passes it to the copied signature.
     */
    public final int index;
    TiledBitmapShader handle;
    Matrix transform = new Matrix();
    List<Double> weights = new ArrayList<>();
    Indexes indexes = new Indexes();
    SparseArray<SavingStamp> savingStamps = new SparseArray<>();

    /**
     * Shares the source's frame, decoder, picker, tile shader, selection and sticker state by
     * reference, so releasing any of them through one state affects the other. Sizes are copied
     * rather than recomputed, and a null source leaves the field defaults.
     */
    FrameCanvasState(int position, FrameCanvasState from) {
        this.index = position;
        copyDims(from);
        copyRefs(from);
        if (from != null) {
            offset = from.offset;
        }
    }

    /**
     * The order matters: readDimens must set frameWidth before computeSizes uses it. That
     * recomputation overwrites the frameHeight and scaledSize just copied from the source.
     */
    FrameCanvasState(Context context, int position, FrameCanvasState from) {
        this.index = position;
        copyDims(from);
        copyState(from);
        readDimens(context);
        computeSizes();
        // A signature exists here only if one was copied from a source, so with a null source
        // nothing is renumbered.
        if(signature != null)
            signature.setIndex(position);
    }

    private void copyState(FrameCanvasState from) {
        if (from == null) {
            return;
        }
        // Reached only with a non-null from; a state without a signature gives none.
        this.signature = from.signature == null ? null : new StampParams(from.signature);
        this.styleHolder = new FrameSelection(from.styleHolder);
    }

    private void copyRefs(FrameCanvasState from) {
        if (from == null) {
            return;
        }
        this.frame = from.frame;
        this.decoder = from.decoder;
        this.picker = from.picker;
        this.handle = from.handle;
        this.styleHolder = from.styleHolder;
        this.stampStyle = from.stampStyle;
    }

    /**
     * Returns this so a state can be created and given its image in one expression.
     */
    public FrameCanvasState withUri(Uri uri) {
        this.imageUri = uri;
        return this;
    }

    /**
     * Copies colors, flags and sizes but not frameWidth or the padding values, which readDimens
     * supplies. paddingRect is copied with set, so the two states keep separate Rect objects.
     */
    private void copyDims(FrameCanvasState from) {
        if (from == null) {
            return;
        }
        this.showGuides = from.showGuides;
        this.showHints = from.showHints;
        this.scaledSize = from.scaledSize;
        this.borderColor = from.borderColor;
        this.backgroundColor = from.backgroundColor;
        this.defaultColor = from.defaultColor;
        this.lastColor = from.lastColor;
        this.frameHeight = from.frameHeight;
        this.paddingRect.set(from.paddingRect);
        this.defaultWidth = from.defaultWidth;
    }

    void readDimens(Context context) {
        this.frameWidth = Math.round(context.getResources().getDimension(R.dimen.main_view_frame_default_width_dp));
        this.paddingX = Math.round(context.getResources().getDimension(R.dimen.main_view_default_padding_dp));
        this.paddingY = Math.round(context.getResources().getDimension(R.dimen.main_view_default_padding_dp));
    }

    void computeSizes() {
        int fakeHeight = 40;
        int fakeWidth = 64;
        // Height follows a 64:40 ratio with integer division. For example, a frameWidth of 320
        // gives 320*40/64 = 200, and then scaledSize = (int)(200*2.7) = 540.
        this.frameHeight = frameWidth * fakeHeight / fakeWidth;
        final double SIZE_MULTI = 2.7d;
        // A zero width gives zero height, so a fixed 5 dp size is used instead of the product.
        if (frameWidth != 0) {
            this.scaledSize = (int) (frameHeight * SIZE_MULTI);
        } else {
            this.scaledSize = UiUtils.dpToPxInt(5);
        }
    }

    /**
     * Ready only when a frame exists and reports itself as a card view.
     */
    boolean isFrameReady() {
        return frame != null && frame.isCardView();
    }

    void releaseDecoder() {
        if (decoder == null) {
            return;
        }
        BitmapUtils.recycleTransitionDrawable(decoder);
        decoder = null;
    }

    /**
     * Returns this so the release can be chained.
     */
    FrameCanvasState releaseDrawable() {
        BitmapUtils.recycleDrawable(this.drawable);
        this.drawable = null;
        return this;
    }

    /**
     * The field is cleared even when no shader was set, so a second call does nothing further.
     */
    void releaseHandle() {
        if (this.handle != null) {
            this.handle.recycleBitmap();
        }
        this.handle = null;
    }

    private void releaseFrame() {
        if (this.frame != null) {
            this.frame.release();
        }
        this.frame = null;
    }

    /**
     * Releases the drawable, both bitmaps, the frame, the decoder and the tile shader. Because
     * copyRefs shares several of these, release only a state whose resources no other state still
     * uses.
     */
    void releaseAll() {
        releaseDrawable();
        BitmapUtils.recycleBitmap(bitmap);
        BitmapUtils.recycleBitmap(thumbnail);
        releaseFrame();
        releaseDecoder();
        releaseHandle();
    }

    /**
     * Top-right corner of the content rectangle.
     */
    Point getCornerPoint() {
        return new Point(contentRect.right, contentRect.top);
    }
}
