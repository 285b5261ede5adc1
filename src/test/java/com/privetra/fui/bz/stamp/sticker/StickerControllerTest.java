package com.privetra.fui.bz.stamp.sticker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerControllerTest {

    /**
     * The crop screen's save: one file per sticker slot, scaled to the area of 80% of a stamp's
     * square, keeping its ratio.
     */
    @Test
    public void aSavedStickerReplacesItsSlotsOldOneAtTheStampArea() {
        Context app = RuntimeEnvironment.getApplication();
        StickerController.saveSticker(app, Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888), 6);
        String kept = StickerController.saveSticker(app, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 6);
        StickerController.saveSticker(app, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 7);

        File[] slot = UiUtils.getStickersDir(app).listFiles(f -> f.getName().startsWith("sticker_6_"));
        assertEquals(1, slot.length);
        assertEquals(kept, slot[0].toString());
        Bitmap saved = BitmapFactory.decodeFile(kept);
        float side = UiUtils.dpToPxInt(StampEditorLayout.STAMP_SIZE) * .8f;
        assertEquals(side * side, saved.getWidth() * saved.getHeight(), side * side * .05f);
        assertEquals(2f, saved.getWidth() / (float) saved.getHeight(), .05f);
    }
}
