package com.privetra.fui.widget.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.fui.bz.callback.BooleanChecker;
import com.privetra.fui.bz.stamp.sticker.StickerController;
import com.privetra.fui.stamp.StampView;
import com.privetra.fui.utils.bitmap.BitmapUtils;

/**
 * The card frame: the photo centred on a card of the matte colour or texture, over the background
 * colour, with the stamp and sticker drawn on top. A sticker marks it selected through check.
 */
public class CardView extends View implements BooleanChecker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cardRect = new Rect();
    private final Rect photoRect = new Rect();
    private Bitmap photo;
    private int backgroundColor;
    private int majorColor;
    private Shader textureShader;
    private StampView stamp;
    private StickerController sticker;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The card takes the given size less a tenth on each side; the photo keeps its aspect ratio
     * inside the card less another tenth.
     */
    public void setPhoto(Bitmap bitmap, int width, int height) {
        photo = bitmap;
        cardRect.set(width / 10, height / 10, width - width / 10, height - height / 10);
        float scale = Math.min(cardRect.width() * 0.8f / bitmap.getWidth(), cardRect.height() * 0.8f / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        photoRect.set(cardRect.centerX() - w / 2, cardRect.centerY() - h / 2, cardRect.centerX() + w / 2, cardRect.centerY() + h / 2);
        invalidate();
    }

    public void setColors(int backgroundColor, int majorColor, Shader textureShader) {
        this.backgroundColor = backgroundColor;
        this.majorColor = majorColor;
        this.textureShader = textureShader;
        invalidate();
    }

    public int getMajorColor() {
        return majorColor;
    }

    public Shader getTextureShader() {
        return textureShader;
    }

    public void attachStamp(StampView stamp) {
        this.stamp = stamp;
        invalidate();
    }

    public void setSticker(StickerController sticker) {
        this.sticker = sticker;
        invalidate();
    }

    @Override
    public boolean check(boolean value) {
        setSelected(value);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setShader(textureShader);
        paint.setColor(majorColor);
        canvas.drawRect(cardRect, paint);
        paint.setShader(null);
        if (BitmapUtils.isBitmapUsable(photo)) {
            canvas.drawBitmap(photo, null, photoRect, paint);
        }
        if (stamp != null) {
            stamp.drawStamp(canvas);
        }
        if (sticker != null) {
            sticker.draw(canvas);
        }
    }
}
