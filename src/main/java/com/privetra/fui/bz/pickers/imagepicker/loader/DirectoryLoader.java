/*
 * Groups the device's non-GIF images into directories for the image picker. load() registers
 * CursorCallbacks with the activity's LoaderManager. The LoaderManager asks CursorCallbacks for an
 * ImageCursorLoader and later hands its cursor to onLoadFinished. There, each readable row is
 * filed into its own bucket's ImageDirectory and also into a synthetic "Recent" directory. The
 * finished list goes to the ResultCallback, with Recent first and the bucket directories after it.
 * Results arrive asynchronously, on the loader's delivery thread, and never from within load()
 * itself.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageDirectory;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

    /**
     * Loader id under which the activity's LoaderManager keeps this query. load() checks it to
     * choose between starting a new loader and restarting the existing one.
     */
    public static final int ID_LOAD_IMAGE_DIRECTORY = 102456;

    public interface ResultCallback {
        void onResultCallback(List<ImageDirectory> directories);
    }

    /**
     * Holds the context used for resources and for creating the loader, plus the optional result
     * callback. A new instance is created on every load() call.
     */
    private static class CursorCallbacks
            implements LoaderManager.LoaderCallbacks<Cursor> {

        private ResultCallback callback;
        private Context context;

        private CursorCallbacks(Context context, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Passing false leaves GIF files out of the query.
            return new ImageCursorLoader(context, false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty or unreadable cursor returns early, so the callback is never invoked in
            // that case, not even with an empty list.
            if (data == null || data.getCount() < 1 || !data.moveToFirst()) {
                return;
            }

            SparseArray<ImageDirectory> directories = new SparseArray<>();

            ImageDirectory recentItem = new ImageDirectory();
            recentItem.setName(context.getResources().getString(R.string.image_picker_directory_recent_name));
            // The Recent entry gets the fixed bucket id "Recent" so that ImageDirectory.equals and
            // hashCode can still identify it.
            recentItem.setBucketId("Recent");


            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. These
            // five columns must therefore stay in the ImageCursorLoader projection.
            final int colPicId = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int colBucketId = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            final int colBucketDisplayName = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int colPath = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int colDateAdded = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            do {
                try {
                    String path = data.getString(colPath);
                    int picId = data.getInt(colPicId);
                    String bucketId = data.getString(colBucketId);
                    String bucketName = data.getString(colBucketDisplayName);

                    ImageItem imageItem = new ImageItem(picId, path);

                    // 合成文件夹
                    int bucketHashCode = (bucketId + bucketName).hashCode();
                    // The key is the hash of bucket id and name concatenated, e.g. id "123" with
                    // name "Camera" keys on "123Camera".hashCode(). The first row seen for a key
                    // sets the cover and date. Because rows arrive newest first, that row is the
                    // newest image in the bucket.
                    ImageDirectory directory = directories.get(bucketHashCode);
                    if (directory == null) {
                        directory = new ImageDirectory();

                        directory.setBucketId(bucketId);
                        directory.setName(bucketName);
                        directory.setCoverPath(path);
                        directory.setDateAdded(data.getLong(colDateAdded));
                        directory.addImage(imageItem);

                        directories.put(bucketHashCode, directory);
                    } else {
                        int size = directory.getImages().size();
                        if (size < Integer.MAX_VALUE) {
                            directory.addImage(imageItem);
                        }
                    }


                    // Every readable row is also appended to Recent, so Recent holds the whole
                    // result in query order, newest first.
                    int size = recentItem.getImages().size();
                    if (size < Integer.MAX_VALUE) {
                        recentItem.addImage(imageItem);
                    }
                } catch (IllegalStateException ignored) {
                    // Rows that cannot be read are skipped.
                }
            } while (data.moveToNext());

            // The first path is the newest image. The guard keeps an empty Recent with a null
            // cover.
            if (recentItem.getImagePaths().size() > 0) {
                recentItem.setCoverPath(recentItem.getImagePaths().get(0));
            }


            // Recent is always at index 0. SparseArray returns its keys in ascending order, so the
            // remaining directories follow in order of their hash keys, not by date or name.
            List<ImageDirectory> temps = new ArrayList<>();
            temps.add(0, recentItem);
            for (int i = 0; i < directories.size(); i++) {
                temps.add(directories.get(directories.keyAt(i)));
            }

            if (this.callback != null) {
                this.callback.onResultCallback(temps);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * If no loader with this id exists yet, initLoader starts one. Otherwise restartLoader
     * discards the old loader and runs a new query through the new callbacks, so the fresh
     * callback receives a fresh result.
     */
    public static void load(FragmentActivity fragment, ResultCallback callback) {
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        Loader<Cursor> loader = loaderManager.getLoader(ID_LOAD_IMAGE_DIRECTORY);
        if (loader == null) {
            loaderManager.initLoader(ID_LOAD_IMAGE_DIRECTORY, new Bundle(), new CursorCallbacks(fragment, callback));
        } else {
            loaderManager.restartLoader(ID_LOAD_IMAGE_DIRECTORY, new Bundle(), new CursorCallbacks(fragment, callback));
        }
    }
}
