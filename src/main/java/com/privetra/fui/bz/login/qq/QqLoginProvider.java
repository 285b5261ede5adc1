/*
 * Login backend on the Tencent SDK: it holds a client and the current user, persists the user as
 * JSON in PrefStore, and restores the token and open id from it on refresh. Login is a chain of
 * asynchronous callbacks. The SDK login reply goes to handleOpenIdResponse, which checks ret and
 * builds a user from the token. fetchUserInfo then adds profile fields, and finish either sends
 * the user to the server and merges the reply or, when offline, stores it locally. Outcomes reach
 * login through QqLoginResultCallback.onResult with a code that selects a toast.
 */
package com.privetra.fui.bz.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginListener;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginProvider extends LoginProvider {

    /**
     * Replaced on every refresh; login, logout and sharing use whichever instance is current.
     */
    private Tencent tencent;
    /**
     * Set by the login result, replaced by a fresh parse on refresh, and cleared on logout;
     * saveUser leaves it unchanged.
     */
    private UserEntity currentUser;
    private ShareCallback shareListener = new ShareCallback();

    /**
     * Runs on the first getInstance call, so a stored session is restored before any caller sees
     * the provider.
     */
    private QqLoginProvider() {
        this.refresh();
    }

    @Override
    public UserEntity getUser() {
        return currentUser;
    }

    /**
     * Only writes the stored JSON; currentUser keeps its value until refresh, so saving a
     * different object does not change what getUser returns.
     */
    @Override
    public void saveUser(final UserEntity o) {
        final String userJson = JsonUtils.toJson(o);
        PrefStore.setQqPrivate(BaseApplication.getInstance(), userJson);
    }

    /**
     * With no stored JSON the new client gets no token, and currentUser keeps its previous value.
     */
    @Override
    public void refresh() {
        final String p = PrefStore.getQqPrivate(BaseApplication.getInstance());
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.getInstance());
        if (!TextUtils.isEmpty(p)) {
            currentUser = JsonUtils.fromJson(p, UserEntity.class);
            // Restoring the stored token and expiry lets isSessionValid pass without a new login.
            tencent.setAccessToken(currentUser.token, currentUser.expires);
            tencent.setOpenId(currentUser.sourceID);
        }
    }

    public static QqLoginProvider getInstance() {
        return QqLoginProviderHolder.instance;
    }

    /**
     * Every result is first passed to the SDK with a logging-only listener. True is returned only
     * for the one request code and three result codes checked below, after handleResultData has
     * also seen the data; any other result is left to the caller.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final IUiListener listener = new QqLoginCallback();
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);

        if (requestCode != 10100) {
            return false;
        }

        if (resultCode != 10103 &&
                resultCode != 10104 &&
                resultCode != 11103) {
            return false;
        }

        Tencent.handleResultData(data, listener);
        return true;
    }

    /**
     * A valid SDK session alone is not enough: a cached user with a non-empty invite code is also
     * required.
     */
    @Override
    public boolean isLoggedIn() {
        return tencent.isSessionValid() && (null != currentUser) && !TextUtils.isEmpty(currentUser.inviteCode);
    }

    /**
     * The invite code is cleared on the old object first, so code still holding that UserEntity no
     * longer sees one. Then the SDK session, product cache and stored JSON are cleared and the
     * event is reported. Always returns true.
     */
    @Override
    public boolean logout(final Context ctx) {
        if (null != currentUser) {
            currentUser.inviteCode = null;
        }
        currentUser = null;
        tencent.releaseResource();
        tencent.logout(ctx);

        ProductManager.getInstance().clearCache(ctx);
        PrefStore.setQqPrivate(BaseApplication.getInstance(), null);
        UiUtils.showDefaultToastIn(ctx, ctx.getString(R.string.auth_logout));
        UmengEventReporter.reportEventValue(ctx, "login_action", "Out");
        return true;
    }

    /**
     * Without the app installed it reports 1050 and shows a toast without starting anything.
     * Otherwise the In event is reported as soon as requestOpenId starts, before any result
     * arrives.
     */
    @Override
    public void login(final Context ctx, final LoginListener listener) {
        UmengEventReporter.reportButtonClick(ctx, 150);
        if (!tencent.isQQInstalled(ctx)) {
            final String errorMsg = String.valueOf(1050);
            UmengEventReporter.reportEventValue(ctx, "login_result", errorMsg);
            UiUtils.showDefaultToastIn(ctx, ctx.getString(R.string.not_qq_hint));
            return;
        }

        requestOpenId(ctx, tencent, new QqLoginResultCallback() {

            // currentUser is overwritten on failure too, where user may be null, and the listener
            // is notified before any toast.
            @Override
            public void onResult(final int errCode, final UserEntity user) {
                UmengEventReporter.reportEventValue(ctx, "login_result", String.valueOf(errCode));
                currentUser = user;
                listener.onLogin(currentUser);
                final int strRes = toMessageRes(errCode);
                if (0 != strRes) {
                    UiUtils.showDefaultToastIn(ctx, ctx.getString(strRes));
                }
            }

            // Codes come from this class: 1000 and 1001 are cancels at the login and profile
            // steps, and 2000 and 2001 are SDK errors at those steps. 2101 marks JSON failures and
            // 3000 a non-zero ret. 0 and unlisted codes show no toast.
            private int toMessageRes(int errCode) {
                switch (errCode) {
                    case 1000:
                    case 1001:
                        return R.string.auth_cancel;

                    case 2000:
                        return R.string.auth_error;
                    case 2001:
                        return R.string.auth_error;

                    case 2100:
                        return R.string.auth_json_error;
                    case 2101:
                        return R.string.auth_json_error;

                    case 3000:
                        return R.string.auth_code;

                    default:
                        return 0;
                }
            }
        });
        UmengEventReporter.reportEventValue(ctx, "login_action", "In");
    }

    /**
     * When a session already exists it only shows a toast and returns, so neither the callback nor
     * login's listener is invoked.
     */
    private void requestOpenId(final Context ctx, final Tencent tencent, final QqLoginResultCallback callback) {
        if (isLoggedIn()) {
            UiUtils.showDefaultToastIn(ctx, ctx.getString(R.string.auth_login));
            return;
        }

        final String scope = "all";

        final IUiListener listenerFind = new QqLoginCallback() {

            // The reply is treated as a JSONObject and handed on to read ret and the token fields.
            @Override
            public void onComplete(final Object o) {
                final JSONObject obj = (JSONObject) o;
                QqLoginProvider.this.handleOpenIdResponse(ctx, tencent, obj, callback);
            }

            // Error details go to logging and analytics only when the SDK supplies them; 2000 is
            // reported either way.
            @Override
            public void onError(final UiError uiError) {
                if (null != uiError) {
                    final String errorMsg = "qL:" + uiError;
                    FuiLogger.reportCallStack(ctx, errorMsg);
                    UmengEventReporter.reportError(ctx, errorMsg);
                }
                callback.onResult(2000, null);
            }

            @Override
            public void onCancel() {
                callback.onResult(1000, null);
            }
        };

        // The SDK UI is launched from the application's current activity rather than from ctx.
        tencent.login(BaseApplication.getInstance().getCurrentActivity(), scope, listenerFind);
    }

    /**
     * A non-zero ret ends with 3000, and a missing ret ends with 2101. parseToken returns null
     * instead of throwing; in that case fetchUserInfo still runs and builds a new user from the
     * profile.
     */
    private void handleOpenIdResponse(final Context ctx, final Tencent tencent,
                                      final JSONObject jsonObject, final QqLoginResultCallback callback) {
        try {
            final int ret = jsonObject.getInt("ret");
            if (0 != ret) {
                callback.onResult(3000, null);
                return;
            }

            final UserEntity u = QqLoginProvider.this.parseToken(tencent, jsonObject);
            QqLoginProvider.this.fetchUserInfo(ctx, tencent, u, callback);
        } catch (final JSONException ignored) {
            callback.onResult(2101, null);
        }
    }

    /**
     * The profile request uses the token already set on the client; each outcome goes through
     * finish with its code.
     */
    private void fetchUserInfo(final Context ctx, final Tencent tencent,
                               final UserEntity user, final QqLoginResultCallback callback) {
        final QQToken token = tencent.getQQToken();
        final IUiListener listenerInfo = new QqLoginCallback() {

            @Override
            public void onComplete(final Object o) {
                final JSONObject json = (JSONObject) o;
                try {
                    // All three keys are required; a missing one reports 2101 with the unmodified
                    // user.
                    final String nickName = json.getString("nickname");
                    final String avatar = json.getString("figureurl_qq_2");
                    final String gender = json.getString("gender");

                    final UserEntity u;
                    // The user is null when parseToken failed, so a blank entity holds the
                    // profile.
                    if (null == user) {
                        u = new UserEntity();
                    } else {
                        u = user;
                    }

                    u.setNickName(nickName).setAvatar(avatar)
                            .setGender(UserEntity.getGenderByString(gender));
                    finish(0, u);
                } catch (final JSONException e) {
                    finish(2101, user);
                }
            }

            @Override
            public void onError(final UiError uiError) {
                finish(2001, user);
            }

            @Override
            public void onCancel() {
                finish(1001, user);
            }

            // A null user is reported at once with no server call. When online, the user goes to
            // putUser. If syncUser accepts the reply, the user has been merged, saved and
            // refreshed before the code is reported with a login toast. A request error reports
            // the code with the local, unsaved user. When offline, the JSON is stored directly.
            // Example: a cancel at the profile step after a good token still sends the user and
            // reports 1001.
            private void finish(final int code, final UserEntity u) {
                if (null == u) {
                    callback.onResult(code, null);
                    return;
                }

                if (NetworkUtils.isNetworkConnected(ctx)) {
                    final ResultCallback putCall = new ResultCallback() {

                        @Override
                        public void onSuccess(final String s) {
                            if (!QqLoginProvider.this.syncUser(ctx, u, s)) {
                                return;
                            }

                            callback.onResult(code, u);
                            UiUtils.showDefaultToastIn(ctx, ctx.getString(R.string.auth_login));
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            Logger.error("AppLog", throwable, "");
                            callback.onResult(code, u);
                        }
                    };

                    ApiService.getInstance().putUser(ctx, u, putCall);
                } else {
                    final String userJson = JsonUtils.toJson(u);
                    PrefStore.setQqPrivate(BaseApplication.getInstance(), userJson);
                    callback.onResult(code, u);
                }
            }
        };

        new UserInfo(ctx, token).getUserInfo(listenerInfo);
    }

    /**
     * Sets the token and open id on the client before building the user, so the profile request
     * that follows uses them; any missing key returns null.
     */
    private UserEntity parseToken(final Tencent tencent, final JSONObject json) {
        try {
            final String accessToken = json.getString("access_token");
            final String expiresIn = json.getString("expires_in");
            final String openId = json.getString("openid");
            tencent.setAccessToken(accessToken, expiresIn);
            tencent.setOpenId(openId);

            return new UserEntity(openId, accessToken, expiresIn).setSource(1);
        } catch (final Exception e) {
            return null;
        }
    }

    public void shareApp(final Activity activity,
                         final String appIconPath) {
        shareAppWithImage(activity, tencent, appIconPath);
    }

    /**
     * The icon path serves as both the local and the remote image. The title formats
     * share_app_title with the app name, and results go to the shared ShareCallback.
     */
    private void shareAppWithImage(final Activity activity, final Tencent tencent,
                                   final String appIconPath) {
        final Bundle params = new Bundle();
        final String appName = activity.getString(R.string.app_name);
        final String title = String.format(activity.getString(R.string.share_app_title), appName);

        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", activity.getString(R.string.share_app_sum));
        params.putString("imageLocalUrl", appIconPath);
        params.putString("imageUrl", appIconPath);
        params.putString("cflag", "附加功能");

        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui");
        params.putString("appName", activity.getString(R.string.app_name));
        tencent.shareToQQ(activity, params, shareListener);
    }

    public void shareImageList(final Activity act, final String appIconPath,
                               final ArrayList<String> saveImgList) {
        shareImageListWith(act, tencent, appIconPath, saveImgList);
    }

    /**
     * Builds a bundle with the same title, summary, target link and req_type as the app share and
     * sends it through the same listener.
     */
    public void shareImageListWith(final Activity activity, final Tencent tencent,
                                   final String appIconPath,
                                   final ArrayList<String> saveImgList) {
        final Bundle params = new Bundle();
        final String appName = activity.getString(R.string.app_name);
        final String title = String.format(activity.getString(R.string.share_app_title), appName);

        params.putStringArrayList("imageUrl", saveImgList);

        params.putString("imageLocalUrl", appIconPath);
        params.putString("imageUrl", appIconPath);
        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui");
        params.putString("appName", activity.getString(R.string.app_name));

        params.putInt("req_type", 1);
        params.putInt("cflag", 1);
        params.putString("summary", activity.getString(R.string.share_app_sum));
        params.putString("title", title);

        tencent.shareToQQ(activity, params, shareListener);
    }

    /**
     * errCode 0 means success; user may be null on failure.
     */
    private interface QqLoginResultCallback {

        void onResult(final int errCode, final UserEntity user);
    }

    private static class QqLoginProviderHolder {

        private static final QqLoginProvider instance = new QqLoginProvider();
    }

}
