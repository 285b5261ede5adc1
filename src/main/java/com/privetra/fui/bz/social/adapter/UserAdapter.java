/*
 * Shows a paged list of users as rows with an avatar, name, description and relation button, on a
 * load-more base adapter that supplies the footer. A row tap goes to an optional item click
 * listener, and a relation tap goes to RelationManager.updateRelation, whose callback updates the
 * user's follower count and relationship. updateRelationship lets outside code push a relationship
 * change for a user matched by invite code and refresh that row's button text if it is on screen.
 */
package com.privetra.fui.bz.social.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.bz.social.main.actions.RelationManager;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.view.LoadingButton;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.List;

public class UserAdapter extends LoadMoreAdapter {
    private Context context;
    private final ImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(UserEntity user);
    }

    private OnItemClickListener itemClickListener;

    public UserAdapter(Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.social_item_user, parent, false);
        // The listener is captured when the holder is created, so a listener set after holders
        // exist does not reach them.
        return new UserViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof UserViewHolder)) {
            return;
        }

        // A null entry leaves the recycled row showing whatever it showed before.
        final UserEntity user = users.get(position);
        if (user == null) {
            return;
        }

        ((UserViewHolder) holder).bind(position, user);
    }

    private List<UserEntity> users;

    /**
     * Passes the current relationship; the callback receives the new one and applies it to the
     * user.
     */
    private void onFollowTapped(LoadingButton button, final UserEntity user) {
        RelationManager.getInstance().updateRelation(button, user.inviteCode, user.relationship, relationship -> {
            applyRelationship(user, relationship);
        });
    }

    /**
     * The type is taken from the old relationship before it is overwritten: type 1 adds a
     * follower, type 2 removes one and other types leave the count, for example 5 becomes 6 for
     * type 1.
     */
    private static void applyRelationship(UserEntity user, int relationship) {
        RelationManager.rewardRelation(relationship);

        final int typeBefore = RelationManager.relationToType(user.relationship);
        if (typeBefore == 1) {
            user.followerCount++;
        } else if (typeBefore == 2) {
            user.followerCount--;
        }

        user.relationship = relationship;
    }

    public Users getUsers() {
        // Passes the current list reference, which is null before anything was loaded.
        return new Users(users);
    }

    @Override
    public int getContentCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Page 1 adopts the caller's list; any other page appends to it and needs page 1 first.
     */
    public void setUsers(int page, List<UserEntity> users) {
        if (users == null) {
            return;
        }

        if (page == 1) {
            this.users = users;
        } else {
            this.users.addAll(users);
        }

        notifyDataSetChanged();
    }

    /**
     * Updates the first user with the same invite code, copies the relationship and always adds
     * one follower, then rewrites only the visible row's button text.
     */
    public void updateRelationship(RecyclerView followingPeopleRv, UserEntity user) {
        if (AppUtils.isListEmpty(users) || user == null || followingPeopleRv == null) {
            return;
        }

        UserEntity target = null;
        for (UserEntity userEntity : users) {
            if (AppUtils.isEqual(user.inviteCode, userEntity.inviteCode)) {
                target = userEntity;
                break;
            }
        }
        if (target == null) {
            return;
        }

        target.relationship = user.relationship;
        target.followerCount += 1;

        // indexOf uses equality; an off-screen row yields a null holder, which showRelation
        // ignores.
        UserViewHolder holder = (UserViewHolder) followingPeopleRv.findViewHolderForAdapterPosition(users.indexOf(target));
        showRelation(holder, target);
    }

    private void showRelation(UserViewHolder holder, UserEntity user) {
        // The holder is missing when the item is not laid out on screen
        if (user == null || holder == null) {
            return;
        }
        holder.relation.setText(RelationManager.relationText(user.relationship));
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holder for one user row; its fields are filled by the generated view binding.
     */
    public class UserViewHolder extends BaseViewHolder<UserEntity> {

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.describe)
        TextView describe;

        @BindView(R.id.relation)
        LoadingButton relation;

        @BindView(R.id.user_item_root)
        View root;

        public UserViewHolder(View view, OnItemClickListener listener) {
            super(view);
            // Binding must come first, because the click listeners below are set on the bound
            // fields.
            ButterKnife.bind(this, view);
            relation.setOnClickListener(v -> onRelationClick(v));
            root.setOnClickListener(v -> onRootClick(listener,v));
        }

        private void onRelationClick(View view) {
            onFollowTapped(relation, (UserEntity) getItem());
        }

        private void onRootClick(OnItemClickListener listener, View view) {
            UmengEventReporter.reportButtonClick(getContext(), 1600);
            if (listener != null) {
                listener.onItemClick((UserEntity) getItem());
            }
        }

        @Override
        public void bind(int position, UserEntity data) {
            super.bind(position, data);
            showRelation(this, data);
            name.setText(data.nickName);
            if (!TextUtils.isEmpty(data.describe)) {
                describe.setText(data.describe);
            } else {
                // Without a description the row shows the liked label and the count, for example
                // the profile_liked text followed by ": 12".
                describe.setText(String.format("%s: %d", getString(R.string.profile_liked), data.likedCount));
            }
            // The avatar falls back to a default chosen by LoginManager and is drawn as a circle,
            // with the launcher icon as placeholder.
            imageLoader.load(LoginManager.avatarOrDefault(data))
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleShapeFilter())
                    .into(avatar);
        }
    }
}
