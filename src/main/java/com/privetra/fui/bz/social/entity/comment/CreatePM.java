/*
 * Builds a private-message request with a fresh Snowflake id and the session's invite code as
 * sender.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;
import com.privetra.idgen.SnowflakeIdWorker;

public class CreatePM extends CreateParam {

    /**
     * Construction sends the message immediately. A failure is shown as a toast; callers get no
     * result from here.
     */
    public CreatePM(String toUID, String content) {
        this.id = SnowflakeIdWorker.generateId();
        this.fromUID = LoginManager.getInstance().getInviteCode();
        this.toUID = toUID;
        this.content = content;

        // The fields are assigned before this call because the object itself is passed as the
        // request; the error toast shows String.valueOf(ex), the exception's own text.
        ApiService.getInstance().createPm(BaseApplication.getInstance(), this, new ResultCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex) {
                UiUtils.showShortToast(String.valueOf(ex));
            }
        });
    }
}
