/*
 * Callback given to a provider's login; receives the resulting user, possibly null.
 */
package com.privetra.fui.biz.session;

import com.privetra.fui.net.entity.user.UserEntity;

public interface LoginListener {

    void onLogin(final UserEntity user);
}
