/*
 * Lazily builds and caches the lists of bottom-bar picker entries: solid or gradient colour
 * swatches, paid gradient patterns, bundled textures and custom scene images scanned from storage.
 * Each getter rebuilds its list when the cached one is null or empty, so an empty result is
 * retried on every call. preload and reloadAll rebuild eagerly, and preload does so on an RxJava
 * io thread. The custom list is also edited in place by the insert, add and replace methods, which
 * first require the mounted file to exist and create the list if needed. Lookups by colour, key or
 * path walk these cached lists.
 */
package com.privetra.fui.loader;

import android.content.Context;
import android.graphics.Shader;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.privetra.fui.R;
import com.privetra.fui.main.bottom.BottomEntry;
import com.privetra.fui.pickers.items.ColorPattern;
import com.privetra.fui.pickers.items.ColorPickerItem;
import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.pickers.items.PickerConfig;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.pickers.items.SceneItem;
import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.pickers.items.PickerStore;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.GradientHelper;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.NaturalFileComparator;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ExifUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.spectrum.util.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class TextureRegistry {
    private TextureRegistry() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees that happens once.
     */
    private static class SingletonHolder {
        private static final TextureRegistry INSTANCE = new TextureRegistry();
    }

    public static TextureRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each list is replaced wholesale by its create or scan method, except customItems, which the
     * custom-item methods also modify in place.
     */
    private volatile List<BottomEntry> spectrumItems;
    private volatile List<BottomEntry> payItems;
    private volatile List<BottomEntry> gradientItems;
    private volatile List<BottomEntry> textureItems;
    private volatile List<BottomEntry> customItems;


    /**
     * Cat 8 selects the gradient list and anything else the spectrum list, which is itself
     * gradient or solid per ColorUtils.useGradient. Returns -1 when that list is empty and -2 when
     * no ColorPickerItem has the colour. Otherwise it returns the index of the last match, since
     * the loop does not stop early: colours [red, blue, red] searched for red give 2.
     */
    public int findSpectrumIndex(Context context, int cat, int gradeDraw) {
        int index = -2;
        List<BottomEntry> items;
        if (cat == 8) {
            items = getGradientItems(context);
        } else {
            items = getSpectrumItems(context);
        }
        if (AppUtils.isListEmpty(items)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            BottomEntry item = items.get(i);
            if (item instanceof ColorPickerItem && ((ColorPickerItem) item).color == gradeDraw) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns the first ColorPattern whose matchesKey accepts key, or null when none does or the
     * list is empty.
     */
    public ColorPattern findPayItem(Context context, String key) {
        List<BottomEntry> items = getPayItems(context);
        if (AppUtils.isListEmpty(items)) {
            return null;
        }
        for (BottomEntry item : items) {
            if (item instanceof ColorPattern) {
                ColorPattern cp = ((ColorPattern) item);
                if (cp.matchesKey(key)) {
                    return cp;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the spectrum items through the Callable handed to Observable; nothing waits for the result
     * here.
     */
    public void preload(Context context) {
        Observable.fromCallable((Callable<TextureRegistry>) () -> reload(context))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Only the spectrum list is rebuilt here; the others stay lazy. Returning this gives
     * fromCallable a non-null value, which it requires.
     */
    private TextureRegistry reload(Context context) {
        //picker items
        spectrumItems = createSpectrumItems(context);
        return this;
    }

    /**
     * Calls onClick on each cached pay item; it does nothing when pay items were never built, and
     * it does not build them.
     */
    public void recycleItems() {
        if (payItems == null) return;
        for (BottomEntry item : payItems) {
            item.onClick();
        }
    }

    public List<BottomEntry> getSpectrumItems(Context context) {
        // An empty list counts as not built, so when the colour source yields nothing the list is
        // rebuilt on every call; the other getters follow the same rule.
        if (spectrumItems == null || spectrumItems.isEmpty()) {
            spectrumItems = createSpectrumItems(context);
        }
        return spectrumItems;
    }

    public List<BottomEntry> getPayItems(Context context) {
        if (payItems == null || payItems.isEmpty()) {
            payItems = createPayItems(context);
        }
        return payItems;
    }

    public List<BottomEntry> getGradientItems(Context context) {
        if (gradientItems == null || gradientItems.isEmpty()) {
            gradientItems = createGradientItems(context);
        }
        return gradientItems;
    }

    public List<BottomEntry> getTextureItems(Context context) {
        if (textureItems == null || textureItems.isEmpty()) {
            textureItems = createTextureItems(context);
        }
        return textureItems;
    }

    public List<BottomEntry> getCustomItems(Context context) {
        if (customItems == null || customItems.isEmpty()) {
            // Unlike the other getters this goes through reloadCustomItems, which also logs the
            // size change.
            reloadCustomItems(context);
        }
        return customItems;
    }

    /**
     * Replaces the first PickerConfig whose name starts with prefix; when none matches, the item is
     * added at index 0, as addCustomItemFirst does. Returns -1 when the file is missing.
     */
    public int replaceCustomItem(File mountedFile, String prefix) {
        // -1 is returned only when the file does not exist; otherwise the result is the position
        // the new entry took.
        if (!checkAndInitCustom(mountedFile)) return -1;
        PickerConfig pi = new PickerConfig(mountedFile.getName(), mountedFile.getAbsolutePath());
        // Only PickerConfig entries are matched, so a FilePickerItem or SceneItem whose text
        // starts with prefix is never replaced.
        int index = findSceneIndexByPrefix(customItems, prefix);
        if (index < 0) {
            customItems.add(0, pi);
            return 0;
        }
        customItems.set(index, pi);
        return index;
    }

    public boolean addCustomItemFirst(File mountedFile) {
        if (!checkAndInitCustom(mountedFile)) return false;
        PickerConfig pi = new PickerConfig(mountedFile.getName(), mountedFile.getAbsolutePath());
        customItems.add(0, pi);
        return true;
    }

    /**
     * Precondition shared by every mutator: a missing file leaves the list untouched. A null list
     * is created empty rather than scanned, so adding before any getter runs gives a list holding
     * just the new entry; a later getter then sees it non-empty and does not scan.
     */
    private boolean checkAndInitCustom(File mountedFile) {
        if (!mountedFile.exists()) return false;
        if (customItems == null) {
            customItems = new ArrayList<>();
        }
        return true;
    }

    /**
     * The new file entry goes right before the first PickerStore entry, so that entry stays after
     * the user's files; with no PickerStore it goes to the front. With [file A, store], adding
     * file B yields [file A, file B, store].
     */
    public boolean insertCustomItem(File mountedFile) {
        if (!checkAndInitCustom(mountedFile)) return false;
        FilePickerItem pi = new FilePickerItem(mountedFile.getName(), mountedFile.getAbsolutePath());
        if (customItems.isEmpty()) {
            customItems.add(pi);
        } else {
            int index = findAddIconIndex(customItems);
            if (index >= 0) {
                customItems.add(index, pi);
            } else {
                customItems.add(0, pi);
            }
        }
        return true;
    }

    private int findAddIconIndex(List<BottomEntry> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof PickerStore) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans backwards for the last FilePickerItem that is not a PickerStore and returns the
     * position after it. The loop stops before index 0, so the result is 0 when no such entry
     * exists at index 1 or later: [file, store, scene] gives 0.
     */
    private int findInsertIndexAfterCustom(List<BottomEntry> list) {
        for (int i = list.size() - 1; i > 0; i--) {
            BottomEntry entry = list.get(i);
            if (entry instanceof FilePickerItem && !(entry instanceof PickerStore)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int findSceneIndexByPrefix(List<BottomEntry> list, String prefix) {
        for (int i = 0; i < list.size(); i++) {
            BottomEntry entry = list.get(i);
            if (entry instanceof PickerConfig && ((PickerConfig) entry).text.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The new store entry is inserted after the last user file. Its isSelected flag copies whether
     * isType5010OnSale is true at insertion time and is not updated again here.
     */
    public boolean addNewSceneItem(File file) {
        if (!checkAndInitCustom(file)) return false;
        PickerStore pi = new PickerStore(file.getName(), file.getAbsolutePath());
        int index = findInsertIndexAfterCustom(customItems);
        boolean onSale = ProductManager.getInstance().isType5010OnSale();
        pi.isSelected = onSale;
        customItems.add(index, pi);
        return true;
    }

    public boolean reloadCustomItems(Context context) {
        // The old size is -1 when the list was never built, which the debug line shows; the method
        // always returns true.
        int oldSize = customItems == null ? -1 : customItems.size();
        customItems = scanCustomItems(context);
        Logger.debug("FrameApp", "%d->%d", oldSize, customItems.size());
        return true;
    }

    /**
     * Textures are searched first, by exact key; custom entries come next, and only SceneItem
     * instances are checked, by exact path or FileUtils.isSamePath. Both getters may build their
     * lists as a side effect. A null or empty key returns null at once.
     */
    public PickerItem findItem(Context context, String key) {
        if (TextUtils.isEmpty(key)) return null;
        for (BottomEntry entry : getTextureItems(context)) {
            if (!(entry instanceof TextureItem)) continue;
            TextureItem texture = (TextureItem) entry;
            if (key.equals(texture.key)) {
                return texture;
            }
        }
        for (BottomEntry entry : getCustomItems(context)) {
            if (!(entry instanceof SceneItem)) continue;
            SceneItem scene = (SceneItem) entry;
            if (!key.equals(scene.path) && !FileUtils.isSamePath(key, scene.path)) continue;
            return scene;
        }
        return null;
    }

    /**
     * Rebuilds every list except payItems, which stays cached until getPayItems finds it null or
     * empty.
     */
    public boolean reloadAll(Context context) {
        spectrumItems = createSpectrumItems(context);
        gradientItems = createGradientItems(context);
        textureItems = createTextureItems(context);
        customItems = scanCustomItems(context);
        return true;
    }

    private static ArrayList<BottomEntry> createGradientItems(Context context) {
        return buildSpectrumItems(context, true);
    }

    private static ArrayList<BottomEntry> createSpectrumItems(Context context) {
        // Uses the gradient or solid palette per ColorUtils.useGradient, whereas
        // createGradientItems always asks for the gradient one.
        return buildSpectrumItems(context, ColorUtils.useGradient(context));
    }

    private static ArrayList<BottomEntry> buildSpectrumItems(Context context, boolean gradient) {
        int[] colors = ColorUtils.getColors(context, gradient);
        ArrayList<BottomEntry> list = new ArrayList<>();
        // A null or empty colour array gives an empty list, which the getters treat as not yet
        // built.
        if (colors != null && colors.length > 0) {
            for (int i = 0; i < colors.length; i++) {
                list.add(new ColorPickerItem(colors[i]));
            }
        }
        return list;
    }

    private static ArrayList<BottomEntry> createPayItems(Context context) {
        ArrayList<BottomEntry> list = new ArrayList<>();
        int count = GradientHelper.getGradientCount(context);
        // One ColorPattern per index from 0 to count-1; a count below 1 gives an empty list.
        if (count < 1) return list;
        for (int i = 0; i < count; i++) {
            list.add(new ColorPattern(i));
        }
        return list;
    }

    /**
     * List order is display order. Each entry gets a tile mode, a drawable and a numeric id, and
     * the ids are not sequential in list order. Five entries use MIRROR and the rest REPEAT.
     */
    private static ArrayList<BottomEntry> createTextureItems(Context ctx) {
        ArrayList<BottomEntry> list = new ArrayList<>();
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_paper_yellow_light, 4011));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_whiteleather, 4038));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_common_daily_art, 4007));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_muji_cloth, 4030));

        list.add(new TextureItem(ctx, Shader.TileMode.MIRROR, R.drawable.tx_white_brick, 4002));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_vertical, 4018));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_dots, 4013));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_hard_paper, 4027));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_dots_small, 4014));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_square, 4017));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_brown_grid_clothe, 4022));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_slash, 4016));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_map, 4029));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_bump, 4012));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_white_radom, 4015));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_grid_clothe, 4023));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_blueocean, 4021));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_grafic_green, 4024));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_sofared, 4036));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_tangtea, 4037));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_oile_orange, 4032));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_yellow_grid, 4039));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_marble, 4009));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_brick, 4006));
        list.add(new TextureItem(ctx, Shader.TileMode.MIRROR, R.drawable.tx_mud_crack, 4001));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_fabric_yellow, 4008));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_paper_yellow, 4010));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_wood_transverse, 4019));
        list.add(new TextureItem(ctx, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_1, 4003));
        list.add(new TextureItem(ctx, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_2, 4004));
        list.add(new TextureItem(ctx, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_green, 4005));

        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_linefabric, 4028));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_cat_pink, 4025));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_greenleaves, 4026));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_nice_wood, 4031));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_pink_paper, 4035));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_old_paper, 4033));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_armygreen, 4020));
        list.add(new TextureItem(ctx, Shader.TileMode.REPEAT, R.drawable.tx_zine_oldfabric, 4034));
        return list;
    }

    /**
     * Top-level entries come from UiUtils.listSceneFiles, sorted directories first, and
     * non-directories are skipped. Inside each folder, files are sorted in natural order and kept
     * only when BitmapUtils accepts the name as an image file. Empty storage yields an empty list,
     * so getCustomItems rescans on every call until something is found.
     */
    private static ArrayList<BottomEntry> scanCustomItems(Context context) {
        ArrayList<BottomEntry> list = new ArrayList<>();
        File[] folders = UiUtils.listSceneFiles(context);
        if (folders == null || folders.length < 1) {
            Logger.debug("FrameApp", "empty 1");
        } else {
            UiUtils.sortFilesDirectoriesFirst(folders);
            for (File folder : folders) {
                // The folder name decides the entry type: "bbb_special_scene" gives PickerConfig,
                // "aaa_custom_scene" gives file or store entries, and any other folder gives
                // SceneItem.
                boolean isAdmin = "aaa_custom_scene".equals(folder.getName());
                boolean isPro = "bbb_special_scene".equals(folder.getName());
                if (!folder.isDirectory()) {
                    Logger.debug("FrameApp", "Un-expected file:" + folder);
                    continue;
                }
                File[] files = folder.listFiles();
                if (files == null) {
                    Logger.debug("FrameApp", "empty 2");
                    continue;
                }
                Arrays.sort(files, NaturalFileComparator.INSTANCE);
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName == null) continue;
                    if (!BitmapUtils.isImageFileName(fileName)) {
                        Logger.debug("FrameApp", "Un-expected format:" + file);
                        continue;
                    }
                    // Throws IllegalArgumentException for a name that ExifUtils.containsTag flags;
                    // nothing here catches it, so one such name ends the whole scan and the
                    // exception reaches the getter's caller.
                    validateSceneName(fileName);
                    PickerItem pi = createCustomItem(isAdmin, isPro, fileName, file.getAbsolutePath());
                    list.add(pi);
                }
            }
            Logger.debug("FrameApp", "ss:%d, %s", list.size(), list.toString());
        }
        return list;
    }

    /**
     * isPro is checked before isAdmin. Inside the custom folder only the exact name
     * zzz_custom_scene_add_icon.png becomes a PickerStore, and every other image there becomes a
     * FilePickerItem.
     */
    private static PickerItem createCustomItem(boolean isAdmin, boolean isPro, String fileName, String absolutePath) {
        PickerItem pi;
        if (isPro) {
            pi = new PickerConfig(fileName, absolutePath);
        } else if (!isAdmin) {
            pi = new SceneItem(fileName, absolutePath);
        } else if ("zzz_custom_scene_add_icon.png".equals(fileName)) {
            pi = new PickerStore(fileName, absolutePath);
        } else {
            pi = new FilePickerItem(fileName, absolutePath);
        }
        return pi;
    }

    public static void validateSceneName(String name) {
        // Returns normally for any name that containsTag does not flag; the check looks only at
        // the name string, not at the file's contents.
        if (ExifUtils.containsTag(name)) {
            throw new IllegalArgumentException(name + " name Not good.");
        }
    }
}
