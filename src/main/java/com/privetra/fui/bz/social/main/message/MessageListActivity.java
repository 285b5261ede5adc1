package com.privetra.fui.bz.social.main.message;

import android.content.Intent;
import android.os.Bundle;

import com.privetra.fui.R;
import com.privetra.fui.base.TrackedActivity;
import com.privetra.fui.business.social.view.reply.ReplyData;
import com.privetra.fui.business.social.view.reply.ReplyView;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.entity.user.UserEntity;

/**
 * With a status in "data": all comments of that status (type 61), where a tap replies to a
 * comment and the status goes back with its new comments. Without it: the list of the given
 * "type" (62, the likes the user got).
 */
public class MessageListActivity extends TrackedActivity implements MessageAdapter.CommentListener {
    private MessageModel model;
    private ReplyView replyView;

    private Status status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_message_list);
        model = findViewById(R.id.base_model);
        replyView = findViewById(R.id.llAddComment);
        status = (Status) getIntent().getSerializableExtra("data");

        Bundle args = new Bundle();
        if (status != null) {
            args.putInt("type", 61);
            args.putLong("subtype", status.getId());
            args.putSerializable("status", status);
        } else {
            args.putInt("type", getIntent().getIntExtra("type", 62));
            args.putBoolean("needLogin", true);
        }
        model.setItemClickListener(this);
        model.loadWithRefresh(args);
        replyView.getReplyPublisher().subscribe(this::onReplyPublished);
    }

    @Override
    public void onCommentClick(Comment comment) {
        if (status == null) {
            DetailActivity.startReply(this, new CommentTarget(comment));
            return;
        }
        replyView.openFor(status, ReplyView.MODE_SHOW);
        replyView.setReplyTo(new CommentTarget(comment));
    }

    @Override
    public void onAvatarClick(UserEntity user) {
        ProfileActivity.start(this, user);
    }

    private void onReplyPublished(ReplyData data) {
        // The comment posts itself; the list shows the status's own comment list, so adding it to
        // the list adds it to the status too.
        model.addComment(new Comment(status.getId(), data.target, status.author.inviteCode, data.text));
    }

    @Override
    public void finish() {
        if (status != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", status));
        }
        super.finish();
    }
}
