package com.privetra.fui.widget.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privetra.fui.R;

/**
 * A layer over an activity: a dark veil (as dark as the brightness value, 0 to 1) with a tip
 * picture centred on each position. Tapping a picture tells the click listener, with the picture
 * view (id R.id.moon_tag_view_id).
 */
public class TipOverlay extends FrameLayout {

    public interface ClickListener {
        void onClick(View view);
    }

    private Point[] positions = new Point[0];
    private ClickListener clickListener;

    private TipOverlay(Activity activity) {
        super(activity);
    }

    public static TipOverlay attach(Activity activity) {
        TipOverlay overlay = new TipOverlay(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public void detach(Activity activity) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public TipOverlay setBrightness(float brightness) {
        float alpha = Math.max(0f, Math.min(1f, brightness));
        setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        return this;
    }

    public TipOverlay setPositions(Point[] positions) {
        this.positions = positions;
        return this;
    }

    /**
     * Shows the picture at every position set before.
     */
    public TipOverlay setBitmap(Bitmap bitmap) {
        removeAllViews();
        for (Point position : positions) {
            ImageView tip = new ImageView(getContext());
            tip.setId(R.id.moon_tag_view_id);
            tip.setImageBitmap(bitmap);
            tip.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onClick(v);
            });
            addView(tip, new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
            tip.setTranslationX(position.x - bitmap.getWidth() / 2f);
            tip.setTranslationY(position.y - bitmap.getHeight() / 2f);
        }
        return this;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }
}
