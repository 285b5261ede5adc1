/*
 * Carries a like request: the target id and its author's UID, with the sender UID read from the
 * session's invite code at construction; type is public and left at zero.
 */
package com.privetra.fui.bz.social.entity;

import com.privetra.fui.biz.session.LoginManager;

import java.io.Serializable;

/**
 * 点赞请求参数
 */
public class LikeParam implements Serializable {
    /**
     * 赞的对象ID
     */
    private long targetID;
    /**
     * 赞类型
     */
    public long type;
    /**
     * 被赞的人的uid
     */
    private String toUID;
    /**
     * 点赞的人UID
     */
    private String fromUID;


    public LikeParam(long targetID, String auhtor) {
        this.targetID = targetID;
        this.toUID = auhtor;
        this.fromUID = LoginManager.getInstance().getInviteCode();

    }
}
