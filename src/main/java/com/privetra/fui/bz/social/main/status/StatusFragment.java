/*
 * Shows a list of statuses in StatusModel with a reply box, and handles the per-item actions the
 * adapter reports: likes, comments and replies, follows, sharing an image, and applying a status
 * image through the crop picker. onViewCreated wires the reply stream, hides the reply box on
 * drag, sets the title from the arguments and starts the first load. When the arguments set
 * "can_click", it also watches the title's panel toggles, taking a snapshot of the stored order
 * and category mask and reloading when they differ on the next toggle. Results from other screens
 * are routed by request code in onActivityResult to update users or a status, or to continue the
 * image flow.
 */
package com.privetra.fui.bz.social.main.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.BitmapFile;
import com.privetra.fui.bz.bundle.saving.Saving;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.adapter.StatusAdapter2;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.actions.LikeManager;
import com.privetra.fui.bz.social.main.actions.RelationManager;
import com.privetra.fui.bz.social.main.base.BaseFragment;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.main.message.MessageListActivity;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.SocialTitleBar;
import com.privetra.fui.business.social.view.reply.ReplyData;
import com.privetra.fui.business.social.view.reply.ReplyView;
import com.privetra.fui.business.social.view.reply.VisibilityChangeListener;
import com.privetra.fui.business.welcome.WelcomeFlows;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.ShareIntents;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ExifUtils;
import com.privetra.fui.utils.bitmap.ImageSaver;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.loglib.compare.UsageCounter;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StatusFragment extends BaseFragment
    implements StatusAdapter2.StatusActionListener {

    @BindView(R.id.base_model) StatusModel statusModel;
    @BindView(R.id.llAddComment) ReplyView addCommentRoot;
    @BindView(R.id.appbar) SocialTitleBar title;

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        statusModel.setClickListener(this);
        // Each reply sent from the reply box is added to its status and pushed back into the list
        // by onReplyPublished.
        addCommentRoot.getReplyPublisher()
                .doOnNext(this::onReplyPublished)
                .subscribe();
        statusModel.getRecyclerView()
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Starting to drag the list closes the reply box.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            addCommentRoot.hide();
                        }
                    }
                });

        // Arguments may be null; applyTitle then does nothing, and the same bundle, null or not,
        // drives the first load and any later reload.
        Bundle args = getArguments();
        applyTitle(args);
        statusModel.loadWithRefresh(args);

        // Order and panel streams are only wired when the arguments set "can_click", the same flag
        // that enables unfolding the title.
        if (args != null && args.getBoolean("can_click")) {
            title.getOrderChangePublisher()
                    .subscribe(this::onOrderChanged);

            // Lambdas can only capture effectively final locals, so the panel state lives in
            // atomic holders that the visibility callback updates between calls.
            AtomicLong categoryCache = new AtomicLong(0);
            AtomicInteger counter = new AtomicInteger();
            AtomicInteger orderCache = new AtomicInteger();
            View unfold = title.findViewById(R.id.unfold);
            title.getVisibilityChangePublisher()
                    .subscribe((force) -> onVisibilityChanged(unfold, orderCache, counter, categoryCache, args, force));
        }

        if (UsageCounter.tryConsumeNow(UsageCounter.UsageKey.StatusPinchHint)) {
            HintAndMenuHelper.showPinchHint();
        }

        statusModel.resetAdapter();

        // Inside SocialActivity the reply box is lifted by the bottom navigation height so it sits
        // above that bar; this applies only when its layout params are RelativeLayout params.
        ViewGroup.LayoutParams lp = addCommentRoot.getLayoutParams();
        if (getContext() instanceof SocialActivity && lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;
            rllp.bottomMargin = UiUtils.getDimenPixels(R.dimen.bottom_navigation_height);
        }
    }

    private void onReplyPublished(ReplyData data) {
        // The comment is added to the status object first, then insertStatus puts the changed
        // status into the list.
        Status status = data.status;
        status.addComment(data.text, data.target);

        statusModel.insertStatus(status);
    }

    private void onOrderChanged(Integer integer) {
        title.isUnfolded();
    }

    // Caches the order and category when the panel opens and reloads on close if either changed.
    private void onVisibilityChanged(View unfold, AtomicInteger orderCache,
                                     AtomicInteger counter, AtomicLong categoryCache, Bundle args, Boolean force) {
        // Both values are read fresh on every toggle. Example: open with order 1 and mask 6,
        // switch to order 2, close: 2 differs from 1, so the list reloads; toggling a category on
        // and off again restores 6 and causes no reload.
        int order = PrefStore.getStatusOrder(getContext());
        long category = PrefStore.getStatusFetchCategory(getContext());

        if (unfold.getVisibility() == View.VISIBLE) {
            // Each toggle adds 180 degrees to the arrow, giving 180 on the first call and 360 on
            // the second, so it flips without unwinding; the counter advances only while the arrow
            // is visible.
            unfold.animate().rotation(counter.incrementAndGet() * 180).start();
        }

        if (force) {
            orderCache.set(order);
            categoryCache.set(category);
        } else {
            // Before any true value both caches hold 0, so a first false value reloads unless both
            // stored values are 0.
            if (category != categoryCache.get() || order != orderCache.get()) {
                statusModel.loadWithRefresh(args);
            }
        }
    }

    /**
     * Only types 35, 36 and 40 set a title; other types leave the title unchanged.
     */
    private void applyTitle(Bundle args) {
        if (args == null) {
            return;
        }

        title.setUnfoldEnabled(args.getBoolean("can_click"));

        int type = args.getInt("type");
        if (type == 35) {
            title.setTitle(getString(R.string.search_detail));
        } else if (type == 36) {
            String key = args.getString("key_name");
            title.setTitle(buildTitle(key, args));
        } else if (type == 40) {
            title.setTitle(getString(R.string.message_detail));
        }
    }

    private String buildTitle(String key, Bundle args) {
        // Subtypes 1, 2 and 3 fill the format with the "my" string and 11 with the "key_name"
        // argument; any other subtype gives an empty title.
        long subtype = args.getLong("subtype");
        if (subtype == 2L) {
            return String.format(getString(R.string.profile_d_comment), getString(R.string.my));
        } else if (subtype == 3L) {
            return String.format(getString(R.string.profile_d_like), getString(R.string.my));
        } else if (subtype == 1L) {
            return String.format(getString(R.string.profile_d_publish), getString(R.string.my));
        } else if (subtype == 11L) {
            return String.format(getString(R.string.profile_d_publish), key);
        }
        return "";
    }

    public void setReplyVisibilityChangeListener(VisibilityChangeListener listener) {
        // While addCommentRoot is null the listener is dropped, not kept for later.
        if (addCommentRoot == null) {
            return;
        }
        addCommentRoot.setVisibilityChangeListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_status_fragment;
    }

    @Override
    public void refresh() {
        if (statusModel == null) {
            return;
        }
        statusModel.scrollToPosition(0);
    }

    @Override
    public void onAddComment(View v, Status status) {
        // The reply box always opens for the status; a "key_reply_to_comment" argument then
        // addresses the reply to that comment, but only when its root id matches this status.
        addCommentRoot.openFor(status, 1);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        Serializable s = args.getSerializable("key_reply_to_comment");
        if (s instanceof CommentTarget) {
            if (status.getId() != ((CommentTarget) s).getRootID()) {
                return;
            }
            addCommentRoot.setReplyTo((CommentTarget) s);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (addCommentRoot == null) {
            return;
        }
        if (hidden) {
            // Hiding the fragment also closes the reply box; showing it again does not reopen it.
            addCommentRoot.hide();
        }
    }

    @Override
    public void onLikeCountClick(View v, Status status) {
        UserActivity.startWithSubtype(this, status.getId(), 1, status.getTitle());
    }

    @Override
    public void onCommentCountClick(View v, Status status) {
        Intent intent = new Intent(getContext(), MessageListActivity.class);
        intent.putExtra("data", status);
        Log.e("AppLog", "status put:" + status);
        // Request code 12000 brings the updated status back through onActivityResult under the
        // same "data" key.
        startActivityForResult(intent, 12000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are dropped. Codes 12200, 12300 and 12000 are handled whatever the
        // result code, while the others need RESULT_OK. Early returns skip the super call, which
        // runs only when a branch falls through.
        if (data == null) {
            return;
        }
        if (12200 == requestCode) {
            UserEntity user = (UserEntity) data.getSerializableExtra("user");
            if (user == null || statusModel == null) {
                return;
            }
            statusModel.updateUser(user);
        } else if (requestCode == 12300) {
            Users users = (Users) data.getSerializableExtra("users");
            if (users == null || statusModel == null) {
                return;
            }
            statusModel.updateUsers(users);
        } else if (requestCode == 12000) {
            Status s = (Status) data.getSerializableExtra("data");
            statusModel.updateStatus(s);
        } else {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == 5000) {
                if (data.getData() == null) {
                    return;
                }
                Serializable through = data.getSerializableExtra("through_media_param");
                // The picked image uri and the "through_media_param" extra go on to the crop
                // screen with the same request code.
                CropHelper.startCrop(this, data.getData(), through, requestCode);
            } else if (requestCode == 5211) {
                WelcomeFlows.openMainForResult(getActivity(), data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRelationClick(View v, Status status) {
        // The author is followed by invite code, and the callback receives the new relationship
        // type.
        RelationManager.getInstance()
                .follow(status.author.inviteCode, (type) -> updateRelationship(status, type));
    }

    private void updateRelationship(Status status, int type) {
        // The type is written onto the author object and passed to updateUser so the list shows
        // it; the relation reward is applied afterwards.
        status.author.relationship = type;
        statusModel.updateUser(status.author);

        RelationManager.rewardRelation(type);
    }

    @Override
    public void onApply(View v, Status status) {
        int delay = 0;
        // When UsageCounter grants the apply hint, a toast is shown and the picker waits 3000 ms
        // so it can be read; otherwise the picker starts at once.
        if (UsageCounter.tryConsumeNow(UsageCounter.UsageKey.StatusImageApplyHint)) {
            delay = 3000;
            UiUtils.showMediumToastRes(R.string.status_image_apply_hint);
        }
        postDelayedTask(() -> launchCrop(status), delay);
    }

    private void launchCrop(Status status) {
        if (status == null) {
            return;
        }
        // The task runs after the delay, so the picker starts only if the fragment is still added
        // and is not detached, hidden or being removed; otherwise the tap is dropped. The pick
        // intent carries the status media as "through_media_param".
        if (!isDetached() && isAdded()) {
            if (!isHidden()) {
                if (!isRemoving()) {
                    Intent intent = CropHelper.createPickIntent()
                            .putExtra("through_media_param", status.getMedia());
                    CropHelper.startPick(this, intent);
                }
            }
        }
    }

    @Override
    public void onShare(View v, Status status, Bitmap bmp) {
        BitmapFile bitmapFile = ImageSaver.saveToInternal(getContext(), bmp);
        // A failed save shows a toast and stops before any scan, EXIF write or share.
        if (bitmapFile == null) {
            UiUtils.showShortToastRes(R.string.saving_to_sdcard_fail);
            return;
        }

        File file = bitmapFile.getFile();
        UiUtils.scanMediaFile(getActivity(), file);

        // String.valueOf makes the dash a string, so a numeric id is joined as digits rather than
        // added to the dash's character code; id 42 gives "42-" followed by the invite code.
        String sta = status.getId() + String.valueOf('-') + LoginManager.getInstance().getInviteCode();
        // The EXIF data is written before the share intent starts, onto the same file that is
        // shared.
        ExifUtils.setSta(file.getAbsolutePath(), sta);
        ExifUtils.setPro(file.getAbsolutePath(), Saving.getSignature(status.getMedia()));

        ShareIntents.shareFile(getContext(), Uri.fromFile(file), getString(R.string.status_image_share));
        // Only the in-memory bitmap is recycled once the share starts; the saved file is left in
        // place.
        BitmapUtils.recycleBitmap(bitmapFile.getBitmap());
    }

    @Override
    public void onAvatarClick(View v, Status status) {
        ProfileActivity.start(this, status.author);
    }

    @Override
    public void onLikeClick(View v, Status status) {
        LikeManager.getInstance().toggleLike(status);
    }

    @Override
    public void onCommentClick(View v, Status status, Comment comment) {
        // A tap without a comment is ignored; otherwise the reply box opens addressed to that
        // comment.
        if (comment == null) {
            return;
        }
        addCommentRoot.openFor(status, 1);
        addCommentRoot.setReplyTo(new CommentTarget(comment));
    }

    @Override
    public void onStatusUpdated(Status status) {
        if (statusModel == null) {
            return;
        }
        statusModel.addStatus(status);
    }

    @Override
    public void onUserUpdated(UserEntity user, long mask) {
        // The title rebinds the user only when the mask has flag 2048 set; other updates are
        // ignored here.
        if (UiUtils.hasFlag(mask, 2048)) {
            title.bindUser(user);
        }
    }

    @Override
    public void onDestroyView() {
        // The list's adapter is cleared before the base class tears the view down.
        statusModel.clearAdapter();
        super.onDestroyView();
    }
}
