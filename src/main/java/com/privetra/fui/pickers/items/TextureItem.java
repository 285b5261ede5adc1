/*
 * Picker item for a tiling texture named after its drawable resource, with an optional integer
 * tag.
 */
package com.privetra.fui.pickers.items;

import android.content.Context;
import android.graphics.Shader;

import com.privetra.fui.loader.TextureRegistry;
import com.privetra.fui.utils.UiUtils;

public class TextureItem extends PickerItem {

    public final String key;
    public final Shader.TileMode tileMode;
    public final int resId;

    /**
     * Stays -1 unless the four-argument constructor sets it from percent.
     */
    public int tag = -1;

    private TextureItem(String key, Shader.TileMode tileMode,  int resId) {
        // The name is checked by TextureRegistry before any field is set, so both public
        // constructors pass through this check.
        TextureRegistry.validateSceneName(key);
        this.key = key;
        this.tileMode = tileMode;
        this.resId = resId;
    }

    public TextureItem(Context context, Shader.TileMode tileMode, int resId, int percent) {
        this(context, tileMode, resId);
        this.tag = percent;
    }

    public TextureItem(Context context, Shader.TileMode tileMode, int resId) {
        // The key is the resource's entry name from the Context, not its numeric id.
        this(UiUtils.getResourceEntryName(context, resId), tileMode, resId);
    }

}
