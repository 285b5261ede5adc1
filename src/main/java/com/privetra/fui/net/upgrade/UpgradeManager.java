/*
 * Provides two server checks through a single shared instance, and neither check runs while the
 * device is offline. refresh asks, at most once per stored hour key, whether the logged-in user
 * must sign in again, and logs the user out on result code 4000. checkUpgrade sends the invite
 * code to a block check and then stores or clears a feature block in PrefStore from the result
 * code.
 */
package com.privetra.fui.net.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.biz.session.LoginProvider;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class UpgradeManager {
    /**
     * Set once checkUpgrade gets past the network check; while it is true, later calls return
     * early. It is volatile so every thread sees the flag.
     */
    private volatile boolean checking;

    private UpgradeManager() {

    }

    public static UpgradeManager getInstance() {
        return UpgradeManagerHolder.instance;
    }

    public void refresh(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        String checkHour = PrefStore.getLogoutCheckHour(context);
        String nowHour = TimeUtils.currentHourKey();
        // Runs only if no hour is stored or the current key sorts after the stored one as a
        // string. The key is saved before the request, so a failed call still uses up that hour.
        if (TextUtils.isEmpty(checkHour) || nowHour.compareTo(checkHour) > 0) {
            PrefStore.setLogoutCheckHour(context, nowHour);
        } else {
            return;
        }

        LoginProvider provider = LoginManager.getInstance().getProvider();
        if (provider == null) {
            return;
        }

        UserEntity user = provider.getUser();
        if (user == null) {
            return;
        }

        // An empty body or a null parse result is ignored; only code 4000 logs the provider out.
        ApiService.getInstance().checkRelogin(context, user.sourceID, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Result result = UiUtils.gson.fromJson(response, Result.class);
                if (result == null) {
                    return;
                }
                if (result.getCode() == 4000) {
                    provider.logout(context);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("AppLog", e, "");
            }
        });
    }

    public void checkUpgrade(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        if (this.checking) {
            return;
        }

        // Set before the invite code is read and never cleared in this class, so after the first
        // online call checkUpgrade sends at most one request per process.
        this.checking = true;

        final String uuid = LoginManager.getInstance().getInviteCode();
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        ApiService.getInstance().checkBlock(context, uuid, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Result result = UiUtils.gson.fromJson(response, Result.class);
                if (result == null) {
                    return;
                }

                int resultCode = result.getCode();
                String resultMsg = result.getMsg();

                // Codes in [100, 1000) block features
                if (resultCode < 1000 && resultCode >= 100) {
                    PrefStore.setFeatureBlock(context, resultCode, TextUtils.isEmpty(resultMsg));
                } else {
                    PrefStore.clearFeatureBlock(context);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("AppLog", e, "");
            }
        });
    }

    /**
     * Holder idiom: class initialization creates exactly one instance, even under concurrent first
     * calls to getInstance.
     */
    private static class UpgradeManagerHolder {
        private static final UpgradeManager instance = new UpgradeManager();
    }

}
