package com.privetra.fui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.privetra.fui.bz.social.SocialTests;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class GalleryActivityTest {

    @org.junit.Before
    public void started() throws Exception {
        SocialTests.configLoaded();
    }

    static File savePng(File dir, String name, int color, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsTheFolderNewestLastDeletesFromTheFlowAndSharesTheCurrentImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "album");
        File first = savePng(dir, "a.png", Color.RED, 1_000_000L);
        savePng(dir, "b.png", Color.GREEN, 2_000_000L);
        File last = savePng(dir, "c.png", Color.BLUE, 3_000_000L);

        Intent intent = GalleryActivity.createIntent(context, dir.getAbsolutePath());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        ArrayList<String> images = gallery.getImageList();
        assertEquals(3, images.size());
        assertEquals(Uri.fromFile(first).toString(), images.get(0));
        // The pager opens on the newest image.
        assertEquals(2, gallery.getCurrentIndex());

        // The bar's confirm button shares the current image.
        gallery.findViewById(R.id.option_more).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(last.getName()));

        // Home switches to the flow list, where a long press deletes the picture.
        gallery.findViewById(R.id.option_home).performClick();
        RecyclerView flow = gallery.findViewById(R.id.flow_view_container);
        flow.measure(1000, 1000);
        flow.layout(0, 0, 1000, 1000);
        flow.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertEquals(2, gallery.getImageList().size());
        assertEquals(2, flow.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastPictureClosesTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "single");
        File only = savePng(dir, "only.png", Color.RED, 1_000_000L);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createIntent(context, dir.getAbsolutePath())).setup().get();

        assertTrue(gallery.deleteImage(Uri.fromFile(only).toString()));
        assertTrue(gallery.getImageList().isEmpty());
        assertFalse(gallery.isFinishing());
        // The "none left" notice stays 3 s before the gallery closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(gallery.isFinishing());
        // A file that is already gone is not deleted twice.
        assertFalse(gallery.deleteImage(Uri.fromFile(only).toString()));
    }

    @Test
    public void anEmptyFolderOpensNoGallery() {
        Context context = RuntimeEnvironment.getApplication();
        File empty = new File(context.getCacheDir(), "empty");
        empty.mkdirs();
        assertNull(GalleryActivity.createIntent(context, empty.getAbsolutePath()));
    }
}
