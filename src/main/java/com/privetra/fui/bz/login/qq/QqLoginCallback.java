/*
 * Base IUiListener that only logs each outcome. The provider passes it as-is for activity results
 * and subclasses it to drive each login step.
 */
package com.privetra.fui.bz.login.qq;

import com.privetra.fui.utils.loglib.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqLoginCallback implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // 响应中可能带有令牌，只记录类型
        Logger.debug("AppLog", null == response ? "null" : response.getClass().getSimpleName());
    }

    @Override
    public void onError(UiError throwable) {
        Logger.debug("AppLog", "", throwable);
    }

    @Override
    public void onCancel() {
        Logger.debug("AppLog", "");
    }
}
