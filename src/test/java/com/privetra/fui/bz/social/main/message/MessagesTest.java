package com.privetra.fui.bz.social.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Comment threads, conversations and unread counts (J12). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SocialTests.configLoaded();
        SocialTests.logIn("u1", "Ann");
    }

    private static RecyclerView laidOut(BaseListFragment list) {
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    private static void send(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etComment)).setText(text);
        activity.findViewById(R.id.btnSendComment).performClick();
    }

    @Test
    public void theCommentsOfAStatusShowAndAReplyIsAddedPostedAndReturned() throws Exception {
        Status status = JsonUtils.fromJson("{\"id\":5,\"title\":\"t\",\"author\":{\"inviteCode\":\"u2\"},"
                + "\"comments\":[{\"id\":51,\"rootID\":5,\"targetID\":5,\"content\":\"hello\","
                + "\"author\":{\"inviteCode\":\"u2\",\"nickName\":\"Bob\"}}]}", Status.class);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("data", status)).setup().get();
        BaseListFragment list = activity.findViewById(R.id.base_model);
        assertEquals(1, ((MessageAdapter) list.getRecyclerView().getAdapter()).getContentCount());

        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        send(activity, "hi Bob");

        assertEquals(2, ((MessageAdapter) list.getRecyclerView().getAdapter()).getContentCount());
        String failed = String.format(app.getString(R.string.comment_failed), 5);
        assertTrue(SocialTests.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        activity.finish();
        Status returned = (Status) org.robolectric.Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(2, returned.getCommentSize());
    }

    @Test
    public void aConversationShowsTheMessageSentAndTellsWhenItFails() throws Exception {
        UserEntity bob = new UserEntity().setInviteCode("u2").setNickName("Bob");
        PMDetailActivity activity = Robolectric.buildActivity(PMDetailActivity.class,
                new Intent(app, PMDetailActivity.class).putExtra("target_user", bob)).setup().get();
        BaseListFragment list = activity.findViewById(R.id.base_model);

        send(activity, "hello Bob");

        RecyclerView rv = laidOut(list);
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pm_r).getVisibility());
        // No server is reachable here, so the send fails.
        assertTrue(SocialTests.await(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    @Test
    public void unreadCountsEndWithoutAValueWhenTheRequestFails() throws Exception {
        io.reactivex.observers.TestObserver<java.util.List<Long>> counts = MessageFragment.fetchUnreadCounts().test();
        assertTrue(SocialTests.await(() -> counts.completions() == 1));
        counts.assertNoValues();
    }
}
