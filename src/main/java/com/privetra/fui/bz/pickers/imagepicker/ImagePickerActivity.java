package com.privetra.fui.bz.pickers.imagepicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoader;
import com.privetra.fui.bz.pickers.imagepicker.loader.adapter.DirectoryAdapter;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageDirectory;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker that CropHelper's intents open (frame_picker.IPC.ACTION and
 * frame_batch_picker.IPC.ACTION): images from MediaStore by folder, only those under
 * pick_path_key when it is given. Pick mode 4 picks several images and returns them as
 * "add_frame_batch_images"; any other mode returns the tapped image as the data. The caller's
 * extras come back with the result.
 */
public class ImagePickerActivity extends TrackedActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private GridView grid;
    private boolean batch;
    private String pathFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_imagepicker_main);
        batch = getIntent().getIntExtra("pick_mode_key", -1) == 4;
        pathFilter = getIntent().getStringExtra("pick_path_key");
        grid = findViewById(R.id.list);
        grid.setAdapter(new ImagesAdapter());
        grid.setOnItemClickListener(this);
        View done = findViewById(R.id.more_button);
        done.setVisibility(batch ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> finishWithChosen());
        DirectoryLoader.load(this, this::showDirectories);
    }

    private void showDirectories(List<ImageDirectory> directories) {
        Spinner spinner = findViewById(R.id.directories);
        spinner.setAdapter(new DirectoryAdapter(directories));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (ImageDirectory directory : directories) directory.setChecked(false);
                directories.get(position).setChecked(true);
                showImages(directories.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showImages(directories.get(0));
    }

    private void showImages(ImageDirectory directory) {
        paths.clear();
        for (String path : directory.getImagePaths()) {
            if (pathFilter == null || path.startsWith(pathFilter)) paths.add(path);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (!batch) {
            chosen.clear();
            chosen.add(path);
            finishWithChosen();
            return;
        }
        if (!chosen.remove(path)) chosen.add(path);
        view.setSelected(chosen.contains(path));
    }

    private void finishWithChosen() {
        if (chosen.isEmpty()) return;
        Intent data = new Intent();
        if (getIntent().getExtras() != null) data.putExtras(getIntent().getExtras());
        data.setData(Uri.fromFile(new File(chosen.get(0))));
        if (batch) {
            ArrayList<PickedImage> images = new ArrayList<>();
            for (int i = 0; i < chosen.size(); i++) {
                images.add(new PickedImage(Uri.fromFile(new File(chosen.get(i))), i));
            }
            HintAndMenuHelper.setBatchImages(data, images);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                    : (ImageView) getLayoutInflater().inflate(R.layout.lib_imagepicker_item, parent, false);
            String path = paths.get(position);
            view.setSelected(chosen.contains(path));
            ImageLoader.with(view.getContext())
                    .load(new File(path))
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(getResources().getDimensionPixelSize(R.dimen.image_picker_dir_pre_size), 0)
                    .into(view);
            return view;
        }
    }
}
