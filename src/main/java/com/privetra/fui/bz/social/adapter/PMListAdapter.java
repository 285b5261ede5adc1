/*
 * Feeds a RecyclerView with a list of private-message dialogs followed by a load-more footer, and
 * keeps the visible rows in step with incoming updates. updateDialogs either replaces the list,
 * appends to it or merges into it. The merge path and applyDetailUpdate edit matching items in
 * place, then redraw only the text or unread dot of rows that are on screen, through
 * refreshMessageText and refreshUnReadDot. They report the summed unread change to the listener
 * once per call. MyViewHolder draws each item and turns row and avatar taps into listener calls.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SimpleMessage;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PMListAdapter extends LoadMoreAdapter {

    /**
     * Callbacks from the list: a row tap, an avatar tap, and the net change in unread count after
     * a merge or detail update; for example, +3 on one dialog and -1 on another is reported as 2.
     */
    public interface PMActionListener {
        void onItemClick(PMAbstract pm);

        void onAvatarClick(UserEntity entity);

        void onUnReadCountChanged(int changedCount);
    }

    /**
     * Used to reach the live holder at a position, so single rows can be refreshed without a full
     * rebind.
     */
    private final RecyclerView recyclerView;
    private final ImageLoader imageLoader;
    /**
     * Null until the first type-1 updateDialogs call. It holds the caller's list object itself, so
     * later appends and showFooter's clear change that same list.
     */
    private List<PMAbstract> items;

    /**
     * Passed to each holder when the holder is created, and the holder keeps that value, so call
     * setListener before the first rows are inflated.
     */
    private PMActionListener listener;


    public PMListAdapter(RecyclerView recyclerView, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View footer) {
        return new ItemViewHolder(footer);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_message, parent, false);
        return new MyViewHolder(itemView, listener);
    }

    @Override
    public int getContentCount() {
        // With no list set yet, the adapter reports zero content rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2 是底部加载项，0 是普通内容
        if (position >= getContentCount()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 2 is the footer, which has no item to draw.
        int dataType = super.getItemViewType(position);

        if (dataType == 2) {
            return;
        }

        if (items == null) {
            return;
        }

        // The position is below the content count here, so get stays in range.
        PMAbstract item = items.get(position);

        if (item == null) {
            return;
        }

        if (!(holder instanceof MyViewHolder)) {
            return;
        }

        final MyViewHolder udh = (MyViewHolder) holder;
        udh.bind(position, item);
    }

    public void updateDialogs(int type, List<PMAbstract> dialogs) {

        if (dialogs == null) {
            return;
        }

        for (PMAbstract item: dialogs) {
            // Every incoming item is marked state 2 before it enters the list; a row tap sets the
            // same value.
            item.state = 2;
        }

        if (type == 1) { // dialog list
            this.items = dialogs;
            this.notifyDataSetChanged();
        } else if (type == 2) { // for load more.
            // Appends to the list installed by an earlier type-1 call.
            this.items.addAll(dialogs);
            this.notifyDataSetChanged();
        } else if (type == 3) { // for refresh
            if (AppUtils.isListEmpty(items)) {
                return;
            }

            boolean editMade;
            int totalUnReadChanged = 0;
            long diff;

            // For each existing dialog, only the first incoming entry that sameDialog matches is
            // applied. Incoming dialogs with no match are not added, and existing dialogs with no
            // match keep their data.
            for (int i = 0; i < this.items.size(); i++) {
                PMAbstract mine = this.items.get(i);

                for (PMAbstract other: dialogs) {

                    if (!mine.sameDialog(other)) {
                        continue;
                    }

                    // Time and content are updated together, and the row text is redrawn only when
                    // either one differed.
                    editMade = updateContentAndTime(mine, other.content, other.getRawTime());

                    if (editMade) {
                        refreshMessageText((SimpleMessage) mine, i);
                    }

                    // The returned difference is summed and also toggles the dot; for example, 2
                    // unread becoming 5 gives 3.
                    diff = mine.updateUnReadCount(other.unReadCount);

                    if (diff != 0) {
                        totalUnReadChanged += diff;
                        refreshUnReadDot(mine, i);
                    }

                    // 后面不可能再匹配了
                    break;
                }
            }

            // The listener gets a single call with the net sum, and no call when the changes
            // cancel out to zero.
            if (listener != null && totalUnReadChanged != 0) {
                listener.onUnReadCountChanged(totalUnReadChanged);
            }
        }
    }

    /**
     * Returns true and overwrites both fields when the raw time or the content differs. Returns
     * false and leaves pm untouched for a null pm or when both match.
     */
    private boolean updateContentAndTime(PMAbstract pm, String content, long rawTime) {

        if (pm == null) {
            return false;
        }

        boolean sameTime = pm.getRawTime() == rawTime;
        boolean sameContent = AppUtils.isEqual(pm.content, content);

        if (sameTime && sameContent) {
            return false;
        }

        pm.setRawTime(rawTime);
        pm.content = content;
        return true;
    }

    /**
     * Applies one dialog's latest detail to the list entry whose id is dialogId: its unread count
     * is shifted by unReadDiff, and its content and time are taken from detail. Does nothing for a
     * null detail or an empty list.
     */
    public void applyDetailUpdate(long dialogId, PMDetail detail, long unReadDiff) {

        if (detail == null || AppUtils.isListEmpty(items)) {
            return;
        }

        boolean editMade;
        int totalUnReadChanged = 0;
        long diff;

        for (int i = 0; i < this.items.size(); i++) {
            PMAbstract mine = this.items.get(i);

            if (mine.getId() != dialogId) {
                continue;
            }

            diff = mine.offsetUnReadCount(unReadDiff);

            if (diff != 0) {
                totalUnReadChanged += diff;
                refreshUnReadDot(mine, i);
            }

            editMade = updateContentAndTime(mine, detail.content, detail.getRawTime());

            if (editMade) {
                // The on-screen text is drawn from detail, whose content and time were just copied
                // into mine.
                refreshMessageText(detail, i);
            }

            // 后面不可能再匹配了
            break;
        }

        if (listener != null && totalUnReadChanged != 0) {
            listener.onUnReadCountChanged(totalUnReadChanged);
        }
    }

    private void refreshMessageText(SimpleMessage sm, int position) {
        if (position < 0) {
            return;
        }

        // Returns null for rows that are off screen; those rows show the already-updated item when
        // they are next bound.
        MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }

        holder.content.setText(sm.content);
        holder.time.setText(TimeUtils.formatTimeAgo(sm.getRawTime()));
    }

    private void refreshUnReadDot(PMAbstract pm, int position) {

        if (position < 0) {
            return;
        }

        MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }

        holder.unRead.setVisibility(pm.unRead() ? View.VISIBLE : View.GONE);
    }

    /**
     * Collects the other party's uid from every dialog with duplicates removed, so uids 7, 7, 9
     * give a two-element array. The order follows HashSet iteration, not list order, and an empty
     * or missing list gives an empty array.
     */
    public long[] getOtherUids() {

        if (AppUtils.isListEmpty(items)) {
            return new long[] {};
        }

        Set<Long> uids = new HashSet<>();

        for (PMAbstract pm: items) {
            uids.add(pm.getOtherUID());
        }

        long[] array = new long[uids.size()];

        int i = 0;
        for (Long uid: uids) {
            array[i++] = uid;
        }

        return array;
    }

    /**
     * Empties the current list in place, so getContentCount drops to 0; does nothing before the
     * first list is set.
     */
    public void showFooter() {
        if (items == null) {
            return;
        }

        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Draws one dialog row; as an inner class it uses the adapter's imageLoader.
     */
    public class MyViewHolder extends BaseViewHolder<PMAbstract> {

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.n_unread_dot)
        TextView unRead;

        public MyViewHolder(View itemView, PMActionListener listener) {
            super(itemView);
            // The fields must be bound before the styling below touches content and name.
            ButterKnife.bind(this, itemView);

            content.setTextIsSelectable(false);
            content.setMaxLines(2);
            content.setTextColor(getColor(R.color.black_3));
            name.setTextColor(getColor(R.color.main_txt));

            itemView.setOnClickListener(v -> onItemClick(listener, v));
            avatar.setOnClickListener(v -> onAvatarClick(listener, v));
        }

        private void onItemClick(PMActionListener listener, View v) {

            UmengEventReporter.reportButtonClick(getContext(), 1502);

            // A tapped dialog is marked state 2 before the listener receives it.
            getItem().state = 2;

            if (listener != null) {
                listener.onItemClick(getItem());
            }
        }

        private void onAvatarClick(PMActionListener listener, View v) {

            UmengEventReporter.reportButtonClick(getContext(), 1510);

            if (listener != null) {
                // Passes the dialog's other party rather than the dialog itself.
                listener.onAvatarClick(getItem().getOther());
            }
        }

        @Override
        public void bind(int pos, PMAbstract item) {
            super.bind(pos, item);

            content.setText(item.content);
            name.setText(item.getShow());
            time.setText(item.getTime());
            // The dot is set on every bind, because a recycled holder keeps the previous item's
            // state.
            unRead.setVisibility(item.unRead() ? View.VISIBLE : View.GONE);

            // The avatar is loaded from getShowUUrl and cropped to a circle, with the launcher
            // icon as placeholder.
            imageLoader.load(item.getShowUUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleShapeFilter())
                    .into(avatar);
        }
    }

    public void setListener(PMActionListener listener) {
        this.listener = listener;
    }
}
