/*
 * Keeps the entry list's custom-scene "add" tile in step with how many photo items the list holds.
 * Photo items are FilePickerItem entries that are not PickerStore. Once there are five or more,
 * insertCustomScene removes the add tile from the list. Below that count it copies the bundled
 * custom scene assets and registers the add icon, unless the list already has one.
 */
package com.privetra.fui.pickers.items;

import android.content.Context;

import com.privetra.fui.main.bottom.BottomEntry;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PickerStore extends FilePickerItem {

    public PickerStore(String key, String data) {
        super(key, data);
    }

    /**
     * At five or more photos this mutates entryList itself, so the list must allow removal through
     * its iterator.
     */
    public static boolean insertCustomScene(Context context, List<BottomEntry> entryList) {
        if (hasTooManyPhotos(entryList)) {
            return removeCustomScene(entryList);
        } else {
            return createCustomScene(context, entryList);
        }
    }

    /**
     * Removes only the first PickerStore found and reports whether one was there.
     */
    private static boolean removeCustomScene(List<BottomEntry> entryList) {
        for (Iterator<BottomEntry> it = entryList.iterator(); it.hasNext(); ) {
            final Object item = it.next();
            if (item instanceof PickerStore) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public static boolean isPhotoItem(Object item) {
        // PickerStore extends FilePickerItem, so the second check keeps the add tile from being
        // counted as a photo.
        return item instanceof FilePickerItem && !(item instanceof PickerStore);
    }

    private static boolean hasTooManyPhotos(List<BottomEntry> entryList) {
        int count = 0;
        for (int i = 0; i < entryList.size(); i++) {
            final Object item = entryList.get(i);

            if (isPhotoItem(item)) {
                count++;
            }

            // Counting stops as soon as five photos are seen, so the result is the same for five
            // or more.
            if (count >= 5) {
                return true;
            }
        }

        return false;
    }

    private static boolean createCustomScene(Context context, List<BottomEntry> entryList) {
        // A list that already holds a PickerStore returns false before any files are copied.
        if (containsCustomScene(entryList)) {
            return false;
        }

        final File unzipFolder = UiUtils.getSceneDir(context);
        unzipFolder.mkdirs();

        // The asset tree is copied before the icon file is registered, because the registered file
        // is expected in the custom scene folder.
        FileUtils.copyAssetsTree(context, "scene" + File.separator + "aaa_custom_scene", unzipFolder.getAbsolutePath());

        final File f = new File(UiUtils.getCustomSceneDir(context), "zzz_custom_scene_add_icon.png");
        return TextureRegistry.getInstance().addNewSceneItem(f);
    }

    private static boolean containsCustomScene(List<BottomEntry> entryList) {
        if (null == entryList || entryList.isEmpty()) {
            return false;
        }

        for (BottomEntry entry : entryList) {
            if (entry instanceof PickerStore) {
                return true;
            }
        }
        return false;
    }
}
