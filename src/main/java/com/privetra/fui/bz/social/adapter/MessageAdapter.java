/*
 * Feeds a RecyclerView with an optional header row of badge counts, then one row per comment, then
 * a load-more footer handled by LoadMoreAdapter. View types are 1 for the header, 0 for a comment
 * and 2 for the footer. When the header is enabled, every comment's adapter position is one more
 * than its list index; binding, insertion and counting all apply that offset. The comment list is
 * replaced, appended to, deduplicated or cleared by the mutators below, and each of them issues
 * its own notify call. The counts list feeds the header badges and is changed in place by
 * markLiked and markFollowed.
 */
package com.privetra.fui.bz.social.adapter;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.bz.social.main.message.MessageListActivity;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.BadgeView;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class MessageAdapter extends LoadMoreAdapter {

    private final String[] likeActions;
    private final ImageLoader imageLoader;
    private List<Comment> comments;
    private ItemListener headerListener;
    private CommentListener commentListener;
    private boolean showHeader;
    /**
     * Read by the header at indexes 0 and 2, so any non-empty list needs at least three entries.
     */
    private List<Long> counts;
    /**
     * Running total of state-1 comments received through setComments.
     */
    private int unreadCount;
    private android.content.Context context;

    public MessageAdapter(android.content.Context context, ImageLoader imageLoader) {
        likeActions = BaseApplication.getInstance().getResources().getStringArray(R.array.like_action);
        this.imageLoader = imageLoader;
        this.context = context;
    }

    /**
     * The list is kept by reference, and adjustCount later writes into it.
     */
    public void setCounts(java.util.List<java.lang.Long> counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        // Listeners are passed in when a holder is created, so setItemListener and
        // setCommentListener only reach holders created after they are called.
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.social_message_header, parent, false);
            return new HeaderViewHolder(view, headerListener);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.social_item_message, parent, false);
        return new CommentViewHolder(view, commentListener);
    }

    /**
     * With the header shown, an empty or null list still yields 1; with three comments it yields
     * 4.
     */
    @Override
    public int getContentCount() {
        if(!showHeader) {
            return comments == null ? 0 : comments.size();
        }
        return comments == null ? 1 : 1 + comments.size();
    }

    /**
     * No notify call is made here, yet every later position shifts by one.
     */
    public void enableHeader() {
        showHeader = true;
    }

    @Override
    public int getItemViewType(int position) {
        if(showHeader && position == 0) {
            return 1;
        }
        if(position >= getContentCount()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Asks the LoadMoreAdapter base for the type so that footer rows return before any list
        // access.
        int viewType = super.getItemViewType(position);
        if(viewType == 2) {
            return;
        }
        // While comments is null even the header is left unbound, so its badges wait for the first
        // comment data.
        if(comments == null) {
            return;
        }
        if(getItemViewType(position) == 1) {
            ((HeaderViewHolder)holder).bindCounts(counts);
        } else {
            // The count exceeds the list size only when the header is shown; with the header,
            // position 1 maps to list index 0.
            if(getContentCount() > comments.size()) {
                position--;
            }

            Comment comment = comments.get(position);
            if(comment == null) {
                return;
            }

            ((CommentViewHolder)holder).bind(position, comment);
        }
    }

    /**
     * Empties the stored list object in place, so a list handed in earlier by setComments or
     * appendComments is emptied for its caller too; only the header and footer rows remain.
     */
    public void showFooter() {
        if(comments == null) {
            return;
        }
        comments.clear();
        notifyDataSetChanged();
    }

    public void appendComments(List<Comment> comments) {
        if(comments == null) {
            return;
        }
        for(Comment comment : comments) {
            // State 2 marks every appended comment, so none of them shows the unread dot, which
            // needs state 1.
            comment.state = 2;
        }
        if(this.comments == null) {
            // The first batch is kept by reference and is not checked for duplicate ids.
            this.comments = comments;
        } else {
            this.comments.addAll(comments);

            // Walk backwards so that the newest copy of a duplicated comment is kept.
            ListIterator<Comment> iterator = this.comments.listIterator(this.comments.size());
            // Despite its name, the set holds comment ids. For [A1, B2] plus [B2', C3], the walk
            // keeps C3, then B2', drops the older B2 and keeps A1, giving [A1, B2', C3].
            Set<Long> usedUrls = new HashSet<>();
            while (iterator.hasPrevious()) {
                Comment comment = iterator.previous();
                if(usedUrls.contains(comment.getId())) {
                    iterator.remove();
                } else {
                    usedUrls.add(comment.getId());
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setComments(int page, List<Comment> comments) {
        if(comments == null) {
            return;
        }
        // Unread comments (state 1) are added to a running total that starts over on page 1.
        if(page == 1) {
            // Later pages append to the list set by an earlier call, and unlike appendComments
            // they keep duplicate ids.
            unreadCount = 0;
        }
        for(Comment comment: comments) {
            if(comment.state == 1) {
                unreadCount++;
            }
        }

        if(page == 1) {
            this.comments = comments;
        } else {
            this.comments.addAll(comments);
        }

        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        if(comment == null) {
            return;
        }
        // The new comment goes to list index 0, which sits at adapter position 1 when the header
        // occupies 0.
        int notifyIndex = showHeader ? 1 : 0;
        if(comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(0, comment);
        // A size of 1 means the list was empty, so the whole view is redrawn instead of one
        // insertion being announced.
        if(comments.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(notifyIndex);
        }
    }

    public void setItemListener(ItemListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public void markLiked(long id) {
        adjustCount(id, HeaderViewHolder.POS_LIKE);
    }

    public void markFollowed(long id) {
        adjustCount(id, HeaderViewHolder.POS_FOLLOW);
    }

    /**
     * Adds id to counts[index] and redraws. A zero id, a null or empty list, or a null entry
     * leaves everything unchanged. From counts [3, 0, 5], markLiked(2) makes index 2 hold 7.
     */
    private void adjustCount(long id, int index) {
        if(id == 0) {
            return;
        }
        if(counts == null) {
            return;
        }
        if(counts.isEmpty()) {
            return;
        }
        Long count = counts.get(index);
        if(count == null) {
            return;
        }
        // Unboxing and reboxing creates a new Long, so the set call below is what stores the
        // result in the list.
        count += id;
        counts.set(index, count);
        notifyDataSetChanged();
    }

    public int getUnreadCountFromServer() {
        return unreadCount;
    }

    /**
     * For each comment whose author's inviteCode equals the user's, the relationship is copied and
     * followerCount goes up by one. No notify call follows, so rows show the change only when next
     * bound.
     */
    public void updateUser(UserEntity user) {
        if(AppUtils.isListEmpty(comments)) {
            return;
        }
        if(user == null) {
            return;
        }
        for(int i =0; i< comments.size(); i++) {
            Comment comment = comments.get(i);
            if(AppUtils.isEqual(user.inviteCode, comment.author.inviteCode)) {
                comment.author.relationship = user.relationship;
                comment.author.followerCount++;
            }
        }
    }

    /**
     * Callbacks from comment rows; the avatar callback receives the comment's author.
     */
    public interface CommentListener {
        void onCommentClick(Comment comment);

        void onAvatarClick(UserEntity user);
    }

    public interface ItemListener {
        void onNewFollowerClick(View view);

        void onNewLikeClick(View view);

        void onNewPmClick(View view);
    }

    /**
     * Header row with two badges: new followers read counts[0] and the private-message badge reads
     * counts[2], the same slot markLiked adjusts.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private static final int POS_FOLLOW = 0;
        private static final int POS_LIKE = 2;

        private final BadgeView newFollowerBadge;
        private final BadgeView newPmBadge;

        private void bindCounts(List<Long> counts) {
            // Both badges hide for a null or empty list; otherwise both slots are read, so the
            // list must reach index 2.
            if(counts == null || counts.isEmpty()) {
                newFollowerBadge.hideBadge();
                newPmBadge.hideBadge();
            } else {
                bindBadge(newFollowerBadge, counts.get(POS_FOLLOW));
                bindBadge(newPmBadge, counts.get(POS_LIKE));
            }
        }

        private static void bindBadge(BadgeView badgeView, Long count) {
            // A count below 1, including 0, hides the badge instead of showing a number.
            if(count == null || count < 1) {
                badgeView.hideBadge();
                return;
            }
            badgeView.setText(String.valueOf(count));
            badgeView.setBadgeVisible(!badgeView.isShown());
        }

        public HeaderViewHolder(View itemView, ItemListener listener) {
            super(itemView);

            itemView.findViewById(R.id.new_follower).setOnClickListener(v -> onNewFollowerClick(itemView, listener, v));


            itemView.findViewById(R.id.new_like).setOnClickListener(v -> onNewLikeClick(itemView, listener, v));


            itemView.findViewById(R.id.new_pm).setOnClickListener(v -> onNewPmClick(itemView, listener, v));

            newFollowerBadge = createBadge(itemView.findViewById(R.id.like_dot_target));
            newPmBadge = createBadge(itemView.findViewById(R.id.pm_dot_target));

        }

        /**
         * Each header button first checks a PrefStore block flag for its feature number and does
         * nothing when it is set; otherwise it reports the click, then forwards it to the
         * listener.
         */
        private static void onNewFollowerClick(View itemView, ItemListener listener, View v) {
            if (PrefStore.isFeatureBlocked(itemView.getContext(), 118)) {
                return;
            }
            UmengEventReporter.reportButtonClick(itemView.getContext(), 1500);
            listener.onNewFollowerClick(v);
        }

        private static void onNewLikeClick(View itemView, ItemListener listener, View v) {
            if (PrefStore.isFeatureBlocked(itemView.getContext(), 117)) {
                return;
            }
            UmengEventReporter.reportButtonClick(itemView.getContext(), 1501);
            listener.onNewLikeClick(v);
        }

        private static void onNewPmClick(View itemView, ItemListener listener, View v) {
            if (PrefStore.isFeatureBlocked(itemView.getContext(), 122)) {
                return;
            }
            UmengEventReporter.reportButtonClick(itemView.getContext(), 1503);
            listener.onNewPmClick(v);
        }

        /**
         * Badges are built on the application's base context, attached to the given target view
         * and start hidden until bindCounts decides.
         */
        private static BadgeView createBadge(View target) {
            BadgeView badgeView = new BadgeView(BaseApplication.getInstance().getBaseContext(), target);
            badgeView.setBadgeBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.main_red));
            badgeView.setBadgePosition(5);
            badgeView.setTextSize(8);
            badgeView.hideBadge();
            return badgeView;
        }
    }

    /**
     * Non-static, so bind can use the adapter's imageLoader and likeActions.
     */
    public class CommentViewHolder extends BaseViewHolder<Comment> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.unread_dot)
        View dot;

        View itemView;

        public CommentViewHolder(View itemView, CommentListener commentListener) {
            super(itemView);
            // Fills the @BindView fields through the generated binding before the listeners below
            // touch avatar and cover; the returned Unbinder is not kept.
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;

            avatar.setOnClickListener(v -> onAvatarClick(commentListener, v));

            itemView.setOnClickListener(v-> onItemClick(commentListener, v));

            // The rounded outline is applied only on API 21 and later, giving the cover 4dp
            // corners.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UiUtils.setRoundedOutline(cover, UiUtils.dpToPxInt(4));
            }
        }

        private void onAvatarClick(CommentListener commentListener, View v) {
            if(commentListener != null) {
                // getItem is the comment last passed to bind, so the click reports the row as
                // currently shown.
                commentListener.onAvatarClick(getItem().author);
            }
        }

        private void onItemClick(CommentListener commentListener, View v) {
            UmengEventReporter.reportButtonClick(getContext(), 1502);
            if(commentListener != null) {
                commentListener.onCommentClick(getItem());
            }
        }

        @Override
        public void bind(int position, Comment comment) {
            super.bind(position, comment);

            content.setTextIsSelectable(false);
            boolean allMergedComments = getContext() instanceof MessageListActivity;

            if (!comment.isMainComment() && allMergedComments) {
                // Builds HTML of the reply label, the grayed recipient name and the escaped
                // content, so markup inside the content shows as literal text.
                content.setText(Html.fromHtml(getContext().getString(R.string.reply)+ StatusHolder.grayText(comment.getToUName()) + ": " + TextUtils.htmlEncode(String.valueOf(comment.content))));
            } else {
                content.setText(comment.content);
            }

            name.setText(comment.getFromUName());
            time.setText(comment.getTime());
            imageLoader.load(comment.getFromUUrl()).placeholder(R.mipmap.ic_launcher).transform(new CircleShapeFilter())
                    .into(avatar);

            // Without a "data" extra, the text set above is replaced by a random likeActions entry
            // on every bind.
            if(allMergedComments && !((MessageListActivity) getContext()).getIntent().hasExtra("data")) {
                content.setText(likeActions[UiUtils.random.nextInt(likeActions.length)]);
            }

            // The unread dot's visibility is set only in the branch where a cover is present.
            if(TextUtils.isEmpty(comment.cover)) {
                cover.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
                imageLoader.load(comment.cover).placeholder(R.mipmap.ic_launcher).into(cover);
                dot.setVisibility(comment.state == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
