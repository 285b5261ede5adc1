/*
 * ListParams that also carries the user from the fragment arguments, whose inviteCode FlowModel
 * sends for profile subtype 11. toString lists every field, including the cursor array.
 */
package com.privetra.fui.bz.social.main.flow;

import com.privetra.fui.bz.social.main.base.ListParams;
import com.privetra.fui.net.entity.user.UserEntity;

class FlowParam extends ListParams {
    UserEntity user;

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public UserEntity getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "FlowParam{" +
                "cursor=" + cursor +
                ", type=" + type +
                ", user=" + user +
                ", subType=" + subType +
                ", key='" + key + '\'' +
                '}';
    }
}
