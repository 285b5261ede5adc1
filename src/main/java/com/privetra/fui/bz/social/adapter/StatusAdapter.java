/*
 * Feeds a RecyclerView a list of Status items shown as a two-column image grid, on top of a
 * load-more base adapter that supplies the footer. Each StatusViewHolder sends image and like taps
 * to this adapter, which implements OnStatusActionListener itself and relays them to an optional
 * external listener, while delete taps go straight to StatusDeleter. showFooter and hideFooter
 * attach and detach two observers on shared LiveData that patch like and status counts in the
 * loaded items and drop removed statuses. The animationState field and the static lastPosition
 * field decide whether, and in which direction, a newly bound cell animates in.
 */
package com.privetra.fui.bz.social.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.fresh.LikeCountOffsetBundle;
import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.StatusCountOffsetBundle;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.social.list.widget.ItemViewHolder;
import com.privetra.fui.social.list.widget.LoadMoreAdapter;
import com.privetra.fui.bz.social.main.actions.StatusDeleter;
import com.privetra.fui.bz.social.view.CountTextSwitcher;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends LoadMoreAdapter implements OnStatusActionListener {
    /**
     * Column width in pixels shared by every adapter instance, so the last constructed adapter
     * sets it for all of them.
     */
    private static int itemWidth;
    /**
     * Position of the last cell whose entry animation was evaluated; comparing against it picks
     * the up or down animation, and the constructor resets it to -1.
     */
    private static int lastPosition = -1;
    private List<Status> statuses;
    private final ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private final int galleryPadding;
    /**
     * 0 allows entry animations; 1 or 2 suppresses them while the list content is changing.
     */
    private int animationState;
    /**
     * External receiver of item actions; while null, image and like taps are silently dropped.
     */
    private OnStatusActionListener listener;

    public StatusAdapter(RecyclerView recyclerView, ImageLoader imageLoader) {
        animationState = 0;
        galleryPadding = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.lib_gallery_flow_pic_padding);
        // The observers are created once here so that hideFooter can remove the very same
        // instances that showFooter registered.
        likeObserver = this::onLikeChanged;
        statusObserver = this::onStatusRemoved;
        this.recyclerView = recyclerView;
        this.imageLoader = imageLoader;
        // Two columns with four paddings across the screen, for example a 1080 px screen and 12 px
        // padding give (1080 - 48) / 2 = 516 px.
        itemWidth = (UiUtils.screenWidth - galleryPadding * 4) / 2;
        lastPosition = -1;
    }

    /**
     * Any nonzero state lasts only about two seconds, after which a posted task returns it to 0
     * and animations resume.
     */
    public void setAnimationState(int state) {
        animationState = state;
        BaseApplication.getInstance().postTaskDelayed(this::resetAnimationState, 2000);
    }

    private void resetAnimationState() {
        animationState = 0;
    }

    /**
     * Empties the loaded statuses and refreshes the list.
     */
    public void clearStatuses() {
        if (statuses == null) {
            return;
        }
        statuses.clear();

        notifyDataSetChanged();
    }

    /**
     * Matches by equality via indexOf and does nothing when the status is not loaded.
     */
    public void removeStatus(Status status) {
        if (status == null) {
            return;
        }

        if (statuses == null) {
            return;
        }

        final int pos = statuses.indexOf(status);
        if (pos < 0) {
            return;
        }

        // Suppresses entry animations on the cells that shift up into the gap.
        setAnimationState(1);

        // The index was taken before removal, so notifyItemRemoved receives the old position of
        // the item.
        statuses.remove(status);
        notifyItemRemoved(pos);
    }

    /**
     * Inserts at the top, creating the list if nothing was loaded yet, and redraws the whole list.
     */
    public void addStatus(Status status) {
        if (status == null) {
            return;
        }

        if (statuses == null) {
            statuses = new ArrayList<>();
        }

        statuses.add(0, status);
        notifyDataSetChanged();
    }

    /**
     * Page 1 replaces the list with the caller's own list object, so later removals and additions
     * here change that list too; any other page appends and needs a list already created by page 1
     * or addStatus.
     */
    public void setStatuses(int page, List<Status> statuses) {
        if (statuses == null) {
            return;
        }

        if (page == 1) {
            this.statuses = statuses;
        } else {
            this.statuses.addAll(statuses);
        }

        notifyDataSetChanged();
    }

    public void setListener(OnStatusActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof StatusViewHolder)) {
            return;
        }

        // The adapter position is used directly as the index into statuses.
        final Status status = statuses.get(position);
        ((StatusViewHolder) holder).bind(position, status);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_flow, parent, false);
        return new StatusViewHolder(view, this);
    }

    @Override
    public int getContentCount() {
        return statuses == null ? 0 : statuses.size();
    }

    /**
     * Relays from the holders to the external listener.
     */
    @Override
    public void onStatusImageClick(View horizontalView, View imageView, int layoutPosition, Status status, List<Status> horizontal) {
        if (listener == null) {
            return;
        }

        listener.onStatusImageClick(horizontalView, imageView, layoutPosition, status, horizontal);
    }

    @Override
    public void onStatusAction(View layoutView, Status status) {
        if (listener == null) {
            return;
        }

        listener.onStatusAction(layoutView, status);
    }

    private long mode;

    /**
     * Mode 1, 2, 3 and 11 select the image-only layout, and mode 1 also shows the delete button;
     * the rounded outline is chosen when a holder is created, so it should be set before holders
     * exist.
     */
    public void setMode(long mode) {
        this.mode = mode;
    }

    private final Observer<LikeCountOffsetBundle> likeObserver;

    /**
     * Finds the first loaded status whose id equals the event's sid, counting its index in i, and
     * handles only that one.
     */
    private void onLikeChanged(LikeCountOffsetBundle event) {
        if (AppUtils.isListEmpty(statuses)) {
            return;
        }

        int i = 0;
        for (Status status : statuses) {
            if (status.getId() != event.getSid()) {
                i++;
                continue;
            }

            // For a deleted status the author's new total like count is copied onto every loaded
            // status by an author whose invite code equals the event uid; no rows are redrawn
            // here.
            if (event.getStatusDeleted()) {
                final long newLike = status.likeCountRemove(event.getUserLikeCount(), event.getStatusLikeCount());
                for (Status loadedStatus : statuses) {
                    UserEntity user = loadedStatus.author;
                    if (user != null && AppUtils.isEqual(user.inviteCode, event.getUid())) {
                        user.setLikedCount(newLike);
                    }
                }
            } else {
                // Otherwise the model is toggled and the visible cell at index i is refreshed in
                // place; when the row is off screen no holder is found and the next bind shows the
                // new values.
                status.toggleLike(event.getILike(), event.getUserLikeCount(), event.getStatusLikeCount());
                setAnimationState(1);
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof StatusViewHolder) {
                    final StatusViewHolder statusViewHolder = (StatusViewHolder) holder;
                    statusViewHolder.updateLike(status);
                }
            }
            break;
        }
    }

    private final Observer<StatusCountOffsetBundle> statusObserver;

    /**
     * Only removal events are handled; additions are ignored.
     */
    private void onStatusRemoved(StatusCountOffsetBundle event) {
        if (event.getAdd()) {
            return;
        }

        if (AppUtils.isListEmpty(statuses)) {
            return;
        }

        // A linear search leaves position equal to the list size when no id matches, for example 3
        // for a three-item list, which the bounds check below rejects.
        int position = 0;
        final Status status = event.getStatus();
        for (Status s : statuses) {
            if (s.getId() == status.getId()) {
                break;
            }

            position++;
        }
        if (position < 0 || position > statuses.size() - 1) {
            return;
        }

        UmengEventReporter.reportButtonClick(BaseApplication.getInstance(), 1402);
        // The removed status's author count is reduced, and the resulting total is copied to every
        // loaded status by the same author, matched by invite code.
        final long newCount = statuses.get(position).statusCountRemove(event.getAuthorStatusCount());
        for (Status loadedStatus : statuses) {
            UserEntity user = loadedStatus.author;
            if (user != null && status.author != null && AppUtils.isEqual(user.inviteCode, status.author.inviteCode)) {
                user.setStatusCount(newCount);
            }
        }

        // Removing by index after the count update keeps position valid for notifyItemRemoved.
        statuses.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holder for one grid cell; its listener is the adapter, and the mode-dependent views are
     * toggled on each bind.
     */
    public class StatusViewHolder extends BaseViewHolder<Status> implements View.OnClickListener {
        private final ImageView image;
        private final View itemView;
        private final View deleteButton;
        private final ImageButton likeButton;
        private final CountTextSwitcher countSwitcher;
        private final TextView titleView;
        private final TextView nameView;
        private final ImageView avatarView;
        private final OnStatusActionListener listener;

        public StatusViewHolder(View itemView, OnStatusActionListener listener) {
            super(itemView);
            this.listener = listener;
            this.itemView = itemView;
            image = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.delete);
            likeButton = itemView.findViewById(R.id.like);
            titleView = itemView.findViewById(R.id.title);
            nameView = itemView.findViewById(R.id.name);
            avatarView = itemView.findViewById(R.id.avatar);
            countSwitcher = itemView.findViewById(R.id.switcher);
            image.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            countSwitcher.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            // Image-only modes round just the image, other modes round the whole card, using the
            // gallery padding as the corner radius.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isSpecialMode()) {
                    UiUtils.setRoundedOutline(image, galleryPadding * 1);
                } else {
                    UiUtils.setRoundedOutline(itemView, galleryPadding * 1);
                }
            }
        }

        @Override
        public void bind(int position, Status status) {
            super.bind(position, status);
            // The delete button is shown only in mode 1.
            deleteButton.setVisibility(mode == 1L ? View.VISIBLE : View.GONE);

            final boolean isSpecialMode = isSpecialMode();
            countSwitcher.setVisibility(isSpecialMode ? View.GONE : View.VISIBLE);
            titleView.setVisibility(isSpecialMode ? View.GONE : View.VISIBLE);
            nameView.setVisibility(isSpecialMode ? View.GONE : View.VISIBLE);
            avatarView.setVisibility(isSpecialMode ? View.GONE : View.VISIBLE);
            // The media's background colour fills the image in image-only mode and the whole card
            // otherwise, so the cell is coloured before the picture loads.
            if (isSpecialMode) {
                image.setBackgroundColor(Media.getImageBgColor(status.getMedia()));
            } else {
                itemView.setBackgroundColor(Media.getImageBgColor(status.getMedia()));
                countSwitcher.setCount(status.getLikedCount());

                // An empty formatted title hides the title view instead of showing a blank line.
                String title = StatusHolder.formatTitle(status.getTitle());
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }
                UserEntity author = status.author;
                if (author != null) {
                    String nickName = author.nickName;
                    nameView.setText(StatusHolder.formatName(nickName));
                    StatusHolder.loadAvatar(imageLoader, avatarView, LoginManager.avatarOrDefault(author));
                }
            }
            StatusHolder.setLikeIcon(likeButton, status.iLike);

            // Without media the cell keeps its text but its size and picture are not updated.
            final Media media = status.getMedia();
            if (media == null) {
                return;
            }
            // Height follows the media's aspect ratio, for example 800x600 gives ratio 1.333 and a
            // 516 px width gives a 387 px height; a zero height gives an infinite ratio and a 0 px
            // height.
            float ratio = media.getWidth() * 1.0f / media.getHeight();
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = (int) (layoutParams.width / ratio);

            // The entry animation is evaluated only when the ImageView already holds a drawable,
            // and only then is lastPosition advanced.
            if (image.getDrawable() != null) {
                int anim = 0;
                // No entry animation while the list content is being changed
                if (animationState != 2 && animationState != 1) {
                    // A larger position than before means scrolling forward, so the cell slides
                    // up; otherwise it slides down.
                    if (position > lastPosition) {
                        anim = R.anim.gallery_flow_up;
                    } else {
                        anim = R.anim.gallery_flow_down;
                    }
                }

                if (anim != 0) {
                    Animation animation = UiUtils.loadAnimationWithDuration(getContext(), anim);
                    itemView.clearAnimation();
                    itemView.startAnimation(animation);
                }
                lastPosition = position;
            }

            String url = media.getUrl();
            // An empty URL is replaced by a fixed non-empty string so the load call still gets a
            // value.
            if (TextUtils.isEmpty(url)) {
                url = "123";
            }
            // Anything not starting with http, checked case-insensitively so https also passes, is
            // treated as a local file path.
            if (!url.toLowerCase().startsWith("http")) {
                url = "file://" + url;
            }

            // RGB_565 uses two bytes per pixel instead of four and drops alpha; the bitmap is
            // resized to the size computed above.
            imageLoader.load(url).config(Bitmap.Config.RGB_565).resize(layoutParams.width, layoutParams.height).into(image);
        }

        // Modes that show only the image, without like count, title and author
        private boolean isSpecialMode() {
            return mode == 1L
                    || mode == 11L
                    || mode == 3L
                    || mode == 2L
                    ;
        }

        @Override
        public void onClick(View v) {
            // The image tap passes the adapter's whole statuses list, so the receiver can page
            // through the loaded items.
            Status status = (Status) getItem();
            if (v == image) {
                UmengEventReporter.reportButtonClick(getContext(), 1400);
                final int layoutPosition = StatusViewHolder.this.getLayoutPosition();
                View imageView = v.findViewById(R.id.gallery_flow_image);

                listener.onStatusImageClick(v, imageView, layoutPosition, status, statuses);
            } else if (v == deleteButton) {
                // Deletion goes straight to StatusDeleter without involving the listener; the list
                // is updated when the status-count observer later receives the removal.
                StatusDeleter.getInstance().deleteStatus(status);
            } else {
                // Any other clicked view, the like button or the count switcher, counts as a like
                // tap and is ignored unless SettingActivity.loadFromSubPath() returns true.
                if (!SettingActivity.loadFromSubPath()) {
                    return;
                }
                UmengEventReporter.reportButtonClick(getContext(), 1401);
                // Updates only the UI optimistically, for example 10 likes not yet liked shows 11;
                // the Status itself is not modified here.
                boolean isLiked = !status.iLike;
                StatusHolder.setLikeIcon(likeButton, isLiked);
                countSwitcher.changeCount(status.getLikedCount() + (isLiked ? 1 : -1), isLiked);
                listener.onStatusAction(v, status);
            }
        }

        /**
         * Redraws the count and icon from the model; onLikeChanged calls it after toggling a
         * visible status.
         */
        void updateLike(Status status) {
            countSwitcher.setCount(status.getLikedCount());
            StatusHolder.setLikeIcon(likeButton, status.iLike);
        }
    }

    /**
     * observeForever keeps both observers, and with them this adapter, active regardless of any
     * lifecycle until hideFooter removes them.
     */
    public void showFooter() {
        OffsetBundleStore.getLikeCountLiveData().observeForever(likeObserver);
        OffsetBundleStore.getStatusCountLiveData().observeForever(statusObserver);
    }

    public void hideFooter() {
        OffsetBundleStore.getStatusCountLiveData().removeObserver(statusObserver);
        OffsetBundleStore.getLikeCountLiveData().removeObserver(likeObserver);
    }
}
