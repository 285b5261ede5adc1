package com.privetra.fui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.core.ShapeFilter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private final String[] result = new String[1];

    private final ImageLoadCallback callback = new ImageLoadCallback() {
        @Override
        public void onSuccess() {
            result[0] = "success";
        }

        @Override
        public void onError() {
            result[0] = "error";
        }
    };

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            // Advancing the clock also lets the loader's delayed batch messages through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void decodesTheFileResizesItAppliesTheFilterAndTellsTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        ShapeFilter square = new ShapeFilter() {
            @Override
            public Bitmap apply(Bitmap bitmap) {
                return Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            @Override
            public String getName() {
                return "square";
            }
        };
        ImageView view = new ImageView(app);

        ImageLoader.with(app).load(file).resize(20, 0).config(Bitmap.Config.RGB_565)
                .transform(square).into(view, callback);
        awaitResult();

        assertEquals("success", result[0]);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(10, shown.getHeight());
    }

    @Test
    public void aMissingFileShowsTheErrorImageAndTellsTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);

        ImageLoader.getInstance(app).load("file:///no/such/photo.png")
                .error(android.R.drawable.ic_delete).into(view, callback);
        awaitResult();

        assertEquals("error", result[0]);
        assertTrue(view.getDrawable() != null);
    }
}
