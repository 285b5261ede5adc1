/*
 * Picker item for a scene image stored as a file, with helpers to save a bitmap and register the
 * file in TextureRegistry.
 */
package com.privetra.fui.pickers.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;

public class FilePickerItem extends SceneItem {

    public boolean selected;

    public FilePickerItem(String key, String res) {
        super(key, res);
    }

    /**
     * Returns null for a bitmap that BitmapUtils reports unusable. Otherwise the image is written
     * as a timestamp-named JPEG in the custom scene folder, which is created first, and the file's
     * path is returned.
     */
    public static String saveBitmap(Context context, Bitmap selectedBitmap) {
        if (!BitmapUtils.isBitmapUsable(selectedBitmap)) {
            return null;
        }

        final File customSceneDir = UiUtils.getCustomSceneDir(context);
        customSceneDir.mkdirs();

        final String timeStamp = TimeUtils.nowTimestamp();
        final File f = new File(customSceneDir, timeStamp + ".jpeg");

        BitmapUtils.saveMediumQuality(f, Bitmap.CompressFormat.JPEG, selectedBitmap);
        Logger.log("PhotoFrameApp", f.toString());

        return f.toString();
    }

    /**
     * The result is whatever TextureRegistry.insertCustomItem returns for that file.
     */
    public static boolean insertCustomItem(String selectPic) {
        Logger.log("PhotoFrameApp", selectPic);
        final File f = new File(selectPic);
        return TextureRegistry.getInstance().insertCustomItem(f);
    }

}
