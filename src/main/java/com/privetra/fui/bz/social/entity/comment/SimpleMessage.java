/*
 * Base for list messages, holding read state, sender and receiver UIDs and content, and deriving
 * ownership, time text, display name and avatar.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.social.main.base.BaseListItem;
import com.privetra.fui.bz.social.view.TextWidthUtils;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.pay.history.TimeUtils;

public abstract class SimpleMessage extends BaseListItem {
    /**
     * 状态：1-未读 2-已读
     */
    public int state = 2;
    /**
     * 消息发送者的UID
     */
    public long fromUID;
    /**
     * 消息接受者的UID
     */
    public long toUID;
    /**
     * 消息主体内容
     */
    public String content;


    protected Boolean selfOwner;

    public boolean selfOwner() {
        // A non-null cached selfOwner wins; otherwise ownership compares the session's user id
        // with fromUID.
        if (selfOwner != null) {
            return selfOwner;
        }
        return LoginManager.getInstance().getUserId() == fromUID;
    }

    public String getTime() {
        return TimeUtils.formatTimeAgo(getRawTime());
    }

    protected static String getFromUUrl(UserEntity user) {
        // A missing user yields "0" for the avatar and an empty name; names are truncated to width
        // 8f.
        return user == null ? "0" : user.avatar;
    }

    protected static String getFromUName(UserEntity user) {
        return user == null ? "" : TextWidthUtils.truncateToWidth(user.nickName, 8f);
    }

    public void markRead() {
        state = 2;
    }

    public boolean unRead() {
        return state == 1;
    }
}
