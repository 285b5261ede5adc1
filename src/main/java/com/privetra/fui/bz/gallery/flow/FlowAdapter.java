/*
 * Binds image paths to the cells of a vertical staggered grid. Each cell is sized from the screen
 * width and the image file's aspect ratio, and a downscaled bitmap is loaded into it. A bound cell
 * with a drawable also plays a slide animation, whose direction depends on where it sits relative
 * to the last animated cell. While the grid is being dragged or is settling, the bound position is
 * pushed to the hosting context as its current index. The callback from setListener must be set
 * before holders are created, because each holder gets it and queries it when it is built.
 */
package com.privetra.fui.bz.gallery.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.gallery.GalleryHost;
import com.privetra.fui.image.ImageLoadCallback;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.util.List;

public class FlowAdapter extends RecyclerView.Adapter<FlowHolder> {
    private Context context;
    private List<String> paths;
    private FlowCallback listener;
    private final int itemWidth;
    private final int padding;
    /**
     * Position of the last cell that was animated. It is -1 until the first animation, so the
     * first animated cell always plays the upward animation.
     */
    private int selectedIndex = -1;

    public FlowAdapter(Context context, List<String> paths, int columns) {
        this.context = context;
        this.paths = paths;
        this.padding = (int)context.getResources().getDimension(R.dimen.lib_gallery_flow_pic_padding);
        // Screen width minus two paddings per column, split equally between columns. For example,
        // a 1080-pixel screen with 2 columns and 8-pixel padding gives (1080 - 32) / 2 = 524.
        this.itemWidth = (((Integer)UiUtils.getScreenSize().first) - (columns * 2 * padding)) / columns;
    }

    @Override
    public FlowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_gallery_flow_item, parent, false);
        return new FlowHolder(view, listener);
    }

    @Override
    public void onViewDetachedFromWindow(FlowHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(FlowHolder holder) {
        // Stops any slide animation started in onBindViewHolder, so a recycled view does not carry
        // it into its next position.
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(FlowHolder holder, int position) {
        if (position < 0) return;
        String path = paths.get(position);
        // Stored so that the holder's long press can report the path it currently shows.
        holder.path = path;

        loadImage(holder, itemWidth, path);

        // While the list is moving, keep the host's current index in step with the bound item.
        int scrollState = listener.getSelectedIndex();
        if (context instanceof GalleryHost && (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
            ((GalleryHost)context).setCurrentIndex(position, false);
        }

        // Shows only the text after the last slash. A path with no slash is shown whole, because
        // lastIndexOf returns -1.
        holder.textView.setText(path.substring(path.lastIndexOf('/') + 1));
        // A cell whose ImageView has no drawable yet is not animated and does not update
        // selectedIndex.
        boolean animate = holder.imageView.getDrawable() != null;
        if (animate) {
            // A position above the last animated one plays the up animation; anything else plays
            // down. For example, after 5 was animated, binding 6 plays up and binding 4 plays
            // down.
            int anim = position > selectedIndex ? R.anim.gallery_flow_up : R.anim.gallery_flow_down;
            Animation animation = UiUtils.loadAnimationWithDuration(context, anim);
            holder.itemView.clearAnimation();
            holder.itemView.startAnimation(animation);
            selectedIndex = position;
        }
    }

    private void loadImage(final FlowHolder holder, final int width, String path) {
        ImageView imageView = holder.imageView;
        if (!TextUtils.isEmpty(path)) {
            float ratio = BitmapUtils.getFileAspectRatio(Uri.parse(path).getPath());
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = width + padding;
            // Height follows the file's aspect ratio. With width 524 and a ratio of 0.75, the cell
            // is 524 / 0.75 = 698 pixels tall, while its width gains one padding.
            lp.height = (int)(width / ratio);
            // RGB_565 stores no alpha channel, which halves memory per pixel compared with
            // ARGB_8888.
            ImageLoader.with(imageView.getContext())
                    .load(path)
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(width, 0)
                    .into(imageView, new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            // The file-name label serves as a fallback: it is hidden once the
                            // image shows and made visible again when loading fails.
                            holder.textView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.textView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // An empty path clears the image but leaves the layout params untouched, so a recycled
            // cell keeps its previous size.
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void setListener(FlowCallback listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the grid and its holders to the controlling object. getSelectedIndex is read
     * on every bind, and isLongClickEnabled once per holder.
     */
    public interface FlowCallback {
        void onItemClick(View root, View imageView, int position);

        boolean onItemLongClick(View root, int position, String path);

        int getSelectedIndex();

        boolean isLongClickEnabled();
    }
}
