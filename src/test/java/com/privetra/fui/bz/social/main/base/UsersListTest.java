package com.privetra.fui.bz.social.main.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.actions.RelationManager;
import com.privetra.fui.bz.social.main.list.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The followers list (J11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class UsersListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
    }

    @Test
    public void followersOfAResponseAreListedAndAFailedFollowKeepsTheRelation() throws Exception {
        Intent intent = new Intent(app, UserActivity.class)
                .putExtra("user", SocialTests.logIn("u1", "Ann")).putExtra("type", 2).putExtra("subtype", -2L);
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        UserModel list = activity.findViewById(R.id.listMode);

        list.createPageCallback(1).onSuccess("{\"code\":0,\"data\":{\"data\":["
                + "{\"inviteCode\":\"u2\",\"nickName\":\"Bob\",\"relationship\":10},"
                + "{\"inviteCode\":\"u3\",\"nickName\":\"Cy\",\"relationship\":11}],\"nextCursor\":0}}");
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        View bob = rv.findViewHolderForAdapterPosition(0).itemView;
        TextView relation = bob.findViewById(R.id.relation);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.name)).getText().toString());
        assertEquals(RelationManager.relationText(10), relation.getText().toString());

        relation.performClick();

        String failed = String.format(app.getString(R.string.modify_failed), 3);
        assertTrue(SocialTests.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(RelationManager.relationText(10), relation.getText().toString());
    }
}
