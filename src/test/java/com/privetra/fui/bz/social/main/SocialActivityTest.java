package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.main.profile.ProfileFragment;
import com.privetra.fui.bz.social.main.status.StatusFragment;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.editor.main.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class SocialActivityTest {

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        SocialTests.logOut();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private SocialActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class);
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private <T extends Fragment> T find(SocialActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void opensOnTheFeedTabUnderTheBottomNavigation() {
        SocialActivity activity = open();

        StatusFragment feed = find(activity, StatusFragment.class);
        assertTrue(feed.isVisible());
        assertTrue(activity.findViewById(R.id.home).isSelected());
        assertTrue(activity.findViewById(R.id.social_bottom_navigation).isShown());
    }

    @Test
    public void meTabShowsTheProfileAndItsLoginPromptWhenLoggedOut() {
        SocialActivity activity = open();

        activity.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(find(activity, ProfileFragment.class).isVisible());
        assertFalse(find(activity, StatusFragment.class).isVisible());
        assertEquals(activity.getString(R.string.login),
                ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void meTabShowsTheSignedInUser() {
        SocialTests.logIn("u1", "Ann").followerCount = 0;
        SocialActivity activity = open();

        activity.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("u1", ((TextView) activity.findViewById(R.id.fui_no)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEditorsSaveFromTheFramesItemReopensTheFramesPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The editor's filter panel asks for OpenGL ES 2.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ArrayList<PickedImage> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "f" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(new PickedImage(Uri.fromFile(file), i));
        }
        Intent picked = new Intent();
        HintAndMenuHelper.setBatchImages(picked, images);
        SocialActivity hub = open();

        // Frames -> the picker's two photos -> the editor, whose save hands its result back.
        hub.findViewById(R.id.frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult editor = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(200, editor.requestCode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor.intent).setup().get();
        MainActivityTest.save(main);
        shadowOf(hub).receiveResult(editor.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5100, shadowOf(hub).getNextStartedActivityForResult().requestCode);
    }
}
