package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.crop.CropImageActivity;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.main.profile.ProfileEditActivity;
import com.privetra.fui.bz.social.main.profile.avatar.PreviewAvatarActivity;
import com.privetra.fui.net.entity.user.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Another user's profile (J8) and editing one's own (J9). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class ProfileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        SocialTests.logIn("u1", "Ann").describe = "hi";
    }

    @Test
    public void anotherUsersProfileShowsTheUserWithoutTheOwnerButtons() {
        UserEntity bob = new UserEntity().setInviteCode("u2").setNickName("Bob");
        bob.followerCount = 5;
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("user", bob);

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.follower_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pro_edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout).getVisibility());
    }

    @Test
    public void profileEditClosesWithoutARequestWhenNothingChangedAndReportsAFailedSave() throws Exception {
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent(app, ProfileEditActivity.class)).setup().get();
        EditText name = activity.findViewById(R.id.pro_name);
        assertEquals("Ann", name.getText().toString());

        name.setText("Bob");
        activity.findViewById(R.id.option_more).performClick();
        String failed = String.format(app.getString(R.string.update_failed), 2);
        assertTrue(SocialTests.await(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        name.setText("Ann");
        activity.findViewById(R.id.option_more).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoChangedFromTheAvatarPreviewIsCroppedSavedAndUploadedOnConfirm() throws Exception {
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent(app, ProfileEditActivity.class)).setup().get();
        ((View) edit.avatar.getParent()).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(edit).getNextStartedActivityForResult();
        PreviewAvatarActivity previewActivity = Robolectric.buildActivity(PreviewAvatarActivity.class, preview.intent).setup().get();
        previewActivity.findViewById(R.id.avatar_option).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(previewActivity).getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(previewActivity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked photo goes through the real crop screen under 5310.
        ShadowActivity.IntentForResult crop = shadowOf(previewActivity).getNextStartedActivityForResult();
        assertEquals(5310, crop.requestCode);
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cropActivity.findViewById(R.id.btn_done).performClick();
        assertTrue(SocialTests.await(cropActivity::isFinishing));
        shadowOf(previewActivity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        assertTrue(previewActivity.isFinishing());
        shadowOf(edit).receiveResult(preview.intent, shadowOf(previewActivity).getResultCode(), shadowOf(previewActivity).getResultIntent());

        String saved = shadowOf(cropActivity).getResultIntent().getStringExtra("crop_image_saving_path_key");
        assertEquals(new File(app.getCacheDir(), "avatar"), new File(saved).getParentFile());
        Field avatarPath = ProfileEditActivity.class.getDeclaredField("avatarPath");
        avatarPath.setAccessible(true);
        assertEquals(saved, avatarPath.get(edit));

        // Offline, confirm hands the saved image to the uploader, which stops at the network
        // check (code 12, shown as error 3) instead of closing or refusing a non-image (10).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit.findViewById(R.id.option_more).performClick();
        assertEquals(String.format(app.getString(R.string.update_failed), 3), SocialTests.lastToast());
        assertFalse(edit.isFinishing());
    }
}
