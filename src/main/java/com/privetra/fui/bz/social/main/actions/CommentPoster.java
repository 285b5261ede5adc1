/*
 * Validates a comment and sends it to the server, reporting each failure as a short toast whose
 * number says which step failed. postComment checks the content, invite code and ids in that
 * order, then the connection, before building a CreateComment and handing it to ApiService. The
 * callback parses the reply as a Result<Integer> and checks both its code and the returned comment
 * id. Failures with a code first go to ErrorCodeHandler, and the numbered toast appears only when
 * that handler returns false.
 */
package com.privetra.fui.bz.social.main.actions;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.CreateComment;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.StringUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.lang.reflect.Type;

/**
 * Post a comment on network.
 */

public class CommentPoster {

    public static CommentPoster getInstance() {
        return CommentPosterHolder.INSTANCE;
    }

    public void postComment(final long senderId, final long topicId, final long replyToCommentId,
                            final String replyToUserInviteCode, String content) {
        // Whitespace-only text also fails: for "   " isEmpty is false but the trimmed string is
        // empty, so toast 1 is shown.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            showError(1);
            return;
        }

        if (!StringUtils.isValidContent(content)) {
            // Code 2300 is offered to the shared handler first; toast 6 appears only if the
            // handler declines it.
            if (!ErrorCodeHandler.handleErrorCode(2300)) {
                showError(6);
            }
            return;
        }

        if (TextUtils.isEmpty(replyToUserInviteCode)) {
            showError(2);
            return;
        }

        // Both ids must be positive; topic 5 replying to comment 0 stops here with toast 3.
        if (topicId < 1 || replyToCommentId < 1) {
            showError(3);
            return;
        }

        final BaseApplication app = BaseApplication.getInstance();
        // When this check fails the method returns with no numbered toast and no request.
        if (!NetworkUtils.checkNetworkAndHint(app)) {
            return;
        }

        CreateComment comment = new CreateComment(senderId, topicId, replyToCommentId,
                replyToUserInviteCode, content);
        ApiService.getInstance().createComment(app, comment, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Result<Integer>>() {}.getType();
                Result<Integer> result = UiUtils.gson.fromJson(response, type);
                // A non-zero server code becomes the toast number itself, unless ErrorCodeHandler
                // handles it.
                if (result.getCode() != 0) {
                    if (!ErrorCodeHandler.handleErrorCode(result.getCode())) {
                        showError(result.getCode());
                    }
                    finish();
                    return;
                }

                Integer commentId = result.getData();
                // A zero code with a comment id below 1 still counts as a failure and shows toast
                // 4.
                if (commentId < 1) {
                    showError(4);
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error("PhotoApp", "", throwable);
                showError(5);
                finish();
            }

            // Do nothing now
            private void finish() {
            }

        });
    }

    /**
     * position fills the placeholder in the comment_failed string, so each failing check shows its
     * own number.
     */
    private void showError(int position) {
        String content = String.format(BaseApplication.getInstance().getString(
                R.string.comment_failed), position);
        UiUtils.showShortToast(content);
    }

    /**
     * INSTANCE is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class CommentPosterHolder {
        private static final CommentPoster INSTANCE = new CommentPoster();
    }
}
