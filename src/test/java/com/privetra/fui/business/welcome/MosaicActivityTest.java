package com.privetra.fui.business.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.RayMenuTag;
import com.privetra.fui.bz.pickers.actionpicker.RayMenuView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.gallery.GalleryActivity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.vorolay.VoronoiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.privetra.fui.bz.social.SocialTests;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class MosaicActivityTest {

    @org.junit.Before
    public void started() throws Exception {
        SocialTests.configLoaded();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View findMenuItem(ViewGroup group, int type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Object tag = child.getTag(R.id.main_ray_menu_tag);
            if (tag instanceof RayMenuTag && ((RayMenuTag) tag).getType() == type) return child;
            if (child instanceof ViewGroup) {
                View found = findMenuItem((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The picker's 6100 result as the tools page forwards it: one 60x40 PNG of each colour. */
    private static Intent picked(int... colors) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        ArrayList<PickedImage> picked = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(new PickedImage(Uri.fromFile(file), i));
        }
        Intent data = new Intent();
        HintAndMenuHelper.setBatchImages(data, picked);
        data.setClass(context, MosaicActivity.class);
        return data;
    }

    @Test
    public void threePickedImagesBecomeVoronoiCellsAndTheMosaicIsSavedThenShownInTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class,
                picked(Color.RED, Color.GREEN, Color.BLUE)).setup().visible().get();
        VoronoiView voronoi = mosaic.findViewById(R.id.voronoi);
        assertEquals(3, voronoi.getChildCount());
        voronoi.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        voronoi.layout(0, 0, 600, 900);
        // Every image gets its own non-empty cell inside the view.
        for (int i = 0; i < 3; i++) {
            View cell = voronoi.getChildAt(i);
            Rect bounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
            assertTrue(bounds.width() > 0 && bounds.height() > 0);
            assertTrue(new Rect(0, 0, 600, 900).contains(bounds));
        }

        // The ray menu arrives after 300 ms; the bar's confirm button opens it and "save" saves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        File fuiDir = UiUtils.getFuiDir(context);
        int before = fuiDir.exists() ? fuiDir.listFiles().length : 0;
        mosaic.findViewById(R.id.option_more).performClick();
        ViewGroup root = mosaic.findViewById(R.id.activity_mosaic_root);
        View save = findMenuItem(root, 1);
        assertNotNull(save);
        save.performClick();
        await(() -> fuiDir.exists() && fuiDir.listFiles().length == before + 1);

        // The share sheet opens on the saved picture; its gallery entry opens the gallery.
        await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.share_gallery).performClick();
        // Other starts (the storage permission request) may come first.
        Intent[] gallery = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(mosaic).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && GalleryActivity.class.getName().equals(next.getComponent().getClassName())) {
                    gallery[0] = next;
                }
            }
            return gallery[0] != null;
        });
    }

    @Test
    public void orderModeWithHiddenImagesStillShowsOneCellPerImage() throws Exception {
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class,
                picked(Color.RED, Color.GREEN, Color.BLUE)).setup().visible().get();

        // Hide images first, then switch to the ordered column.
        mosaic.findViewById(R.id.hide_image).performClick();
        mosaic.findViewById(R.id.generate_type).performClick();

        ViewGroup order = mosaic.findViewById(R.id.order);
        assertEquals(View.VISIBLE, order.getVisibility());
        assertEquals(3, order.getChildCount());
    }
}
