/*
 * Follows and unfollows users through the server, and maps relation codes to labels and operation
 * types. setRelation and updateRelation run the same steps: gate checks, then relationToType to
 * turn the current relation into an operation type (1 follow, 2 unfollow), then isTooFrequent for
 * unfollows, then a RelationParam sent through queryRelation. The Result<Integer> data in the
 * reply is the new relation, which is handed to the RelationListener. updateRelation also drives a
 * LoadingButton and uses busy to refuse overlapping requests, while lastActionTime is shared by
 * both entry points. rewardRelation separately passes a step of 1, -1 or 0 to
 * LoginManager.addFollowing.
 */
package com.privetra.fui.bz.social.main.actions;

import android.text.TextUtils;

import base.Empty;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.login.event.UserChangeReceiver;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.view.LoadingAnimation;
import com.privetra.fui.bz.social.view.LoadingButton;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.RelationParam;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.lang.reflect.Type;

/**
 * Follow or unfollow users on network.
 */

public class RelationManager {

    /**
     * Set while updateRelation waits for a reply, so a second call in that window shows toast 5
     * instead of sending; setRelation neither reads nor writes it.
     */
    private boolean busy;
    /**
     * Time of the last unfollow attempt, whether accepted or refused; only isTooFrequent reads and
     * writes it.
     */
    private long lastActionTime;

    public interface RelationListener {
        void onUpdated(int newStatus);
    }

    private RelationManager() {

    }

    public static RelationManager getInstance() {
        return RelationManagerHolder.INSTANCE;
    }

    /**
     * Only relationship 10 counts as unrelated; a null user gives false.
     */
    public static boolean isUnrelated(UserEntity user) {
        return ((null != user) && (10 == user.relationship));
    }

    public boolean follow(final String inviteCode, final RelationListener listener) {
        // Relation 10 maps to type 1 in relationToType, so this always requests a follow.
        return setRelation(inviteCode, listener, 10);
    }

    /**
     * Try to set some user to some state.
     *
     * @return True for try successfully. Otherwise failed.
     */
    public boolean setRelation(final String inviteCode, final RelationListener listener,
                               final int relation) {
        // A failed settings check or connection check returns false before any request, and no
        // toast is shown for either.
        if (!SettingActivity.loadFromSubPath()) {
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            return false;
        }

        // An empty invite code returns true without sending a request or calling the listener.
        if (TextUtils.isEmpty(inviteCode)) {
            return true;
        }

        // Check if the status is OK
        final int type = relationToType(relation);
        // Type 0 means relationToType did not recognise the relation.
        if (type == 0) {
            UiUtils.showShortToastRes(R.string.relation_operate_unknown);
            return false;
        }

        // Only unfollow is rate limited.
        if (isTooFrequent(type)) {
            return false;
        }

        final RelationParam relationParam = new RelationParam(inviteCode, type);
        // true is returned as soon as the request is handed over; the outcome reaches the listener
        // later through this callback.
        ApiService.getInstance().queryRelation(BaseApplication.getInstance(), relationParam,
                new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Type type1 = new TypeToken<Result<Integer>>() {}.getType();
                Result<Integer> result = UiUtils.gson.fromJson(response, type1);
                boolean isFollow = (1 == type);
                // Success needs code 0 and positive data. Otherwise the failure toast is shown
                // when the reply did not parse or ErrorCodeHandler declines the code, and that
                // includes code 0 with data 0.
                if ((null == result) || (result.getCode() != 0)
                        || (null == result.getData()) || (result.getData() <= 0)) {
                    if ((null == result) || !ErrorCodeHandler.handleErrorCode(result.getCode())) {
                        UiUtils.showShortToastRes(isFollow ? R.string.follow_failed
                                : R.string.unfollow_failed);
                    }
                    return;
                }

                if (null != listener) {
                    listener.onUpdated(result.getData());
                }
                UiUtils.showShortToastRes(isFollow ? R.string.follow_success
                        : R.string.unfollow_success);
            }

            @Override
            public void onError(Throwable throwable) {
                UiUtils.showShortToastRes(R.string.follow_failed);
            }

        });
        return true;
    }

    /**
     * Follows always pass. For unfollows the gap is measured from the previous attempt even if it
     * was refused, and the first unfollow passes because lastActionTime starts at 0. With attempts
     * at 0 s, 4 s and 12 s, the gaps are 4 s and 8 s, so both later attempts are refused.
     */
    private boolean isTooFrequent(int type) {
        if (2 != type) {
            return false;
        }

        long now = System.currentTimeMillis();
        long interval = now - lastActionTime;
        if (interval > 10 * TimeUtils.MS_PER_SECOND) {
            lastActionTime = now;
            return false;
        }
        lastActionTime = now;
        UiUtils.showShortToastRes(R.string.unfollow_too_often);
        return true;
    }

    /**
     * @param button     A button which follows or unfollows.
     * @param relation   The current relation to the user.
     */
    public void updateRelation(final LoadingButton button, final String inviteCode,
                               final int relation, final RelationListener listener) {
        // The checks run in order: settings, invite code (toast 1), connection, busy (toast 5),
        // relation type, then unfollow rate, and all of them finish before the button changes.
        if (!SettingActivity.loadFromSubPath()) {
            return;
        }

        if (TextUtils.isEmpty(inviteCode)) {
            showModifyError(1);
            return;
        }

        if (!NetworkUtils.checkNetworkAndHint(button.getContext())) {
            return;
        }

        if (busy) {
            showModifyError(5);
            return;
        }

        // Check the status is OK
        final int type = relationToType(relation);
        if (type == 0) {
            UiUtils.showShortToastRes(R.string.relation_operate_unknown);
            return;
        }

        // Only unfollow is rate limited.
        if (isTooFrequent(type)) {
            return;
        }

        // busy stays true until the callback clears it, either on success or in finish.
        busy = true;
        button.setEnabled(false);
        // When the loading animation ends, finishAnimation resets it and re-enables the button 500
        // ms later, so the button stays disabled briefly after busy is cleared.
        button.setAnimationEndAction(action -> finishAnimation(button, action));
        button.startLoading();

        final RelationParam relationParam = new RelationParam(inviteCode, type);
        ApiService.getInstance().queryRelation(button.getContext(), relationParam,
                new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Type type1 = new TypeToken<Result<Integer>>() {}.getType();
                        Result<Integer> result = UiUtils.gson.fromJson(response, type1);
                        if ((null != result) && (result.getCode() == 0)
                                && (null != result.getData())) {
                            // Any non-null data is accepted here, whereas setRelation also
                            // requires it to be positive; the button label then shows this new
                            // relation.
                            int newStatus = result.getData();
                            if (null != listener) {
                                listener.onUpdated(newStatus);
                            }

                            button.loadSucceeded();
                            setButtonText(button, newStatus);
                            busy = false;
                            return;
                        }

                        if ((null == result) || !ErrorCodeHandler.handleErrorCode(result.getCode())) {
                            showModifyError(2);
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showModifyError(3);
                        finish();
                    }

                    // On failure the label goes back to the relation that was passed in, since the
                    // operation did not change it.
                    private void finish() {
                        button.loadFailed();
                        setButtonText(button, relation);
                        busy = false;
                    }

                    private void setButtonText(LoadingButton button, int targetRelation) {
                        button.setText(relationText(targetRelation));
                    }

                });
    }

    /**
     * Runs as the button's animation end action; re-enabling is deferred 500 ms with the view's
     * postDelayed.
     */
    private static Empty finishAnimation(LoadingButton button, LoadingAnimation action) {
        button.resetLoading();
        // Restore enable status after a delay
        button.postDelayed(() -> enableButton(button), 500);
        return null;
    }

    private static void enableButton(LoadingButton button) {
        button.setEnabled(true);
    }

    private void showModifyError(int position) {
        String content = String.format(BaseApplication.getInstance().getString(
                R.string.modify_failed), position);
        UiUtils.showShortToast(content);
    }

    /**
     * Codes 11 and 13 both lead to unfollow in relationToType but get separate labels here, and
     * any unlisted code falls back to relation_unknown.
     */
    public static String relationText(int relation) {
        int resId;
        switch (relation) {
            case 1:
                resId = R.string.relation_self;
                break;
            case 10:
                resId = R.string.relation_none;
                break;
            case 12:
                resId = R.string.relation_follower;
                break;
            case 11:
                resId = R.string.relation_following;
                break;
            case 13:
                resId = R.string.relation_follow;
                break;
            default:
                resId = R.string.relation_unknown;
                break;
        }
        return BaseApplication.getInstance().getString(resId);
    }

    /**
     * Maps a relation into the type of the relation operation.
     */
    public static int relationToType(int relation) {
        // Worked cases: 12 gives 1, 11 gives 2, -1 also gives 1, 14 and 16 give 12, and any other
        // code gives 0, which both callers reject with relation_operate_unknown.
        switch (relation) {
            case 10:
            case 12:
                return 1;
            case 13:
            case 11:
                return 2;
            case -1:
                return 1;
            case 14:
            case 16:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Returns 1 for relations 11 or 13, -1 for 10 or 12, and 0 for everything else.
     */
    private static int followAction(int originRelation) {
        if (11 == originRelation || 13 == originRelation) {
            return 1;
        }

        if (10 == originRelation || 12 == originRelation) {
            return -1;
        }

        // Other relations are ignored.
        return 0;
    }

    public static void rewardRelation(int relation) {
        int botoherAction = followAction(relation);
        // The user-changed notice with code 4 goes out only when addFollowing returns true.
        if (LoginManager.getInstance().addFollowing(botoherAction)) {
            UserChangeReceiver.getInstance().notifyUserChanged(4L);
        }
    }

    /**
     * INSTANCE is created when this holder is first loaded, on the first getInstance call.
     */
    private static class RelationManagerHolder {
        private static final RelationManager INSTANCE = new RelationManager();
    }
}
