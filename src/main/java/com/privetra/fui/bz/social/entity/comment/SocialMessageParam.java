/*
 * Query parameters for social message requests; every constructor but the no-argument one takes
 * uid from the session's invite code, and that one leaves all fields at zero or null.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.biz.session.LoginManager;

import java.io.Serializable;

public class SocialMessageParam implements Serializable {
    /**
     * 光标
     */
    public long cursor;
    /**
     * 当前用户UID
     */
    public String uid;
    /**
     * 作品ID
     */
    public long sid;
    /**
     * 消息分类
     */
    public long type;
    public long[] ids;
    public String targetUID;
    /**
     * subType is fixed at 7 for every instance.
     */
    public final int subType = 7;

    public SocialMessageParam() {

    }

    public SocialMessageParam(long cursor, long type) {
        this.cursor = cursor;
        this.type = type;
        this.uid = LoginManager.getInstance().getInviteCode();
    }

    public SocialMessageParam(long cursor, long sid, long type) {
        this.cursor = cursor;
        this.sid = sid;
        this.type = type;
        this.uid = LoginManager.getInstance().getInviteCode();
    }

    /**
     * Builds a request by id list; cursor and sid stay 0.
     */
    public SocialMessageParam(long[] ids) {
        this.ids = ids;
        this.type = 71;
        this.uid = LoginManager.getInstance().getInviteCode();
    }
}
