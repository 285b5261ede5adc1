/*
 * Holds one feed post: its text, media list, author, like and comment counts, whether the current
 * user liked it, and a list of attached comments. The constructor builds a post stamped with the
 * current time and authored by the logged-in user. The like and delete helpers take counts from
 * the caller and write the adjusted values into both the post and its author object. Callers must
 * pass the current counts, because these helpers do not read them from the fields.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentTarget;
import com.privetra.fui.bz.social.main.base.BaseListItem;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Status extends BaseListItem {

    /**
     * 数量
     */
    private long likeCount;
    /**
     * Within this class only setCommentCount writes this, and only upward, so it need not match
     * the size of comments.
     */
    private long commentCount;

    /**
     * 图片
     */
    public List<Media> medias;

    /**
     * 正文
     */
    public String title;

    /**
     * 作者
     */
    public UserEntity author;
    /**
     * 用户与状态的关系
     */
    public boolean iLike;


    /**
     * addComment inserts at index 0, so right after an add getFirstComment returns that comment;
     * setComments replaces the list with the caller's list in the caller's order.
     */
    private List<Comment> comments;
    public boolean hasExpandComment;

    /**
     * Starts with exactly one media entry, added unchecked, so getMedia returns null if the given
     * media was null.
     */
    public Status(long id, String title, Media media) {
        setId(id);
        this.title = title;

        long now = System.currentTimeMillis();
        setRawTime(now);

        this.medias = new ArrayList<>();
        // The like and status count helpers below write their results into whatever object getUser
        // returned here.
        this.author = LoginManager.getInstance().getUser();
        this.comments = new ArrayList<>();      //附带的评论内容

        medias.add(media);
    }


    public String getTitle() {
        return title;
    }

    public String getTime() {
        return TimeUtils.formatTimeAgo(getRawTime());
    }

    /**
     * Only the first media item is exposed; the result is null when the list is null or empty.
     */
    public Media getMedia() {
        if (medias == null || medias.isEmpty()) return null;

        return medias.get(0);
    }



    /**
     * Example: userLikeCount 10 and statusLikeCount 3 give likeCount 4 and author.likedCount 11;
     * the current field values are ignored.
     */
    private void likedCountIncrease(long userLikeCount, long statusLikeCount) {
        this.likeCount = statusLikeCount + 1;
        this.author.likedCount = userLikeCount + 1;
    }

    private void likedCountDecrease(long userLikeCount, long statusLikeCount) {
        this.likeCount = statusLikeCount - 1;
        this.author.likedCount = userLikeCount - 1;
    }

    /**
     * Subtracts all of this post's likes from the author's total and zeroes the post; for example
     * 20 and 5 leave the author at 15, which is returned.
     */
    public long likeCountRemove(long userLikeCount, long statusLikeCount) {
        this.author.likedCount = userLikeCount - statusLikeCount;
        this.likeCount = 0;

        return this.author.likedCount;
    }

    /**
     * Sets the author's post count to the passed count minus one and returns it, e.g. 8 becomes 7.
     */
    public long statusCountRemove(long userStatusCount) {
        return this.author.statusCount = userStatusCount - 1;
    }

    /**
     * When isCancel is true, both counts are decremented and iLike is cleared; when it is false,
     * both are incremented and iLike is set.
     */
    public void toggleLike(boolean isCancel, long userLikeCount, long statusLikeCount) {
        if (isCancel) {     //如果是取消点赞
            likedCountDecrease(userLikeCount, statusLikeCount);
        } else {
            likedCountIncrease(userLikeCount, statusLikeCount);
        }
        iLike = !isCancel;
    }

    public int getLikedCount() {
        return (int) likeCount;
    }

    public int getCommentCount() {
        return (int) commentCount;
    }



    /***************************** 评论相关 *****************************/

    public void addComment(String text, CommentTarget target) {
        // The comment is tagged with this post's id and the post author's invite code. The list is
        // created here because setComments may have stored null.
        Comment comment = new Comment(getId(), target, author.inviteCode, text);
        if (comments == null) comments = new ArrayList<>();

        comments.add(0, comment);
    }

    /**
     * Returns null unless at least two comments are held.
     */
    public Comment getSecondComment() {
        if (comments == null || comments.size() < 2) return null;

        return comments.get(1);
    }

    public Comment getFirstComment() {
        if (AppUtils.isListEmpty(comments)) return null;
        return comments.get(0);
    }

    /**
     * Counts only the comments held locally, which can differ from getCommentCount.
     */
    public int getCommentSize() {
        return AppUtils.listSize(comments);
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * A smaller list never lowers the count: with a count of 5, a list of 3 leaves it at 5 and a
     * list of 8 raises it to 8. A null list is ignored.
     */
    public void setCommentCount(List<Comment> comments) {
        if (comments == null) return;

        long current = comments.size();
        if (current > this.commentCount) {
            this.commentCount = current;
        }
    }




    @Override
    public String toString() {
        return "Status{" +
                "id=" + getId() +
                ", title='" + title + '\'' +
                ", time=" + getRawTime() +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", medias=" + medias +
                ", iLike=" + iLike +
                ", author=" + author +
                ", comments=" + comments +
                ", hasExpandComment=" + hasExpandComment +
                '}';
    }
}
