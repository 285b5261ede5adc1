/*
 * Request parameters for a list, extended with the user whose content is listed. StatusModel reads
 * that user's invite code for profile requests with subtype 11, and UserModel reads it for types 2
 * and 3.
 */
package com.privetra.fui.bz.social.main.list;

import com.privetra.fui.bz.social.main.base.ListParams;
import com.privetra.fui.net.entity.user.UserEntity;

class ListParam extends ListParams {
    UserEntity user;

    public void setUser(UserEntity user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ListParam{" +
                "user=" + user +
                ", cursor=" + cursor +
                ", type=" + type +
                ", subType=" + subType +
                ", key='" + key + '\'' +
                '}';
    }
}
