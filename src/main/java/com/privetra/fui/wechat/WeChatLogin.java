/*
 * Signs a user in through the WeChat app and keeps the result in a singleton, persisted as JSON in
 * preferences. login checks that the app is installed, stores the listener and sends an
 * authorization request. handleAuthCode takes the returned code and runs fetchUser, an RxJava
 * chain that, on an IO thread, exchanges the code for a token, fetches the profile, sends the user
 * to the app's server and merges the reply. The outcome comes back on the main thread through a
 * LoginCallback that sets user and notifies the listener.
 */
package com.privetra.fui.wechat;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginListener;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */

public class WeChatLogin extends LoginProvider {
    /**
     * Null until a stored or fetched user exists. refresh fills it from preferences, and logout
     * clears it.
     */
    private UserEntity user;
    /**
     * Set only by login and read by handleAuthCode, which does nothing while it is null.
     */
    private LoginListener listener;

    @Override
    public UserEntity getUser() {
        return user;
    }

    private interface LoginCallback {
        void onSuccess(UserEntity user);

        void onError(Throwable error);
    }

    /**
     * Private so only InstanceHolder creates it; loading the stored user here restores a previous
     * session on first access.
     */
    private WeChatLogin() {
        refresh();
    }

    /**
     * Writes the JSON to preferences only; the in-memory user field is not changed.
     */
    @Override
    public void saveUser(UserEntity user) {
        PrefStore.setWxPrivate(BaseApplication.getInstance(), UiUtils.gson.toJson(user));
    }

    @Override
    public void refresh() {
        // An empty or null stored value leaves user as it is, which is null on first use.
        String stringData = PrefStore.getWxPrivate(BaseApplication.getInstance());
        if (!TextUtils.isEmpty(stringData)) {
            user = UiUtils.gson.fromJson(stringData, UserEntity.class);
        }
    }

    /**
     * Initialised on the first getInstance call, giving lazy, thread-safe creation through class
     * loading.
     */
    private static class InstanceHolder {
        private static final WeChatLogin instance = new WeChatLogin();
    }

    public static WeChatLogin getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A non-empty invite code is required, so a stored user without one counts as logged out.
     */
    @Override
    public boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(user.inviteCode);
    }

    @Override
    public boolean logout(Context context) {
        if (user != null) {
            user.inviteCode = null;
        }
        user = null;
        WeChatApi.release();
        ProductManager.getInstance().clearCache(context);
        PrefStore.setWxPrivate(BaseApplication.getInstance(), null);
        UiUtils.showDefaultToastIn(context, context.getString(R.string.auth_logout));
        UmengEventReporter.reportEventValue(context, "login_action", "Out");
        return true;
    }

    private void sendAuthRequest(IWXAPI wxAPI) {
        final SendAuth.Req req = new SendAuth.Req();
        // Asks for the profile scope that the later user-info request needs; the state value comes
        // back with the response.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        wxAPI.sendReq(req);
    }

    @Override
    public void login(final Context context, LoginListener listener) {
        UmengEventReporter.reportButtonClick(context, 151);
        // Without the app nothing is sent and the listener is not stored, so it never hears back.
        if (!WeChatApi.isAppInstalled()) {
            UmengEventReporter.reportEventValue(context, "login_result", String.valueOf(1051));
            UiUtils.showDefaultToast(context.getString(R.string.not_wechat_hint));
            return;
        }
        this.listener = listener;

        final IWXAPI wxPI = WeChatApi.getApi();
        sendAuthRequest(wxPI);
    }

    /**
     * Exits early when login never stored a listener. When offline, the listener gets the current
     * user, possibly null, and no request is made. When already logged in, only a toast is shown
     * and the listener is not called.
     */
    public void handleAuthCode(final String code) {
        if (listener == null) {
            return;
        }

        final Context appContext = BaseApplication.getInstance();
        if (!NetworkUtils.checkNetworkAndHint(appContext)) {
            listener.onLogin(user);
            return;
        }
        if (!isLoggedIn()) {
            fetchUser(appContext, code, new LoginCallback() {
                @Override
                public void onSuccess(UserEntity user) {
                    if (user == null) {
                        return;
                    }
                    UiUtils.showDefaultToastIn(appContext, appContext.getString(R.string.auth_login));
                    UmengEventReporter.reportEventValue(appContext, "login_result", String.valueOf(0));

                    if (listener == null) {
                        return;
                    }
                    // Qualified because the parameter shadows the field; user is only updated
                    // while a listener is present.
                    WeChatLogin.this.user = user;
                    listener.onLogin(user);
                }

                @Override
                public void onError(Throwable error) {
                    UiUtils.showDefaultToastIn(appContext, appContext.getString(R.string.auth_error));
                }
            });
        } else {
            UiUtils.showDefaultToastIn(appContext, appContext.getString(R.string.auth_login));
        }
    }

    /**
     * Every step mutates the same userEntity, marked with source 2. An IOException or
     * JSONException in any step skips the rest and reaches notifyFailure, which uses start in its
     * error report.
     */
    private void fetchUser(final Context context,
                           final String code, final LoginCallback callback) {
        final UserEntity userEntity = new UserEntity().setSource(2);
        final long start = System.currentTimeMillis();

        Observable.fromCallable(() -> requestAccessToken(code))
                .subscribeOn(Schedulers.io())
                .map(body -> applyAccessToken(userEntity, body))
                .map(info -> fetchUserInfoJson(userEntity, info))
                .map(body -> applyUserInfo(userEntity, body))
                .map(entity -> requestUserInfo(context, entity))
                .map(body -> finishLogin(context, userEntity, body))
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                        success -> notifySuccess(callback, userEntity, success),
                        error -> notifyFailure(context, callback, userEntity, start, error)
                );
    }

    private static String requestAccessToken(String code) throws IOException {
        return HttpUtils.getString(buildAccessTokenUrl(code));
    }

    private static UserEntity applyAccessToken(UserEntity userEntity, String body)
            throws JSONException {
        return parseAccessToken(userEntity, body);
    }

    private static String fetchUserInfoJson(UserEntity userEntity, UserEntity current)
            throws IOException {
        return HttpUtils.getString(buildUserInfoUrl(userEntity));
    }

    private static UserEntity applyUserInfo(UserEntity userEntity, String body)
            throws JSONException {
        return parseUserInfo(userEntity, body);
    }

    /**
     * Shows a loading indicator, then sends the filled entity to the app's server through
     * ApiService on the worker thread and returns the reply body.
     */
    private static String requestUserInfo(Context context, UserEntity entity)
            throws IOException {
        HttpUtils.showLoading(context, 101);
        return ApiService.getInstance().putUserSync(entity);
    }

    private Boolean finishLogin(Context context, UserEntity userEntity, String body) {
        return mergeServerUser(context, userEntity, body);
    }

    private static void notifySuccess(LoginCallback callback, UserEntity userEntity, Boolean success) {
        // A false merge result ends the login silently: there is no callback, so no toast and no
        // listener call.
        if (success && callback != null) {
            callback.onSuccess(userEntity);
        }
    }

    /**
     * Records the failure event, lets the callback show its error toast, then passes the request
     * start time to the API error report.
     */
    private static void notifyFailure(Context context, LoginCallback callback, UserEntity userEntity,
                                      long start, Throwable error) {
        UmengEventReporter.reportEventValue(context, "login_result", String.valueOf(2002));
        callback.onError(error);
        UiUtils.reportApiError(BaseApplication.getInstance(),
                101, userEntity.sourceID, error, start);
    }

    /**
     * Malformed JSON throws from the constructor, and a missing access_token or openid becomes a
     * JSONException. Either failure stops the chain before the profile request.
     */
    private static UserEntity parseAccessToken(UserEntity userEntity, String accessResult) throws JSONException {
        JSONObject jsonObject = new JSONObject(accessResult);
        // save tokens into userEntity
        try {
            userEntity.token = jsonObject.getString("access_token");
            userEntity.sourceID = jsonObject.getString("openid");
        } catch (Exception e) {
            throw new JSONException("access token response incomplete");
        }
        return userEntity;
    }

    /**
     * Missing fields are ignored here. The first absent key throws, so fields read before it keep
     * their values and later ones stay unset; with no nickname, for example, the avatar is set but
     * nickname and gender are not.
     */
    private static UserEntity parseUserInfo(UserEntity userEntity, String userInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject(userInfo);
        // save nickName, sex, avatar into userEntity
        try {
            userEntity.avatar = jsonObject.getString("headimgurl");
            userEntity.nickName = jsonObject.getString("nickname");
            userEntity.gender = jsonObject.getInt("sex");
        } catch (Exception ignore) {
        }
        return userEntity;
    }

    /**
     * syncUser decides success. Its result is recorded as analytics value 0 or 500 and becomes the
     * chain's final Boolean.
     */
    private boolean mergeServerUser(Context context, UserEntity userEntity, String userInfo) {
        boolean result = syncUser(context, userEntity, userInfo);
        UmengEventReporter.reportEventValue(context, "login_result", String.valueOf(result ? 0 : 500));
        return result;
    }

    private static String buildUserInfoUrl(final UserEntity userEntity) {
        return "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + userEntity.token +
                "&openid=" + userEntity.sourceID;
    }

    /**
     * Builds the code-for-token exchange request from the configured app credentials and the
     * authorization code, using the authorization_code grant type.
     */
    private static String buildAccessTokenUrl(final String code) {
        return "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + UiUtils.getTestConfig().getWiText() +
                "&secret=" + UiUtils.getTestConfig().getWsText() +
                "&code=" + code +
                "&grant_type=authorization_code";
    }
}
