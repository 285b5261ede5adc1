package com.privetra.fui.bz.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.editor.main.HintAndMenuHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class CropImageActivityTest {

    @Before
    public void app() throws Exception {
        SocialTests.configLoaded();
    }

    /** A 400 x 200 PNG; the crop screen decodes it at half size, 200 x 100. */
    private static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    private static ShadowActivity.IntentForResult started(java.util.function.Consumer<Activity> start) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static CropImageActivity open(Intent intent) {
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static Intent singleCrop(Uri uri) {
        ArrayList<PickedImage> images = new ArrayList<>();
        images.add(new PickedImage(uri, 0));
        ShadowActivity.IntentForResult start = started(a -> CropHelper.startWithImages(a, images, 5000));
        assertEquals(5200, start.requestCode);
        assertEquals(CropImageActivity.class.getName(), start.intent.getComponent().getClassName());
        return start.intent;
    }

    @Test
    public void cropOfAPickedImageReturnsTheCroppedBitmap() throws Exception {
        Uri uri = picture();
        CropImageActivity activity = open(singleCrop(uri));
        activity.findViewById(R.id.btn_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(uri, shadow.getResultIntent().getParcelableExtra("crop_image_original_uri"));
        assertEquals(1, HintAndMenuHelper.getBatchImages(shadow.getResultIntent()).size());
        // The first crop covers 90% of each side of the decoded 200 x 100 image.
        assertEquals(180, CropHelper.croppedBitmap.getWidth());
        assertEquals(90, CropHelper.croppedBitmap.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRatioChosenInThePopupShapesTheCrop() throws Exception {
        CropImageActivity activity = open(singleCrop(picture()));
        activity.findViewById(R.id.btn_ratio).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout ratios = (LinearLayout) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("16:9", ((TextView) ratios.getChildAt(11)).getText().toString());
        ratios.getChildAt(11).performClick();
        activity.findViewById(R.id.btn_done).performClick();

        // A square on the shorter side (100), then 16:9: 100 x 56.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(100, CropHelper.croppedBitmap.getWidth());
        assertEquals(56, CropHelper.croppedBitmap.getHeight());
    }

    @Test
    public void theCropButtonsFlowCutsAThreeByThreeGrid() throws Exception {
        ShadowActivity.IntentForResult start = started(a -> CropHelper.startCrop(a, Uri.EMPTY, 5110));
        // The welcome page passes on the picked image under its own code, 5110.
        Intent intent = start.intent.setData(picture());
        CropImageActivity activity = open(intent);
        activity.findViewById(R.id.btn_done).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra("crop_count", -1));
    }

    @Test
    public void anImageThatCannotBeReadEndsWithTheErrorResult() {
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        ShadowActivity.IntentForResult start = started(a -> CropHelper.startCrop(a, missing, 5110));

        CropImageActivity activity = open(start.intent);

        assertEquals(404, shadowOf(activity).getResultCode());
        Throwable error = CropHelper.getCropError(shadowOf(activity).getResultIntent());
        assertNotNull(error);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenThatCouldNotLoadStopsPolling() {
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        CropImageActivity activity = open(started(a -> CropHelper.startCrop(a, missing, 5110)).intent);

        assertTrue(activity.isFinishing());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
