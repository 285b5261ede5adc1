/*
 * Base for login backends: subclasses own the cached user, its persistence and the session state,
 * while this class merges a server JSON reply into a user. syncUser runs parseUser, copies server
 * fields into the given user, then calls saveUser and refresh in that order, so the subclass
 * reloads what was just stored.
 */
package com.privetra.fui.biz.session;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;

import java.lang.reflect.Type;

public abstract class LoginProvider {

    /**
     * Returns data only when the envelope parses with non-null data, ErrorCodeHandler does not
     * claim the code, and the code is 0. Only an empty or unparseable reply is reported to
     * analytics.
     */
    public static UserEntity parseUser(Context ctx, String userJson) {
        final Type t = new TypeToken<Result<UserEntity>>() {
        }.getType();
        final Result<UserEntity> result = JsonUtils.fromJson(userJson, t);
        if (result == null || result.getData() == null) {
            UmengEventReporter.reportApiEmpty(ctx, userJson);
            return null;
        }

        if (ErrorCodeHandler.handleErrorCode(result.getCode())) {
            return null;
        }

        if (result.getCode() == 0) {
            return result.getData();
        }
        return null;
    }

    protected boolean syncUser(final Context ctx, final UserEntity user, final String response) {
        if (!mergeServerUser(ctx, user, response)) {
            return false;
        }
        saveUser(user);
        refresh();
        return true;
    }

    private boolean mergeServerUser(Context ctx, UserEntity user, final String json) {
        final UserEntity usrRet = parseUser(ctx, json);
        if (usrRet == null) {
            return false;
        }
        user.copyServerField(usrRet);
        return true;
    }

    public abstract void login(final Context ctx, final LoginListener o);

    public abstract void saveUser(final UserEntity user);

    public abstract boolean isLoggedIn();

    public abstract boolean logout(final Context ctx);

    public abstract UserEntity getUser();

    public abstract void refresh();
}
