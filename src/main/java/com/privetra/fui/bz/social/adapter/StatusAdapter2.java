/*
 * Runs a paged status feed: it holds the status list, builds one status row holder per item, and
 * sends each row's button taps through a feature-block check and an analytics report to a
 * StatusActionListener. Later changes to comments, likes, authors and status counts are written
 * into the cached Status objects, and only the rows that are on screen are rebound. A scroll
 * listener schedules a comment expand on the last row whose comment button lies inside the list's
 * screen rectangle, and cancels it while dragging. Two observers on OffsetBundleStore live data
 * apply like and status-count events; they observe forever, so registerObservers must be paired
 * with unregisterObservers. Row positions are indexes into the list, which is why holders are
 * looked up by the same index.
 */
package com.privetra.fui.bz.social.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.fresh.LikeCountOffsetBundle;
import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.StatusCountOffsetBundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.bz.social.main.actions.StatusDeleter;
import com.privetra.fui.bz.social.main.base.BaseListFragment;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.favor.FlutteringLayout;
import com.privetra.fui.widget.tagview.TagColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StatusAdapter2 extends LoadMoreAdapter {

    /**
     * Both observers are kept as fields so that unregisterObservers removes the exact instances
     * that were registered; a new lambda would not match.
     */
    private final Observer<LikeCountOffsetBundle> likeObserver = event -> this.onLikeEvent(event);
    private final Observer<StatusCountOffsetBundle> countObserver = event -> this.onCountEvent(event);

    /**
     * Used to look up the holder at a list index, so one visible row can be rebound without
     * notifying the whole adapter.
     */
    private RecyclerView recyclerView;
    private final ImageLoader helper;
    /**
     * Null until setStatuses or addStatusToTop runs; while null the adapter reports zero content
     * rows and binding does nothing.
     */
    private List<Status> statuses;
    private StatusActionListener listener;

    /**
     * visibleRect is filled in a posted task because the list's on-screen rectangle is only known
     * after it is attached and laid out; the scroll listener compares button positions against it.
     */
    public StatusAdapter2(final RecyclerView recyclerView, ImageLoader helper) {
        this.recyclerView = recyclerView;
        this.helper = helper;

        final Rect visibleRect = new Rect();
        this.recyclerView.post(() -> fillVisibleRect(recyclerView, visibleRect));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Scroll changes before any data, without a linear layout manager, or with no
                // visible position (-1) are ignored.
                if (statuses == null) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition < 0) return;

                Pair<Integer, StatusHolder> pair = findHolderAt(lastVisibleItemPosition);
                if (pair == null) return;
                StatusHolder holder = pair.second;
                if (holder == null) return;
                // Dragging cancels the found row's pending expand; settling to idle schedules it
                // with the status at that row's index. Other states, such as settling, change
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    holder.cancelPendingExpand();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = pair.first;
                    Status status = statuses.get(position);
                    holder.scheduleExpand(status);
                }
            }

            // Walks back from the given position to the first holder whose comment button is fully visible.
            private Pair<Integer, StatusHolder> findHolderAt(int position) {
                int index = position;
                // Positions with no holder, because they are not laid out, are skipped. The first
                // holder that is not a StatusHolder, such as the footer, ends the search with
                // null, so a visible footer at the bottom means nothing is scheduled.
                for (; index >= 0; index--) {
                    RecyclerView.ViewHolder holder_ = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder_ == null) continue;
                    if (!(holder_ instanceof StatusHolder)) return null;
                    StatusHolder holder = (StatusHolder) holder_;
                    View temp = holder.addComment;
                    Rect tempLoc = new Rect();
                    // Both rectangles are in screen coordinates, so contains() tests the button's
                    // visible area against the list's own area.
                    temp.getGlobalVisibleRect(tempLoc);
                    if (visibleRect.contains(tempLoc)) {
                        return new Pair<>(index, holder);
                    }
                }

                return null;
            }
        });
    }

    private static void fillVisibleRect(RecyclerView recyclerView, Rect visibleRect) {
        recyclerView.getGlobalVisibleRect(visibleRect);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching, because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_item_status, viewGroup, false);
        final StatusHolder holder = new StatusHolder(itemView, helper);
        // Listeners are set once when the holder is created and read holder.getItem() at tap time,
        // so they follow whatever status the holder is later rebound to.
        bindClickActions(itemView, holder);
        return holder;
    }

    private void bindClickActions(final View itemView, final StatusHolder holder) {
        holder.addComment.setOnClickListener(v -> this.onAddCommentClick(itemView, holder, v));
        holder.btnApply.setOnClickListener(v -> this.onApplyClick(itemView, holder, v));
        holder.btnShare.setOnClickListener(v -> this.onShareClick(itemView, holder, v));
        holder.btnRelation.setOnClickListener(v -> this.onRelationClick(itemView, holder, v));
        holder.avatar.setOnClickListener(v -> this.onAvatarClick(itemView, holder, v));
        holder.commentCount.setOnClickListener(v -> this.onCommentCountClick(itemView, holder, v));
        holder.likeCount.setOnClickListener(v -> this.onLikeCountClick(itemView, holder, v));
        holder.btnLike.setOnClickListener(v -> this.onLikeClick(itemView, holder, v));
        holder.comment1.setOnClickListener(v -> this.onComment1Click(itemView, holder, v));
        holder.comment2.setOnClickListener(v -> this.onComment2Click(itemView, holder, v));
        holder.btnDelete.setOnClickListener(v -> StatusAdapter2.onDeleteClick(holder, v));
        holder.btnRate.setOnClickListener(v -> this.onRateClick(itemView, holder, v));
    }

    private void onAddCommentClick(View itemView, StatusHolder holder, View v) {
        // Each guarded handler returns before the analytics report when its feature code is
        // blocked, so blocked taps are not counted.
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 113)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1203);
        this.listener.onAddComment(v, holder.getItem());
    }

    private void onApplyClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 116)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1205);
        this.listener.onApply(v, holder.getItem());
    }

    private void onShareClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 115)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1206);
        // The parent of the divider is captured as a bitmap and passed along to the share
        // callback.
        Bitmap bitmap = StatusAdapter2.captureView((View) holder.divider.getParent());
        this.listener.onShare(v, holder.getItem(), bitmap);
    }

    private void onRelationClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 114)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1207);
        this.listener.onRelationClick(v, holder.getItem());
    }

    /**
     * Avatar taps have no block check and pass the whole item view rather than the tapped view.
     */
    private void onAvatarClick(View itemView, StatusHolder holder, View v) {
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1203);
        this.listener.onAvatarClick(itemView, holder.getItem());
    }

    private void onCommentCountClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 113)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1204);

        Status status = holder.getItem();
        if (status == null) return;
        // A status with no comments does nothing, so no empty comment list is opened.
        if (status.getCommentCount() < 1) return;
        this.listener.onCommentCountClick(itemView, status);
    }

    private void onLikeCountClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 112)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1202);
        Status status = holder.getItem();
        if (status == null) return;
        // Same rule as comment counts: a count below 1 leaves the tap without effect.
        if (status.getLikedCount() < 1) return;
        this.listener.onLikeCountClick(itemView, status);
    }

    private void onLikeClick(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(itemView.getContext(), 112)) return;
        UmengEventReporter.reportButtonClick(itemView.getContext(), 1201);
        // When this setting check fails the tap has already been reported but changes nothing.
        if (!SettingActivity.loadFromSubPath()) return;
        Status tempStatus = holder.getItem();
        // The row is updated before the listener runs; tempStatus.iLike itself is not changed
        // here. For example, iLike false with 5 likes shows the row as liked with 6, then calls
        // onLikeClick.
        boolean newLike = !tempStatus.iLike;
        holder.setLiked(newLike);
        int likeCount = tempStatus.getLikedCount() + (newLike ? 1 : -1);
        holder.updateLikeCount(likeCount, newLike);
        this.listener.onLikeClick(v, tempStatus);

        // Hearts are only shown when liking, never when unliking.
        if (newLike) popHearts(holder.flutter);
    }

    private void onComment1Click(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(
                itemView.getContext(), 113)) return;
        this.listener.onCommentClick(v, holder.getItem(), holder.getItem().getFirstComment());
    }

    private void onComment2Click(View itemView, StatusHolder holder, View v) {
        if (PrefStore.isFeatureBlocked(
                itemView.getContext(), 113)) return;
        this.listener.onCommentClick(v, holder.getItem(), holder.getItem().getSecondComment());
    }

    /**
     * Deletion has no block check and no listener call; it goes straight to the shared
     * StatusDeleter.
     */
    private static void onDeleteClick(StatusHolder holder, View v) {
        StatusDeleter.getInstance().deleteStatus(holder.getItem());
    }

    private void onRateClick(View itemView, StatusHolder holder, View v) {
        // The picker emits the chosen score, which submitRate sends for the row's current status.
        PayDialog.showScorePicker(itemView.getContext()).subscribe(payCount -> this.submitRate(v, holder, payCount));
    }

    private void submitRate(View v, StatusHolder holder, Integer payCount) {
        // Scores below 1 send nothing.
        if (payCount < 1) return;
        Context context = v.getContext();
        ApiService.getInstance().rankStatus(
                context, holder.getItem().getId(), payCount, new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The server's result text is shown as-is; on error the throwable's
                        // toString is shown, and a null throwable shows nothing.
                        UiUtils.showShortToast(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable != null) {
                            UiUtils.showShortToast(throwable.toString());
                        }
                    }
                });
    }

    private void popHearts(FlutteringLayout flutter) {
        // nextInt(10) returns 0..9, so hearts show only on 0..3, four tries in ten.
        if (UiUtils.random.nextInt(10) > 3) return;
        // Count scales with screen width: a width of 1080 gives 10, plus 0..29 more, so 10..39
        // hearts, all in one color.
        int count = UiUtils.screenWidth / 100;
        count += UiUtils.random.nextInt(count * 3);
        int color = TagColors.nextColor();
        for (int idx = 0; idx < count; idx++) {
            flutter.addFlutter(color);
        }
    }

    private static Bitmap captureView(View view) {
        return UiUtils.copyDrawingCache(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped; status rows get both their index and their status.
        if (!(holder instanceof StatusHolder)) return;
        if (statuses == null) return;
        ((StatusHolder) holder).bind(position, statuses.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getContentCount() {
        return statuses == null ? 0 : statuses.size();
    }


    /**
     * The list is created on first use, the new status goes in at index 0, and the list scrolls to
     * the top so the new row is seen.
     */
    public void addStatusToTop(Status status) {
        if (status == null) return;
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        statuses.add(0, status);
        notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Mode 1 keeps the caller's list object itself as the data. Any other mode passes both lists
     * to BaseListFragment.removeDuplicates and then appends the new items. Either way the whole
     * list is redrawn.
     */
    public void setStatuses(int mode, List<Status> statuses) {
        if (statuses == null) return;
        if (mode == 1) {
            this.statuses = statuses;
        } else {
            BaseListFragment.removeDuplicates(this.statuses, statuses);
            this.statuses.addAll(statuses);
        }
        notifyDataSetChanged();
    }

    public void setListener(StatusActionListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by id only, so the incoming status may be a different object; its comments are
     * merged into the cached one, which stays in the list.
     */
    public void refreshStatusComments(Status status) {
        if (statuses == null) return;
        if (status == null) return;

        int idx = indexOfStatusById(status);
        if (idx < 0) return;

        Status cached = statuses.get(idx);
        mergeComments(cached, status);
        // The merged list is passed to setCommentCount so the stored count follows the merged
        // comments.
        cached.setCommentCount(cached.getComments());

        // A row that is not on screen gets no rebind; it picks up the merged comments when it is
        // next bound.
        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(idx);
        if (holder == null) return;
        holder.bindComments(cached);
    }

    /**
     * Keeps cached comments whose id is still in the update, removes those ids from the update's
     * list (changing the caller's list), appends what is left, and sorts by id with the largest
     * first. Example: cached [5, 3] and update [6, 5] keep [5], leave [6], and give [6, 5]. A null
     * cached list takes the update's list object; a null update list empties the cache.
     */
    private void mergeComments(Status cached, Status updated) {
        List<Comment> mergedComments = new ArrayList<>();
        if (cached.getComments() == null) {
            cached.setComments(updated.getComments());
            return;
        }
        if (updated.getComments() == null) {
            cached.getComments().clear();
            return;
        }

        for (Comment comment1 : cached.getComments()) {
            for (Comment comment2 : updated.getComments()) {
                if (comment1.getId() == comment2.getId()) {
                    mergedComments.add(comment1);
                }
            }
        }

        cached.getComments().clear();
        cached.getComments().addAll(mergedComments);

        Iterator<Comment> iterator = updated.getComments().iterator();
        while (iterator.hasNext()) {
            Comment comment1 = iterator.next();
            for (Comment comment2 : mergedComments) {
                if (comment1.getId() == comment2.getId()) {
                    iterator.remove();
                }
            }
        }

        cached.getComments().addAll(updated.getComments());

        Collections.sort(cached.getComments(),
                (o1, o2) -> StatusAdapter2.compareComments(o1, o2));
    }

    /**
     * Larger ids sort first: comparing 6 with 5 returns -1, so 6 comes before 5.
     */
    private static int compareComments(Comment o1, Comment o2) {
        return o1.getId() == o2.getId() ? 0 :
                (o1.getId() < o2.getId()) ? 1 : -1;
    }

    public void expandComments(Status status) {
        if (statuses == null) return;
        if (status == null) return;

        // The flag and the count are set on the given object even when it is not found in the
        // list.
        status.hasExpandComment = true;
        status.setCommentCount(status.getComments());

        // Matches the same object or an equal id, so a copy of a listed status still finds its
        // row.
        int idx = indexOfStatus(status);
        if (idx < 0) return;
        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(idx);
        if (holder == null) return;
        holder.bindCounts(status);
    }

    /**
     * findStatusesByUser both finds the author's statuses and changes their authors; each match is
     * then rebound if visible.
     */
    public void refreshAuthorStatuses(UserEntity userEntity) {
        List<Status> statuses = findStatusesByUser(userEntity);
        if (AppUtils.isListEmpty(statuses)) return;

        for (Status status : statuses) {
            refreshStatusAuthor(status);
        }
    }

    private void refreshStatusAuthor(Status status) {
        if (status == null) return;
        // indexOf uses equals, unlike the id-based lookups elsewhere.
        int idx = statuses.indexOf(status);
        if (idx < 0) return;
        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(idx);
        if (holder == null) return;
        holder.bindRelation(status.author);
    }

    private List<Status> findStatusesByUser(UserEntity userEntity) {
        List<Status> retList = new ArrayList<>();
        if (AppUtils.isListEmpty(statuses)) return retList;
        if (userEntity == null) return retList;
        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);
            if (status == null) continue;
            // For each matching status the author's relationship is copied from userEntity and its
            // follower count is raised by one.
            if (AppUtils.isEqual(userEntity.inviteCode, status.author.inviteCode)) {
                status.author.relationship = userEntity.relationship;
                status.author.followerCount++;
                retList.add(status);
            }
        }
        return retList;
    }

    /**
     * Each user in dy.users is copied onto every status whose author has the same inviteCode:
     * follow counts, like count and relationship.
     */
    public void updateAuthorsInfo(Users dy) {
        if (AppUtils.isListEmpty(statuses)) return;
        if (dy == null) return;
        List<UserEntity> deletedList = dy.users;
        if (AppUtils.isListEmpty(deletedList)) return;
        for (int i = 0; i < deletedList.size(); i++) {
            UserEntity userEntity = deletedList.get(i);
            if (userEntity == null) continue;

            for (int i2 = 0; i2 < statuses.size(); i2++) {
                Status status = statuses.get(i2);
                if (status == null) continue;
                UserEntity uEntity = status.author;
                if (uEntity == null) continue;
                if (AppUtils.isEqual(uEntity.inviteCode, userEntity.inviteCode)) {
                    uEntity.followingCount = userEntity.followingCount;
                    uEntity.followerCount = userEntity.followerCount;
                    uEntity.likedCount = userEntity.likedCount;
                    boolean relationshipChanged = uEntity.relationship != userEntity.relationship;
                    uEntity.relationship = userEntity.relationship;
                    // Only a relationship change rebinds the row; count changes are stored but not
                    // redrawn until the row is bound again.
                    if (relationshipChanged) {
                        refreshStatusAuthor(status);
                    }
                }
            }
        }
    }

    // Returns -1 when there is no list, -2 when the status is not found.
    private int indexOfStatus(Status status) {
        if (statuses == null) return -1;
        int idx = 0;
        for (Status comment1 : statuses) {
            // Matches by identity or by id; indexOfStatusById below matches by id only.
            if (comment1 == status || comment1.getId() == status.getId()) return idx;
            idx++;
        }
        return -2;
    }

    // Returns -1 when there is no list, -2 when the status is not found.
    private int indexOfStatusById(Status status) {
        if (statuses == null) return -1;
        int idx = 0;
        for (Status comment1 : statuses) {
            if (comment1.getId() == status.getId()) return idx;
            idx++;
        }
        return -2;
    }

    /**
     * Avatar, like-count and comment-count callbacks receive the whole item view; the others
     * receive the tapped view.
     */
    public interface StatusActionListener {
        void onShare(View v, Status status, Bitmap bitmap);

        void onApply(View v, Status status);

        void onRelationClick(View v, Status status);

        void onAvatarClick(View v, Status status);

        void onLikeClick(View v, Status status);

        void onAddComment(View v, Status status);

        void onLikeCountClick(View v, Status status);

        void onCommentCountClick(View v, Status status);

        void onCommentClick(View v, Status status, Comment comment);
    }

    /**
     * Only the first status whose id equals the event's sid is handled, and the search stops
     * there.
     */
    private void onLikeEvent(LikeCountOffsetBundle event) {
        if (AppUtils.isListEmpty(statuses)) return;
        int idx = 0;
        for (final Status status : statuses) {
            if (status.getId() == event.getSid()) {
                // For a deleted status, likeCountRemove returns a like count that is written to
                // every listed author whose inviteCode equals the event's uid. No row is rebound
                // in this case.
                if (event.getStatusDeleted()) {
                    long likeCount = status.likeCountRemove(event.getUserLikeCount(), event.getStatusLikeCount());
                    for (final Status item : statuses) {
                        UserEntity author = item.author;
                        if (author != null && AppUtils.isEqual(author.inviteCode, event.getUid())) {
                            author.setLikedCount(likeCount);
                        }
                    }
                } else {
                    // Otherwise the like state and counts are applied, and the row at idx is
                    // rebound if it is on screen.
                    status.toggleLike(event.getILike(), event.getUserLikeCount(), event.getStatusLikeCount());
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(idx);
                    if (!(holder instanceof StatusHolder)) break;
                    ((StatusHolder) holder).bindLikes(status);
                }
                break;
            }
            idx++;
        }
    }

    private void onCountEvent(StatusCountOffsetBundle event) {
        if (AppUtils.isListEmpty(statuses)) return;
        // Only removal events are handled; add events are ignored.
        if (event.getAdd()) return;
        int idx = 0;
        final Status status = event.getStatus();
        for (final Status item : statuses) {
            if (item.getId() == status.getId()) break;
            idx++;
        }
        // With no matching id the loop ends with idx equal to the size; for example size 4 gives
        // idx 4, which is above 3, so nothing happens.
        if (idx < 0 || idx > statuses.size() - 1) return;
        // statusCountRemove on the cached entry returns the author's new status count, which is
        // written to every listed status by the same author.
        long statusCount = statuses.get(idx).statusCountRemove(event.getAuthorStatusCount());
        for (final Status item : statuses) {
            final UserEntity author = item.author;
            if (author != null && status.author != null && AppUtils.isEqual(author.inviteCode, status.author.inviteCode)) {
                author.setStatusCount(statusCount);
            }
        }
        // Removal happens after the author loop, because removing while a for-each loop runs over
        // the list would throw ConcurrentModificationException.
        statuses.remove(idx);

        notifyItemRemoved(idx);
    }

    /**
     * observeForever is not tied to a lifecycle, so these observers stay active until
     * unregisterObservers removes them.
     */
    public void registerObservers() {
        OffsetBundleStore.getLikeCountLiveData().observeForever(likeObserver);
        OffsetBundleStore.getStatusCountLiveData().observeForever(countObserver);
    }

    public void unregisterObservers() {
        OffsetBundleStore.getStatusCountLiveData().removeObserver(countObserver);
        OffsetBundleStore.getLikeCountLiveData().removeObserver(likeObserver);
    }
}
