/*
 * Adds a paging cursor and the logged-in user's invite code, which is read once when the object is
 * constructed.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.fui.biz.session.LoginManager;

abstract class StatusParam extends BaseParam{
    protected long cursor;
    private final String muid = LoginManager.getInstance().getInviteCode();     //注意用户数据
}
