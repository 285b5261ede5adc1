/*
 * Request body for a new comment, with the sender taken from the session's invite code.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.biz.session.LoginManager;

/**
 * 创建评论的数据源
 */
public class CreateComment extends CreateParam {
    /**
     * 根主单ID
     */
    private final long rootID;
    /**
     * 被评论类型（1主单评论，2二级评论）
     */
    private final int targetType;
    /**
     * 被评论ID
     */
    private final long targetID;

    public CreateComment(long commentId, long rootID, long targetID, String toUID, String content) {
        this.id = commentId;
        this.targetID = targetID;
        this.rootID = rootID;
        this.toUID = toUID;
        this.content = content;
        fromUID = LoginManager.getInstance().getInviteCode();
        // targetType is 1 when the target is the root item itself and 2 otherwise; e.g. rootID 5
        // with targetID 5 gives 1, with targetID 9 gives 2.
        targetType = rootID == targetID ? 1 : 2;
    }
}
