/*
 * Keeps one process-wide list of imported fonts, sorted by index and persisted as JSON in
 * preferences. load replaces the list from preferences, and add inserts an entry and saves. Each
 * instance is only a cursor over that shared list: next cycles through it and current remembers
 * the last pick.
 */
package com.privetra.fui.feature.stamp.edit.typeface;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class TypefaceStore {
    private static final List<PathTypeface> typefaces=new ArrayList<>();
    private int index;
    private PathTypeface current;

    public TypefaceStore(int index) {
        this.index = index;
    }


    /**
     * Looks for an exact path match; without one the last font is returned, and an empty list
     * throws IndexOutOfBoundsException.
     */
    public static PathTypeface findByPath(String shortPath) {
        for (PathTypeface pathTypeface : typefaces) {
            if (pathTypeface.path.equals(shortPath)) {
                return pathTypeface;
            }
        }
        return typefaces.get(typefaces.size() - 1);
    }

    public static void load(Context context){
        String json=PrefStore.getTypefaceFonts(context);
        // Empty stored JSON leaves the current list as it is instead of clearing it.
        if(TextUtils.isEmpty(json)){
            return;
        }
        ArrayList<PathTypeface> storedTypefaces=new Gson().fromJson(json,new TypeToken<ArrayList<PathTypeface>>(){}.getType());
        typefaces.clear();
        typefaces.addAll(storedTypefaces);
    }

    public static int size(){
        return typefaces.size();
    }

    public synchronized static void add(Context context,PathTypeface typefaceItem) {
        if(isDuplicate(typefaceItem)) return;
        // keep the list sorted by index
        int index=0;
        for(;index< typefaces.size();){
            if(typefaces.get(index)!=null&&typefaces.get(index).index<typefaceItem.index){
                index++;
            }else{
                break;
            }
        }
        typefaces.add(index, typefaceItem);
        save(context);
    }

    public static boolean containsPath(String shortPath) {
        for (PathTypeface pathTypeface : typefaces) {
            // A substring match, unlike findByPath and isDuplicate, which compare whole paths.
            if (pathTypeface.path.contains(shortPath)) {
                Logger.log("AppLog", "%s", shortPath);
                return true;
            }
        }
        return false;
    }

    private static boolean isDuplicate(PathTypeface typefaceItem) {
        // A null item or path counts as a duplicate, so add ignores it.
        if(typefaceItem==null||typefaceItem.path==null){
            return true;
        }
        for(PathTypeface pathTypeface:typefaces){
            if(pathTypeface.path.equals(typefaceItem.path)){
                Logger.log("AppLog", "%s",typefaceItem.path);
                return true;
            }
        }
        return false;
    }


    private static void save(Context context){
        Logger.log("AppLog", "size:%d, typefaces:%s",typefaces.size(),typefaces);
        Gson gson=new Gson();
        String json=gson.toJson(typefaces);
        PrefStore.setTypefaceFonts(context,json);
    }

    public PathTypeface next() {
        if (typefaces.isEmpty()) {
            return UiUtils.createDefaultTypeface();
        }
        // Round-robin: with 3 fonts and a cursor of 4, it picks position 1 and advances the cursor
        // to 5.
        current=typefaces.get(index++ % typefaces.size());
        return current;
    }


    public PathTypeface getCurrent() {
        return current;
    }

    public void setCurrent(PathTypeface current) {
        this.current = current;
    }
}
