/*
 * Share listener that shows one toast per outcome. On completion it first asks PointManager to
 * check points and shows the success toast only when the emitted flag is false. Errors and cancels
 * show their toast at once.
 */
package com.privetra.fui.bz.login.qq;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.utils.UiUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareCallback implements IUiListener {

    @Override
    public void onComplete(Object o) {
        PointManager.getInstance().checkPoints(BaseApplication.getInstance())
                .subscribe((dailyLimit) -> handlePointsResult(dailyLimit));
    }

    private void handlePointsResult(final Boolean dailyLimit) {
        if (!dailyLimit) {
            showToast(R.string.share_success);
        }
    }

    @Override
    public void onError(UiError uiError) {
        showToast(R.string.share_error);
    }

    @Override
    public void onCancel() {
        showToast(R.string.share_cancel);
    }

    /**
     * Takes only a resource id, so no activity context is needed here.
     */
    private void showToast(final int strId) {
        UiUtils.showShortToastRes(strId);
    }
}
