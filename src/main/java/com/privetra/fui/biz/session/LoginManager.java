/*
 * Singleton that picks one LoginProvider when first built and routes session queries and user
 * updates through it. The choice prefers a provider that already reports a logged-in session,
 * wxProvider before qqProvider, then whichever app is installed, and otherwise falls back to
 * wxProvider, so provider is never null. Update methods change the user object the provider
 * returns and persist it with saveUser. Read methods return a sentinel value when no user is
 * cached.
 */
package com.privetra.fui.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.bz.login.qq.QqLoginProvider;
import com.privetra.fui.wechat.WeChatLogin;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;

public class LoginManager {

    private LoginProvider provider;

    private LoginManager() {
        final BaseApplication ctx = BaseApplication.getInstance();

        final LoginProvider wxProvider = WeChatLogin.getInstance();
        final LoginProvider qqProvider = QqLoginProvider.getInstance();

        final boolean isQqAvailable = AppUtils.isQqInstalled(ctx);
        final boolean isWxAvailable = AppUtils.isWeChatInstalled(ctx);

        // 登录过的用户优先
        if (wxProvider.isLoggedIn()) {
            provider = wxProvider;
        } else if (qqProvider.isLoggedIn()) {
            provider = qqProvider;
        } else if (isWxAvailable) {
            provider = wxProvider;
        } else if (isQqAvailable) {
            provider = qqProvider;
        } else {
            provider = wxProvider;
        }
    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }

    /**
     * Returns one fixed placeholder when there is no user and a different one when the user's
     * avatar is null or empty.
     */
    public static String avatarOrDefault(final UserEntity user) {
        if (user == null) {
            return "456";
        }
        if (TextUtils.isEmpty(user.avatar)) {
            return "789";
        }
        return user.avatar;
    }

    public LoginProvider getProvider() {
        return provider;
    }

    public boolean isLoggedIn() {
        return provider.isLoggedIn();
    }

    /**
     * Returns false without saving when no user is cached; otherwise the increment is persisted
     * immediately.
     */
    public boolean incrementStatus() {
        final UserEntity u = getUser();
        if (u == null) {
            return false;
        }

        u.statusCount += 1;
        provider.saveUser(u);
        return true;
    }

    /**
     * Delegates to syncUser, which parses the reply, copies server fields, saves and refreshes.
     * Returns false for empty JSON, for no cached user, or when the response is rejected.
     */
    public boolean refreshUser(final String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        final UserEntity user = getUser();
        if (user == null) {
            return false;
        }

        final Context ctx = BaseApplication.getInstance();
        return provider.syncUser(ctx, user, json);
    }

    /**
     * Nickname and description are overwritten even with null or empty values, but an empty avatar
     * keeps the current one.
     */
    public boolean updateProfile(final String nickName, final String describe, final String avatar) {
        final UserEntity u = getUser();
        if (u == null) {
            return false;
        }

        u.setNickName(nickName);
        u.setDescribe(describe);
        if (!TextUtils.isEmpty(avatar)) {
            u.setAvatar(avatar);
        }
        provider.saveUser(u);
        return true;
    }

    /**
     * Zero is rejected before the user is read. A negative delta on a count at or below zero
     * clamps the count to 0, so 0 with -2 stays 0; every other delta is simply added.
     */
    public boolean addFollowing(final int amount) {
        if (amount == 0) {
            return false;
        }

        final UserEntity u = getUser();
        if (u == null) {
            return false;
        }

        if ((amount < 0) && (u.followingCount <= 0)) {
            u.followingCount = 0;
            Logger.debug("AppLog", "u.followingCount:" + u.followingCount + ", offset:" + amount);
        } else {
            u.followingCount += amount;
        }
        provider.saveUser(u);
        return true;
    }

    public UserEntity getUser() {
        return provider.getUser();
    }

    /**
     * Compares against three fixed codes; false when there is no user or the code is null.
     */
    public boolean isSpecialInvite() {
        final String p = getInviteCode();
        return "KXdDhjN".equals(p) || "UizhAvM".equals(p) || "7NH3YGQ".equals(p);
    }

    public String getSourceId() {
        final UserEntity user = provider.getUser();
        if (user == null) {
            return "";
        }
        return user.sourceID;
    }

    public String getInviteCode() {
        final UserEntity user = provider.getUser();
        if (user == null) {
            return "";
        }
        return user.inviteCode;
    }

    public long getUserId() {
        final UserEntity user = provider.getUser();
        if (user == null) {
            return -1L;
        }
        return user.getId();
    }

    public String getAvatarUrl() {
        final UserEntity user = provider.getUser();
        return avatarOrDefault(user);
    }

    /**
     * The JVM creates the instance on the first getInstance call, so the provider choice reflects
     * login and install state at that moment.
     */
    private static class LoginManagerHolder {

        private static final LoginManager instance = new LoginManager();
    }
}
