package com.privetra.fui.bz.stamp.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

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

    /** A press that a parent takes over (cancel instead of up) does not stamp the sticker later. */
    @Test
    public void aCancelledPressDoesNotStampTheSticker() {
        Context app = RuntimeEnvironment.getApplication();
        String path = StickerController.saveSticker(app, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 6);
        StickerController controller = new StickerController(app);
        controller.startSticker(new Point(300, 300), path, 6);
        controller.setSelected(true);
        PointF center = controller.getSticker().getCenter();
        controller.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
        controller.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, center.x, center.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(controller.isActive());
    }
}
