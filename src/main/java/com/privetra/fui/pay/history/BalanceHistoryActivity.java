/*
 * Shows the signed-in user's balance history in a pull-to-zoom list, under a header with the
 * user's avatar and nickname. onCreate sets up the adapter and a 16:9 header, then calls
 * loadFromSubPath. That method either queries the server or falls back to a locally built default
 * list, and both paths end in showBalances, which hands the list to the adapter. Filling the
 * header is posted separately through postRunnable. Pay rows from the server are given the user's
 * avatar, or a random one, before they are shown.
 */
package com.privetra.fui.pay.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.R;
import com.privetra.fui.base.TrackedToolbarActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.balance.BalanceParam;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.pay.history.widget.PullToZoomRecyclerView;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.lang.reflect.Type;
import java.util.List;

public class BalanceHistoryActivity extends TrackedToolbarActivity {


    private BalanceHistoryAdapter adapter;
    /**
     * Read once, when the activity object is created, and may be null; every use below checks it.
     */
    private final UserEntity user = LoginManager.getInstance().getUser();


    @Override
    protected boolean isMoreHidden() {
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PullToZoomRecyclerView rv = (PullToZoomRecyclerView) LayoutInflater.from(this).inflate(R.layout.activity_balance_history, null);
        setContentView(rv);
        setTitle(R.string.balance_actionbar_title);
        adapter = new BalanceHistoryAdapter(this);
        rv.setAdapterAndLayoutManager(adapter, new LinearLayoutManager(this));
        // The header height is the width times 9/16, truncated: a 1080-pixel width gives 607.
        rv.setHeaderLayoutParams(new AbsListView.LayoutParams(UiUtils.screenWidth, (int) ((float) UiUtils.screenWidth / 16f * 9f)));
        loadFromSubPath();
        postRunnable(BalanceHistoryActivity.this::scheduleRefresh);
    }

    private void scheduleRefresh() {
        UiUtils.runSafely(BalanceHistoryActivity.this::refreshUserInfo);
    }

    private void refreshUserInfo() {
        scheduleHide();
    }

    /**
     * The avatar is loaded even without a user; only the nickname needs one.
     */
    private void scheduleHide() {
        PayHelper.loadAvatar((ImageView) findViewById(R.id.iv_user_head));
        if (user == null) {
            return;
        }
        TextView nameView = findViewById(R.id.tv_user_name);
        nameView.setText(user.nickName);
    }

    /**
     * Falls back to the default list when offline, when there is no user, or when the user has
     * neither a sourceID nor an invite code. Otherwise it asks the server.
     */
    private void loadFromSubPath() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showDefaultHistory();
            return;
        }
        if (user == null || (TextUtils.isEmpty(user.sourceID) && TextUtils.isEmpty(user.inviteCode))) {
            showDefaultHistory();
            return;
        }
        BalanceParam param = new BalanceParam(user.sourceID, user.inviteCode);
        ApiService.getInstance().queryBalanceHistory(this, param, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Type resultType = new TypeToken<Result<List<BalanceEntity>>>() {
                }.getType();
                Result<List<BalanceEntity>> r = (Result<List<BalanceEntity>>) UiUtils.gson.fromJson(result, resultType);
                // Only code 0 that ErrorCodeHandler does not claim counts as success. A null parse
                // result, any other code or an empty list all show the default list.
                if (r == null || r.getCode() != 0 || ErrorCodeHandler.handleErrorCode(r.getCode())) {
                    showDefaultHistory();
                } else {
                    List<BalanceEntity> entities = r.getData();
                    if (entities == null || entities.isEmpty()) {
                        showDefaultHistory();
                    } else {
                        applyAvatar(entities);
                        showBalances(entities);
                    }
                }
            }

            // Pay rows get the user's avatar, while reward rows keep their own and null entries
            // are skipped. getAvatarUrl is called once, so every pay row shares one picture even
            // when that picture is random.
            private void applyAvatar(List<BalanceEntity> entities) {
                String avatar = getAvatarUrl();
                for (BalanceEntity entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    if (BalanceEntity.isReward(entity.state)) {
                        continue;
                    }
                    entity.avatar = avatar;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showDefaultHistory();
            }
        });
    }

    private void showDefaultHistory() {
        showBalances(PayHelper.buildBalanceList(getAvatarUrl()));
    }

    /**
     * Does nothing when called before onCreate has created the adapter.
     */
    private void showBalances(List<BalanceEntity> entities) {
        if (adapter == null) {
            return;
        }
        adapter.setEntities(entities);
    }

    /**
     * Uses the user's avatar when it is set; otherwise each call returns a new random URL, so
     * separate calls may show different pictures.
     */
    private String getAvatarUrl() {
        String avatar;
        if (user == null) {
            avatar = RandomAvatar.randomAvatarUrl();
        } else if (TextUtils.isEmpty(user.avatar)) {
            avatar = RandomAvatar.randomAvatarUrl();
        } else {
            avatar = user.avatar;
        }
        return avatar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back goes through handleBack(false), while the toolbar home action finishes the activity
     * directly.
     */
    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    @Override
    protected boolean onHomeAction() {
        finish();
        return true;
    }
}
