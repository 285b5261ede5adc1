/*
 * Feeds a list of ImageDirectory into a list view, one row per directory. Each row shows a cover
 * thumbnail, the name, an image count and a check icon. Rows are recycled: a ViewHolder is created
 * once per inflated row and stored in the view's tag, then rebound for each position. The check
 * icon follows the directory's checked flag, so callers must toggle that flag and refresh the
 * adapter to move the mark.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageDirectory;
import com.privetra.fui.image.ImageLoader;

import java.io.File;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter {

    private final List<ImageDirectory> directories;

    public DirectoryAdapter(List<ImageDirectory> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows. getDirectory, getItemId and getView have no null check,
        // so they rely on that zero count.
        return directories == null ? 0 : directories.size();
    }

    public ImageDirectory getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDirectory(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is ImageDirectory.hashCode, which comes from the bucket id and name. Directories
        // with equal id and name therefore share an id.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // A null rowView means no row is available to recycle, so a new one is inflated and its
        // holder attached. A recycled row reuses the holder stored in its tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.activity_image_picker_directory_item, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ImageDirectory item = directories.get(position);
        holder.bind(item);
        // Visibility is set on every bind because a recycled row may still show the previous
        // directory's check mark.
        holder.checkView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);

        return rowView;
    }

    private static class ViewHolder {

        private ImageView coverView;
        private ImageView checkView;
        private TextView nameView;
        private TextView countView;
        private final int coverSize;

        private ViewHolder(View rowView) {
            coverView = rowView.findViewById(R.id.iv_dir_cover);
            checkView = rowView.findViewById(R.id.check_icon);
            nameView = rowView.findViewById(R.id.tv_dir_name);
            countView = rowView.findViewById(R.id.tv_dir_count);

            // getDimension returns pixels as a float. The cast truncates the fraction.
            coverSize = (int) coverView.getContext().getResources()
                    .getDimension(R.dimen.image_picker_dir_pre_size);
        }

        private void bind(ImageDirectory directory) {
            String cover = directory.getCoverPath();
            // A null cover is swapped for an empty path, because new File(null) throws
            // NullPointerException. RGB_565 uses two bytes per pixel and has no alpha channel.
            ImageLoader.with(coverView.getContext())
                    .load(new File(cover == null ? "" : cover))
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .error(R.drawable.lib_gallery_image_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(coverSize, 0)
                    .into(coverView);

            nameView.setText(directory.getName());
            countView.setText(String.format(
                    nameView.getResources().getString(R.string.image_picker_directory_items),
                    directory.getImages().size()));
        }
    }
}
