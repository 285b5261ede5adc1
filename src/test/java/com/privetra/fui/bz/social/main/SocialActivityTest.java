package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.main.profile.ProfileFragment;
import com.privetra.fui.bz.social.main.status.StatusFragment;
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
        MainActivityTest.editorRunsHere();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picked = MainActivityTest.picked(MainActivityTest.picture("f0.jpg"), MainActivityTest.picture("f1.jpg"));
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
