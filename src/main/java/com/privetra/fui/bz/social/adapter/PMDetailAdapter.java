/*
 * Feeds a RecyclerView with one private-message conversation, followed by a load-more footer from
 * LoadMoreAdapter. The list's order is the display order: addDetails either appends a batch,
 * marking it read, or reverses one and prepends it, recording unread messages from the other user.
 * addDetail appends a single message at the bottom. Each row shows its message on the left for the
 * other user or on the right for the signed-in user, and shows a timestamp only after a gap from
 * the row above.
 */
package com.privetra.fui.bz.social.adapter;

import android.util.LongSparseArray;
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
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PMDetailAdapter extends LoadMoreAdapter {

    private final ImageLoader imageLoader;
    private UserEntity otherUser;
    private android.content.Context context;

    private List<PMDetail> details;
    private UserClickListener userClickListener;
    /**
     * Keyed by message id, so a message loaded twice counts once; nothing in this adapter removes
     * entries.
     */
    private final LongSparseArray<Boolean> unreadIds = new LongSparseArray<>();

    public PMDetailAdapter(android.content.Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.social_item_pm_dialog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getContentCount() {
        return details == null ? 0 : details.size();
    }

    /**
     * Counts distinct unread message ids from the other user seen by markUnread, even after
     * hideFooter empties the rows.
     */
    public long getUnreadCount() {
        return unreadIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is no header, so positions past the list are footer rows.
        if(position >= getContentCount()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = super.getItemViewType(position);
        if(viewType == 2) {
            return;
        }
        if(details == null) {
            return;
        }
        PMDetail detail = details.get(position);
        if(detail == null) {
            return;
        }
        if(!(holder instanceof MyViewHolder)) {
            return;
        }
        ((MyViewHolder)holder).bind(position, detail);
    }


    /**
     * Returns true only for a non-empty step-4 batch, and false for an empty batch or any other
     * step. Step 4 marks each message read and appends it; with 5 rows and 3 new ones, the
     * insertion is announced at 5 for 3 items.
     */
    public boolean addDetails(int step, List<PMDetail> details) {
        if (AppUtils.isListEmpty(details)) return false;
        if (step == 4) {
            for (PMDetail detail : details) {
                detail.markRead();
            }
            if (this.details == null) {
                // The first batch is adopted by reference, so later appends also grow the caller's
                // list.
                this.details = details;
                notifyDataSetChanged();
            } else {
                int start = this.details.size();
                this.details.addAll(details);
                notifyItemRangeInserted(start, details.size());
            }
            return true;
        }

        // Reverses the caller's list in place, so a batch [c, b, a] becomes [a, b, c] and then
        // sits above the existing rows.
        Collections.reverse(details);
        if (this.details == null) {
            markUnread(details);
            this.details = details;
            notifyDataSetChanged();
        } else {
            markUnread(details);
            this.details.addAll(0, details);
            notifyItemRangeInserted(0, details.size());
        }
        return false;
    }

    private void markUnread(List<PMDetail> details) {
        if (AppUtils.isListEmpty(details)) return;
        for (PMDetail detail : details) {
            if (detail == null) continue;
            // Only unread messages not owned by the signed-in user are counted; null entries are
            // skipped.
            if (detail.unRead() && !detail.selfOwner()) {
                unreadIds.put(detail.getId(), true);
            }
        }
    }

    public void addDetail(PMDetail detail) {
        if(detail == null) {
            return;
        }
        if(details == null) {
            details = new ArrayList<>();
        }
        details.add(detail);
        // A size of 1 means the list was empty, so the whole view is redrawn instead of one
        // insertion being announced.
        if(details.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(details.size() - 1);
        }
    }

    /**
     * The bottom row, or null when there are no rows.
     */
    public PMDetail getLast() {
        if(AppUtils.isListEmpty(details)) return null;
        return details.get(details.size() - 1);
    }

    /**
     * Empties the shared list in place, but unreadIds keeps its entries.
     */
    public void hideFooter() {
        if(details == null) {
            return;
        }
        details.clear();
        notifyDataSetChanged();
    }

    public void setOtherUser(UserEntity otherUser) {
        this.otherUser = otherUser;
    }

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public interface UserClickListener {
        void onUserClick(UserEntity user);
    }

    public class MyViewHolder extends BaseViewHolder<PMDetail> {
        @BindView(R.id.avatar_l)
        ImageView avatarL;
        @BindView(R.id.avatar_r)
        ImageView avatarR;
        @BindView(R.id.content_l)
        TextView contentL;
        @BindView(R.id.content_r)
        TextView contentR;
        @BindView(R.id.pm_l)
        View pmL;
        @BindView(R.id.pm_r)
        View pmR;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.unread_dot)
        View unread;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Both avatars load once when the holder is built, using otherUser as it is then;
            // setOtherUser must come before holders exist for the left avatar to match.
            imageLoader.load(LoginManager.avatarOrDefault(otherUser)).placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleShapeFilter()).into(avatarL);
            imageLoader.load(LoginManager.getInstance().getAvatarUrl()).placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleShapeFilter()).into(avatarR);

            avatarL.setOnClickListener(v->onLeftAvatarClick(v));
            avatarR.setOnClickListener(v->onRightAvatarClick(v));
        }

        private void onLeftAvatarClick(View view) {
            UmengEventReporter.reportButtonClick(getContext(), 1511);
            // The click is reported before the listener check, so it is logged even when no
            // listener is set.
            if(userClickListener == null) return;
            userClickListener.onUserClick(otherUser);
        }

        private void onRightAvatarClick(View view) {
            UmengEventReporter.reportButtonClick(getContext(), 1512);
            if(userClickListener == null) return;
            userClickListener.onUserClick(LoginManager.getInstance().getUser());
        }

        @Override
        public void bind(int position, PMDetail item) {
            super.bind(position, item);

            boolean self = item.selfOwner();
            pmL.setVisibility(self ? View.GONE : View.VISIBLE);
            pmR.setVisibility(self ? View.VISIBLE : View.GONE);
            unread.setVisibility(!self && item.unRead() ? View.VISIBLE : View.GONE);

            // The first row gets Long.MAX_VALUE, so it always shows its time; later rows show it
            // only when their raw time exceeds the previous row's by more than
            // TimeUtils.MS_PER_MINUTE.
            long gap = position < 1 ? Long.MAX_VALUE : item.getRawTime() - details.get(position - 1).getRawTime();
            if(gap > TimeUtils.MS_PER_MINUTE) {
                time.setVisibility(View.VISIBLE);
                time.setText(item.getTime());
            } else {
                time.setVisibility(View.GONE);
            }

            // Only the visible side's text is set; the hidden side keeps whatever an earlier bind
            // left there.
            if(self) {
                contentR.setText(item.content);
            } else {
                contentL.setText(item.content);
            }
        }
    }
}
