package com.privetra.fui.bz.social.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.business.social.view.reply.ReplyData;
import com.privetra.fui.business.social.view.reply.ReplyView;
import com.privetra.fui.bz.social.entity.comment.CreatePM;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.main.list.PMDetailModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.entity.user.UserEntity;

/**
 * One private conversation with "target_user": the messages, polled while the screen is in front,
 * and a box to send one. It returns the last message and how many were read.
 */
public class PMDetailActivity extends TrackedActivity {
    static final int REQUEST_CODE = 12100;

    private PMDetailModel model;
    private ReplyView replyView;

    private UserEntity target;

    public static void start(Activity activity, UserEntity user) {
        activity.startActivityForResult(createIntent(activity, user), REQUEST_CODE);
    }

    static void start(Fragment fragment, UserEntity user) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), user), REQUEST_CODE);
    }

    private static Intent createIntent(android.content.Context context, UserEntity user) {
        return new Intent(context, PMDetailActivity.class).putExtra("target_user", user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_pm_detail);
        model = findViewById(R.id.base_model);
        replyView = findViewById(R.id.llAddComment);
        target = (UserEntity) getIntent().getSerializableExtra("target_user");
        setTitle(target.nickName);

        model.setCallback(user -> ProfileActivity.start(this, user));
        model.loadWithRefresh(getIntent().getExtras());
        replyView.reset();
        replyView.getReplyPublisher().subscribe(this::send);
    }

    private void send(ReplyData data) {
        // CreatePM sends the message; the copy shown at once is marked as the user's own.
        model.addDetail(new PMDetail(new CreatePM(target.inviteCode, data.text)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.startFetching();
    }

    @Override
    protected void onPause() {
        super.onPause();
        model.stopFetching();
    }

    @Override
    public void finish() {
        PMDetail last = model.getLast();
        if (last != null) {
            setResult(RESULT_OK, new Intent().putExtra("detail", last).putExtra("count", model.getUnReadMinusCount()));
        }
        super.finish();
    }
}
