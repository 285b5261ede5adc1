/*
 * Summarizes one private-message conversation for a list, tracking its unread count and which
 * participant is the other side. Ownership compares the author's invite code, while getOtherUID
 * compares numeric user ids.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.loglib.compare.AppUtils;

/**
 * 私信概要信息
 */
public class PMAbstract extends SimpleMessage {

    public UserEntity author;
    /**
     * 当前对话未读消息数量
     */
    public long unReadCount;

    private UserEntity receiver;

    @Override
    public boolean selfOwner() {
        if (author == null) {
            return false;
        }
        // A null author means not owned; otherwise owned when the author's invite code equals the
        // session's.
        return AppUtils.isEqual(author.inviteCode, LoginManager.getInstance().getInviteCode());
    }

    public UserEntity getOther() {
        // The other party is the receiver when the current user wrote the summary, else the
        // author.
        return selfOwner() ? receiver : author;
    }

    public long getOtherUID() {
        // Returns toUID when the current user sent the message, else fromUID.
        return LoginManager.getInstance().getUserId() == fromUID ? toUID : fromUID;
    }

    public boolean sameDialog(PMAbstract pmAbstract) {
        if (pmAbstract == null)
            return false;
        // Two summaries belong to the same dialog when their other UIDs match, even if their ids
        // differ.
        return getOtherUID() == pmAbstract.getOtherUID();
    }

    public boolean same(PMAbstract o) {
        if (o == null)
            return false;
        return o.getId() == getId();
    }

    /**
     * 更新未读消息数
     *
     * @param unReadCount 未读数
     * @return 变更未读数
     */
    public long updateUnReadCount(long unReadCount) {
        // Negative counts are ignored and change nothing; otherwise returns the signed change,
        // e.g. 3 to 5 gives 2, 5 to 0 gives -5.
        if (unReadCount < 0) {
            return 0;
        }
        long add = unReadCount - this.unReadCount;
        this.unReadCount = unReadCount;
        return add;
    }

    public long offsetUnReadCount(long offsetCount) {
        // Non-positive offsets change nothing. The count is clamped at 0 and the return is the
        // change, never positive: count 3 with offset 5 leaves 0 and returns -3.
        if (offsetCount <= 0) {
            return 0;
        }
        long unReadCount = this.unReadCount;
        this.unReadCount = Math.max(0, unReadCount - offsetCount);
        return this.unReadCount - unReadCount;
    }

    @Override
    public boolean unRead() {
        // Unread here follows the count, not the inherited state field.
        return unReadCount > 0;
    }

    public String getShow() {
        return getFromUName(getOther());
    }

    public String getShowUUrl() {
        return getFromUUrl(getOther());
    }

    @Override
    public String toString() {
        return "PMAbstract{" +
                "state=" + state +
                ", id=" + getId() +
                ", time=" + getTime() +
                ", fromUID=" + fromUID +
                ", toUID=" + toUID +
                ", content='" + content + '\'' +
                '}';
    }
}
