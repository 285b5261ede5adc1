/*
 * Configures a CursorLoader over external-storage images, sorted newest first by date added. It
 * keeps only rows whose size is above 100 and whose MIME type is JPEG, WebP, PNG or "image/jpg",
 * with GIF added when allowGifs is true. The projection supplies the columns DirectoryLoader reads
 * by name.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

class ImageCursorLoader extends CursorLoader {

    private final int maxWidth = 100;
    private final int maxHeight = 100;
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };

    ImageCursorLoader(Context context, boolean allowGifs) {
        super(context);
        setProjection(projection);

        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");

        StringBuilder selection = new StringBuilder();
        // With allowGifs false the clause reads: size > 100 AND (mime=? or mime=? or mime=? or
        // mime=? ). The trailing space after the fourth placeholder keeps the optional "or" for
        // GIF separated from it.
        selection.append(MediaStore.Images.Media.SIZE + " > 100 AND (");
        selection.append(MediaStore.Images.Media.MIME_TYPE + "=?");
        selection.append(" or " + MediaStore.Images.Media.MIME_TYPE + "=?");
        selection.append(" or " + MediaStore.Images.Media.MIME_TYPE + "=?");
        selection.append(" or " + MediaStore.Images.Media.MIME_TYPE + "=? ");
        if (allowGifs) {
            selection.append("or " + MediaStore.Images.Media.MIME_TYPE + "=?");
        }
        selection.append(")");

        setSelection(selection.toString());
        // The selection arguments bind to the placeholders in order. Their count, four or five,
        // must match the number of "=?" appended above for the same allowGifs value.
        setSelectionArgs(allowGifs
                ? new String[]{
                "image/jpeg",
                "image/webp",
                "image/png",
                "image/jpg",
                "image/gif"
        } : new String[]{
                "image/jpeg",
                "image/webp",
                "image/png",
                "image/jpg"
        });
    }
}
