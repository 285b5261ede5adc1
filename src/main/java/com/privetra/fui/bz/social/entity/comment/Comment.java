/*
 * Represents a comment created locally and sends it as soon as it is built. The constructor
 * decides from the CommentTarget whether it is a main comment on the root item or a reply to
 * another comment, fills ids, time and author from the session, and hands the same ids to
 * CommentPoster.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.main.actions.CommentPoster;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.idgen.SnowflakeIdWorker;

/**
 * 评论信息
 */
public class Comment extends SimpleMessage {
    /**
     * 根主单ID
     */
    public final long rootID;
    /**
     * 目标内容ID
     */
    public final long targetID;
    /**
     * 作者信息
     */
    public final UserEntity author;
    /**
     * 关联封面
     */
    public String cover;
    /**
     * Set only for replies; stays null for main comments, which isMainComment and getToUName rely
     * on.
     */
    private UserEntity receiver;
    /**
     * 被评论类型（1主单评论，2二级评论）
     */
    public final int targetType;

    public Comment(long rootID, CommentTarget targetComment, String mainUid, String content) {
        boolean main = targetComment == null;
        // A main comment is addressed to mainUid; a reply goes to the invite code of the target
        // comment's author.
        String reviewToUid = main ? mainUid : targetComment.getAuthor().inviteCode;
        targetType = main ? 1 : 2;
        setId(SnowflakeIdWorker.generateId());
        this.content = content;
        this.rootID = rootID;
        // For a main comment targetID equals rootID, the same equality CreateComment uses to
        // derive type 1 or 2.
        this.targetID = main ? rootID : targetComment.getId();
        setRawTime(System.currentTimeMillis());
        if (!main) {
            receiver = targetComment.getAuthor();
        }
        // The author is the cast clone of the logged-in user, with relationship then set to 1.
        author = (UserEntity) LoginManager.getInstance().getUser().clone();
        author.relationship = 1;
        // Runs last so every id is already assigned; building a Comment therefore always posts it.
        CommentPoster.getInstance().postComment(getId(), rootID, targetID, reviewToUid, content);
    }

    public String getFromUUrl() {
        return getFromUUrl(author);
    }

    public String getFromUName() {
        return getFromUName(author);
    }

    public boolean isMainComment() {
        // Treats a comment as main when it has no receiver or its target is the root itself.
        return receiver == null || targetID == rootID;
    }

    public String getToUName() {
        // Empty for main comments; otherwise the receiver's nickname truncated to a width of 8f.
        return receiver == null ? "" : TextWidthUtils.truncateToWidth(receiver.nickName, 8f);
    }

    @Override
    public String getTime() {
        return TimeUtils.formatTimeAgo(getRawTime());
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + getId() +
                ", rootID=" + rootID +
                ", targetID=" + targetID +
                ", targetType=" + targetType +
                ", state=" + state +
                ", fromUID=" + fromUID +
                ", toUID=" + toUID +
                ", content='" + content + '\'' +
                ", time=" + getRawTime() +
                ", author=" + author +
                ", cover='" + cover + '\'' +
                '}';
    }
}
