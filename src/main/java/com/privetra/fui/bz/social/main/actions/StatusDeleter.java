/*
 * Deletes a status after the user confirms, then publishes count changes so observers can update.
 * deleteStatus drops a null status and stops silently when the settings or connection check fails.
 * confirmDelete shows a PayDialog confirmation, and performDelete sends the request only when the
 * dialog yields true. A successful reply posts to OffsetBundleStore a like-count bundle whose
 * boolean is true (LikeManager passes false) and a status-count bundle holding the status.
 */
package com.privetra.fui.bz.social.main.actions;

import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.LikeCountOffsetBundle;
import androidx.lifecycle.fresh.StatusCountOffsetBundle;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.bz.setting.SettingActivity;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.lang.reflect.Type;

/**
 * Try to delete a status.
 */

public class StatusDeleter {

    public static StatusDeleter getInstance() {
        return StatusDeleterHolder.INSTANCE;
    }

    public void deleteStatus(final Status status) {
        if (null == status) {
            return;
        }

        if (!SettingActivity.loadFromSubPath()) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            return;
        }

        // Every earlier stop is silent, so a null status or a failed check produces no toast and
        // no dialog.
        confirmDelete(status);
    }

    private void confirmDelete(final Status status) {
        PayDialog.showConfirm(R.string.status_delete_title)
                .subscribe(who -> performDelete(status, who));
    }

    /**
     * going is the dialog's answer; false returns without any request.
     */
    private void performDelete(final Status status, Boolean going) {
        if (!going) {
            return;
        }

        ApiService.getInstance().deleteStatus(BaseApplication.getInstance(), status.getId(),
                new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Result<String>>() {}.getType();
                Result<String> result = UiUtils.gson.fromJson(response, type);
                if (null == result) {
                    // A reply that parses to null shows toast -1.
                    showError(-1);
                    return;
                }

                // ErrorCodeHandler sees every code first, including 0; if it handles the code
                // nothing more runs, and otherwise a non-zero code becomes the toast number.
                if (ErrorCodeHandler.handleErrorCode(result.getCode())) {
                    return;
                }

                if (result.getCode() != 0) {
                    showError(result.getCode());
                    return;
                }

                OffsetBundleStore.getLikeCountLiveData().postValue(new LikeCountOffsetBundle(status.author.inviteCode, status.getId(),
                        status.author.likedCount, status.getLikedCount(), true, status.iLike));
                OffsetBundleStore.getStatusCountLiveData().postValue(new StatusCountOffsetBundle(false, status.author.statusCount, status));
                // For special-invite sessions the raw response text is also shown as a long toast.
                if (LoginManager.getInstance().isSpecialInvite()) {
                    UiUtils.showLongToast(response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable's string form is shown as it is, with no numbered delete_failed
                // toast.
                UiUtils.showLongToast(String.valueOf(throwable));
            }

        });
    }

    /**
     * position fills the placeholder in delete_failed, so the toast shows -1 or the server code.
     */
    private void showError(int position) {
        String content = String.format(UiUtils.getStringRes(R.string.delete_failed), position);
        UiUtils.showShortToast(content);
    }

    /**
     * INSTANCE is created when this holder is first loaded, on the first getInstance call.
     */
    private static class StatusDeleterHolder {
        private static final StatusDeleter INSTANCE = new StatusDeleter();
    }
}
