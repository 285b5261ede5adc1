package com.privetra.fui.editor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.main.batch.BatchPreviewAdapter;
import com.privetra.fui.bz.main.batch.BatchPreviewView;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The editor's tools, reached from MainActivity opened with the tools page's Intent. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void runBackgroundWorkInline() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // The filter panel's GPUImage view asks for OpenGL ES 2.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private Uri picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void batchPreviewListsTheBatchImagesWithThumbnails() throws Exception {
        ArrayList<PickedImage> images = new ArrayList<>();
        images.add(new PickedImage(picture("a.jpg"), 0));
        images.add(new PickedImage(picture("b.jpg"), 1));
        Intent data = new Intent().setData(images.get(0).uri);
        HintAndMenuHelper.setBatchImages(data, images);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, data.setClass(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView strip = activity.findViewById(R.id.main_batch_preview);
        BatchPreviewAdapter adapter = (BatchPreviewAdapter) strip.getAdapter();
        assertEquals(2, adapter.getItemCount());
        for (PickedImage image : BatchPreviewView.getItemsFromIntent(activity.getIntent())) {
            assertNotNull(image.thumbUri);
        }
    }
}
