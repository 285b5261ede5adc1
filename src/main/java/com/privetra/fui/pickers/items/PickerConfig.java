/*
 * Generates background scenes from patterns and stores them as JPEG files that TextureRegistry can
 * show. The static specialItems list sets the order, and each entry's position is the index passed
 * to every static method. cacheAll adds each generated scene to the front of the registry.
 * loadAsync regenerates one scene off the main thread and replaces the registry item with the same
 * prefix. Both paths go through prepareFile, which keeps at most one image per prefix in the
 * special scene folder.
 */
package com.privetra.fui.pickers.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.pattern.PatternMaker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A generated background scene. id is the position of the first special prefix the key starts
 * with, or -1 if none matches.
 */
public class PickerConfig extends SceneItem {

    public final int id;


    /**
     * The list position is the public index, and prefixes are matched in list order by findIndex.
     * Reordering or inserting entries therefore changes the ids of existing items.
     */
    private static final List<SpecialScene> specialItems = new ArrayList<>();

    static {
        specialItems.add(new SpecialScene(specialItems.size(), 0, "b_gradient_art_bg_"));
        specialItems.add(new SpecialScene(specialItems.size(), 70, "a_spectrum_bg_"));
    }


    public PickerConfig(String key, String resource) {
        super(key, resource);
        this.id = findIndex(key);
    }

    private int findIndex(String key) {
        for (int i= 0; i < specialItems.size(); i++) {
            if (key.startsWith(specialItems.get(i).prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each addScene result is ignored, so this returns true even if a file could not be added.
     */
    public static boolean cacheAll(Context context) {
        for (int i = 0; i < specialItems.size(); i++) {
            addScene(context, i);
        }
        return true;
    }


    /**
     * Pattern generation and file writing run on the computation scheduler, and the listener is
     * called on the Android main thread. Success passes saveScene's int, which is -2 for an index
     * outside the list. Any thrown error is reported as -4.
     */
    public static void loadAsync(final Context context, final int index, OnSetListener listener) {
        Observable.fromCallable((Callable<Integer>) () -> loadBitmap(context, index)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
           .subscribe((Consumer<Integer>) r -> {
            notifySuccess(listener, r);
        }, (Consumer<Throwable>) e -> {
            notifyError(listener, e);
        });
    }

    private static Integer loadBitmap(Context context, int index) {
        return saveScene(context, index);
    }

    private static void notifySuccess(OnSetListener listener, Integer r) {
        listener.onSet(r);
    }

    private static void notifyError(OnSetListener listener, Throwable e) {
        listener.onSet(-4);
    }



    private static boolean addScene(Context context, int index) {
        if (index < 0 || index >= specialItems.size()) {
            return false;
        }

        final File f = prepareFile(context, index);
        return TextureRegistry.getInstance().addCustomItemFirst(f);
    }

    /**
     * An out-of-range index returns -2 without touching any files. Otherwise the new file replaces
     * the registry item with this entry's prefix.
     */
    private static int saveScene(Context context, int index) {
        if (index < 0 || index >= specialItems.size()) {
            return -2;
        }
        final File f = prepareFile(context, index);
        return TextureRegistry.getInstance().replaceCustomItem(f, specialItems.get(index).prefix);
    }

    private static File prepareFile(Context context, int index) {
        final SpecialScene item = specialItems.get(index);
        final Bitmap bg = PatternMaker.createPattern(item.patternId);

        final File unzipFolder = UiUtils.getSceneDir(context);

        final String prefix = item.prefix;
        final File specialFolder = new File(unzipFolder, "scene" + File.separator + "bbb_special_scene");
        // Earlier images with the same prefix are deleted before the new one is written, so each
        // special scene keeps one current file. A folder that does not exist yet gives null from
        // listFiles, and this loop is skipped.
        if (specialFolder.listFiles() != null) {
            for (File file : specialFolder.listFiles()) {
                if (file.isFile()) {
                    if (file.getName().startsWith(prefix)) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
            }
        }

        final String timeStamp = TimeUtils.nowTimestamp();
        // The folder is created only after the clean-up, right before the first write into it.
        specialFolder.mkdirs();

        final File f = new File(specialFolder, prefix + timeStamp + ".jpeg");
        BitmapUtils.saveMediumQuality(f, Bitmap.CompressFormat.JPEG, bg);
        return f;
    }
}
