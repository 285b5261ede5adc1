/*
 * Backs a RecyclerView grid of image thumbnails that shows one folder at a time and keeps the
 * user's selections when the folder changes. setSelection rebuilds items from a directory's paths.
 * Before that, indexFolder saves the outgoing folder's selected ImageConfig entries into
 * itemsByFolder. Then restoreItemState re-selects the saved entries of the incoming folder.
 * Binding loads each thumbnail at thumbSize, dims selected cells and shows their check and frame
 * overlays; a failed load drops the item and shifts the selection to match. refreshItem reports
 * selection totals, over every saved folder plus the live selection, to the range-select callback.
 */
package com.privetra.fui.pickers.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.bundle.util.SafeBitmapDrawable;
import com.privetra.fui.bz.pickers.imagepicker.model.ImageConfig;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageDirectory;
import com.privetra.fui.imageloader.ImageLoadCallback;
import com.privetra.fui.imageloader.ImageLoader;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class is responsible for loading the images and managing the selection of them.
 */
public class ImageGridAdapter extends SelectableAdapter {

    /**
     * Receives the counts computed in refreshItem; when null, no counts are reported.
     */
    private final SelectableAdapter.OnRangeSelectListener selectionCallback;
    private ArrayList<ImageConfig> items = new ArrayList<>();
    /**
     * Saved selections keyed by folder bucket id, in insertion order. The current folder's entry
     * is stale until indexFolder runs again, which is why refreshItem skips entries whose title is
     * the current folder.
     */
    private LinkedHashMap<String, ArrayList<ImageConfig>> itemsByFolder = new LinkedHashMap<>();
    /**
     * Bucket id of the folder whose images are in items. It is null before the first setSelection;
     * items is empty then, so indexFolder only removes the null key.
     */
    private String currentFolder;

    private final Context context;
    /**
     * Side length in pixels of each square thumbnail, computed once in the constructor.
     */
    private final int thumbSize;
    private final Drawable placeholder;
    private final ItemActionListener listener;

    public interface ItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Holds one grid cell (the thumbnail, the check mark and the frame overlay) and forwards
     * clicks to the listener by adapter position.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView imageView;
        private final ImageView checkView;
        private final ImageView frameView;
        private final ItemActionListener listener;

        public ImageViewHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = (ImageView) itemView.findViewById(R.id.image_picker_holder_image);
            checkView = (ImageView) itemView.findViewById(R.id.lib_image_picker_check);
            frameView = (ImageView) itemView.findViewById(R.id.lib_image_picker_frame);
            imageView.setTag(R.id.track_ignore_tag, true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A negative position means the holder is not bound to a current position, so such
                // clicks are dropped.
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    listener.onItemClick(pos);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    listener.onItemLongClick(pos);
                }
            }
            // Returning true consumes the long press, so no click is delivered for it as well.
            return true;
        }
    }

    protected ImageGridAdapter(Context context, ItemActionListener listener, SelectableAdapter.OnRangeSelectListener callback,
                               int columns, int max, boolean replace) {
        super(max, replace);
        this.context = context;
        this.listener = listener;
        this.selectionCallback = callback;

        int gutter = (int) context.getResources().getDimension(R.dimen.lib_image_picker_padding);
        // Takes the screen width, subtracts a gutter on both sides of every column and divides the
        // rest evenly: a 1080 px screen, 4 px gutter and 3 columns give (1080 - 24) / 3 = 352.
        this.thumbSize = (UiUtils.getScreenSize().first - (gutter * columns * 2)) / columns;

        Bitmap placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lib_gallery_image_loading);
        // The loading image is scaled on each axis to exactly thumbSize, so the placeholder fills
        // the same square as a loaded thumbnail.
        placeholder = new BitmapDrawable(context.getResources(), BitmapUtils.scaleBitmapBy(placeHolderBitmap, (float) thumbSize / placeHolderBitmap.getWidth(), (float) thumbSize / placeHolderBitmap.getHeight()));
        BitmapUtils.recycleBitmap(placeHolderBitmap);
    }

    /**
     * Switches the grid to another folder. It does nothing for a directory with no paths, with no
     * bucket id, or for the folder already shown.
     */
    protected void setSelection(ImageDirectory imageDirectory) {
        final List<String> imagePathList = imageDirectory.getImagePaths();
        if (imagePathList == null || imagePathList.isEmpty() || imageDirectory.getBucketId() == null || imageDirectory.getBucketId().equals(currentFolder)) {
            return;
        }

        // Saving must come before clearSelectedIndices, because the outgoing folder's selection is
        // read from the live selected indices.
        indexFolder(currentFolder, this.getSelectedIndices(), this.items, this.itemsByFolder);
        clearSelectedIndices();
        // Restoration is only tried for folders that had a selection when they were last left.
        final boolean alreadyHave = itemsByFolder.containsKey(imageDirectory.getBucketId());

        final ArrayList<ImageConfig> images = new ArrayList<>();
        for (String path : imagePathList) {
            // Empty paths are skipped, so positions in items follow only the non-empty paths;
            // restored indices line up as long as the directory lists its paths in the same order.
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            final String imageUri = Uri.fromFile(new File(path)).toString();
            ImageConfig imageItem = new ImageConfig(imageUri);
            if (alreadyHave) {
                // Re-selection happens while images is being built, before items is replaced.
                restoreItemState(imageItem, imageUri, imageDirectory.getBucketId(), itemsByFolder);
            }
            images.add(imageItem);
        }
        items = images;
        currentFolder = imageDirectory.getBucketId();
        notifyDataSetChanged();
    }

    /**
     * Finds the saved entry of the folder whose key equals the new item's uri, copies its extras
     * onto the new item and re-selects the index stored in that entry's count.
     */
    private void restoreItemState(ImageConfig imageItem, String imageUri, String bucketId,
                                  final HashMap<String, ArrayList<ImageConfig>> itemsByFolder) {
        if (itemsByFolder == null) {
            return;
        }
        final ArrayList<ImageConfig> imageItems = itemsByFolder.get(bucketId);
        if (imageItems == null) {
            return;
        }

        for (ImageConfig config : imageItems) {
            // Matches on the uri string; the first match wins.
            if (imageUri.equals(config.key)) {
                imageItem.extras = config.extras;
                addSelection(config.count);
                break;
            }
        }
    }

    // Remembers the selected items of a folder so they survive switching folders.
    private void indexFolder(String folderName, Integer[] selectedIds, ArrayList<ImageConfig> folderItem, LinkedHashMap<String,
            ArrayList<ImageConfig>> container) {
        // A folder left with nothing selected has its entry removed, so it no longer adds to
        // refreshItem's totals.
        if (selectedIds == null || selectedIds.length < 1 || folderItem == null || folderItem.size() < 1) {
            container.remove(folderName);
            return;
        }
        final ArrayList<ImageConfig> imageList = new ArrayList<>();
        for (int id : selectedIds) {
            // Indices outside folderItem are ignored rather than stored.
            if (id >= 0 && id <= folderItem.size() - 1) {
                final ImageConfig config = folderItem.get(id);
                // count records the position to re-select on return, and title records the owning
                // folder. For example, selecting positions 2 and 7 in bucket "A" stores two
                // entries with counts 2 and 7 and title "A".
                config.count = id;
                config.title = folderName;
                imageList.add(config);
            }
        }
        container.put(folderName, imageList);
    }

    /**
     * Saves the current folder's selection into itemsByFolder, then returns the saved entries of
     * all folders in folder insertion order.
     */
    public ArrayList<ImageConfig> removeOldestSelection() {
        indexFolder(currentFolder, this.getSelectedIndices(), this.items, this.itemsByFolder);
        return flattenFolders(itemsByFolder);
    }

    private ArrayList<ImageConfig> flattenFolders(HashMap<String, ArrayList<ImageConfig>> container) {
        final ArrayList<ImageConfig> imageItems = new ArrayList<>();
        for (ArrayList<ImageConfig> imageList : container.values()) {
            imageItems.addAll(imageList);
        }
        return imageItems;
    }

    public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_imagepicker_item, parent, false);
        return new ImageViewHolder(v, listener);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).hashCode();
    }

    public void recycleHolder(ImageViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView holder) {
        super.onDetachedFromRecyclerView(holder);
    }

    public void detachHolder(ImageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Runs the base binding, starts the thumbnail load, then applies the selection look. The frame
     * is cleared first so a recycled cell does not keep an earlier item's overlay.
     */
    public void bindHolder(ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        loadThumbnail(holder, items.get(position));
        holder.frameView.setImageDrawable(null);
        if (isSelected(position)) {
            // The gray multiply tint goes on whatever drawable the view holds at this moment.
            Drawable rawDrawable = holder.imageView.getDrawable();
            if (rawDrawable != null) {
                rawDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            }
            holder.checkView.setVisibility(View.VISIBLE);
            final BottomTabItem bottomTab = items.get(position).extras;
            holder.frameView.setVisibility(View.VISIBLE);
            // The frame shows the bitmap of the extras icon, which is cast to BitmapDrawable. With
            // no extras, the frame is visible but empty.
            holder.frameView.setImageDrawable(bottomTab != null ? new SafeBitmapDrawable(context.getResources(),
                    ((BitmapDrawable) bottomTab.icon).getBitmap()) : null);
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.frameView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshItem(int position) {
        if (selectionCallback != null) {
            int totalCount = 0;
            int selectionCount = 0;
            final ArrayList<ImageConfig> allItems = flattenFolders(itemsByFolder);
            for (ImageConfig config : allItems) {
                // Saved entries of the current folder are skipped because the live selected
                // indices below count them instead.
                if (currentFolder != null && currentFolder.equals(config.title)) {
                    continue;
                }
                totalCount += 1;
                if (config.extras != null) {
                    selectionCount += 1;
                }
            }

            final Integer[] currentSelectIndex = getSelectedIndices();
            if (items != null && !items.isEmpty()) {
                for (Integer index : currentSelectIndex) {
                    if (index < items.size() && index >= 0) {
                        selectionCount += items.get(index).extras != null ? 1 : 0;
                    } else {
                        // An out-of-range index is reported with a toast and left out of
                        // selectionCount, but it is still counted in totalCount.
                        UiUtils.showDefaultToastIn(context, "Image lost, index:" + index);
                    }
                }
            }
            // Example: folder A saved 2 entries, one with extras, and the current folder has 3
            // selected indices, 2 with extras. This gives selectionCount 1 + 2 = 3 and totalCount
            // 2 + 3 = 5.
            totalCount += currentSelectIndex.length;
            selectionCallback.onSelectionChanged(selectionCount, totalCount, position);
        }
    }

    @Override
    protected void clearSelectedIndices() {
        super.clearSelectedIndices();
    }

    @Override
    protected boolean addSelection(int index) {
        return super.addSelection(index);
    }

    @Override
    protected void clearAll() {
        super.clearAll();
        // Only the current folder's items lose their extras here.
        for (ImageConfig item : this.items) {
            item.extras = null;
        }
    }

    public int getImageCount() {
        return items.size();
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public final boolean toggleSelection(int position) {
        // Whenever the base toggle returns false, the item's extras are cleared, so its frame
        // overlay is not drawn again.
        final boolean success = super.toggleSelection(position);
        if (!success) {
            items.get(position).extras = null;
        }
        return success;
    }

    private void loadThumbnail(ImageViewHolder holder, final ImageConfig config) {
        // A null config shows the placeholder and starts no load.
        if (config == null) {
            holder.imageView.setImageDrawable(placeholder);
            return;
        }
        ImageLoader.a(context)
                .a(config.key)
                .a(placeholder)
                .e()
                .a(Bitmap.Config.RGB_565)
                .a(thumbSize, thumbSize)
                .a(holder.imageView, new ImageLoadCallback() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void b() {
                        // An image that fails to load is removed from the list and the grid is
                        // rebound, which shifts later positions; selected indices are shifted to match.
                        final int removed = items.indexOf(config);
                        if (removed < 0) {
                            return;
                        }
                        final Integer[] selected = getSelectedIndices();
                        items.remove(removed);
                        clearSelectedIndices();
                        // The selection is rebuilt around the removed slot. With {1, 3, 5}
                        // selected and position 3 removed, 1 stays, 3 is dropped and 5 becomes 4,
                        // giving {1, 4}.
                        for (Integer index : selected) {
                            if (index < removed) {
                                addSelection(index);
                            } else if (index > removed) {
                                addSelection(index - 1);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * The RecyclerView entry points below cast to ImageViewHolder and forward to the holder-typed
     * methods above.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        detachHolder((ImageViewHolder) viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ImageViewHolder) viewHolder, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleHolder((ImageViewHolder) viewHolder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
