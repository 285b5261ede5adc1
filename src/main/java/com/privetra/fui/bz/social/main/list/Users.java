/*
 * Serializable wrapper for a list of UserEntity, so the list can be passed as one value;
 * UserModel.getUsers returns it, and StatusModel.updateUsers accepts it.
 */
package com.privetra.fui.bz.social.main.list;

import com.privetra.fui.net.entity.user.UserEntity;

import java.io.Serializable;
import java.util.List;

public class Users implements Serializable {
    public final List<UserEntity> users;

    public Users(List<UserEntity> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "Users{users=" + this.users + '}';
    }
}
