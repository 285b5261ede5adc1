/*
 * Builds URLs for the app's server endpoints and sends them through HttpUtils, from a singleton
 * created on first use. Each path is appended to the host text of the ShareTextConfig fetched once
 * in the constructor. Calls with a body use postJsonAsync; calls whose data sits in the path or
 * query use fetchAsync. Each call is tagged with an ApiType constant. The caller's ResultCallback
 * is wrapped by the shared LoadingRequestHelper: requestSilently, requestWithLoading, or request
 * with a notify flag, chosen per endpoint. Apart from putUserSync and getFontsUrl, methods return
 * nothing and report only through the callback.
 */
package com.privetra.fui.net;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.bz.social.entity.LikeParam;
import com.privetra.fui.bz.social.entity.comment.CreateComment;
import com.privetra.fui.bz.social.entity.comment.CreatePM;
import com.privetra.fui.bz.social.entity.comment.SocialMessageParam;
import com.privetra.fui.bz.social.entity.status.StatusParamMain;
import com.privetra.fui.bz.social.entity.status.StatusParamMessage;
import com.privetra.fui.bz.social.entity.status.StatusParamProfile;
import com.privetra.fui.bz.social.entity.status.StatusParamSearch;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.entity.balance.BalanceParam;
import com.privetra.fui.net.entity.coupon.CouponUnlockParam;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.point.ExchangeParam;
import com.privetra.fui.net.entity.product.IDBundle;
import com.privetra.fui.net.entity.user.RelationParam;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.entity.user.UserParam;
import com.privetra.fui.net.ui.LoadingRequestHelper;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.HttpUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.FuiServerLog;

import java.io.IOException;

public class ApiService {

    /**
     * The config object is fetched once, but getHoText is called again for each URL built.
     */
    private final ShareTextConfig urlConfig;
    /**
     * One helper wraps every callback, so all endpoints share its loading and notification
     * handling.
     */
    private final LoadingRequestHelper responseHandler;

    private ApiService() {
        this.urlConfig = UiUtils.getTestConfig();
        this.responseHandler = new LoadingRequestHelper();
    }

    /**
     * The holder class is only initialised on the first call here, and JVM class initialisation
     * ensures a single instance across threads.
     */
    public static ApiService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Shared by the blocking and the async put so both hit the same endpoint.
     */
    private String getUsersPutUrl() {
        return urlConfig.getHoText() + "/fui/users/puts";
    }

    /**
     * Blocking counterpart of putUser: returns HttpUtils' string result directly and lets
     * IOException reach the caller instead of going through a callback.
     */
    public String putUserSync(UserEntity userEntity) throws IOException {
        return HttpUtils.postJson(getUsersPutUrl(), userEntity.forServerUser());
    }

    public void putUser(Context context, UserEntity userEntity, ResultCallback callback) {
        // The body is the server form of the entity, not the entity itself.
        HttpUtils.postJsonAsync(context, getUsersPutUrl(), ApiType.User, userEntity.forServerUser(), responseHandler.requestSilently(callback));
    }

    /**
     * Starts from the logged-in user's server form and overwrites only the nickname and
     * description, so the other fields are sent as currently held; a user must be logged in, since
     * getUser's result is dereferenced.
     */
    public void updateUser(Context context, String nickName, String describe, ResultCallback callback) {
        String updateUrl = urlConfig.getHoText() + "/fui/user/update";
        UserEntity userEntity = LoginManager.getInstance().getUser().forServerUser();
        userEntity.describe = describe;
        userEntity.nickName = nickName;
        HttpUtils.postJsonAsync(context, updateUrl, ApiType.User_Update, userEntity, responseHandler.requestWithLoading(callback));
    }

    public void queryUser(Context context, ResultCallback callback) {
        // The current login's invite code is the last path segment.
        String userUrl = urlConfig.getHoText() + "/fui/users/query/" + LoginManager.getInstance().getInviteCode();
        HttpUtils.fetchAsync(context, userUrl, ApiType.UserQ, null, responseHandler.requestSilently(callback));
    }

    public void queryPrivilege(Context context, int kind, String kindNo, ResultCallback callback) {
        // For kind 3 and kindNo "abc" the URL is host + "/fui/privilege/2/3?target=abc".
        String url = urlConfig.getHoText() + "/fui/privilege/2/" + kind + "?target=" + kindNo;
        HttpUtils.fetchAsync(context, url, ApiType.Privilege, null, responseHandler.requestSilently(callback));
    }

    public void queryProduct(Context context, IDBundle iDBundle, boolean withNotify, ResultCallback callback) {
        String productUrl = urlConfig.getHoText() + "/fui/product";
        // withNotify is handed to the helper, which picks the notify behaviour from it.
        HttpUtils.postJsonAsync(context, productUrl, ApiType.Product, iDBundle, responseHandler.request(withNotify, callback));
    }

    /**
     * Makes no request itself: it starts the Fonts loading indicator and returns the URL for the
     * caller to fetch.
     */
    public String getFontsUrl(Context context) {
        HttpUtils.showLoading(context, ApiType.Fonts);
        return urlConfig.getHoText() + "/fui/res/fonts/1/all";
    }

    public void getQiniuToken(Context context, ResultCallback callback) {
        String tokenUrl = urlConfig.getHoText() + "/fui/qiniu/token";
        // Shows loading while the token is fetched.
        HttpUtils.fetchAsync(context, tokenUrl, ApiType.QiniuToken, null, responseHandler.requestWithLoading(callback));
    }

    public void queryUsers(Context context, UserParam userParam, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/users";
        HttpUtils.postJsonAsync(context, url, ApiType.User_Get, userParam, responseHandler.requestSilently(callback));
    }

    public void queryRelation(Context context, RelationParam relationParam, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/relation";
        HttpUtils.postJsonAsync(context, url, ApiType.Relation, relationParam, responseHandler.requestSilently(callback));
    }

    public void postLike(Context context, LikeParam likeParam, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/like";
        HttpUtils.postJsonAsync(context, url, ApiType.Like, likeParam, responseHandler.requestSilently(callback));
    }

    public void createComment(Context context, CreateComment comment, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/comment/create";
        HttpUtils.postJsonAsync(context, url, ApiType.CommentC, comment, responseHandler.requestSilently(callback));
    }

    public void createPm(Context context, CreatePM pm, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/pm/create";
        HttpUtils.postJsonAsync(context, url, ApiType.PMCreate, pm, responseHandler.requestSilently(callback));
    }

    public void getSocialMessages(Context context, SocialMessageParam messageParam, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/message/get";
        HttpUtils.postJsonAsync(context, url, ApiType.CommentG, messageParam, responseHandler.requestSilently(callback));
    }

    public void queryStatusMain(Context context, StatusParamMain paramMain, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/status/main";
        HttpUtils.postJsonAsync(context, url, ApiType.StatusM, paramMain, responseHandler.requestSilently(callback));
    }

    public void queryStatusMessage(Context context, StatusParamMessage paramMessage, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/status/message";
        HttpUtils.postJsonAsync(context, url, ApiType.StatusN, paramMessage, responseHandler.requestSilently(callback));
    }

    public void searchStatus(Context context, StatusParamSearch paramSearch, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/status/search";
        HttpUtils.postJsonAsync(context, url, ApiType.StatusS, paramSearch, responseHandler.requestSilently(callback));
    }

    public void queryStatusProfile(Context context, StatusParamProfile paramProfile, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/social/status/profile";
        HttpUtils.postJsonAsync(context, url, ApiType.StatusP, paramProfile, responseHandler.requestSilently(callback));
    }

    public void deleteStatus(Context context, long fuiId, ResultCallback callback) {
        // For fuiId 42 the URL ends in "/status/delete/42"; the id is also passed to fetchAsync as
        // its extra argument.
        String url = urlConfig.getHoText() + "/fui/social/status/delete/" + fuiId;
        HttpUtils.fetchAsync(context, url, ApiType.StatusD, fuiId, responseHandler.requestSilently(callback));
    }

    public void rankStatus(Context context, long fuiId, int rank, ResultCallback callback) {
        // For fuiId 42 and rank 5 the URL ends in "/status/rank/42/5".
        String url = urlConfig.getHoText() + "/fui/social/status/rank/" + fuiId + "/" + rank;
        HttpUtils.fetchAsync(context, url, ApiType.StatusR, fuiId, responseHandler.requestSilently(callback));
    }

    public void getMessages(Context context, ResultCallback callback) {
        String messageUrl = urlConfig.getHoText() + "/fui/message";
        HttpUtils.fetchAsync(context, messageUrl, ApiType.Message, null, responseHandler.requestSilently(callback));
    }

    public void getUnreadMessages(Context context, ResultCallback callback) {
        // Unread messages are looked up by the current login's invite code in the path.
        String messageUrl = urlConfig.getHoText() + "/fui/social/message/unread/" + LoginManager.getInstance().getInviteCode();
        HttpUtils.fetchAsync(context, messageUrl, ApiType.MessageC, null, responseHandler.requestSilently(callback));
    }

    public void queryCoupon(Context context, String eventId, ResultCallback callback) {
        // eventId is used both as the last path segment and as the extra argument to fetchAsync.
        String couponUrl = urlConfig.getHoText() + "/fui/coupon/query/" + eventId;
        HttpUtils.fetchAsync(context, couponUrl, ApiType.CouponQ, eventId, responseHandler.requestWithLoading(callback));
    }

    public void unlockCoupon(Context context, CouponUnlockParam couponUnlockParam, ResultCallback callback) {
        String unlockUrl = urlConfig.getHoText() + "/fui/coupon/unlock";
        HttpUtils.postJsonAsync(context, unlockUrl, ApiType.CouponUL, couponUnlockParam, responseHandler.requestSilently(callback));
    }

    public void queryBalanceHistory(Context context, BalanceParam balanceParam, ResultCallback callback) {
        String historyUrl = urlConfig.getHoText() + "/fui/balance/history";
        // Unlike most social queries, history is fetched with the loading indicator shown.
        HttpUtils.postJsonAsync(context, historyUrl, ApiType.BHistory, balanceParam, responseHandler.requestWithLoading(callback));
    }

    public void checkRelogin(Context context, String userId, ResultCallback callback) {
        // userId goes into the path and is also passed as the extra argument.
        String checkUrl = urlConfig.getHoText() + "/fui/check/relogin/" + userId;
        HttpUtils.fetchAsync(context, checkUrl, ApiType.CkReLogin, userId, responseHandler.requestSilently(callback));
    }

    public void checkBlock(Context context, String userId, ResultCallback callback) {
        String checkUrl = urlConfig.getHoText() + "/fui/check/block/" + userId;
        HttpUtils.fetchAsync(context, checkUrl, ApiType.CkBlock, userId, responseHandler.requestSilently(callback));
    }

    public void unifiedOrder(Context context, OrderParam orderParam, ResultCallback callback) {
        String unifiedUrl = urlConfig.getHoText() + "/fui/pay/wx/unifiedorder";
        // Order creation and the following query both show loading, since the caller waits on
        // them.
        HttpUtils.postJsonAsync(context, unifiedUrl, ApiType.PAY_WX_UniOrder, orderParam, responseHandler.requestWithLoading(callback));
    }

    public void queryWxPay(Context context, String orderId, ResultCallback callback) {
        // orderId is both the last path segment and the extra argument.
        String queryUrl = urlConfig.getHoText() + "/fui/pay/wx/query/" + orderId;
        HttpUtils.fetchAsync(context, queryUrl, ApiType.PAY_WX_Query, orderId, responseHandler.requestWithLoading(callback));
    }

    public void getServerTime(Context context, ResultCallback callback) {
        String timeUrl = urlConfig.getHoText() + "/fui/time";
        HttpUtils.fetchAsync(context, timeUrl, ApiType.Time, null, responseHandler.requestSilently(callback));
    }

    public void getPointPack(Context context, ResultCallback callback) {
        String pointpackUrl = urlConfig.getHoText() + "/fui/point/pack";
        HttpUtils.fetchAsync(context, pointpackUrl, ApiType.PointP, null, responseHandler.requestSilently(callback));
    }

    public void earnPoints(Context context, int taskId, ResultCallback callback) {
        // For taskId 7 the URL ends in "/point/earn/7".
        String earnUrl = urlConfig.getHoText() + "/fui/point/earn/" + taskId;
        HttpUtils.fetchAsync(context, earnUrl, ApiType.PointE, taskId, responseHandler.requestSilently(callback));
    }

    public void exchangePoints(Context context, ExchangeParam exchangeParam, ResultCallback callback) {
        // The path segment "coast" is used exactly as the server route is written here.
        String coastUrl = urlConfig.getHoText() + "/fui/point/coast";
        HttpUtils.postJsonAsync(context, coastUrl, ApiType.PointC, exchangeParam, responseHandler.requestWithLoading(callback));
    }

    public void uploadLog(Context context, FuiServerLog serverLog, ResultCallback callback) {
        String url = urlConfig.getHoText() + "/fui/log";
        // Log upload runs silently so it never shows UI.
        HttpUtils.postJsonAsync(context, url, ApiType.Log, serverLog, responseHandler.requestSilently(callback));
    }

    /**
     * Holds the instance so it is created on first getInstance call rather than when ApiService
     * loads.
     */
    private static class SingletonHolder {
        private static final ApiService INSTANCE = new ApiService();
    }
}
