package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.main.profile.ProfileEditActivity;
import com.privetra.fui.net.entity.user.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
