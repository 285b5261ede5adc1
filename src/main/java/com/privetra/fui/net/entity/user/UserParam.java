/*
 * Serializable query parameters for user-list requests: a type plus an optional cursor, sid, key
 * and subType, chosen by which constructor is used. fromUID is filled at construction with the
 * invite code when logged in, or an empty string otherwise, and setFromUID can replace it.
 */
package com.privetra.fui.net.entity.user;

import com.privetra.fui.biz.session.LoginManager;

import java.io.Serializable;

public class UserParam implements Serializable {
    public long type;
    public long cursor;
    public long subType;
    public long sid;
    public String key;
    /**
     * Field initializers run before every constructor body, so each instance reads the login state
     * at the moment it is created.
     */
    private String fromUID =
            LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getInviteCode() : "";

    public UserParam(int type) {
        this.type = type;
    }

    public UserParam(int type, long cursor, long sid) {
        this.type = type;
        this.cursor = cursor;
        this.sid = sid;
    }

    public UserParam(int type, long cursor, String key, long subType) {
        this.type = type;
        this.cursor = cursor;
        this.key = key;
        this.subType = subType;
    }

    public void setFromUID(String fromUID) {
        this.fromUID = fromUID;
    }
}
