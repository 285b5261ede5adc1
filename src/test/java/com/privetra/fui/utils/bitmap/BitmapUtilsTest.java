package com.privetra.fui.utils.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The bitmap helpers the editor saves with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until BaseApplication starts under Robolectric
public class BitmapUtilsTest {

    @Test
    public void onlyLiveNonEmptyBitmapsAreUsable() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        assertTrue(BitmapUtils.isBitmapUsable(bitmap));
        assertEquals(2f, BitmapUtils.getAspectRatio(bitmap), 0f);
        assertFalse(BitmapUtils.isBitmapUsable(null));
        assertTrue(BitmapUtils.recycleBitmap(bitmap));
        assertFalse(BitmapUtils.isBitmapUsable(bitmap));
        // A second recycle, or none at all, reports false.
        assertFalse(BitmapUtils.recycleBitmap(bitmap));
        assertFalse(BitmapUtils.recycleBitmap(null));
    }

    @Test
    public void unitScaleGivesACopyAndColoursKeepTheirChannels() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap same = BitmapUtils.scaleToSize(bitmap, 40, 20);
        assertNotSame(bitmap, same);
        assertEquals(40, same.getWidth());
        assertEquals(Color.argb(127, 1, 2, 3), BitmapUtils.setColorAlpha(127, Color.argb(255, 1, 2, 3)));
    }

    @Test
    public void savingWritesTheFileAndAFailedWriteLeavesNone() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        File file = new File(dir, "saved.png");
        BitmapUtils.saveLossless(file, Bitmap.CompressFormat.PNG, bitmap);
        assertTrue(file.length() > 0);
        // A folder that does not exist makes the write fail quietly.
        File missing = new File(dir, "no/such/dir/saved.png");
        BitmapUtils.saveLossless(missing, Bitmap.CompressFormat.PNG, bitmap);
        assertFalse(missing.exists());
    }
}
