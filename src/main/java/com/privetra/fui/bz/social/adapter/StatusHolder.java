/*
 * Draws one status card in a feed: the main image, the author and VIP badge, likes, a relation
 * button, the title and up to two comment previews. bind sends everything through bindContent,
 * which calls bindLikes, bindCounts and bindRelation and loads the images. Comment previews stay
 * hidden while the status's hasExpandComment flag is false. scheduleExpand posts a delayed
 * message, after which the handler animates the previews open and sets the flag, so later binds
 * show them at once. cancelPendingExpand drops a message that has not yet run.
 */
package com.privetra.fui.bz.social.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.bz.gallery.pager.TouchImageView;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.actions.RelationManager;
import com.privetra.fui.bz.social.view.CountTextSwitcher;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.widget.favor.FlutteringLayout;
import com.privetra.fui.widget.holder.BaseViewHolder;

public class StatusHolder extends BaseViewHolder<Status> {

    @BindView(R.id.main_image)
    public TouchImageView mainImage;

    @BindView(R.id.btnComments)
    public ImageButton addComment;

    @BindView(R.id.btnLike)
    public ImageButton btnLike;

    @BindView(R.id.btnRate)
    public ImageButton btnRate;

    @BindView(R.id.btnDelete)
    public ImageButton btnDelete;

    @BindView(R.id.btnApply)
    public ImageButton btnApply;

    @BindView(R.id.flutter)
    public FlutteringLayout flutter;

    @BindView(R.id.btnShare)
    public ImageButton btnShare;

    @BindView(R.id.btnRelation)
    public ImageButton btnRelation;

    @BindView(R.id.likeCount)
    public CountTextSwitcher likeCount;

    @BindView(R.id.commentCount)
    public CountTextSwitcher commentCount;

    @BindView(R.id.avatar)
    public ImageView avatar;

    @BindView(R.id.name)
    public TextView name;

    @BindView(R.id.vip_tag)
    public ShimmerFrameLayout vipTag;

    @BindView(R.id.vip_tag_inner)
    public ImageView vipTagInner;

    @BindView(R.id.time)
    public TextView time;

    @BindView(R.id.comment_1)
    public TextView comment1;

    @BindView(R.id.comment_2)
    public TextView comment2;

    @BindView(R.id.s_title)
    public TextView title;

    @BindView(R.id.s_divider)
    public View divider;

    private ImageLoader imageLoader;

    /**
     * The only message code this holder posts, removes or handles.
     */
    private final int messageType = 1;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the holder.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what != messageType) {
                return;
            }

            // This is the status captured when the expand was scheduled; the expanded and comment
            // checks are repeated here at delivery time.
            final Status track = (Status) msg.obj;

            Logger.log("JoeyFui", "get track" + track.getTitle() + "," + track);

            if (track.hasExpandComment) {
                return;
            }

            if (track.getCommentSize() < 1) {
                return;
            }

            Comment comment = track.getFirstComment();
            // The result is null when there is no comment, its content is empty, or comment1 is
            // already visible; in that case nothing is animated and the flag stays false.
            ValueAnimator animator = animateComment(comment, comment1);

            if (animator == null) {
                return;
            }

            // 如果第一个执行完毕
            animator.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // 标记已经展开
                    track.hasExpandComment = true;
                    // Once the flag is set, the divider gets its top margin; until then the margin
                    // stays 0.
                    updateDividerMargin(track);
                }
            });

            if (track.getCommentSize() > 1) {
                // The second preview starts right after the first, so both grow together; only the
                // end of the first animation sets the flag.
                animateComment(track.getSecondComment(), comment2);
            }
        }
    };

    StatusHolder(View itemView, ImageLoader imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        ButterKnife.bind(this, itemView);
        // The views must be bound before mainImage's settings are touched.
        mainImage.getSettings().applyDefaults();
    }

    @Override
    public void bind(int pos, Status item) {
        super.bind(pos, item);
        bindContent(item);
    }

    // 所有内容都在这里重新绑定
    private void bindContent(Status item) {

        if (item == null) {
            return;
        }

        // The delete and rate buttons show only when LoginManager reports a special invite.
        btnDelete.setVisibility(LoginManager.getInstance().isSpecialInvite() ? View.VISIBLE : View.GONE);
        btnRate.setVisibility(LoginManager.getInstance().isSpecialInvite() ? View.VISIBLE : View.GONE);

        // 先设置图片区域的背景
        int color = Media.getImageBgColor(item.getMedia());
        ((View) mainImage.getParent()).setBackgroundColor(color);

        // 这里是点赞的处理
        bindLikes(item);

        time.setText(item.getTime());

        // 设置标题/文字
        final String text = item.getTitle();
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // formatTitle turns a null title into an empty string; the view is already hidden in that
        // case.
        title.setText(formatTitle(text));

        bindCounts(item);

        // 处理用户信息 (头像 昵称等)
        final UserEntity ue = item.author;
        // Without an author, the name, relation and VIP tag are cleared, and the main image and
        // default avatar are still loaded.
        if (ue == null) {
            this.name.setText("");
            this.btnApply.setVisibility(hasFuiTag(item) ? View.VISIBLE : View.GONE);
            this.btnRelation.setVisibility(View.GONE);
            loadMedia(imageLoader, item.getMedia(), null);
            this.vipTag.setVisibility(View.GONE);
            vipTag.stopShimmerAnimation();
            return;
        }

        final String name = ue.nickName;
        this.name.setText(formatName(name));

        this.btnApply.setVisibility(hasFuiTag(item) ? View.VISIBLE : View.GONE);

        // 根据关系显示关注
        bindRelation(ue);

        // The author's avatar string is passed to loadAvatar as it is.
        loadMedia(imageLoader, item.getMedia(), ue.avatar);

        // 最后是添加小 VIP 标签
        boolean hasVip = ue.isVIP();
        this.vipTag.setVisibility(hasVip ? View.VISIBLE : View.GONE);
        if (hasVip) {
            // Gold VIPs get one badge drawable, and other VIPs get the other.
            int tagRes = ue.isGoldVIP() ? R.drawable.ic_v_vip_t_w : R.drawable.ic_v_vip_t_y;

            // 设置 VIP 图标
            vipTagInner.setImageResource(tagRes);

            // 设置 VIP 特效
            vipTag.setRepeatCount(4);
            vipTag.setDropoff(0.5f);
            vipTag.setBaseAlpha(0.7f);
            vipTag.startShimmerAnimation();
        } else {
            // Stopped explicitly because the view is reused for cards whose author is not a VIP.
            vipTag.stopShimmerAnimation();
        }
    }

    void bindLikes(Status item) {
        setLiked(item.iLike);
        likeCount.setCount(item.getLikedCount());
    }

    void bindRelation(UserEntity ue) {
        if (ue == null) {
            return;
        }

        // The button is shown only for users whom RelationManager treats as unrelated.
        boolean isUnRelate = RelationManager.isUnrelated(ue);
        btnRelation.setVisibility(isUnRelate ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false when the status or its media is null; otherwise it defers to the media's
     * containFuiTag.
     */
    private boolean hasFuiTag(Status playList) {
        if (playList == null) {
            return false;
        }

        Media dm = playList.getMedia();

        if (dm == null) {
            return false;
        }

        return dm.containFuiTag();
    }

    private void loadMedia(ImageLoader imageLoader, Media media, String uri) {
        // The avatar is loaded first, whether or not there is media.
        loadAvatar(imageLoader, avatar, uri);

        if (media == null) {
            return;
        }

        String path = media.getUrl();
        if (!path.toLowerCase().startsWith("http")) {
            path = "file://" + path;
        }

        // Decoded at screen width with a height of 0, in RGB_565, which stores no alpha and uses
        // half the bytes of ARGB_8888.
        imageLoader.load(path)
                .override(UiUtils.screenWidth, 0)
                .config(Bitmap.Config.RGB_565)
                .into(mainImage);

        // 按图片宽高比调整图片和标题容器的高度
        if (media.getWidth() > 0 && media.getHeight() > 0) {
            ImageView scaleImage = mainImage;
            ViewGroup.LayoutParams lp = scaleImage.getLayoutParams();
            // Keeps the media's aspect ratio at screen width: a 1080-pixel screen and 800x600
            // media give 1080 / 800 * 600 = 810. The float division keeps the ratio from being
            // truncated.
            lp.height = (int) ((float) UiUtils.screenWidth / media.getWidth() * media.getHeight());

            FrameLayout imageContainer = (FrameLayout) title.getParent();
            // The title's FrameLayout parent gets the same height. When either media dimension is
            // not positive, both heights are left unchanged.
            imageContainer.getLayoutParams().height = lp.height;
        }
    }

    static void loadAvatar(ImageLoader imageLoader, ImageView avatar, String uri) {

        // Unlike the main image, the avatar is decoded in ARGB_8888 and cropped to a circle, with
        // the launcher icon as placeholder.
        imageLoader.load(uri)
                .placeholder(R.mipmap.ic_launcher)
                .config(Bitmap.Config.ARGB_8888)
                .transform(new CircleShapeFilter())
                .into(avatar);

    }

    void bindCounts(Status data) {
        // 先调整分界线的高度
        updateDividerMargin(data);
        bindComments(data);
    }

    // 绑定评论数目和评论内容
    void bindComments(Status track) {

        if (track == null) {
            return;
        }

        // 评论的数目显示
        commentCount.setCount(track.getCommentCount());

        // 评论内容还是要来展示的
        final int count = track.getCommentSize();

        // 不同的展开状态，要设置不同的行，以及隐藏部分
        if (count < 1) {
            comment1.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        } else if (count == 1) {

            comment2.setVisibility(View.GONE);
            Comment comment = track.getFirstComment();
            comment1.setText(formatComment(comment));
            // The preview is visible only once expanded; before that, the expand animation is what
            // reveals it.
            comment1.setVisibility(track.hasExpandComment ? View.VISIBLE : View.GONE);
        } else {

            Comment c1 = track.getFirstComment();
            Comment c2 = track.getSecondComment();

            comment1.setText(formatComment(c1));
            comment2.setText(formatComment(c2));

            comment1.setVisibility(track.hasExpandComment ? View.VISIBLE : View.GONE);
            comment2.setVisibility(track.hasExpandComment ? View.VISIBLE : View.GONE);
        }
    }

    // 如果有评论，才显示评论区域
    private void updateDividerMargin(Status data) {
        LinearLayout.LayoutParams dlp = (LinearLayout.LayoutParams) this.divider.getLayoutParams();
        // The top margin is SocialDimens.controlMargin only when there is at least one comment and
        // the previews are expanded; otherwise it is 0.
        dlp.topMargin = data.getCommentSize() < 1 || !data.hasExpandComment ? 0 : SocialDimens.controlMargin;
    }

    private static Spanned formatComment(Comment comment) {

        final String fromName = comment.getFromUName();

        if (comment.isMainComment()) {
            // A main comment reads as "name: content", while a reply puts the reply string and the
            // addressee's name between; both names are greyed and all parts are parsed as HTML.
            return Html.fromHtml(grayText(fromName) + ": " + comment.content);
        }

        final String toName = comment.getToUName();
        return Html.fromHtml(grayText(fromName)
                + BaseApplication.getInstance().getString(R.string.reply) + grayText(toName) + ": " + comment.content);
    }

    public static String grayText(String name) {
        // Wraps the text in a grey font tag, to be parsed by Html.fromHtml.
        return "<font color='#bbbbbb'>" + name + "</font>";
    }

    public static void setLikeIcon(ImageButton like, boolean yes) {
        like.setImageResource(yes ? R.drawable.s_ic_heart_red : R.drawable.s_ic_heart_grey);
    }

    void setLiked(boolean yes) {
        setLikeIcon(btnLike, yes);
    }

    public void updateLikeCount(int count, boolean show) {
        likeCount.changeCount(count, show);
    }

    private ValueAnimator animateComment(Comment comment, TextView text) {

        if (comment == null) {
            return null;
        }

        if (TextUtils.isEmpty(comment.content)) {
            return null;
        }

        // A visible preview is already expanded, so it is not animated again.
        if (text.getVisibility() == View.VISIBLE) {
            return null;
        }

        text.setText(formatComment(comment));

        ViewGroup.LayoutParams params = text.getLayoutParams();
        // The height is set to 0 before the view is shown, so the preview grows from nothing.
        params.height = 0;
        text.setVisibility(View.VISIBLE);

        // The height goes from 0 to SocialDimens.commentTextHeight over 300 ms and stays fixed at
        // that final value afterwards.
        ValueAnimator animator = ValueAnimator.ofInt(0, SocialDimens.commentTextHeight);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> applyAnimatedHeight(params, text, animation));

        animator.start();
        return animator;
    }

    private static void applyAnimatedHeight(ViewGroup.LayoutParams params, TextView text, ValueAnimator animation) {
        final int value = (int) animation.getAnimatedValue();
        params.height = value;
        // Changing the params alone does not re-lay-out the view; requestLayout applies each
        // frame's height.
        text.requestLayout();
    }

    void cancelPendingExpand() {
        // Drops any expand message still waiting, so a status scheduled earlier is not animated
        // into this holder.
        messageHandler.removeMessages(messageType);
    }

    void scheduleExpand(Status track) {
        if (track.hasExpandComment) {
            return;
        }

        if (track.getCommentSize() < 1) {
            return;
        }

        // Only one expand can be pending per holder: a new schedule replaces the earlier message,
        // and the animation runs 2000 ms later if it is still needed.
        messageHandler.removeMessages(messageType);
        Message msg = Message.obtain();
        msg.what = messageType;
        msg.obj = track;
        messageHandler.sendMessageDelayed(msg, 2000);
    }

    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }

        // Truncates titles to a width of 16.0; formatShortText uses 10.0 and formatName uses
        // SocialDimens.maxNameLength.
        return TextWidthUtils.truncateToWidth(title, 16.0F);
    }

    public static String formatShortText(String text) {
        if (TextUtils.isEmpty(text)) {
            // A null or empty text falls back to the "he" string resource.
            return BaseApplication.getInstance().getString(R.string.he);
        }

        return TextWidthUtils.truncateToWidth(text, 10.0F);
    }

    public static String formatName(String name) {
        if (name == null) {
            return "";
        }

        return TextWidthUtils.truncateToWidth(name, SocialDimens.maxNameLength);
    }
}
