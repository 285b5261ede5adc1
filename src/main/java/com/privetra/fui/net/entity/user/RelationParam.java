/*
 * Serializable request body naming a target user and relation type, stamped with the caller's
 * invite code when a session is logged in.
 */
package com.privetra.fui.net.entity.user;

import com.privetra.fui.biz.session.LoginManager;

import java.io.Serializable;

public class RelationParam implements Serializable {
    public String fromUID;
    public String targetUid;
    public long type;

    public RelationParam(String targetUid, int type) {
        // Logged-out callers get an empty string here rather than an invite code.
        this.fromUID =
                LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getInviteCode() : "";
        this.targetUid = targetUid;
        this.type = type;
    }
}
