/*
 * Sends a like toggle for a status and, once the server confirms it, publishes a like-count update
 * for observers. toggleLike wraps doLike in an RxObservable through requestLike and subscribes to
 * it. doLike checks the publisher code and topic id, then posts a LikeParam; its callback emits
 * true on success, or false through finish on a failed reply or request error. applyLikeResult
 * receives that Boolean, ignores false, and on true may run the trial check before posting a
 * LikeCountOffsetBundle to OffsetBundleStore. Failures show an update_failed toast carrying the
 * number of the failing step.
 */
package com.privetra.fui.bz.social.main.actions;

import android.text.TextUtils;

import androidx.lifecycle.fresh.OffsetBundleStore;
import androidx.lifecycle.fresh.LikeCountOffsetBundle;

import rx.core.RxEmitter;
import rx.core.RxObservable;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.LikeParam;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.net.ui.TrialChecker;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;

import java.lang.reflect.Type;

/**
 * Post likes on network.
 */

public class LikeManager {

    private LikeManager() {

    }

    public static LikeManager getInstance() {
        return LikeManagerHolder.INSTANCE;
    }

    public void toggleLike(final Status status) {
        // The publisher's invite code is read from status.author, so both status and its author
        // must be non-null here.
        requestLike(status.getId(), status.author.inviteCode)
                .subscribe(like -> applyLikeResult(status, like));
    }

    private static void applyLikeResult(final Status status, final Boolean like) {
        if (!like) {
            return;
        }

        // The trial check runs only for a status whose iLike is false; the bundle below is posted
        // either way.
        if (!status.iLike) {
            TrialChecker.checkLikeAllowed(BaseApplication.getInstance().getCurrentActivity());
        }

        // The bundle carries the author code, status id, both like counts and iLike as they stand
        // on the status object; its boolean is false, while StatusDeleter passes true for a
        // deletion.
        OffsetBundleStore.getLikeCountLiveData().postValue(new LikeCountOffsetBundle(status.author.inviteCode, status.getId(),
                status.author.likedCount, status.getLikedCount(), false, status.iLike));
    }

    private RxObservable<Boolean> requestLike(final long topicId, final String topicPublisher) {
        // The emitter is handed to doLike, which reports the request outcome through it.
        return RxObservable.create(emitter -> doLike(topicPublisher, topicId, emitter));
    }

    /**
     * Actually like or unlike a status.
     *
     * @param topicPublisher   Which will receive a like.
     * @param topicId          The topic id.
     */
    private void doLike(final String topicPublisher, final long topicId,
                        final RxEmitter emitter) {
        // An empty publisher code shows toast 1; a topic id below 1 shows toast 4.
        if (TextUtils.isEmpty(topicPublisher)) {
            showError(1);
            return;
        }

        if (topicId < 1) {
            showError(4);
            return;
        }

        final BaseApplication app = BaseApplication.getInstance();
        if (!NetworkUtils.checkNetworkAndHint(app)) {
            return;
        }

        final LikeParam like = new LikeParam(topicId, topicPublisher);
        ApiService.getInstance().postLike(app, like, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Result<Integer>>() {}.getType();
                Result<Integer> result = UiUtils.gson.fromJson(response, type);
                int resultCode = result.getCode();
                Integer updateResult = result.getData();
                // Failure means a non-zero code or an update count below 1: code 0 with data 0
                // still fails, and toast 2 appears unless ErrorCodeHandler takes the code.
                if ((resultCode != 0)
                        || (updateResult < 1)) {
                    if (!ErrorCodeHandler.handleErrorCode(resultCode)) {
                        showError(2);
                    }
                    finish();
                    return;
                }

                // This is the only place that emits true, which lets applyLikeResult publish the
                // new counts.
                emitter.emit(true);
            }

            @Override
            public void onError(Throwable throwable) {
                showError(3);
                finish();
            }

            // Both failure paths of the callback end here, so the subscriber sees false and
            // applyLikeResult returns at once.
            private void finish() {
                emitter.emit(false);
            }

        });
    }

    /**
     * position goes into the update_failed format string: 1 empty publisher, 2 rejected reply, 3
     * request error, 4 bad topic id.
     */
    private void showError(int position) {
        String content = String.format(BaseApplication.getInstance().getString(
                R.string.update_failed), position);
        UiUtils.showShortToast(content);
    }

    /**
     * INSTANCE is created when this holder is first loaded, on the first getInstance call.
     */
    private static class LikeManagerHolder {
        private static final LikeManager INSTANCE = new LikeManager();
    }
}
