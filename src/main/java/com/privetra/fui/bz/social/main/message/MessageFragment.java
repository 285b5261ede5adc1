package com.privetra.fui.bz.social.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.MessageAdapter;
import com.privetra.fui.bz.social.adapter.PMListAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.main.DetailActivity;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.bz.social.main.list.PMListModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;

import java.util.List;

import io.reactivex.Observable;

/**
 * The user's notifications (type 60) under a header with new followers, new likes and private
 * messages; the private-message button swaps the list for the conversation list.
 */
public class MessageFragment extends BaseFragment
        implements MessageAdapter.ItemListener, MessageAdapter.CommentListener, PMListAdapter.PMActionListener {
    private MessageModel messageModel;
    private PMListModel pmListModel;

    private List<Long> counts;
    private PMAbstract openedDialog;

    /**
     * Unread counts of the logged-in user, one per kind (slot 0 new followers, slot 2 new likes).
     * Emits once on success; a failed request completes without a value.
     */
    public static Observable<List<Long>> fetchUnreadCounts() {
        return Observable.create(emitter -> ApiService.getInstance().getUnreadMessages(BaseApplication.getInstance(), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Result<List<Long>> result = UiUtils.gson.fromJson(json, new TypeToken<Result<List<Long>>>() {
                }.getType());
                if (result.getCode() == 0 && result.getData() != null) {
                    emitter.onNext(result.getData());
                }
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                emitter.onComplete();
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_message_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageModel = view.findViewById(R.id.base_model);
        pmListModel = view.findViewById(R.id.list);
        messageModel.setContainHeader(this);
        messageModel.setItemClickListener(this);
        pmListModel.setItemClickListener(this);

        Bundle args = new Bundle();
        args.putInt("type", 60);
        args.putBoolean("needLogin", true);
        messageModel.loadWithRefresh(args);
        fetchUnreadCounts().subscribe(this::onUnreadCounts);
    }

    private void onUnreadCounts(List<Long> counts) {
        this.counts = counts;
        if (messageModel != null) messageModel.setUnReadCounts(counts);
    }

    private long count(int slot) {
        return counts == null || counts.size() <= slot || counts.get(slot) == null ? 0 : counts.get(slot);
    }

    @Override
    public void refresh() {
        messageModel.refresh();
    }

    @Override
    public void onNewFollowerClick(View view) {
        UserActivity.startWithUser(this, LoginManager.getInstance().getUser(), 2);
        messageModel.markRead(-count(0));
    }

    @Override
    public void onNewLikeClick(View view) {
        startActivity(new Intent(getContext(), MessageListActivity.class).putExtra("type", 62));
        messageModel.markLiked(-count(2));
    }

    @Override
    public void onNewPmClick(View view) {
        showDialogs(true);
        pmListModel.loadWithRefresh(new Bundle());
    }

    private void showDialogs(boolean show) {
        pmListModel.setVisibility(show ? View.VISIBLE : View.GONE);
        messageModel.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            pmListModel.startFetching();
        } else {
            pmListModel.stopFetching();
        }
    }

    @Override
    public boolean interceptsBack() {
        if (pmListModel == null || pmListModel.getVisibility() != View.VISIBLE) return false;
        showDialogs(false);
        return true;
    }

    @Override
    public void onCommentClick(Comment comment) {
        DetailActivity.startReply(getContext(), new CommentTarget(comment));
    }

    @Override
    public void onAvatarClick(UserEntity user) {
        ProfileActivity.start(this, user);
    }

    @Override
    public void onItemClick(PMAbstract pm) {
        openedDialog = pm;
        PMDetailActivity.start(this, pm.getOther());
    }

    @Override
    public void onUnReadCountChanged(int changedCount) {
        // The conversation rows show their own unread dots; the header keeps the server's count.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PMDetailActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || openedDialog == null) {
            return;
        }
        pmListModel.addDetail(openedDialog.getId(), (PMDetail) data.getSerializableExtra("detail"),
                data.getLongExtra("count", 0));
    }

    @Override
    public void onDestroyView() {
        pmListModel.stopFetching();
        super.onDestroyView();
    }
}
