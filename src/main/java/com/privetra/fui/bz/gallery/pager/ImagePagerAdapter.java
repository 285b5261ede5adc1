/*
 * Feeds full-screen pages to a ViewPager, one per path. Each page is a TouchImageView loaded to
 * screen width inside a LinearLayout whose background is tinted with the image's dominant color.
 * Paths that BitmapUtils.isFuiImagePath accepts are set directly by URI; others go through
 * ImageLoader with a callback, and download paths get white instead of a palette color. Each
 * chosen color is stored as the layout's tag but painted only while no transition runs, and no
 * palette is computed while paused. PagerController sets both flags and paints the tagged color
 * itself after its reveal.
 */
package com.privetra.fui.bz.gallery.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privetra.fui.R;
import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.gallery.GalleryHost;
import com.privetra.fui.image.ImageLoadCallback;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.util.List;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private TouchImageView.OnTouchImageViewListener loadListener;
    private Context context;
    private final List<String> paths;
    private boolean paused;
    private boolean transitioning;
    /**
     * Accepts a path when it is empty, when the list is empty, or when it equals the last path in
     * the list; any other path is refused.
     */
    private TouchImageView.OnInflatedListener pathValidator = new TouchImageView.OnInflatedListener() {
        @Override
        public boolean shouldInflate(String path) {
            if (TextUtils.isEmpty(path)) return true;
            if (paths == null || paths.isEmpty()) return true;
            return path.equals(paths.get(paths.size() - 1));
        }

        @Override
        public void onInflated() {
        }
    };

    ImagePagerAdapter(Context context, List<String> paths, TouchImageView.OnTouchImageViewListener listener) {
        this.context = context;
        this.paths = paths;
        this.loadListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a deleted path
        // disappears and later pages take their new positions.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is added to the pager further down, at index 0.
        View view = inflater.inflate(R.layout.lib_gallery_pager_item, null);
        final ImageView imageView = view.findViewById(R.id.frame);
        imageView.setTag(R.id.track_ignore_tag, true);
        final String path = paths.get(position);
        TouchImageView touchImageView = (TouchImageView) imageView;
        touchImageView.setOnTouchImageViewListener(loadListener);
        touchImageView.setOnInflatedListener(pathValidator);
        // PagerController reads this tag back on long press as the path to delete. It is a
        // different slot from the keyed tag set above.
        imageView.setTag(path);
        final int screenWidth = ((Integer) UiUtils.getScreenSize().first).intValue();
        final LinearLayout anim = view.findViewById(R.id.gallery_adapter_root);
        loadImage(imageView, path, screenWidth, anim);
        parent.addView(view, 0);
        return view;
    }

    public void release() {
        if (loadListener != null) loadListener.onRelease();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    void setTouchListener(TouchImageView.OnTouchImageViewListener listener) {
        loadListener = listener;
    }

    private void loadImage(final ImageView imageView, final String path, int screenWidth, final LinearLayout anim) {
        if (!TextUtils.isEmpty(path)) {
            if (BitmapUtils.isFuiImagePath(path)) {
                // setImageURI sets the drawable right away, so the palette can be taken from it
                // without a callback.
                imageView.setImageURI(Uri.parse(path));
                if (isUnsupported(path)) {
                    setColorTag(anim, Color.WHITE);
                    return;
                }
                applyDominantColor(imageView, anim);
            } else {
                ImageLoader.with(imageView.getContext())
                        .load(path)
                        .config(Bitmap.Config.RGB_565)
                        .resize(screenWidth, 0)
                        .into(imageView, new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                                if (isUnsupported(path)) {
                                    setColorTag(anim, Color.WHITE);
                                    return;
                                }
                                applyDominantColor(imageView, anim);
                            }

                            @Override
                            public void onError() {
                                // A failed load is reported only when the context is a
                                // GalleryHost; the page otherwise stays without an image.
                                if (context instanceof GalleryHost) {
                                    ((GalleryHost)context).onImageLoadFailed();
                                }
                            }
                        });
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private boolean isUnsupported(String path) {
        return path == null || UiUtils.isDownloadPath(path);
    }

    private void applyDominantColor(ImageView imageView, final LinearLayout anim) {
        Drawable drawable = imageView.getDrawable();
        // Only bitmap drawables can be sampled; any other drawable leaves the background
        // unchanged.
        if (!(drawable instanceof BitmapDrawable)) return;
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        if (!paused && BitmapUtils.isBitmapUsable(bitmap)) {
            // The palette arrives in a callback, and a color is applied only if a dominant swatch
            // is found.
            BitmapUtils.generatePalette(bitmap, false, colorScheme -> applyColor(anim, colorScheme));
        }
    }

    private void applyColor(LinearLayout anim, ColorScheme colorScheme) {
        if (!BitmapUtils.findDominantSwatch(colorScheme)) return;
        int color = colorScheme.getColor();
        setColorTag(anim, color);
    }

    // The color is kept in the tag so it can be applied after a running transition ends.
    private void setColorTag(LinearLayout anim, int color) {
        anim.setTag(color);
        // The tag is written even during a transition, so the color is never lost, only deferred.
        if (!transitioning) anim.setBackgroundColor(color);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }
}
