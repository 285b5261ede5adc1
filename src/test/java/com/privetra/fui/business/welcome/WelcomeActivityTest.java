package com.privetra.fui.business.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.bz.crop.CropImageActivity;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class WelcomeActivityTest {
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity welcome;

    @Before
    public void openAsTheHubOpensIt() throws Exception {
        SocialTests.configLoaded();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        WelcomeActivity.openWelcome(hub, new View(hub));
        Intent intent = shadowOf(hub).getNextStartedActivity();
        controller = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        welcome = controller.get();
    }

    private ShadowActivity.IntentForResult click(int id) {
        welcome.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(welcome).getNextStartedActivityForResult();
    }

    private static Intent picked(int count) {
        ArrayList<PickedImage> images = new ArrayList<>();
        for (int i = 0; i < count; i++) images.add(new PickedImage(Uri.parse("file:///sdcard/p" + i + ".jpg"), i));
        Intent data = new Intent();
        HintAndMenuHelper.setBatchImages(data, images);
        return data;
    }

    @Test
    public void framesAndMosaicOpenTheirPickers() {
        ShadowActivity.IntentForResult frames = click(R.id.frames);
        assertEquals("frame_picker.IPC.ACTION", frames.intent.getAction());
        assertEquals(5100, frames.requestCode);
        assertEquals(4, frames.intent.getIntExtra("pick_mode_key", -1));

        ShadowActivity.IntentForResult mosaic = click(R.id.mosaic);
        assertEquals("frame_batch_picker.IPC.ACTION", mosaic.intent.getAction());
        assertEquals(6100, mosaic.requestCode);
    }

    @Test
    public void aFramesPickOfOneImageIsCroppedThenEdited() {
        shadowOf(welcome).receiveResult(click(R.id.frames).intent, Activity.RESULT_OK, picked(1));

        ShadowActivity.IntentForResult crop = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(5200, crop.requestCode);
        assertEquals(Uri.parse("file:///sdcard/p0.jpg"), crop.intent.getData());

        shadowOf(welcome).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult editor = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(200, editor.requestCode);
    }

    @Test
    public void aFramesPickOfTwoImagesGoesStraightToTheEditor() {
        shadowOf(welcome).receiveResult(click(R.id.frames).intent, Activity.RESULT_OK, picked(2));

        ShadowActivity.IntentForResult editor = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(200, editor.requestCode);
        assertEquals(2, HintAndMenuHelper.getBatchImages(editor.intent).size());
    }

    @Test
    public void cropAndStampStayClosedWhileTheProductIsUnpaid() {
        click(R.id.crop);
        click(R.id.stamp);
        for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            assertNull(started.getAction());
            assertNotEquals(StampEditActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aCropErrorIsShownWithItsMessage() {
        WelcomeActivity.start(RuntimeEnvironment.getApplication(), new Intent().putExtra("error", new java.io.IOException("no file")));
        assertEquals(welcome.getString(R.string.crop_error_msg) + ":no file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMosaicPickOfTwoImagesOpensTheMosaic() {
        shadowOf(welcome).receiveResult(click(R.id.mosaic).intent, Activity.RESULT_OK, picked(2));

        Intent mosaic = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MosaicActivity.class.getName(), mosaic.getComponent().getClassName());
        assertEquals(2, HintAndMenuHelper.getBatchImages(mosaic).size());
    }
}
